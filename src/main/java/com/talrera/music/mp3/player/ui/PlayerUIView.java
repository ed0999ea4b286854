/*
 * Drives the player controls panel. onInit inflates the controls layout, binds its views,
 * registers on the EventBus, gets the favorites DAO and then fills the panel from
 * PlayerServiceManager's current song. Buttons act through PlayerServiceManager, and the service
 * callbacks redraw the panel, several of them by calling updateSongInfo. A ProgressTask, reposted
 * every 250 ms on one shared Handler, moves the seek bar and the position text. Clearing that
 * handler's callbacks stops the task, which happens on service disconnect and in onDestroy, where
 * the bus registration is also dropped.
 */
package com.talrera.music.mp3.player.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;

import app.data.AppLocator;

import app.util.AppUtils;

import app.events.BusEvent;
import app.events.EventType;
import app.events.MusicEvent;

import app.base.BaseLockView;
import app.base.ProgressTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.listener.PlaybackListener;

public class PlayerUIView extends BaseLockView implements PlaybackListener {
  @BindView(R.id.bestplayer_ib_favorite)
  ImageView ibFavorite;
  @BindView(R.id.bestplayer_ib_repeat)
  ImageView ibRepeat;
  @BindView(R.id.bestplayer_ib_play)
  ImageView ibPlay;
  @BindView(R.id.bestplayer_ib_shuffle)
  ImageView ibShuffle;

  @BindView(R.id.bestplayer_sb_progress)
  SeekBar sbProgress;

  @BindView(R.id.bestplayer_tv_song_title)
  TextView tvSongTitle;
  @BindView(R.id.bestplayer_tv_song_artist)
  TextView tvSongArtist;
  @BindView(R.id.bestplayer_ll_song_title)
  LinearLayout llSongTitle;
  @BindView(R.id.bestplayer_ll_song_artist)
  LinearLayout llSongArtist;

  @BindView(R.id.bestplayer_tv_position)
  TextView tvPosition;
  @BindView(R.id.bestplayer_tv_duration)
  TextView tvDuration;

  @BindView(R.id.bestplayer_rl_control_music)
  RelativeLayout rlControlMusic;
  @BindView(R.id.bestplayer_rl_progress)
  RelativeLayout rlProgress;
  @BindView(R.id.bestplayer_rl_song_info)
  LinearLayout rlSongInfo;
  @BindView(R.id.bestplayer_progress_bar)
  ProgressBar progressBar;
  @BindView(R.id.bestplayer_ib_add_song_to_playlist)
  ImageView ivAddSongToPlaylist;

  @BindView(R.id.bestplayer_rl_ads_container)
  RelativeLayout rlAdsContainer;
  @BindView(R.id.bestplayer_ll_ads)
  LinearLayout llAdsContainerRoot;
  @BindView(R.id.bestplayer_ivClose)
  ImageView ivAdsClose;

  /**
   * Set in onInit from AppLocator; it stays null if that initialization throws.
   */
  private GreenDAOHelper daoHelper;
  /**
   * The last song read from the service by updateSongInfo. The favorite button does nothing while
   * this is null.
   */
  private Song currentSong;
  /**
   * Copied from the current song. It is the upper clamp for forward seeks and the denominator when
   * a position is turned into a seek bar percentage.
   */
  private long duration;
  private Context context;
  /**
   * Created at field initialization and recreated by startProgressUpdates if null. The progress
   * loop and every stop call use this one instance.
   */
  private Handler handler = new Handler();
  private View controlsView;

  public PlayerUIView(Context context) {
    super(context);
  }

  /**
   * With no current song nothing is refreshed, so the previous text stays and no new progress loop
   * is started.
   */
  private void updateSongInfo() {
    currentSong = PlayerServiceManager.getCurrentSong();

    if (currentSong != null) {
      duration = currentSong.duration;
      tvSongTitle.setText(currentSong.title);
      tvSongTitle.setSelected(true);
      tvSongArtist.setText(currentSong.artistName);
      tvDuration.setText(AppUtils.formatTime(duration));

      updateControls();
      // update time
      startProgressUpdates();
    }
  }

  /**
   * Rebuilds the four toggle icons from the service state. Shuffle mode 1 counts as on. Repeat
   * modes 0, 1 and 2 pick the none, all and one icons; any other value leaves the repeat icon as
   * it was.
   */
  private void updateControls() {
    // update favorite
    if (currentSong != null && currentSong.getId() != null && daoHelper.isExistSongInFavorites(currentSong.getId())) {
      ibFavorite.setImageResource(R.drawable.ic_favorite_active);
    } else {
      ibFavorite.setImageResource(R.drawable.ic_favorite);
    }
    // update play or pause
    if (PlayerServiceManager.isPlaying()) {
      ibPlay.setImageResource(R.drawable.ic_pause_max);
    } else {
      ibPlay.setImageResource(R.drawable.ic_play_max);
    }
    if (PlayerServiceManager.getShuffleMode() == 1) ibShuffle.setImageResource(R.drawable.ic_shuffter_sel);
    else ibShuffle.setImageResource(R.drawable.ic_no_shuffter);

    int repeatMode = PlayerServiceManager.getRepeatMode();
    if (repeatMode == 0)
      ibRepeat.setImageResource(R.drawable.ic_no_repeat);
    else if (repeatMode == 1)
      ibRepeat.setImageResource(R.drawable.ic_repeat_all);
    else if (repeatMode == 2)
      ibRepeat.setImageResource(R.drawable.ic_repeat_one);
  }

