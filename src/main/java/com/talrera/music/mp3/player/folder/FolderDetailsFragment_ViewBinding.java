/*
 * Wires a FolderDetailsFragment to its inflated layout using ButterKnife helpers. The constructor
 * lets the base binding attach the shared views first, then assigns the title, list and
 * swipe-refresh fields and hooks three buttons to fragment methods. The button views are kept in
 * fields so unbind can detach their listeners; unbind may run only once, and afterwards the
 * fragment's view fields are null.
 */
package com.talrera.music.mp3.player.folder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseListSongFragment_ViewBinding;

public class FolderDetailsFragment_ViewBinding extends BaseListSongFragment_ViewBinding {
  /**
   * Cleared in unbind; a null here marks the binding as already released.
   */
  private FolderDetailsFragment target;

  private View btnSortList;

  private View btnShuffleList;

  private View rootContainer;

  public FolderDetailsFragment_ViewBinding(FolderDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing from the layout or has another type; the quoted text
    // names the field in that error.
    target.tvFolderDetailTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_folder_detail_title, "field 'tvFolderDetailTitle'", TextView.class);
    target.rvFolderDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_folder_detail, "field 'rvFolderDetail'", RecyclerView.class);
    target.swipeRefreshFolderDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_folder_detail, "field 'swipeRefreshFolderDetail'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_sort_list, "method 'sortListSong'");
    btnSortList = view;
    // The debouncing listener ignores repeat clicks that land before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sortListSong(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_shuft_list, "method 'shuffAllSong'");
    btnShuffleList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shuffAllSong();
      }
    });
    // Clicks on the root container go to fakeClick, so taps there are consumed by this view
    // instead of reaching views underneath.
    view = Utils.findRequiredView(source, R.id.bestplayer_root_container, "method 'fakeClick'");
    rootContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    FolderDetailsFragment target = this.target;
    // A second unbind call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFolderDetailTitle = null;
    target.rvFolderDetail = null;
    target.swipeRefreshFolderDetail = null;

    btnSortList.setOnClickListener(null);
    btnSortList = null;
    btnShuffleList.setOnClickListener(null);
    btnShuffleList = null;
    rootContainer.setOnClickListener(null);
    rootContainer = null;

    // The base binding is released last, after this class's own fields and listeners.
    super.unbind();
  }
}
