/*
 * Connects MiniPlayerActivity's annotated view fields and click handlers to its layout. The
 * constructor looks each view up by id, stores it in the activity field, and wires each clickable
 * view to one activity method through a debouncing listener. It keeps those clickable views so
 * unbind can later detach their listeners. unbind clears the fields and listeners and may run only
 * once.
 */
package com.talrera.music.mp3.player.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class MiniPlayerActivity_ViewBinding implements Unbinder {
  private MiniPlayerActivity target;

  private View viewPlay;

  private View viewParent;

  private View viewClose;

  private View viewPre10;

  private View viewPre30;

  private View viewNext10;

  private View viewNext30;

  /**
   * Required lookups throw when an id is missing or the view has another type, so a layout change
   * fails at bind time rather than later as a null field.
   */
  public MiniPlayerActivity_ViewBinding(final MiniPlayerActivity target, View source) {
    this.target = target;

    View view;
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.ivAlbumArt, "field 'ivAlbumArt'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tvArtist, "field 'tvArtist'", TextView.class);
    target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'tvAlbum'", TextView.class);
    // One lookup serves both the play_play field and the onPlay click, so the description names
    // both.
    view = Utils.findRequiredView(source, R.id.play_play, "field 'play_play' and method 'onPlay'");
    target.play_play = Utils.castView(view, R.id.play_play, "field 'play_play'", ImageView.class);
    viewPlay = view;
    // ButterKnife's debouncing listener ignores further clicks until its posted re-enable runs on
    // the main thread, so a rapid double tap calls onPlay once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlay();
      }
    });
    target.play_elapsed_time = Utils.findRequiredViewAsType(source, R.id.play_elapsed_time, "field 'play_elapsed_time'", TextView.class);
    target.play_progress = Utils.findRequiredViewAsType(source, R.id.play_progress, "field 'play_progress'", AppCompatSeekBar.class);
    target.play_total_time = Utils.findRequiredViewAsType(source, R.id.play_total_time, "field 'play_total_time'", TextView.class);
    // rlParent, iv_close and the four seek buttons have no activity field, only a click method, so
    // just the View is kept here for unbind.
    view = Utils.findRequiredView(source, R.id.rlParent, "method 'onClickOutside'");
    viewParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOutside();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'closePlayer'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closePlayer();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pre10, "method 'pre10s'");
    viewPre10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pre10s();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pre30, "method 'pre30s'");
    viewPre30 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pre30s();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next10, "method 'next10s'");
    viewNext10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next10s();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next30, "method 'next30s'");
    viewNext30 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next30s();
      }
    });
  }

  @Override
  public void unbind() {
    MiniPlayerActivity target = this.target;
    // A second call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.ivAlbumArt = null;
    target.tvTitle = null;
    target.tvArtist = null;
    target.tvAlbum = null;
    target.play_play = null;
    target.play_elapsed_time = null;
    target.play_progress = null;
    target.play_total_time = null;

    // Listeners are removed as well as fields cleared so the views stop holding references back
    // into the activity.
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewParent.setOnClickListener(null);
    viewParent = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewPre10.setOnClickListener(null);
    viewPre10 = null;
    viewPre30.setOnClickListener(null);
    viewPre30 = null;
    viewNext10.setOnClickListener(null);
    viewNext10 = null;
    viewNext30.setOnClickListener(null);
    viewNext30 = null;
  }
}
