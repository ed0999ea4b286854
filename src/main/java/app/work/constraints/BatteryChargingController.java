package app.work.constraints;

import android.content.Context;

import task.TaskExecutor;
import work.WorkSpec;

import constraints.Trackers;

/**
 * A {@link ConstraintController} for restricting the WorkSpecs based on the battery charging
 * {@link Trackers}.
 */
public class BatteryChargingController extends ConstraintController<Boolean> {
    public BatteryChargingController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getBatteryChargingTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.isCharging();
    }

    /**
     * Constrained exactly when the tracked value is false; only a true reading lets WorkSpecs
     * requiring charging run.
     */
    @Override
    boolean isConstrained(Boolean value) {
        return !value;
    }
}
