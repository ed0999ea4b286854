/*
 * The constructor finds each control under source by its id, puts the typed views into the
 * target's fields, and attaches click listeners that call the target's handler methods. unbind
 * undoes both steps. A binding is built once and unbound once; the target field going to null is
 * the only state that marks it as cleared. Clickable views are looked up with findRequiredView and
 * then castView, because the same view is needed both as a typed field and as the holder of a
 * listener.
 */
package com.talrera.music.mp3.player.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

/**
 * Binds the player controls of PlayerUIView (layout frag_player_controls) and their click
 * handlers. Clickable views are kept in fields so unbind can remove their listeners.
 */
public class PlayerUIView_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind, which sets it to null so that a second unbind
   * throws.
   */
  private PlayerUIView target;

  /**
   * There are nine listener fields, one per clickable control. Four of them (next, prev, next10s
   * and pre10s) have no field on the target, so these fields are the only references unbind can
   * use to clear their listeners.
   */
  private View favoriteView;

  private View repeatView;

  private View playView;

  private View shuffleView;

  private View addToPlaylistView;

  private View nextView;

  private View prevView;

  private View next10sView;

  private View pre10sView;

  /**
   * Every lookup here is required: a missing id or a view of the wrong type raises an error whose
   * message names the field or method in the given string, so the layout must contain all of these
   * ids.
   */
  public PlayerUIView_ViewBinding(final PlayerUIView target, View source) {
    this.target = target;

    // This is reused for each clickable control in turn. Each one is stored into its own field
    // before the variable is reassigned.
    View view;
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_favorite, "field 'ibFavorite' and method 'onFavoriteCurrentSong'");
    target.ibFavorite = Utils.castView(view, R.id.bestplayer_ib_favorite, "field 'ibFavorite'", ImageView.class);
    favoriteView = view;
    // The debouncing listener drops rapid repeat taps before doClick runs. The clicked view p0 is
    // ignored, because each listener calls one fixed handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavoriteCurrentSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_repeat, "field 'ibRepeat' and method 'onSetRepeatMode'");
    target.ibRepeat = Utils.castView(view, R.id.bestplayer_ib_repeat, "field 'ibRepeat'", ImageView.class);
    repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetRepeatMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_play, "field 'ibPlay' and method 'onPlayCurrentSong'");
    target.ibPlay = Utils.castView(view, R.id.bestplayer_ib_play, "field 'ibPlay'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayCurrentSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_shuffle, "field 'ibShuffle' and method 'onSetShuffleMode'");
    target.ibShuffle = Utils.castView(view, R.id.bestplayer_ib_shuffle, "field 'ibShuffle'", ImageView.class);
    shuffleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetShuffleMode();
      }
    });
    // These views only get typed fields and no listeners, so unbind only has to null them.
    target.sbProgress = Utils.findRequiredViewAsType(source, R.id.bestplayer_sb_progress, "field 'sbProgress'", SeekBar.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_song_title, "field 'tvSongTitle'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_song_artist, "field 'tvSongArtist'", TextView.class);
    target.llSongTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_song_title, "field 'llSongTitle'", LinearLayout.class);
    target.llSongArtist = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_song_artist, "field 'llSongArtist'", LinearLayout.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_position, "field 'tvPosition'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_duration, "field 'tvDuration'", TextView.class);
    target.rlControlMusic = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_control_music, "field 'rlControlMusic'", RelativeLayout.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_progress, "field 'rlProgress'", RelativeLayout.class);
    target.rlSongInfo = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_song_info, "field 'rlSongInfo'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.bestplayer_progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_add_song_to_playlist, "field 'ivAddSongToPlaylist' and method 'onAddSongToPlaylist'");
    target.ivAddSongToPlaylist = Utils.castView(view, R.id.bestplayer_ib_add_song_to_playlist, "field 'ivAddSongToPlaylist'", ImageView.class);
    addToPlaylistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSongToPlaylist();
      }
    });
    // The ad container views are bound without listeners here. Any click handling for them, such
    // as the close image, is not set up by this binding.
    target.rlAdsContainer = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_ads_container, "field 'rlAdsContainer'", RelativeLayout.class);
    target.llAdsContainerRoot = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads, "field 'llAdsContainerRoot'", LinearLayout.class);
    target.ivAdsClose = Utils.findRequiredViewAsType(source, R.id.bestplayer_ivClose, "field 'ivAdsClose'", ImageView.class);
    // For these controls only the click matters, so the view is kept here just for unbind.
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_next, "method 'onPlayNextSong'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayNextSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_prev, "method 'onPlayPrevSong'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPrevSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_next_10s, "method 'onNext10s'");
    next10sView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext10s();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_pre_10s, "method 'onPre10s'");
    pre10sView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPre10s();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local variable before the field is cleared, because the clearing
    // below still needs it.
    PlayerUIView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every target field that the constructor assigned is nulled, including those of clickable
    // views. The listeners themselves are removed further down through this binding's own fields.
    target.ibFavorite = null;
    target.ibRepeat = null;
    target.ibPlay = null;
    target.ibShuffle = null;
    target.sbProgress = null;
    target.tvSongTitle = null;
    target.tvSongArtist = null;
    target.llSongTitle = null;
    target.llSongArtist = null;
    target.tvPosition = null;
    target.tvDuration = null;
    target.rlControlMusic = null;
    target.rlProgress = null;
    target.rlSongInfo = null;
    target.progressBar = null;
    target.ivAddSongToPlaylist = null;
    target.rlAdsContainer = null;
    target.llAdsContainerRoot = null;
    target.ivAdsClose = null;

    // Each listener is removed before its reference is dropped. Dropping the reference alone would
    // leave the view calling the target's handler.
    favoriteView.setOnClickListener(null);
    favoriteView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;
    playView.setOnClickListener(null);
    playView = null;
    shuffleView.setOnClickListener(null);
    shuffleView = null;
    addToPlaylistView.setOnClickListener(null);
    addToPlaylistView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    prevView.setOnClickListener(null);
    prevView = null;
    next10sView.setOnClickListener(null);
    next10sView = null;
    pre10sView.setOnClickListener(null);
    pre10sView = null;
  }
}
