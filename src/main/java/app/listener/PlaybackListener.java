package app.listener;

/**
 * Told when the player service binds or unbinds and when it reports a change of play state, queue,
 * song, repeat or shuffle mode, or the media store.
 */
public interface PlaybackListener {

    void onPlaybackServiceConnected();

    void onPlaybackServiceDisconnected();

    void onPlayStateChanged();

    void onQueueChanged();

    void onMetaChanged();

    void onRepeatModeChanged();

    void onShuffleModeChanged();

    void onMediaStoreChanged();
}
