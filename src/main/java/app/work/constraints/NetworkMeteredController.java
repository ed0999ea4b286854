/*
 * Gates work whose required network type is METERED, holding it back until the tracked
 * NetworkState qualifies. Each instance builds its own Trackers and uses the network state
 * tracker.
 */
package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;

/**
 * A {@link ConstraintController} for restricting the WorkSpecs based on the network
 * {@link Trackers} for only metered networks.
 */
public class NetworkMeteredController extends ConstraintController<NetworkState> {
    /**
     * Logger.tagWithPrefix builds the tag used for the debug message on older releases.
     */
    private static final String logTag = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // From API 26 the network must be both connected and metered; on older releases metering
        // is not checked, a debug line is logged on every check, and any connected network lets
        // the work run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(value.isConnected() && value.isMetered());
        } else {
            Logger.get().debug(logTag, "Metered network constraint is not supported before API 26, "
                    + "only checking for connected state.");
            return !value.isConnected();
        }
    }
}
