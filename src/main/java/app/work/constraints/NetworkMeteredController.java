package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import network.NetworkState;
import task.TaskExecutor;
import work.WorkSpec;

import constraints.Trackers;

/**
 * A {@link ConstraintController} for restricting the WorkSpecs based on the network
 * {@link Trackers} for only metered networks.
 */
public class NetworkMeteredController extends ConstraintController<NetworkState> {
    private static final String logTag = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstrained(NetworkState value) {
        // From API 26 the network must be connected and metered. Below API 26 the metered flag is
        // ignored, so any connected network satisfies the constraint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(value.isConnected() && value.isMetered());
        } else {
            // On older releases this warning is logged on every check, not once.
            Logger.get().a(logTag, "Metered network constraint is not supported before API 26, "
                    + "only checking for connected state.");
            return !value.isConnected();
        }
    }
}
