/*
 * Gates work whose required network type is exactly CONNECTED; isConstrained decides from the
 * tracked NetworkState whether such work must still wait. Each instance builds its own Trackers
 * and uses the network state tracker.
 */
package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;

/**
 * A {@link ConstraintController} for restricting the WorkSpecs based on the network
 * {@link Trackers}.
 */
public class NetworkConnectedController extends ConstraintController<NetworkState> {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // From API 26 (O) the network must also be validated, so a connected network that is not
        // validated still blocks work; older releases check only isConnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(value.isConnected() && value.isValidated());
        } else {
            return !value.isConnected();
        }
    }
}
