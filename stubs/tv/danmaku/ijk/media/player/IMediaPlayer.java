// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (not served by Maven Central).
package tv.danmaku.ijk.media.player;

/**
 * A media player and the callbacks it delivers.
 */
public interface IMediaPlayer {

    /** Told when the player is prepared. */
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    /** Told when playback reached the end. */
    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /** Told of an error; returns whether it was handled. */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
