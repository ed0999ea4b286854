/*
 * Wires SongsFragment's layout to its fields and handlers. The constructor runs the base binding
 * first, then looks up each required view in source and stores it on the fragment. It also
 * attaches listeners that forward clicks and text edits to fragment methods. The views that get
 * listeners are kept in this object's fields so unbind can detach exactly those listeners later.
 * unbind works once: it nulls the fragment's view fields, removes the listeners, then runs the
 * base unbind.
 */
package com.talrera.music.mp3.player.song;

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
import com.talrera.music.mp3.player.atom.BaseListSongFragment_ViewBinding;

public class SongsFragment_ViewBinding extends BaseListSongFragment_ViewBinding {
    /**
     * Set to null by the first unbind; that null is what makes a second unbind throw.
     */
    private SongsFragment fragment;
    /**
     * Each of these view fields is held only so unbind can remove the listener attached to that
     * view.
     */
    private View searchButton;
    private View searchTitleView;
    private View searchTrackView;
    /**
     * Kept because removeTextChangedListener needs the same watcher instance that was added.
     */
    private TextWatcher searchTextWatcher;
    private View sortListButton;
    private View shuffleListButton;
    private View clearSearchButton;

    public SongsFragment_ViewBinding(final SongsFragment fragment, View source) {
        // The base binding runs first, so its views are bound before the ones below.
        super(fragment, source);

        this.fragment = fragment;
        // A required lookup throws, naming the quoted field, if the id is absent from source or
        // the view is not of the given class.
        fragment.rvSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_songs, "field 'rvSongs'", RecyclerView.class);
        fragment.swipeRefreshSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_songs, "field 'swipeRefreshSongs'", SwipeRefreshLayout.class);
        fragment.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivSongNoSong'", ImageView.class);
        fragment.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvSongNoSong'", TextView.class);
        fragment.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        // The search icon and the search title below both route to onSearch, so tapping either one
        // behaves the same.
        View searchButton = Utils.findRequiredView(source, R.id.bestplayer_ib_song_search, "field 'ibSongSearch' and method 'onSearch'");
        fragment.ibSongSearch = Utils.castView(searchButton, R.id.bestplayer_ib_song_search, "field 'ibSongSearch'", ImageView.class);
        this.searchButton = searchButton;
        // DebouncingOnClickListener ignores repeat clicks that arrive before the previous one has
        // been handled, so a quick double tap calls onSearch once.
        searchButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onSearch();
            }
        });
        View searchTitle = Utils.findRequiredView(source, R.id.bestplayer_txt_search_title, "field 'txtSearchTitle' and method 'onSearch'");
        fragment.txtSearchTitle = Utils.castView(searchTitle, R.id.bestplayer_txt_search_title, "field 'txtSearchTitle'", TextView.class);
        searchTitleView = searchTitle;
        searchTitle.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onSearch();
            }
        });
        View searchTrack = Utils.findRequiredView(source, R.id.bestplayer_actv_song_search_track, "field 'actvSongSearchTrack' and method 'onTextChanged'");
        fragment.actvSongSearchTrack = Utils.castView(searchTrack, R.id.bestplayer_actv_song_search_track, "field 'actvSongSearchTrack'", AutoCompleteTextView.class);
        // Only onTextChanged is forwarded; the before and after callbacks stay empty, so the
        // fragment sees each edit once with its start, before and count values.
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fragment.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        };
        ((TextView) searchTrack).addTextChangedListener(searchTextWatcher);
        searchTrackView = searchTrack;
        fragment.rlSongSearch = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_song_search, "field 'rlSongSearch'", RelativeLayout.class);
        // boxSearch is bound as a plain View, so no type check is applied to it.
        fragment.boxSearch = Utils.findRequiredView(source, R.id.bestplayer_box_search, "field 'boxSearch'");
        View sortButton = Utils.findRequiredView(source, R.id.bestplayer_btn_sort_list, "field 'btnSortList' and method 'sortListSong'");
        fragment.btnSortList = sortButton;
        sortListButton = sortButton;
        sortButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.sortListSong();
            }
        });
        View shuffleButton = Utils.findRequiredView(source, R.id.bestplayer_btn_shuft_list, "field 'btnShuffleList' and method 'shuffAllSong'");
        fragment.btnShuffleList = shuffleButton;
        shuffleListButton = shuffleButton;
        shuffleButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.shuffAllSong();
            }
        });
        // The clear button is looked up only to attach its click handler; the fragment has no
        // field for it.
        View clearSearchButton = Utils.findRequiredView(source, R.id.bestplayer_btn_clear_search_text, "method 'onClearBoxSearch'");
        this.clearSearchButton = clearSearchButton;
        clearSearchButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClearBoxSearch();
            }
        });
    }

    @Override
    public void unbind() {
        SongsFragment fragment = this.fragment;
        // After the first call this.fragment is null, so a repeated unbind fails here instead of
        // touching already cleared fields.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;

        // Nulling the fragment's view fields lets the view hierarchy be released while the
        // fragment object itself lives on.
        fragment.rvSongs = null;
        fragment.swipeRefreshSongs = null;
        fragment.ivSongNoSong = null;
        fragment.tvSongNoSong = null;
        fragment.llAdsContainerEmptySong = null;
        fragment.ibSongSearch = null;
        fragment.txtSearchTitle = null;
        fragment.actvSongSearchTrack = null;
        fragment.rlSongSearch = null;
        fragment.boxSearch = null;
        fragment.btnSortList = null;
        fragment.btnShuffleList = null;

        // Listeners are detached because each anonymous listener captures the fragment, which the
        // views would otherwise keep reachable.
        searchButton.setOnClickListener(null);
        searchButton = null;
        searchTitleView.setOnClickListener(null);
        searchTitleView = null;
        ((TextView) searchTrackView).removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = null;
        searchTrackView = null;
        sortListButton.setOnClickListener(null);
        sortListButton = null;
        shuffleListButton.setOnClickListener(null);
        shuffleListButton = null;
        clearSearchButton.setOnClickListener(null);
        clearSearchButton = null;

        // Base cleanup runs last, after this subclass has cleared its own bindings.
        super.unbind();
    }
}
