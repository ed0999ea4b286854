/*
 * Connects the playlist details fragment to its layout after the base binding runs. The
 * constructor looks up each required view by id, stores the ones the fragment keeps as fields and
 * sets debounced click listeners that call the fragment's handlers. The views carrying listeners
 * are also kept here, because unbind must remove those listeners after clearing the fragment's
 * fields. unbind hands over to the base binding last.
 */
package com.talrera.music.mp3.player.listsong;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseListSongFragment_ViewBinding;

public class PlaylistDetailsFragment_ViewBinding extends BaseListSongFragment_ViewBinding {
  private PlaylistDetailsFragment target;

  /**
   * Each holds a view given a listener by this binding, kept only so unbind can clear it. The back
   * button, shuffle button and root have no fragment field at all.
   */
  private View sortView;
  private View addView;
  private View backView2;
  private View shuffleView2;
  private View rootView;

  public PlaylistDetailsFragment_ViewBinding(final PlaylistDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with the field name in its message if the layout lacks the id or the view
    // has another type.
    target.tvPlDetailTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_pl_detail_title, "field 'tvPlDetailTitle'", TextView.class);
    target.rvPlDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_pl_detail, "field 'rvPlDetail'", RecyclerView.class);
    target.swipeRefreshPlDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_pl_detail, "field 'swipeRefreshPlDetail'", SwipeRefreshLayout.class);
    target.ivPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivPlDetailNoSong'", ImageView.class);
    target.tvPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvPlDetailNoSong'", TextView.class);
    View view;
    // The add button is both a field and a click target, so it is found once, cast for the field
    // and then given its listener. The description names both uses.
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_pl_detail_add, "field 'ivPlDetailAdd' and method 'onAddSongToPlaylist'");
    target.ivPlDetailAdd = Utils.castView(view, R.id.bestplayer_ib_pl_detail_add, "field 'ivPlDetailAdd'", ImageView.class);
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSongToPlaylist();
      }
    });
    target.llAdsContainerEmptyPlDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptyPlDetail'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_sort_list, "field 'flBtSort' and method 'sortListSong'");
    target.flBtSort = Utils.castView(view, R.id.bestplayer_btn_sort_list, "field 'flBtSort'", FrameLayout.class);
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on because sortListSong shows the sort popup against it.
        target.sortListSong(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_pl_detail_back, "method 'onBack'");
    backView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_shuft_list, "method 'onShowAlbumContextMenu'");
    shuffleView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowAlbumContextMenu();
      }
    });
    // The root gets a listener too, calling the empty fakeClick, which makes it clickable.
    view = Utils.findRequiredView(source, R.id.bestplayer_root_container, "method 'fakeClick'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistDetailsFragment target = this.target;
    // A second unbind throws because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPlDetailTitle = null;
    target.rvPlDetail = null;
    target.swipeRefreshPlDetail = null;
    target.ivPlDetailNoSong = null;
    target.tvPlDetailNoSong = null;
    target.ivPlDetailAdd = null;
    target.llAdsContainerEmptyPlDetail = null;
    target.flBtSort = null;

    // Removing the listeners stops these views from calling into the fragment after unbinding.
    addView.setOnClickListener(null);
    addView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    backView2.setOnClickListener(null);
    backView2 = null;
    shuffleView2.setOnClickListener(null);
    shuffleView2 = null;
    rootView.setOnClickListener(null);
    rootView = null;

    // The base binding releases its own fields last.
    super.unbind();
  }
}
