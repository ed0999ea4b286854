package app.player;

import app.effects.AudioEffectController;

/**
 * The player the service drives: opens a source, plays, seeks, fades and keeps the audio effects
 * of its session. Reports the end of a track and errors to its Listener.
 */
public interface PlaybackEngine {

    boolean setDataSource(String path);

    void setNextDataSource(String path);

    boolean isInitialized();

    void setListener(Listener listener);

    boolean pause();

    /**
     * Returns 2 when playing with a fade-in started, 1 when playing without a fade, 0 when rejected.
     */
    int start();

    int seek(int msec);

    int duration();

    int position();

    AudioEffectController getAudioEffects();

    AudioEffectController recreateAudioEffects();

    void releaseAudioEffects();

    void fadeOut();

    void release();

    boolean isPlaying();

    boolean setVolume(float vol);

    void setSpeed(float speed);

    float getSpeed();

    /**
     * Told when a track ends or the player fails.
     */
    interface Listener {

        void onTrackCompleted();

        void onPlaybackError(boolean fallbackRetry);
    }
}
