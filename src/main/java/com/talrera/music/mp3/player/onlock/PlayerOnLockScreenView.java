/*
 * Shows the current song, its position and the playback controls as a lock-screen view, reading
 * all player state from the static PlayerServiceManager. The constructor schedules a service bind
 * 500 ms later. onInit inflates and binds the layout, resets the view and registers a receiver for
 * the player's broadcasts. The service connection and the broadcasts feed updateSongInfo or the
 * smaller icon updaters, while a ProgressTask on progressHandler refreshes the position. onDestroy
 * passes serviceToken to PlayerServiceManager.onServiceHandleReady, clears pending callbacks and
 * unregisters the receiver.
 */
package com.talrera.music.mp3.player.onlock;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.player.ui.PlayingAdapter;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;

import app.artwork.CustomCoverStore;
import app.util.AppUtils;

import app.base.BaseLockView;
import app.base.ProgressTask;

import locale.LocaleHelper;

import lockscreen.UnlockCallback;

public class PlayerOnLockScreenView extends BaseLockView implements ServiceConnection {


    private Handler progressHandler = new Handler();
    private Handler messageHandler = new Handler();
    /**
     * Used only for the delayed bind, so onDestroy can cancel a bind that has not fired yet.
     */
    private final Handler bindHandler = new Handler();
    private String pendingText = "";
    private Context context;
    @BindView(R.id.bestplayer_msg_no_song)
    TextView msgNoSong;
    @BindView(R.id.bestplayer_iv_cover)
    ImageView ivCover;
    @BindView(R.id.bestplayer_tv_song_title)
    TextView tvSongTitle;
    @BindView(R.id.bestplayer_tv_author)
    TextView tvSongArtist;
    @BindView(R.id.bestplayer_startTime)
    TextView tvPosition;
    @BindView(R.id.bestplayer_pb_playing_song)
    ProgressBar pbPlayingSong;
    @BindView(R.id.bestplayer_endTime)
    TextView tvDuration;
    @BindView(R.id.bestplayer_rv_list_song)
    RecyclerView rvListSong;
    @BindView(R.id.bestplayer_iv_shuffle)
    AppCompatImageView ivShuffle;
    @BindView(R.id.bestplayer_iv_play)
    AppCompatImageView ivPlay;
    @BindView(R.id.bestplayer_iv_repeat)
    AppCompatImageView ivRepeat;
    @BindView(R.id.bestplayer_sb_volume)
    SeekBar sbVolume;
    @BindView(R.id.bestplayer_fr_lock_screen)
    FrameLayout frLockScreen;
    @BindView(R.id.bestplayer_ll_control_music)
    LinearLayout llControlMusic;
    @BindView(R.id.bestplayer_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.bestplayer_tvMessage)
    TextView tvMessage;
    private Song currentSong;
    /**
     * Stays null if the service was not running when the delayed bind ran, or if the bind never
     * ran; onDestroy hands it on either way.
     */
    private PlayerServiceManager.ServiceHandle serviceToken;
    private PlaybackStateReceiver playbackReceiver;
    private boolean receiverRegistered;
    private Unbinder unbinder;
    private View rootView;
    /**
     * Copied from currentSong in updateSongInfo and passed with the position to AppUtils.percent
     * on every tick, so it is 0 until a song has loaded.
     */
    private long duration;
    private UnlockCallback unlockListener;
    private PlayingAdapter playingAdapter;

