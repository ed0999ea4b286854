package app.work.constraints;

import android.content.Context;

import task.TaskExecutor;
import work.WorkSpec;

import constraints.Trackers;

/**
 * A {@link ConstraintController} for restricting the WorkSpecs based on the not low storage
 * {@link Trackers}.
 */
public class StorageNotLowController extends ConstraintController<Boolean> {
    public StorageNotLowController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getStorageNotLowTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.isStorageNotLow();
    }

    @Override
    boolean isConstrained(Boolean value) {
        // Constrained exactly when the tracked value is false; only a true reading lets WorkSpecs
        // requiring not-low storage run.
        return !value;
    }
}
