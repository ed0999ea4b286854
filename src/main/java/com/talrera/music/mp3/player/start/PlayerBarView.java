/*
 * Shows a mini player bar for the current song: title, artist, cover, a play/pause icon and a
 * progress bar refreshed every 250 ms. Its buttons drive PlayerServiceManager. onInit inflates the
 * layout, binds views, registers with the default EventBus and loads the song info.
 * PlaybackListener callbacks and cover-change bus events refresh the display. onDestroy
 * unregisters from the bus and stops the scheduled ticks. The bar hides itself when the current
 * song's file no longer exists, or when there is no song and the queue is empty.
 */
package com.talrera.music.mp3.player.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.ui.PlayerDetailActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;

import app.events.BusEvent;
import app.events.EventType;
import app.events.MusicEvent;

import app.base.BaseLockView;
import app.base.ProgressTask;

import app.artwork.CustomCoverStore;
import app.util.AppUtils;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import app.listener.PlaybackListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayerBarView extends BaseLockView implements PlaybackListener {
    @BindView(R.id.bestplayer_pb_playing_song) ProgressBar pbPlayingSong;
    @BindView(R.id.bestplayer_iv_cover_playing_song) ImageView ivCoverPlayingSong;
    @BindView(R.id.bestplayer_tv_playing_song_title) TextView tvPlayingSongTitle;
    @BindView(R.id.bestplayer_tv_playing_song_author) TextView tvPlayingSongAuthor;
    @BindView(R.id.bestplayer_pb_progressbar) ProgressBar pbProgressbar;
    @BindView(R.id.bestplayer_iv_playing_play) AppCompatImageView ivPlayingPlay;
    @BindView(R.id.bestplayer_iv_playing_next) AppCompatImageView ivPlayingNext;
    @BindView(R.id.bestplayer_iv_playing_prev) AppCompatImageView ivPlayingPrev;

    private View inflatedView;
    private Context context;
    private Song playingSong;
    /**
     * Reset to 0 on each refresh and set from playingSong.duration; each progress tick uses it as
     * the total for the percentage.
     */
    private long playingSongDuration;
    /**
     * Optional; when null, tapping the bar starts PlayerDetailActivity directly.
     */
    private PlayerBarListener eventListener;
    // No initializers: onInit runs from the base constructor, before they would run, and may
    // already have started the progress task; startProgressUpdate creates both when needed.
    private Handler handler;
    private ProgressTask progressRunnable;
    private boolean registered;

    private void loadCover() {
        // A custom cover path from CustomCoverStore wins; otherwise the cover is read from the
        // song's own file, with the default song image as the fallback.
        String path = CustomCoverStore.getSongCoverPath(context, playingSong);
        if (path != null) {
            AppUtils.loadSongCover(context, path, ivCoverPlayingSong);
        } else {
            AppUtils.loadSongCoverWithFile(context, playingSong.data, R.drawable.ic_img_song_default, ivCoverPlayingSong);
        }
    }

    private void resetProgress() {
        // Progress values from each tick are shown against a maximum of 100.
        pbPlayingSong.setProgress(0);
        pbPlayingSong.setMax(100);
    }

    @Override
    public void onPlaybackServiceConnected() {
        DebugLog.logd("onServiceConnected");
        updatePlayingSongInfo();
    }

    /**
     * The flag keeps this bus call from running more than once until onInit resets it.
     */
    public void registerBus() {
        if (!registered) {
            // Unregisters this view from the default EventBus; onDestroy relies on this call to
            // leave the bus.
            EventBus.getDefault().unregister(this);
            registered = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent runnable) {
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent b) {
        // Only cover changes are handled here; they reload the cover without refreshing title,
        // progress or the play icon.
        if (b.getType() == EventType.COVER_IMAGE_CHANGED) {
            loadCover();
        }
    }


    public void updatePlayingSongInfo() {
        DebugLog.loge("setPlayingSongInfo - Playing queue: " + PlayerServiceManager.getQueue().size());

        // Duration is reset first, so when no playable song is found the ticks use 0 rather than
        // the previous song's duration.
        playingSong = PlayerServiceManager.getCurrentSong();
        playingSongDuration = 0;
        if (playingSong != null && playingSong.data != null && !playingSong.data.isEmpty()) {
            try {
                // A song whose file is gone hides the bar and empties the queue, returning before
                // the play icon is updated.
                if (!new File(playingSong.data).exists()) {
                    setVisibility(View.GONE);
                    PlayerServiceManager.clearQueue();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            playingSongDuration = playingSong.duration;

            setVisibility(View.VISIBLE);
            tvPlayingSongTitle.setText(playingSong.title);
            tvPlayingSongAuthor.setText(playingSong.getArtistName());
            loadCover();
            startProgressUpdate();
        } else if (PlayerServiceManager.getQueue() == null || PlayerServiceManager.getQueue().isEmpty()) {
            setVisibility(View.GONE);
        }
        updatePlayButton();
    }

    public void startProgressUpdate() {
        if (handler == null) {
            handler = new Handler();
        }
        if (progressRunnable == null) {
            progressRunnable = new ProgressTask() {
                @Override
                protected void onTick() {
                    int progress = PlayerServiceManager.getPosition();
                    pbPlayingSong.setProgress(AppUtils.percent(progress, playingSongDuration));
                }

                @Override
                protected void scheduleNext() {
                    // Reposts the task every 250 ms, which keeps the bar updating until the
                    // handler's callbacks are removed.
                    handler.postDelayed(this, 250);
                }
            };
        }
        // Clears any pending tick first, so repeated calls such as each play-state change leave a
        // single 250 ms loop instead of several stacked ones.
        handler.removeCallbacksAndMessages(null);
        progressRunnable.start();
        handler.postDelayed(progressRunnable, 250);
    }

    /**
     * The pause icon shows while isPlaying() is true; the play icon shows otherwise.
     */
    public void updatePlayButton() {
        if (PlayerServiceManager.isPlaying()) {
            ivPlayingPlay.setImageResource(R.drawable.ic_pause_min);
        } else {
            ivPlayingPlay.setImageResource(R.drawable.ic_play_min);
        }
    }

    @Override
    public void onPlayStateChanged() {
        DebugLog.logd("onPlayStateChanged");
        updatePlayButton();
        // The progress loop is restarted on every play-state change, whether playback started or
        // stopped.
        startProgressUpdate();
    }

    @Override
    public void onQueueChanged() {
        DebugLog.logd("onQueueChanged");
        updatePlayingSongInfo();
    }

    @Override
    public void onMediaStoreChanged() {
        DebugLog.logd("onMediaStoreChanged");
        updatePlayingSongInfo();
    }

    @Override
    public void onInit() {
        // Cleared so registerBus performs its bus call again after a new init.
        registered = false;
        context = getBaseActivity();
        // Inflated with no parent and then added, so the layout root gets its layout params from
        // addView rather than from its XML parent.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.frag_home_player, null);
        addView(inflatedView);
        ButterKnife.bind(this, inflatedView);
        // Registration comes after binding because the cover bus handler writes to the bound image
        // view.
        EventBus.getDefault().register(this);
        resetProgress();
        updatePlayingSongInfo();
    }

    @Override
    public void onRepeatModeChanged() {
        DebugLog.logd("onRepeatModeChanged");
    }

    @Override
    public void onPlaybackServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
    }

    @Override
    public void onDestroy() {
        // Leaves the EventBus and drops pending progress ticks; handler is null if
        // startProgressUpdate never ran.
        registerBus();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @OnClick(R.id.bestplayer_rl_home_player_container)
    void onOpenPlayerScreen() {
        // A set listener takes over opening the player; otherwise context, which onInit takes from
        // getBaseActivity, is cast to Activity and the screen is started with request code 12.
        if (eventListener != null) {
            eventListener.openPlayer();

        } else {
            Intent intent = new Intent(context, PlayerDetailActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        }
    }

    @OnClick(R.id.bestplayer_iv_playing_play)
    void onPlay() {
        // Toggles based on the service's current state; the icon itself is not changed here.
        if (PlayerServiceManager.isPlaying()) {
            PlayerServiceManager.pause();
        } else {
            PlayerServiceManager.play();
        }
    }

    @OnClick(R.id.bestplayer_iv_playing_next)
    void onPlayNext() {
        PlayerServiceManager.playNext();
    }

    @OnClick(R.id.bestplayer_iv_playing_prev)
    void onPlayPrev() {
        PlayerServiceManager.playPrevious();
    }

    @Override
    public void onMetaChanged() {
        DebugLog.logd("onPlayingMetaChanged");
        updatePlayingSongInfo();
    }

    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");
    }

    /**
     * Only stores the context; views and state are set up in onInit.
     */
    public PlayerBarView(Context context) {
        super(context);
    }

    /**
     * Replaces any previous listener; passing null makes taps open PlayerDetailActivity directly.
     */
    public void setEventListener(PlayerBarListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface PlayerBarListener {
        /**
         * Call when user click to PlayerBar container
         */
        void openPlayer();
    }
}
