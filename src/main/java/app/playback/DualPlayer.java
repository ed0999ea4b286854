/*
 * Plays one audio source through either the Android MediaPlayer or an optional IjkMediaPlayer, and
 * sends every playback call to whichever one playerType selects (1 for system, 2 for ijk). A load
 * first tries the player remembered for that source in PlayerChooserPrefs. Otherwise it prepares
 * the system player synchronously and falls back to ijk's asynchronous prepare. During that
 * fallback the loading thread waits on the lock monitor until onPrepared or onError notifies it or
 * the wait times out. The chooser is updated as sources succeed or fail on each player, and a
 * system-player error soon after prepare is reported with fallbackRetry set. Every load sets
 * playerType back to 1 before choosing, so the getters and controls follow the player that
 * prepared last.
 */
package app.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DualPlayer implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Set to true whenever a source is handed to ijk, even if that prepare later fails; reset()
     * resets ijk only while this is set, then clears it.
     */
    private boolean ijkActive;
    private MediaPlayer systemPlayer;
    /**
     * Null when building the native player threw; setDataSourceUri, setDataSourceString and the
     * system-first prepare paths check this before touching ijk.
     */
    private IjkMediaPlayer ijkPlayer;
    private PlayerChooserPrefs chooser;

    /**
     * Handshake with the ijk callbacks, guarded by lock: prepared means a callback for the current
     * async prepare has arrived, and prepareSucceeded tells whether it was onPrepared.
     */
    private boolean prepared;
    private boolean prepareSucceeded;
    private final Object lock = new Object();
    /**
     * 1: MediaPlayer
     * 2: IjkMediaPlayer
     */
    private int playerType;
    private CompletionCallback completionListener;
    private ErrorCallback errorCallback;
    /**
     * Time of the last successful synchronous system prepare; onError measures against it to spot
     * failures within 1000 ms, and 0 means none is pending.
     */
    private long startTime = 0;
    /**
     * Chooser key of the source last prepared on the system player; onError marks it for ijk on a
     * quick failure.
     */
    private String currentSource = "";

    /**
     * Last requested speed; speedPending means it still has to be applied on the next start()
     * because the system player was not playing when it was set.
     */
    private float speed = 1.0f;
    private boolean speedPending = false;

    /**
     * The system player is always created, but ijk construction is wrapped in a Throwable catch,
     * so a missing native library leaves ijkPlayer null instead of failing the constructor.
     */
    public DualPlayer(final Context context) {
        systemPlayer = new MediaPlayer();
        systemPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        playerType = 1;
        try {
            ijkPlayer = new IjkMediaPlayer();
            ijkPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            // 准备好后是否直接播放
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            ijkActive = false;
        } catch (final Throwable e) {
            Log.w("totalplayer", "init ijk player fail: " + e.getMessage(), e);
            ijkPlayer = null;
        }
        chooser = new PlayerChooserPrefs(context);
        resetPlaybackState();
    }

    private void resetPlaybackState() {
        speed = 1.0f;
        speedPending = false;
    }

    /**
     * playerType becomes 2 only after ijk prepared successfully, so the else branch here and in
     * the other routed getters and controls reaches an existing ijk player.
     */
    public int getAudioSessionId() {
        if (playerType == 1) {
            return systemPlayer.getAudioSessionId();
        } else {
            return ijkPlayer.getAudioSessionId();
        }
    }

    public int getCurrentPosition() {
        if (playerType == 1) {
            return systemPlayer.getCurrentPosition();
        } else {
            // ijk reports milliseconds as a long; the cast truncates to int.
            return (int) ijkPlayer.getCurrentPosition();
        }
    }

    public int getDuration() {
        if (playerType == 1) {
            return systemPlayer.getDuration();
        } else {
            return (int) ijkPlayer.getDuration();
        }
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Any exception from the routed call, such as an illegal-state call on an unprepared player,
     * is reported as not playing.
     */
    public boolean isPlaying() {
        try {
            return playerType == 1 ? systemPlayer.isPlaying() : ijkPlayer.isPlaying();
        } catch (final Exception ignored) {
            return false;
        }
    }

    public void pause() {
        if (playerType == 1) {
            systemPlayer.pause();
        } else {
            ijkPlayer.pause();
        }
    }

    /**
     * Routes back to the system player and clears both players before choosing; the URI's string
     * form is the chooser key, so a source stored as 2 goes straight to ijk. Any exception becomes
     * false.
     */
    public boolean setDataSourceUri(final Context context, final Uri uri) {
        try {
            playerType = 1;
            reset();
            if (ijkPlayer != null && chooser.isChosen(uri.toString())) {
                return prepareIjkUri(context, uri, uri.toString());
            }
            return prepareUri(context, uri, uri.toString());
        } catch (final Exception e) {
            return false;
        }
    }

    public boolean setDataSourceString(final Context context, final String path) {
        try {
            playerType = 1;
            reset();
            if (ijkPlayer != null && chooser.isChosen(path)) {
                return prepareIjkString(context, path, path);
            }
            return prepareString(context, path, path);
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Tries a blocking system prepare first. On success it records startTime and currentSource for
     * quick-failure detection. On failure it detaches the system listeners, and if ijk exists it
     * prepares that asynchronously and blocks the caller until a callback arrives or the wait
     * times out.
     */
    public boolean prepareUri(final Context context, final Uri uri, final String source) {
        try {
            // No prepared listener is needed because prepare() below is synchronous.
            systemPlayer.setOnPreparedListener(null);
            systemPlayer.setOnErrorListener(this);
            systemPlayer.setOnCompletionListener(this);
            try {
                systemPlayer.setDataSource(context, uri);
                systemPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                systemPlayer.prepare();
                startTime = System.currentTimeMillis();
                currentSource = source;
                return true;
            } catch (final Exception e) {
                // Detached so an error from the abandoned system prepare does not reach onError
                // and its quick-failure logic.
                systemPlayer.setOnCompletionListener(null);
                systemPlayer.setOnErrorListener(null);
                if (ijkPlayer == null) {
                    return false;
                }
            }
            // Set before setDataSource so that the next reset() clears ijk even if this load
            // throws partway through.
            ijkActive = true;
            ijkPlayer.setDataSource(context, uri);
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Cleared before prepareAsync so that only a callback from this prepare can set them.
            prepared = false;
            prepareSucceeded = false;
            ijkPlayer.setOnPreparedListener(this);
            ijkPlayer.setOnErrorListener(this);
            ijkPlayer.setOnCompletionListener(this);
            ijkPlayer.prepareAsync();

            // Checking prepared inside the lock covers a callback that fires before the wait
            // begins; without the check, the wait would always run to its timeout. After a timeout
            // prepareSucceeded is still false, so the load counts as failed.
            synchronized (lock) {
                if (!prepared) {
                    // 10秒连接超时
                    lock.wait(10000);
                }
                if (prepareSucceeded) {
                    // Switches routing to ijk and remembers the source, so its next load skips the
                    // system attempt.
                    playerType = 2;
                    chooser.markChosen(source);
                } else {
                    Log.w("totalplayer", "prepare ijkplayer fail");
                    // Detached so late callbacks from the abandoned prepare cannot flip the
                    // handshake flags or report errors.
                    ijkPlayer.setOnPreparedListener(null);
                    ijkPlayer.setOnErrorListener(null);
                    ijkPlayer.setOnCompletionListener(null);
                }
                return prepareSucceeded;
            }
        } catch (final Exception e) {
            return false;
        }
    }

    public boolean prepareString(final Context context, final String path, final String source) {
        try {
            systemPlayer.setOnPreparedListener(null);
            systemPlayer.setOnErrorListener(this);
            systemPlayer.setOnCompletionListener(this);
            try {
                if (path.startsWith("content://")) {
                    systemPlayer.setDataSource(context, Uri.parse(path));
                } else {
                    systemPlayer.setDataSource(path);
                }
                systemPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                systemPlayer.prepare();
                startTime = System.currentTimeMillis();
                currentSource = source;
                return true;
            } catch (final Exception e) {
                systemPlayer.setOnCompletionListener(null);
                systemPlayer.setOnErrorListener(null);
                if (ijkPlayer == null) {
                    return false;
                }
            }
            ijkActive = true;
            if (path.startsWith("content://")) {
                ijkPlayer.setDataSource(context, Uri.parse(path));
            } else {
                ijkPlayer.setDataSource(path);
            }
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            prepared = false;
            prepareSucceeded = false;
            ijkPlayer.setOnPreparedListener(this);
            ijkPlayer.setOnErrorListener(this);
            ijkPlayer.setOnCompletionListener(this);
            ijkPlayer.prepareAsync();

            synchronized (lock) {
                if (!prepared) {
                    // 10秒连接超时
                    lock.wait(10000);
                }
                if (prepareSucceeded) {
                    playerType = 2;
                    chooser.markChosen(source);
                } else {
                    Log.w("totalplayer", "prepare ijkplayer fail");
                    ijkPlayer.setOnPreparedListener(null);
                    ijkPlayer.setOnErrorListener(null);
                    ijkPlayer.setOnCompletionListener(null);
                }
                return prepareSucceeded;
            }
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Reverses the order for a source remembered for ijk. It tries ijk first; on timeout, an error
     * callback or any Throwable it forgets the choice and prepares the system player synchronously
     * instead.
     */
    public boolean prepareIjkUri(final Context context, final Uri uri, final String source) {
        try {
            ijkActive = true;
            ijkPlayer.setDataSource(context, uri);
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            prepared = false;
            prepareSucceeded = false;
            ijkPlayer.setOnPreparedListener(this);
            ijkPlayer.setOnErrorListener(this);
            ijkPlayer.setOnCompletionListener(this);
            ijkPlayer.prepareAsync();

            synchronized (lock) {
                if (!prepared) {
                    // 10秒连接超时
                    lock.wait(10000);
                }
                if (prepareSucceeded) {
                    playerType = 2;
                    return true;
                }
                Log.w("totalplayer", "prepare ijkplayer fail");
            }
        } catch (final Throwable ignored) {
        }
        // Reached only when ijk did not succeed, so playerType stays 1 and ijk's callbacks are
        // detached before the system retry.
        ijkPlayer.setOnPreparedListener(null);
        ijkPlayer.setOnErrorListener(null);
        ijkPlayer.setOnCompletionListener(null);
        // Removing the key makes the next load of this source try the system player first again.
        chooser.clearChoice(source);
        try {
            systemPlayer.setOnPreparedListener(null);
            systemPlayer.setOnErrorListener(this);
            systemPlayer.setOnCompletionListener(this);
            systemPlayer.setDataSource(context, uri);
            systemPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            systemPlayer.prepare();
            return true;
        } catch (final Exception e) {
            systemPlayer.setOnCompletionListener(null);
            systemPlayer.setOnErrorListener(null);
            return false;
        }
    }

    public boolean prepareIjkString(final Context context, final String path, final String source) {
        try {
            ijkActive = true;
            if (path.startsWith("content://")) {
                ijkPlayer.setDataSource(context, Uri.parse(path));
            } else {
                ijkPlayer.setDataSource(path);
            }
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            prepared = false;
            prepareSucceeded = false;
            ijkPlayer.setOnPreparedListener(this);
            ijkPlayer.setOnErrorListener(this);
            ijkPlayer.setOnCompletionListener(this);
            ijkPlayer.prepareAsync();

            synchronized (lock) {
                if (!prepared) {
                    // 10秒连接超时
                    lock.wait(10000);
                }
                if (prepareSucceeded) {
                    playerType = 2;
                    return true;
                }
                Log.w("totalplayer", "prepare ijkplayer fail");
            }
        } catch (final Throwable ignored) {
        }
        ijkPlayer.setOnPreparedListener(null);
        ijkPlayer.setOnErrorListener(null);
        ijkPlayer.setOnCompletionListener(null);
        chooser.clearChoice(source);
        try {
            systemPlayer.setOnPreparedListener(null);
            systemPlayer.setOnErrorListener(this);
            systemPlayer.setOnCompletionListener(this);
            if (path.startsWith("content://")) {
                systemPlayer.setDataSource(context, Uri.parse(path));
            } else {
                systemPlayer.setDataSource(path);
            }
            systemPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            systemPlayer.prepare();
            return true;
        } catch (final Exception e) {
            systemPlayer.setOnCompletionListener(null);
            systemPlayer.setOnErrorListener(null);
            return false;
        }
    }

    /**
     * ijk is released only when it was created.
     */
    public void release() {
        systemPlayer.release();
        if (ijkPlayer != null) {
            ijkPlayer.release();
        }
    }

    /**
     * The system player is always reset. ijk is reset only if a source was given to it since the
     * last reset, and then start-on-prepared is set again as in the constructor so later prepares
     * still do not start playback on their own.
     */
    public void reset() {
        systemPlayer.reset();
        if (ijkActive && ijkPlayer != null) {
            ijkPlayer.reset();
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            ijkActive = false;
        }
        // Each reset returns speed to 1.0 with nothing pending; playerType is left for the
        // setDataSource methods to set.
        resetPlaybackState();
    }

    public void seekTo(final int time) {

        if (playerType == 1) {
            systemPlayer.seekTo(time);
        } else {
            ijkPlayer.seekTo(time);
        }
    }

    public void setCompletionListener(CompletionCallback completionListener) {
        this.completionListener = completionListener;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * On the system player a speed is applied at once while playing, and stored only if applying
     * worked. While paused on API 23 or later it is stored and deferred; while paused below 23
     * nothing changes. For example, paused on API 26, setSpeed(1.5f) stores 1.5 as pending and
     * start() applies it. ijk takes the speed directly.
     */
    public void setSpeed(float speed) {
        if (playerType == 1) {
            if (systemPlayer.isPlaying()) {
                if (applySpeed(speed)) {
                    this.speed = speed;
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                this.speed = speed;
                speedPending = true;
            }
        } else {
            ijkPlayer.setSpeed(speed);
            this.speed = speed;
        }
    }

    public void setVolume(float left, float right) {
        if (playerType == 1) {
            systemPlayer.setVolume(left, right);
        } else {
            ijkPlayer.setVolume(left, right);
        }
    }

    /**
     * The pending flag is cleared before applying, so a failed apply is not retried, while the
     * speed field keeps the requested value.
     */
    public void start() {
        if (playerType == 1) {
            systemPlayer.start();
            if (speedPending) {
                speedPending = false;
                applySpeed(speed);
            }
        } else {
            ijkPlayer.start();
        }
    }

    /**
     * Returns false below API 23 (M) or when setPlaybackParams throws; only a true result lets
     * setSpeed store the value while playing.
     */
    private boolean applySpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                systemPlayer.setPlaybackParams(systemPlayer.getPlaybackParams().setSpeed(speed));
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Runs when ijk finishes preparing: it marks success and wakes the thread waiting in a prepare
     * method.
     */
    @Override
    public void onPrepared(final IMediaPlayer player) {
        synchronized (lock) {
            prepareSucceeded = true;
            prepared = true;
            lock.notify();
        }
    }

    /**
     * During a prepare, an ijk error wakes the waiting loader with failure and is consumed here
     * with true, so the ErrorCallback never sees it. After prepare it is forwarded with
     * fallbackRetry false.
     */
    @Override
    public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
        synchronized (lock) {
            if (!prepared) {
                prepareSucceeded = false;
                prepared = true;
                lock.notify();
                return true;
            }
        }

        if (errorCallback != null) {
            return errorCallback.onPlayError(false);
        } else {
            return false;
        }
    }

    @Override
    public void onCompletion(final IMediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onPlaybackComplete();
        }
    }

    /**
     * A system error within 1000 ms of the last successful prepare counts as quick when ijk
     * exists. For example, prepared at t and failing at t+400 marks currentSource for ijk and
     * reports fallbackRetry true. Clearing startTime to 0 makes a repeated error count as slow,
     * since now − 0 is far above 1000.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        final boolean quicklyFailed = System.currentTimeMillis() - startTime < 1000 && ijkPlayer != null;
        if (quicklyFailed) {
            chooser.markChosen(currentSource);
        }
        startTime = 0;
        currentSource = "";

        if (errorCallback != null) {
            return errorCallback.onPlayError(quicklyFailed);
        } else {
            return false;
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onPlaybackComplete();
        }
    }

    /**
     * The returned value is handed back to the failing player as its onError result; for
     * MediaPlayer, false also triggers its completion listener.
     */
    public interface ErrorCallback {
        boolean onPlayError(boolean fallbackRetry);
    }

    public interface CompletionCallback {
        void onPlaybackComplete();
    }
}
