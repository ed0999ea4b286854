package app.base;

/**
 * Activity lifecycle steps that ParentActivity forwards to its BaseLockView listeners.
 */
public enum LifecycleState {
    ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
}
