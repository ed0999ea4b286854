package lockscreen;

/**
 * Told when the user unlocks the lock-screen player, by swiping it away or by opening the app.
 */
public interface UnlockCallback {

    void onUnlock();
}
