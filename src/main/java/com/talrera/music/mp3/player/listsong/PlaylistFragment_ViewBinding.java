/*
 * Connects PlaylistFragment's layout to its fields and handlers. The constructor looks up each
 * required view by id, assigns it to the matching fragment field and attaches listeners that call
 * the fragment's click methods and its text-changed method. It keeps its own reference to every
 * view it gave a listener, so unbind can remove exactly those listeners. unbind clears the
 * fragment's view fields and detaches the listeners, then calls the base binding; a second call
 * throws.
 */
package com.talrera.music.mp3.player.listsong;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment_ViewBinding;

public class PlaylistFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind, which uses it as its already-cleared check.
   */
  private PlaylistFragment target;

  /**
   * This field and the view fields below each hold a view that got a listener here, kept only so
   * unbind can detach it.
   */
  private View searchButtonView;

  private View searchTitleView;

  private View searchFieldView;

  /**
   * Kept because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher searchFieldTextWatcher;

  private View sortButtonView;

  private View clearSearchView;

  private View closeImportView;

  private View readSharedPlaylistView;

  public PlaylistFragment_ViewBinding(final PlaylistFragment target, View source) {
    // Bindings for BaseFragment's fields are set up before this class's.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted text names the field in that error.
    target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_playlist, "field 'rvPlaylist'", RecyclerView.class);
    target.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_playlist, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
    target.ivPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivPlaylistNoPlaylist'", ImageView.class);
    target.tvPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvPlaylistNoPlaylist'", TextView.class);
    target.llAdsContainerEmptyPlaylist = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptyPlaylist'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bestplayer_ib_song_search, "field 'ibPlayListSearch' and method 'onPlayListSearch'");
    target.ibPlayListSearch = Utils.castView(view, R.id.bestplayer_ib_song_search, "field 'ibPlayListSearch'", ImageView.class);
    searchButtonView = view;
    // The debouncing listener drops rapid repeated clicks; both the search icon and the search
    // title route to onPlayListSearch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayListSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_txt_search_title, "field 'tvPlayListSearchTitle' and method 'onPlayListSearch'");
    target.tvPlayListSearchTitle = Utils.castView(view, R.id.bestplayer_txt_search_title, "field 'tvPlayListSearchTitle'", TextView.class);
    searchTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayListSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_actv_song_search_track, "field 'actvPlayListSearch' and method 'onPlayListTextChanged'");
    target.actvPlayListSearch = Utils.castView(view, R.id.bestplayer_actv_song_search_track, "field 'actvPlayListSearch'", AutoCompleteTextView.class);
    searchFieldView = view;
    // Only onTextChanged is forwarded, with its arguments unchanged; the before and after
    // callbacks do nothing.
    searchFieldTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPlayListTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchFieldTextWatcher);
    target.rlPlayListSearch = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_song_search, "field 'rlPlayListSearch'", RelativeLayout.class);
    // Bound without a listener.
    target.boxPlayListSearch = Utils.findRequiredView(source, R.id.bestplayer_box_search, "field 'boxPlayListSearch'");
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_sort_list, "field 'btnSortList' and method 'sortListPlayList'");
    // The sort button is used as a plain View, so no cast is needed.
    target.btnSortList = view;
    sortButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListPlayList();
      }
    });
    target.rl_read_shared_playlists = Utils.findRequiredViewAsType(source, R.id.rl_read_shared_playlists, "field 'rl_read_shared_playlists'", RelativeLayout.class);
    // The clear, close-import and read-shared views have no field in the fragment; only their
    // listeners are set.
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_clear_search_text, "method 'onCleaPlayListSearch'");
    clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCleaPlayListSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_import, "method 'onCloseImportSharePlaylistHint'");
    closeImportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseImportSharePlaylistHint();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_read_shared_playlist, "method 'openReadSharedPlaylistAct'");
    readSharedPlaylistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openReadSharedPlaylistAct();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target into a local and clears the field first, so a second unbind fails the null
    // check and throws.
    PlaylistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment view fields are nulled; fragment code such as canShowAds and focusSearchField
    // checks these for null.
    target.rvPlaylist = null;
    target.swipeRefreshPlaylist = null;
    target.ivPlaylistNoPlaylist = null;
    target.tvPlaylistNoPlaylist = null;
    target.llAdsContainerEmptyPlaylist = null;
    target.ibPlayListSearch = null;
    target.tvPlayListSearchTitle = null;
    target.actvPlayListSearch = null;
    target.rlPlayListSearch = null;
    target.boxPlayListSearch = null;
    target.btnSortList = null;
    target.rl_read_shared_playlists = null;

    // Listeners are removed so the views no longer hold the anonymous classes that reference the
    // fragment.
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    searchTitleView.setOnClickListener(null);
    searchTitleView = null;
    ((TextView) searchFieldView).removeTextChangedListener(searchFieldTextWatcher);
    searchFieldTextWatcher = null;
    searchFieldView = null;
    sortButtonView.setOnClickListener(null);
    sortButtonView = null;
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
    closeImportView.setOnClickListener(null);
    closeImportView = null;
    readSharedPlaylistView.setOnClickListener(null);
    readSharedPlaylistView = null;

    // The base class clears its own bindings last.
    super.unbind();
  }
}
