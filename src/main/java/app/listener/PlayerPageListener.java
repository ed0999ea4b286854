package app.listener;

/**
 * Told by the player screen about the song shown on its cover page: a new song, pause and
 * resume, and changes of the cover, the lyrics and the ads around it.
 */
public interface PlayerPageListener {

    void refreshSong();

    void hideAds();

    void onPlayerPaused();

    void onPlayerResumed();

    void onSongEnded();

    void onLyricsRequested();

    void onAdDismissed();

    void onCoverChanged();
}
