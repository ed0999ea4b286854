/*
 * Implements the PlaybackEngine contract on top of one DualPlayer, adding volume fades, an audio
 * effect controller bound to the player's audio session, and recovery from playback errors.
 * setDataSource loads through openSource. openSource rebuilds effects when the session id changes
 * and announces the session to audio-effect control panels. Fades run on a daemon Timer that moves
 * volume by 1/50 every 100 ms; timer and task hold the newest fade, and an older task stops itself
 * once it sees it was replaced. An error releases the DualPlayer, swaps in a fresh one and
 * notifies the listener.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.talrera.music.mp3.R;

import java.util.Timer;
import java.util.TimerTask;

import app.effects.AudioEffectController;
import app.player.PlaybackEngine;
import app.preferences.PlayerPreferences;
import app.util.AppUtils;

public class FadingPlayer implements
        PlaybackEngine,
        DualPlayer.ErrorCallback,
        DualPlayer.CompletionCallback {
    private AudioEffectController audioEffects;
    private Context context;
    private DualPlayer dualPlayer;
    private Timer timer;
    private TimerTask task;
    /**
     * Current levels of a running fade-in and fade-out, kept separately and stepped by the timer
     * thread.
     */
    private float volumeUp = 0;
    private float volumeDown = 0;
    /**
     * True only after the last setDataSource succeeded; release and errors clear it, and duration,
     * position and isPlaying return -1 or false while it is false.
     */
    private boolean playing = false;
    private PlaybackEngine.Listener listener;

    public FadingPlayer(final Context context) {
        this.context = context;
        dualPlayer = new DualPlayer(context);
        createAudioEffectController();
    }

    @Override
    public boolean setDataSource(final String path) {
        // Cleared first so that the getters report no track while the load is in progress.
        playing = false;
        playing = openSource(dualPlayer, path);
        if (playing) {
            setNextDataSource(null);
        }
        return playing;
    }

    /**
     * The session id is compared before and after loading because the source may land on the other
     * player inside DualPlayer, and effects bound to the old session would then act on nothing.
     * Callbacks are attached after every successful load.
     */
    private boolean openSource(final DualPlayer player, final String path) {
        if (context == null) {
            return false;
        }
        final int old_id = player.getAudioSessionId();
        if (!player.setDataSourceString(context, path)) {
            return false;
        }
        if (old_id != player.getAudioSessionId()) {
            recreateAudioEffects();
        }
        player.setCompletionListener(this);
        player.setErrorCallback(this);
        // Broadcasts the standard open-session intent so equalizer apps can attach to this
        // session.
        final Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(intent);
        return true;
    }

    public int getAudioSessionId() {
        return dualPlayer.getAudioSessionId();
    }

    @Override
    public void setNextDataSource(String path) {
        // nothing.
    }

    @Override
    public boolean isInitialized() {
        return playing;
    }

    @Override
    public void setListener(PlaybackEngine.Listener al) {
        listener = al;
    }

    @Override
    public boolean pause() {
        try {
            dualPlayer.pause();
            return true;
        } catch (final IllegalStateException e) {
            return false;
        }
    }

    /**
     * Returns 2 when a fade-in was started, 1 when playback started at its current volume, and 0
     * on IllegalStateException.
     */
    @Override
    public int start() {
        try {
            dualPlayer.start();
            return fadeIn() ? 2 : 1;
        } catch (final IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Stops any fade and restores full volume before seeking; returns the requested position, or
     * -1 on IllegalStateException.
     */
    @Override
    public int seek(final int msec) {
        try {
            cancelFade();
            dualPlayer.seekTo(msec);
            return msec;
        } catch (final IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int duration() {
        if (!playing) {
            return -1;
        }
        try {
            return dualPlayer.getDuration();
        } catch (final IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public AudioEffectController recreateAudioEffects() {
        releaseAudioEffectController();
        createAudioEffectController();
        return getAudioEffects();
    }

    @Override
    public int position() {
        if (!playing) {
            return -1;
        }
        try {
            return dualPlayer.getCurrentPosition();
        } catch (final IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public void release() {
        playing = false;
        releaseAudioEffectController();
        dualPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        if (playing) {
            return dualPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void releaseAudioEffects() {
        releaseAudioEffectController();
    }

    @Override
    public void onPlaybackComplete() {
        if (listener != null) {
            listener.onTrackCompleted();
        }
    }

    /**
     * The failing DualPlayer is released and replaced, so the engine is idle with no source and no
     * DualPlayer callbacks until the next openSource. The toast appears only when no fallback
     * retry is suggested, and the listener decides what to do next. Returning false is passed back
     * to the player as its error result.
     */
    @Override
    public boolean onPlayError(boolean fallbackRetry) {
        playing = false;
        releaseAudioEffectController();
        dualPlayer.release();
        dualPlayer = new DualPlayer(context);
        createAudioEffectController();
        if (!fallbackRetry && context != null) {
            AppUtils.sendShowToastBroadcast(context, R.string.bestplayer_unplayable_file);
        }
        if (listener != null) {
            listener.onPlaybackError(fallbackRetry);
        }
        return false;
    }

    @Override
    public boolean setVolume(float vol) {
        try {
            dualPlayer.setVolume(vol, vol);
            return true;
        } catch (final IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void setSpeed(float speed) {
        dualPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return dualPlayer.getSpeed();
    }

    @Override
    public void fadeOut() {
        // Runs only with the fade preference on and a track longer than 10 000 ms; when nothing is
        // loaded duration() is -1, so no fade runs.
        if (PlayerPreferences.isFadeVolumeOn(context) && duration() > 10000) {
            volumeDown = 1;
            setVolume(volumeDown);
            // Steps of 0.02 every 100 ms take volume from 1 to 0 in about 50 ticks, roughly 5 s.
            final float step = (float) 1 / 50;
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            // A daemon timer thread does not keep the process alive on its own.
            final Timer fadeTimer = new Timer(true);
            if (task != null) {
                task.cancel();
            }
            final TimerTask fadeTask = new TimerTask() {
                @Override
                public void run() {
                    stepFadeOut(step);
                    // stop once silent or when a newer fade has replaced this one
                    if (volumeDown <= 0 || fadeTimer != timer) {
                        fadeTimer.cancel();
                        fadeTimer.purge();
                        cancel();
                    }
                }
            };
            timer = fadeTimer;
            task = fadeTask;
            fadeTimer.schedule(fadeTask, 100, 100);
        }
    }

    /**
     * Clamped so that volume never goes below 0.
     */
    private boolean stepFadeOut(final float step) {
        volumeDown -= step;
        if (volumeDown < 0) {
            volumeDown = 0;
        }
        return setVolume(volumeDown);
    }

    @Override
    public AudioEffectController getAudioEffects() {
        return audioEffects;
    }

    /**
     * Exceptions while cancelling are ignored, and volume is set back to 1 in every case.
     */
    private void cancelFade() {
        try {
            if (task != null) {
                task.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
        } catch (final Exception e) {
        }
        setVolume(1);
    }

    /**
     * Mirrors fadeOut, starting silent and rising to 1 over about 5 s; returns true only when a
     * fade was scheduled, which start() turns into 2.
     */
    public boolean fadeIn() {
        if (PlayerPreferences.isFadeVolumeOn(context) && duration() > 10000) {
            volumeUp = 0;
            setVolume(volumeUp);
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            final Timer fadeTimer = new Timer(true);
            final float step = (float) 1 / 50;
            if (task != null) {
                task.cancel();
            }
            final TimerTask fadeTask = new TimerTask() {
                @Override
                public void run() {
                    stepFadeIn(step);
                    // stop once at full volume or when a newer fade has replaced this one
                    if (volumeUp >= 1 || fadeTimer != timer) {
                        fadeTimer.cancel();
                        fadeTimer.purge();
                        cancel();
                    }
                }
            };
            timer = fadeTimer;
            task = fadeTask;
            fadeTimer.schedule(fadeTask, 100, 100);
            return true;
        }
        return false;
    }

    /**
     * Clamped so that volume never goes above 1.
     */
    private boolean stepFadeIn(final float step) {
        volumeUp += step;
        if (volumeUp > 1) {
            volumeUp = 1;
        }
        return setVolume(volumeUp);
    }

    /**
     * Binds to the current DualPlayer's session, so it must run after dualPlayer is assigned. It
     * stays null when effects are disabled in settings or construction throws, so callers of
     * getAudioEffects must handle null.
     */
    private void createAudioEffectController() {
        if (AudioEffectController.isEnabled(context)) {
            try {
                audioEffects = new AudioEffectController(context, getAudioSessionId());
                audioEffects.setEnabled(true);
            } catch (final Exception e) {
                audioEffects = null;
            }
        } else {
            audioEffects = null;
        }
    }

    private void releaseAudioEffectController() {
        if (audioEffects != null) {
            audioEffects.release();
            audioEffects = null;
        }
    }
}
