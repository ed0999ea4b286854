// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (its native build is not
// served by Maven Central): plays through android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

/**
 * Player over {@link MediaPlayer}. prepareAsync prepares on a thread of its own, so onPrepared or
 * onError reach the caller off its thread while it waits for them; completion and playback
 * errors come as MediaPlayer reports them.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    private final HandlerThread prepareThread = new HandlerThread("IjkMediaPlayer");
    private final Handler prepareHandler;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    /** Option "start-on-prepared" of the player category; on by default and again after reset. */
    private boolean startOnPrepared = true;
    private float speed = 1.0f;

    public IjkMediaPlayer() {
        prepareThread.start();
        prepareHandler = new Handler(prepareThread.getLooper());
        player.setOnCompletionListener(mp -> {
            OnCompletionListener listener = onCompletionListener;
            if (listener != null) {
                listener.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            OnErrorListener listener = onErrorListener;
            return listener != null && listener.onError(this, what, extra);
        });
    }

    /**
     * Only the player-category "start-on-prepared" option has any effect here; every other
     * category and name is ignored, whereas ijkplayer passes options on to its native player.
     */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name)) {
            startOnPrepared = value != 0;
        }
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void prepareAsync() {
        prepareHandler.post(() -> {
            try {
                player.prepare();
            } catch (IOException | RuntimeException e) {
                OnErrorListener listener = onErrorListener;
                if (listener != null) {
                    // Any failure while preparing is reported with these same two codes, whatever
                    // its actual cause.
                    listener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
                return;
            }
            if (startOnPrepared) {
                start();
            }
            OnPreparedListener listener = onPreparedListener;
            if (listener != null) {
                listener.onPrepared(this);
            }
        });
    }

    public void start() {
        player.start();
        if (speed != 1.0f) {
            applySpeed();
        }
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /** Takes effect now while playing, else at the next start (setting it must not start playback). */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (player.isPlaying()) {
            applySpeed();
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    public void reset() {
        prepareHandler.removeCallbacksAndMessages(null);
        player.reset();
        startOnPrepared = true;
        speed = 1.0f;
    }

    public void release() {
        prepareHandler.removeCallbacksAndMessages(null);
        player.release();
        prepareThread.quitSafely();
    }

    private void applySpeed() {
        player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
    }
}
