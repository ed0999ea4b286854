package playback;

/**
 * Stopwatch of how long the current song has been playing. pause keeps the time gathered so far;
 * reset starts again from zero for a new song.
 */
public class PlayCounter {

    private long startTime = -1;
    private long elapsedTime = 0;

    public synchronized void start() {
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
    }

    public synchronized void pause() {
        if (startTime != -1) {
            elapsedTime += System.currentTimeMillis() - startTime;
            startTime = -1;
        }
    }

    /**
     * Starts again from zero; a counter that was running keeps running.
     */
    public synchronized void reset() {
        elapsedTime = 0;
        if (startTime != -1) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Playing time in milliseconds, the running stretch included.
     */
    public synchronized long getElapsedTime() {
        if (startTime != -1) {
            return elapsedTime + System.currentTimeMillis() - startTime;
        }
        return elapsedTime;
    }
}