  private void initViews() {
    progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.MULTIPLY);
    sbProgress.getThumb().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary2), PorterDuff.Mode.SRC_IN);
    sbProgress.setProgress(0);
    // The seek bar works in percent, 0 to 100, not in song time, so positions are mapped to and
    // from it.
    sbProgress.setMax(100);

    sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags seek. The tick loop's setProgress calls also fire this callback but are
        // ignored, which avoids a seek on every tick.
        if (b) {
          // seek

          int position = i * PlayerServiceManager.getDuration() / 100;
          // Progress 25 with a duration of 200000 gives 25 * 200000 / 100 = 50000. The label is
          // set right away instead of waiting for the next tick.
          PlayerServiceManager.seekTo(position);

          tvPosition.setText(AppUtils.formatTime(position));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // ignore
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // ignore
      }
    });
    // onPlaybackServiceConnected repeats this refresh once the service connects.
    updateSongInfo();
  }

  @Override
  public void onPlaybackServiceConnected() {
    DebugLog.logd("onServiceConnected");
    updateSongInfo();
  }

  /**
   * Every pending callback on the handler is removed first, so calling this on each refresh leaves
   * one loop instead of stacking another. The first tick comes 250 ms later, and scheduleNext
   * reposts the task after that.
   */
  public void startProgressUpdates() {
    if (handler == null) {
      handler = new Handler();
    }
    handler.removeCallbacksAndMessages(null);
    if (progressUpdater != null) {
      progressUpdater.start();
      handler.postDelayed(progressUpdater, 250);
    }
  }

  @Override
  public void onPlayStateChanged() {
    DebugLog.logd("onPlayStateChanged");
    updateSongInfo();
  }

  @Override
  public void onQueueChanged() {
    DebugLog.logd("onQueueChanged");
    updateSongInfo();
  }

  @Override
  public void onInit() {
    // The host activity serves as the context for inflation, colors, toasts and AppLocator.
    context = getBaseActivity();
    controlsView = LayoutInflater.from(context).inflate(R.layout.frag_player_controls, null);
    addView(controlsView);
    // This must run before initViews, which uses the bound views.
    ButterKnife.bind(this, controlsView);

    // Balanced by unregister in onDestroy. EventBus rejects registering the same subscriber twice,
    // so onInit must not run again before onDestroy.
    EventBus.getDefault().register(this);

    AppLocator locator = AppLocator.getInstance();
    // A failure here is only logged, leaving daoHelper null.
    try {
      locator.init(context);
      daoHelper = locator.getGreenDAOHelper();
    } catch (Exception e) {
      Log.d("music player", "init app module error: " + e.getMessage(), e);
    }

    initViews();
  }

  @Override
  public void onRepeatModeChanged() {
    DebugLog.logd("onRepeatModeChanged");
    // Only the repeat icon is redrawn, using the same 0, 1, 2 mapping as updateControls.
    int repeatMode = PlayerServiceManager.getRepeatMode();
    if (repeatMode == 0)
      ibRepeat.setImageResource(R.drawable.ic_no_repeat);
    else if (repeatMode == 1)
      ibRepeat.setImageResource(R.drawable.ic_repeat_all);
    else if (repeatMode == 2)
      ibRepeat.setImageResource(R.drawable.ic_repeat_one);
  }

  @Override
  public void onPlaybackServiceDisconnected() {
    DebugLog.logd("onServiceDisconnected");

    try {
      // Stops the tick loop while the service is gone, since each tick queries the service for the
      // position.
      handler.removeCallbacksAndMessages(null);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Ends the tick loop so it no longer posts to views after the panel is destroyed.
    handler.removeCallbacksAndMessages(null);
  }

  @OnClick(R.id.bestplayer_ib_add_song_to_playlist)
  void onAddSongToPlaylist() {
    // This works only when the host is a PlayerDetailActivity; in any other activity the tap does
    // nothing.
    if (getBaseActivity() instanceof PlayerDetailActivity) {
      ((PlayerDetailActivity) getBaseActivity()).addToPlaylist(ivAddSongToPlaylist);
    }
  }

  @OnClick(R.id.bestplayer_ib_favorite)
  void onFavoriteCurrentSong() {
    if (currentSong == null) return;
    // The icon flips before the stored data changes, so the tap shows at once. Removing goes
    // through the DAO and shows a toast, while adding goes through PlayerServiceManager.
    if (daoHelper.isExistSongInFavorites(currentSong.getId())) {
      ibFavorite.setImageResource(R.drawable.ic_favorite);
      daoHelper.removeSongOutFavorite(currentSong.getId());
      AppUtils.showToastResource(context, R.string.bestplayer_msg_removed_song_to_favorite);
    } else {
      ibFavorite.setImageResource(R.drawable.ic_favorite_active);
      PlayerServiceManager.addToFavorites(currentSong);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BusEvent event) {
    // Favorites can change outside this panel, so on PLAYLIST_CHANGED the heart icon is recomputed
    // from the database.
    if (event.getType() == EventType.PLAYLIST_CHANGED) {
      if (currentSong != null && daoHelper.isExistSongInFavorites(currentSong.getId()))
        ibFavorite.setImageResource(R.drawable.ic_favorite_active);
      else
        ibFavorite.setImageResource(R.drawable.ic_favorite);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMusicEvent(MusicEvent event) {
    throw null;
  }

  private ProgressTask progressUpdater = new ProgressTask() {
    @Override
    protected void onTick() {
      int currentSec = PlayerServiceManager.getPosition();
      // A position below 1000, such as 800, shows the default position string; 65000 is formatted
      // by AppUtils.formatTime.
      if (currentSec < 1000) tvPosition.setText(R.string.bestplayer_default_position);
      else tvPosition.setText(AppUtils.formatTime(currentSec));
      sbProgress.setProgress(AppUtils.percent(currentSec, duration));
    }

    @Override
    protected void scheduleNext() {
      // The task is reposted on the shared handler, which is why removeCallbacksAndMessages(null)
      // on it ends the loop.
      handler.postDelayed(this, 250);
    }
  };

  @OnClick(R.id.bestplayer_ib_play)
  void onPlayCurrentSong() {
    if (PlayerServiceManager.isPlaying()) PlayerServiceManager.pause();
    else PlayerServiceManager.play();

    // Play, next and previous taps each post PLAYER_CAN_SHOW_BANNER_AD through showBannerAd;
    // subscribers decide whether a banner appears.
    showBannerAd();
  }

  @OnClick(2131296454)
  void onPlayNextSong() {
    PlayerServiceManager.playNext();
    showBannerAd();
  }

  @OnClick(2131296465)
  void onPlayPrevSong() {
    PlayerServiceManager.playPrevious();
    showBannerAd();
  }

  @OnClick(2131296455)
  void onNext10s() {
    if (PlayerServiceManager.isPlaying()) {
      // While isPlaying() is true, the relative offset is handed to seekTo.
      PlayerServiceManager.seekBy(10 * 1000);
    } else {
      // seek
      int position = PlayerServiceManager.getPosition() + 10 * 1000;
      // Position 175000 with duration 180000 gives 185000, which is clamped to 180000 before
      // seeking, and the bar and label are set immediately.
      if (position > duration) position = (int) duration;
      PlayerServiceManager.seekTo(position);
      sbProgress.setProgress(AppUtils.percent(position, duration));
      if (position < 1000) tvPosition.setText(R.string.bestplayer_default_position);
      else tvPosition.setText(AppUtils.formatTime(position));
    }
  }

  @OnClick(2131296464)
  void onPre10s() {
    if (PlayerServiceManager.isPlaying()) {
      PlayerServiceManager.seekBy(-10 * 1000);
    } else {
      // seek
      int position = PlayerServiceManager.getPosition() - 10 * 1000;
      // Position 4000 gives -6000, which is clamped to 0. Since 0 is below 1000, the default
      // position string is shown.
      if (position < 0) position = 0;
      PlayerServiceManager.seekTo(position);
      sbProgress.setProgress(AppUtils.percent(position, duration));
      if (position < 1000) tvPosition.setText(R.string.bestplayer_default_position);
      else tvPosition.setText(AppUtils.formatTime(position));
    }
  }

  @Override
  public void onMetaChanged() {
    DebugLog.logd("onPlayingMetaChanged");
    updateSongInfo();
  }

  /**
   * No part of this panel changes on media store updates.
   */
  @Override
  public void onMediaStoreChanged() {
  }

  @OnClick(R.id.bestplayer_ib_repeat)
  void onSetRepeatMode() {
    // Only the service state is toggled here; the icon is redrawn by onRepeatModeChanged or
    // updateControls.
    PlayerServiceManager.toggleRepeatMode();
  }

  @OnClick(R.id.bestplayer_ib_shuffle)
  void onSetShuffleMode() {
    // As with repeat, the icon follows through onShuffleModeChanged or updateControls.
    PlayerServiceManager.toggleShuffle();
  }

  @Override
  public void onShuffleModeChanged() {
    DebugLog.logd("onShuffleModeChanged");
    boolean isOn = PlayerServiceManager.getShuffleMode() == 1;
    if (isOn) {
      ibShuffle.setImageResource(R.drawable.ic_shuffter_sel);
    } else {
      ibShuffle.setImageResource(R.drawable.ic_no_shuffer);
    }
  }

  private void showBannerAd() {
    EventBus.getDefault().post(new BusEvent(EventType.PLAYER_CAN_SHOW_BANNER_AD));
  }
}
