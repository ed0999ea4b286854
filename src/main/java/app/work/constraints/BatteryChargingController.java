/*
 * Gates work that requires charging: hasConstraint selects WorkSpecs with requiresCharging, and
 * isConstrained holds them back while the charging tracker reports false. Each instance builds its
 * own Trackers from the context and executor.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;

/**
 * A {@link ConstraintController} for restricting the WorkSpecs based on the battery charging
 * {@link Trackers}.
 */
public class BatteryChargingController extends ConstraintController<Boolean> {
    public BatteryChargingController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getBatteryChargingTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }

    @Override
    public boolean isConstrained(Boolean value) {
        // A true value from the tracker lets the work run; false keeps it waiting.
        return !value;
    }
}