    public PlayerOnLockScreenView(final Context context, final UnlockCallback unlockListener) {
        super(context);
        this.unlockListener = unlockListener;
        // The bind is tried once, 500 ms later, and only if the service is running then; otherwise
        // no connection is made and the view updates only from broadcasts and resetPlaybackView.
        bindHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindMusicService(context);
            }
        }, 500);
    }

    private void bindMusicService(Context context) {
        //bind player service
        if (PlayerServiceManager.isServiceRunning()) {
            // Passing this as the ServiceConnection means a successful bind ends in
            // onServiceConnected, which loads the song info.
            serviceToken = PlayerServiceManager.bindPlayerService(context, this);
        }
    }

    /**
     * Both hints share tvMessage; the null check covers a hide that fires after unbind has cleared
     * the view fields.
     */
    private void hideLastSongMessage() {
        if (tvMessage != null) {
            tvMessage.setVisibility(View.INVISIBLE);
        }
    }

    private void hideFirstSongMessage() {
        if (tvMessage != null) {
            tvMessage.setVisibility(View.INVISIBLE);
        }
    }

    private void startMainActivity() {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity; CLEAR_TOP clears any activities above an existing StartActivity in its
        // task.
        Intent i = new Intent(context, StartActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);

    }

    /**
     * onTick refreshes the elapsed time and bar, and scheduleNext posts this same task on
     * progressHandler again 250 ms later, so the loop runs until progressHandler's callbacks are
     * cleared.
     */
    private ProgressTask progressTask = new ProgressTask() {

        @Override
        protected void onTick() {
            final int position = PlayerServiceManager.getPosition();
            // Anything under one second shows the default position string: 999 ms shows the
            // default, 1000 ms goes through AppUtils.formatTime.
            if (position < 1000) {
                tvPosition.setText(R.string.bestplayer_default_position);
            } else {
                tvPosition.setText(AppUtils.formatTime(position));
            }
            pbPlayingSong.setProgress(AppUtils.percent(position, duration));
        }

        @Override
        protected void scheduleNext() {
            progressHandler.postDelayed(this, 250L);
        }
    };

    /**
     * Fills title, artist, duration and cover, refreshes the icons, restarts the progress loop and
     * swaps the spinner for the controls, but only when the views are bound and there is a current
     * song in a non-empty queue. Any exception is printed and swallowed, so a failure leaves the
     * view as the earlier steps left it.
     */
    private void updateSongInfo() {

        try {
            currentSong = PlayerServiceManager.getCurrentSong();
            if (currentSong != null && unbinder != null
                    && PlayerServiceManager.getQueue() != null &&
                    !PlayerServiceManager.getQueue().isEmpty()) {
                duration = currentSong.duration;
                tvSongTitle.setText(currentSong.title);
                tvSongTitle.setSelected(true);
                tvSongArtist.setText(currentSong.artistName);
                tvDuration.setText(AppUtils.formatTime(duration));
                // A custom cover path wins; without one, the cover is loaded from the song's data
                // file with ic_img_song_default passed as the default image.
                final String imagePath = CustomCoverStore.getSongCoverPath(context, currentSong);
                if (imagePath != null) {
                    AppUtils.loadSongDefault(context, imagePath, ivCover);
                } else {
                    AppUtils.loadSongCoverWithFile(context, currentSong.data, R.drawable.ic_img_song_default,
                            ivCover);
                }

                if (playingAdapter != null) {
                    playingAdapter.notifyDataSetChanged();
                }
                updateControlIcons();
                // Each song or play-state refresh restarts the loop; startProgressUpdates clears
                // earlier posts, so repeated calls never stack loops.
                startProgressUpdates();
                progressBar.setVisibility(View.GONE);
                msgNoSong.setVisibility(View.GONE);
                llControlMusic.setVisibility(View.VISIBLE);
            }
            // This runs even when the branch above was skipped, so once the queue is restored an
            // empty queue replaces the spinner with the no-song message.
            if (PlayerServiceManager.isQueueRestored()) {
                updateNoSongState();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Modes 0, 1 and 2 pick the off, repeat and repeat-once icons; any other value leaves the icon
     * unchanged.
     */
    private void updateRepeatIcon() {
        final int repeatMode = PlayerServiceManager.getRepeatMode();
        if (repeatMode == 0) {
            ivRepeat.setImageResource(R.drawable.repeat_off);
        } else if (repeatMode == 1) {
            ivRepeat.setImageResource(R.drawable.repeat);
        } else if (repeatMode == 2) {
            ivRepeat.setImageResource(R.drawable.repeat_once);
        }
    }

    /**
     * Only mode 1 shows the active icon; every other value shows the plain one.
     */
    private void updateShuffleIcon() {
        final int shuffleMode = PlayerServiceManager.getShuffleMode();
        if (shuffleMode == 1) {
            ivShuffle.setImageResource(R.drawable.shuffle_active);
        } else {
            ivShuffle.setImageResource(R.drawable.shuffle);
        }
    }

    /**
     * isPlaying chooses pause or play here and also picks the action in onPlay, so the icon and
     * the click behaviour stay in step.
     */
    private void updateControlIcons() {
        if (PlayerServiceManager.isPlaying()) {//if music is playing
            ivPlay.setImageResource(R.drawable.pause);
        } else {
            ivPlay.setImageResource(R.drawable.play);
        }
        updateShuffleIcon();
        updateRepeatIcon();
    }

    /**
     * Does nothing until onInit has bound the views. A null or empty queue shows the no-song
     * message and hides the controls.
     */
    public void updateNoSongState() {
        if (unbinder != null) {
            progressBar.setVisibility(View.GONE);
            if (PlayerServiceManager.getQueue() == null ||
                    PlayerServiceManager.getQueue().isEmpty()) {
                msgNoSong.setVisibility(View.VISIBLE);
                llControlMusic.setVisibility(View.GONE);
            } else {
                msgNoSong.setVisibility(View.GONE);
                llControlMusic.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the loading state first (spinner on, message and controls hidden, progress 0 of 100).
     * updateSongInfo may then switch it to the controls or to the no-song state; if neither
     * applies, the spinner stays until a broadcast or the service connection updates it.
     */
    public void resetPlaybackView() {
        DebugLog.loge("");
        progressBar.setVisibility(View.VISIBLE);
        msgNoSong.setVisibility(View.GONE);
        llControlMusic.setVisibility(View.GONE);
        pbPlayingSong.setProgress(0);
        pbPlayingSong.setMax(100);
        updateSongInfo();

    }

    @Override
    public void onInit() {
        // Set first because inflation, the receiver and startMainActivity all read this field.
        context = getContext();
        LocaleHelper.applyLocale(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.view_lock_screen, null, false);
        // Binding must come before resetPlaybackView, which touches the bound views. It also sets
        // unbinder, which the update methods check to know that the views exist.
        unbinder = ButterKnife.bind(this, rootView);
        addView(rootView);
        resetPlaybackView();
        registerPlaybackReceiver();

    }

    public void registerPlaybackReceiver() {
        if (!receiverRegistered) {
            playbackReceiver = new PlaybackStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.talrera.music.mp3.playstatechanged");
            intentFilter.addAction("com.talrera.music.mp3.shufflemodechanged");
            intentFilter.addAction("com.talrera.music.mp3.repeatmodechanged");
            intentFilter.addAction("com.talrera.music.mp3.metachanged");
            intentFilter.addAction("com.talrera.music.mp3.queuechanged");
            // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts of these actions from
            // other apps out of this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(playbackReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(playbackReceiver, intentFilter);
            }
            receiverRegistered = true;
        }
    }

    public void startProgressUpdates() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        // progressHandler carries only this task, so clearing it first leaves exactly one pending
        // tick.
        progressHandler.removeCallbacksAndMessages(null);
        if (progressTask != null) {
            progressTask.start();
            progressHandler.postDelayed(progressTask, 250L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requires onInit to have run. The unbinder throws if unbind is called twice, so this
        // must run once per onInit.
        unbinder.unbind();
        // Cancels the bind if the view is destroyed within 500 ms of construction.
        bindHandler.removeCallbacksAndMessages(null);
        PlayerServiceManager.onServiceHandleReady(serviceToken);
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (receiverRegistered) { //if receiver has registered , unregister receiver.
            context.unregisterReceiver(playbackReceiver);
            receiverRegistered = false;
        }

    }

    @OnClick(R.id.bestplayer_iv_play)
    void onPlay() {
        if (PlayerServiceManager.isPlaying()) {//if song is playing
            PlayerServiceManager.pause();
        } else {
            PlayerServiceManager.play();
        }
    }

    @OnClick(R.id.bestplayer_iv_next)
    void onPlayNextSong() {
        // Only in repeat mode 0 does the end of the queue block the skip. The hint stays for 4
        // seconds, and removing pending callbacks first restarts that timer on each tap.
        if (PlayerServiceManager.isLastSong() && PlayerServiceManager.getRepeatMode() == 0) {// it is last song then show message
            messageHandler.removeCallbacksAndMessages(null);
            tvMessage.setText(R.string.bestplayer_msg_last_song);
            tvMessage.setVisibility(View.VISIBLE);
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLastSongMessage();
                }
            }, 4000);
        } else {
            PlayerServiceManager.playNext();
        }
    }

    @OnClick(R.id.bestplayer_iv_prev)
    void onPlayPrevSong() {
        // Mirrors onPlayNextSong for the start of the queue; the two hints share messageHandler,
        // so either one cancels the other's pending hide.
        if (PlayerServiceManager.isFirstSong() && PlayerServiceManager.getRepeatMode() == 0) {// it is first song then show message
            messageHandler.removeCallbacksAndMessages(null);
            tvMessage.setText(R.string.bestplayer_msg_first_song);
            tvMessage.setVisibility(View.VISIBLE);
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideFirstSongMessage();
                }
            }, 4000);
        } else {
            PlayerServiceManager.playPrevious();
        }
    }


    @OnClick(R.id.bestplayer_fr_lock_screen)
    void onUnlockAndOpenApp() {
        // The unlock callback runs first and the activity starts 250 ms later on a fresh Handler,
        // which onDestroy does not clear, so the launch still happens if the view is torn down
        // during unlock.
        if (unlockListener != null) {
            unlockListener.onUnlock();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        }, 250);
    }

    @OnClick(R.id.bestplayer_iv_shuffle)
    void onSetShuffleMode() {
        PlayerServiceManager.toggleShuffle();
    }


    @OnClick(R.id.bestplayer_iv_repeat)
    void onSetRepeatMode() {
        PlayerServiceManager.toggleRepeatMode();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Takes the same full refresh path as the play-state, meta and queue broadcasts.
        updateSongInfo();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the progress loop stops; the other views keep their last values until a broadcast
        // or a new connection refreshes them.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Shuffle and repeat changes refresh only their own icon, and play-state and meta changes take
     * the full updateSongInfo path. A queue change also re-checks the no-song state, so an emptied
     * queue hides the controls.
     */
    private class PlaybackStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrera.music.mp3.shufflemodechanged":
                    updateShuffleIcon();
                    break;
                case "com.talrera.music.mp3.repeatmodechanged":
                    updateRepeatIcon();
                    break;
                case "com.talrera.music.mp3.playstatechanged":
                    updateSongInfo();
                    break;
                case "com.talrera.music.mp3.metachanged":
                    updateSongInfo();
                    break;
                case "com.talrera.music.mp3.queuechanged":
                    updateSongInfo();
                    updateNoSongState();
                    break;
            }

        }
    }
}
