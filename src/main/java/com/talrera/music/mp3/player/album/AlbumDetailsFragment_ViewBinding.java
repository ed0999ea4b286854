/*
 * Binds the album details fragment's views and click handlers after the base song-list binding,
 * and undoes both in unbind. The constructor calls super first so inherited fields are bound, then
 * finds the title, list and refresh views and sets debounced click listeners that call
 * sortListSong, shuffAllSong and fakeClick. The three clicked views are kept so unbind can remove
 * their listeners.
 */
package com.talrera.music.mp3.player.album;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseListSongFragment_ViewBinding;

public class AlbumDetailsFragment_ViewBinding extends BaseListSongFragment_ViewBinding {
  /**
   * Separate field so this level can detect a repeated unbind on its own.
   */
  private AlbumDetailsFragment target3;

  private View sortButton;
  private View shuffleButton;
  private View rootContainer;

  public AlbumDetailsFragment_ViewBinding(AlbumDetailsFragment target, View source) {
    super(target, source);
    target3 = target;

    target.tvAlbumDetailTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_album_detail_title, "field 'tvAlbumDetailTitle'", TextView.class);
    target.rvAlbumDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_album_detail, "field 'rvAlbumDetail'", RecyclerView.class);
    target.swipeRefreshAlbumDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_album_detail, "field 'swipeRefreshAlbumDetail'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_sort_list, "method 'sortListSong'");
    sortButton = view;
    // DebouncingOnClickListener drops a click that arrives too soon after the previous one, so
    // rapid taps sort or shuffle once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sortListSong(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_shuft_list, "method 'shuffAllSong'");
    shuffleButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shuffAllSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_root_container, "method 'fakeClick'");
    rootContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumDetailsFragment target = target3;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target3 = null;

    target.tvAlbumDetailTitle = null;
    target.rvAlbumDetail = null;
    target.swipeRefreshAlbumDetail = null;

    // Listeners are removed so the buttons no longer hold the fragment through their handlers.
    sortButton.setOnClickListener(null);
    sortButton = null;
    shuffleButton.setOnClickListener(null);
    shuffleButton = null;
    rootContainer.setOnClickListener(null);
    rootContainer = null;

    // The base binding is undone last, after this level's fields are cleared.
    super.unbind();
  }
}
