package constraints;

import android.content.Context;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.work.impl.constraints.ConstraintListener;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Tracks a piece of system state and notifies its listeners when it changes.
 * @param <T> the type of data.
 */
public abstract class ConstraintTracker<T> {

    private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");

    protected final Context context;
    protected final TaskExecutor taskExecutor;

    /**
     * Insertion-ordered, so listeners are notified in the order they were added; adding the same
     * listener twice has no effect.
     */
    private final Set<ConstraintListener<T>> listeners = new LinkedHashSet<>();

    private final Object lock = new Object();
    /**
     * The most recently recorded state.
     */
    T state;

    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        // Keeps only the application context, so the tracker does not hold a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    /**
     * Adds a {@link ConstraintListener} to the {@link ConstraintTracker}.  If the current list of
     * {@link ConstraintListener}s was empty, then this calls {@link #startTracking()}.
     *
     * @param listener The {@link ConstraintListener} to track
     */
    public void addListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // Only a newly added listener goes further; re-adding an existing one neither restarts
            // tracking nor sends it the state again.
            if (listeners.add(listener)) {
                if (listeners.size() == 1) {
                    // The first listener reads the initial state before tracking starts, so state
                    // is set before any change can arrive.
                    state = getInitialState();
                    Logger.get().debug(TAG, String.format("%s: initial state = %s", getClass()
                            .getSimpleName(), state));
                    startTracking();
                }
                // Every new listener gets the current state right away, while the lock is held.
                listener.onConstraintChanged(state);
            }
        }
    }

    /**
     * Removes a {@link ConstraintListener} from the {@link ConstraintTracker}.  If, as a result, the
     * size of the current list of {@link ConstraintListener}s is 0, then this calls
     * {@link #stopTracking()}.
     *
     * @param listener The {@link ConstraintListener} to remove
     */
    public void removeListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // Tracking stops only when the last listener leaves; removing an unknown listener does
            // nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public void setState(final T newState) {
        synchronized (lock) {
            // Same reference or equal values are ignored; null to null counts as no change.
            if (state != newState && (state == null || !state.equals(newState))) {
                state = newState;
                // Copied under the lock, so later adds or removes do not affect this dispatch.
                final List<ConstraintListener<T>> listenersCopy = new ArrayList<>(listeners);
                taskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (ConstraintListener<T> listener : listenersCopy) {
                            // Reads the field when the task runs, so listeners may see a state
                            // newer than newState.
                            listener.onConstraintChanged(state);
                        }
                    }
                });
            }
        }
    }
    /**
     * @return The initial state.
     */
    public abstract T getInitialState();
    /**
     * Called when the {@link #listeners} size is 1.
     */
    public abstract void startTracking();
    /**
     * Called when the {@link #listeners} size is 0.
     */
    public abstract void stopTracking();
}
