package app.work.constraints;

import android.content.Context;

import task.TaskExecutor;
import work.WorkSpec;

import constraints.Trackers;

/**
 * A {@link ConstraintController} for restricting the WorkSpecs based on the not low battery
 * {@link Trackers}.
 */
public class BatteryNotLowController extends ConstraintController<Boolean> {
    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getBatteryNotLowTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.isBatteryNotLow();
    }

    /**
     * Constrained exactly when the tracked value is false; only a true reading lets WorkSpecs
     * requiring a not-low battery run.
     */
    @Override
    boolean isConstrained(Boolean value) {
        return !value;
    }
}
