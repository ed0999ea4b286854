/*
 * Gates work that requires a battery that is not low: hasConstraint selects WorkSpecs with
 * requiresBatteryNotLow, and isConstrained holds them back while the tracker reports false. Each
 * instance builds its own Trackers.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;

/**
 * A {@link ConstraintController} for restricting the WorkSpecs based on the not low battery
 * {@link Trackers}.
 */
public class BatteryNotLowController extends ConstraintController<Boolean> {
    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getBatteryNotLowTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    public boolean isConstrained(Boolean value) {
        // A true value from the tracker lets the work run; false keeps it waiting.
        return !value;
    }
}
