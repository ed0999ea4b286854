/*
 * Binds PlayerOnLockScreenView to its inflated layout. ButterKnife.bind(this, rootView) in onInit
 * finds this class by its _ViewBinding name and constructs it with the target and the root view.
 * The constructor writes each required view into the target's fields and attaches click listeners
 * that call the target's handlers, and the instance becomes the target's unbinder. unbind reverses
 * both steps and can run only once.
 */
package com.talrera.music.mp3.player.onlock;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class PlayerOnLockScreenView_ViewBinding implements Unbinder {
    /**
     * Becomes null on unbind, which is how a second unbind is detected.
     */
    private PlayerOnLockScreenView target;

    /**
     * The six clickable views are kept so unbind can detach their listeners; prevView and nextView
     * have no field on the target.
     */
    private View shuffleView;
    private View playView;
    private View repeatView;
    private View unlockView;
    private View prevView;
    private View nextView;

    /**
     * Each findRequired call throws when the id is missing from source or has the wrong type,
     * naming the field or method in the message, so a layout that drops one of these ids fails at
     * bind time.
     */
    public PlayerOnLockScreenView_ViewBinding(PlayerOnLockScreenView target, View source) {
        this.target = target;

        target.msgNoSong = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_msg_no_song, "field 'msgNoSong'",
                TextView.class);
        target.ivCover = Utils.findRequiredViewAsType(source,
                R.id.bestplayer_iv_cover, "field 'ivCover'",
                ImageView.class);
        target.tvSongTitle = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_tv_song_title, "field 'tvSongTitle'",
                TextView.class);
        target.tvSongArtist = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_tv_author, "field 'tvSongArtist'",
                TextView.class);
        target.tvPosition = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_startTime, "field 'tvPosition'",
                TextView.class);
        target.pbPlayingSong = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_pb_playing_song, "field 'pbPlayingSong'",
                ProgressBar.class);
        target.tvDuration = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_endTime, "field 'tvDuration'",
                TextView.class);
        target.rvListSong = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_rv_list_song, "field 'rvListSong'",
                RecyclerView.class);
        // A view that is both a field and a click target is found once as a plain View, cast for
        // the field, then given its listener; the local is reused for each such view.
        View view = Utils.findRequiredView(source, R.id.bestplayer_iv_shuffle,
                "field 'ivShuffle' and method 'onSetShuffleMode'");
        target.ivShuffle = Utils.castView(view,
                R.id.bestplayer_iv_shuffle,"field 'ivShuffle'",
                AppCompatImageView.class);
        shuffleView = view;
        // DebouncingOnClickListener drops clicks that arrive before its main-thread re-enable post
        // has run, and that state is shared across such listeners, so a fast double tap calls only
        // one handler.
        shuffleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetShuffleMode();
            }
        });

        view = Utils.findRequiredView(source, R.id.bestplayer_iv_play,
                "field 'ivPlay' and method 'onPlay'");
        target.ivPlay = Utils.castView(view,
                R.id.bestplayer_iv_play,"field 'ivPlay'",
                AppCompatImageView.class);
        playView = view;
        playView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlay();
            }
        });

        view = Utils.findRequiredView(source, R.id.bestplayer_iv_repeat,
                "field 'ivRepeat' and method 'onSetRepeatMode'");
        target.ivRepeat = Utils.castView(view,
                R.id.bestplayer_iv_repeat,"field 'ivRepeat'",
                AppCompatImageView.class);
        repeatView = view;
        repeatView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetRepeatMode();
            }
        });

        target.sbVolume = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_sb_volume, "field 'sbVolume'",
                SeekBar.class);
        // The whole frame is clickable, so a tap that no child control consumes reaches
        // onUnlockAndOpenApp.
        view = Utils.findRequiredView(source, R.id.bestplayer_fr_lock_screen,
                "field 'frLockScreen' and method 'onUnlockAndOpenApp'");
        target.frLockScreen = Utils.castView(view,
                R.id.bestplayer_fr_lock_screen,"field 'frLockScreen'",
                FrameLayout.class);

        unlockView = view;
        unlockView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUnlockAndOpenApp();
            }
        });

        target.llControlMusic = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_ll_control_music, "field 'llControlMusic'",
                LinearLayout.class);

        target.progressBar = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_progress_bar, "field 'progressBar'",
                ProgressBar.class);

        target.tvMessage = Utils.findRequiredViewAsType(
                source, R.id.bestplayer_tvMessage, "field 'tvMessage'",
                TextView.class);

        // Bound only for the click handler; the target keeps no field for previous or next.
        prevView = Utils.findRequiredView(source, R.id.bestplayer_iv_prev, "method 'onPlayPrevSong'");
        prevView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayPrevSong();
            }
        });

        nextView = Utils.findRequiredView(source, R.id.bestplayer_iv_next, "method 'onPlayNextSong'");
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayNextSong();
            }
        });

    }

    @Override
    public void unbind() {
        // Clearing target before any other step makes a repeated call fail at once with
        // IllegalStateException.
        PlayerOnLockScreenView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the tvMessage null checks in the target's hide methods see the view as gone.
        target.msgNoSong = null;
        target.ivCover = null;
        target.tvSongTitle = null;
        target.tvSongArtist = null;
        target.tvPosition = null;
        target.pbPlayingSong = null;
        target.tvDuration = null;
        target.rvListSong = null;
        target.ivShuffle = null;
        target.ivPlay = null;
        target.ivRepeat = null;
        target.sbVolume = null;
        target.frLockScreen = null;
        target.llControlMusic = null;
        target.progressBar = null;
        target.tvMessage = null;

        // Detaching the listeners stops a view that outlives the binding from calling into the
        // target; this relies on the constructor having set all six click views.
        shuffleView.setOnClickListener(null);
        shuffleView = null;

        playView.setOnClickListener(null);
        playView = null;

        repeatView.setOnClickListener(null);
        repeatView = null;

        unlockView.setOnClickListener(null);
        unlockView = null;

        prevView.setOnClickListener(null);
        prevView = null;

        nextView.setOnClickListener(null);
        nextView = null;
    }
}
