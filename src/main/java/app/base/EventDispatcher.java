package app.base;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Forwards an activity's lifecycle steps to the BaseLockView listeners added to it. Listeners are
 * held weakly, and ON_DESTROY drops them all after it has been delivered.
 */
public class EventDispatcher {
    private final List<WeakReference<BaseLockView>> listeners = new ArrayList<>();

    public EventDispatcher() {
    }

    public void addListener(BaseLockView listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public void dispatch(LifecycleState state) {
        // A copy, so a listener may add another one while it handles the event.
        for (WeakReference<BaseLockView> ref : new ArrayList<>(listeners)) {
            BaseLockView listener = ref.get();
            if (listener != null) {
                listener.onLifecycleEvent(state);
            }
        }
        if (state == LifecycleState.ON_DESTROY) {
            listeners.clear();
        }
    }
}
