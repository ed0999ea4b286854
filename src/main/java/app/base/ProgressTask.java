package app.base;

/**
 * A Runnable posted to a Handler to refresh a progress display. Each run ticks once, then asks
 * scheduleNext to post it again while shouldContinue holds; the tick itself always runs.
 */
public abstract class ProgressTask implements Runnable {
    private boolean running;

    /**
     * Updates the display once.
     */
    protected abstract void onTick();

    /**
     * Posts this task again, usually 250 ms later.
     */
    protected abstract void scheduleNext();

    /**
     * By default true once start has been called.
     */
    protected boolean shouldContinue() {
        return running;
    }

    /**
     * Arms the task; the caller posts it.
     */
    public void start() {
        running = true;
    }

    @Override
    public void run() {
        onTick();
        if (shouldContinue()) {
            scheduleNext();
        }
    }
}
