/*
 * Shows the song list with a search box, pull-to-refresh, sort and shuffle buttons, and ad rows
 * handled by the base class. onCreate creates and attaches a SongListPresenter, onCreateView binds
 * views and shows a loading text, and onViewCreated builds the SongAdapter and then asks the
 * presenter for songs, which come back through onSongsLoaded. allSongs holds only the loaded
 * songs, while adapterItems is the list the adapter renders and may hold extra rows from
 * insertAdAtStart. That is why row positions pass through adjustAdPosition before reaching the
 * player or the song menu.
 */
package com.talrera.music.mp3.player.song;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import app.contextmenu.MusicScanner;
import app.contextmenu.SongPopupMenu;
import app.contextmenu.SortMenuPopup;
import app.util.AppUtils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.BaseListSongFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.player.ui.PlayerDetailActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import songlist.SongListCallback;
import songlist.SongListPresenter;

public class SongsFragment extends BaseListSongFragment implements SongListCallback {

    @BindView(R.id.bestplayer_rv_songs)
    RecyclerView rvSongs;

    @BindView(R.id.bestplayer_box_search)
    View boxSearch;

    @BindView(R.id.bestplayer_actv_song_search_track)
    AutoCompleteTextView actvSongSearchTrack;

    @BindView(R.id.bestplayer_rl_song_search)
    RelativeLayout rlSongSearch;

    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;

    @BindView(R.id.bestplayer_txt_search_title)
    TextView txtSearchTitle;

    @BindView(R.id.bestplayer_ib_song_search)
    ImageView ibSongSearch;

    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvSongNoSong;

    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivSongNoSong;

    @BindView(R.id.bestplayer_swipe_refresh_songs)
    SwipeRefreshLayout swipeRefreshSongs;

    @BindView(R.id.bestplayer_btn_sort_list)
    View btnSortList;

    @BindView(R.id.bestplayer_btn_shuft_list)
    View btnShuffleList;

    private Context context;
    private SongListPresenter presenter;
    /**
     * The latest search box text; while it is empty, onSongsLoaded puts the song count into the
     * title and the hint.
     */
    private String searchText = "";
    private SongPopupMenu songMenuDialog;
    private SortMenuPopup sortDialog;

    private Unbinder unbinder;

    public static SongsFragment newInstance() {
        Bundle args = new Bundle();
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadSongs() {
        // Passes false as the force flag, which onSongsLoaded hands to shouldLoadAds.
        presenter.loadSongs(false);
    }

    public void searchSong(String keyword) {
        presenter.search(keyword);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new SongListPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_list_song, container, false);
        // The Unbinder is kept so that onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, rootView);
        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        ivSongNoSong.setVisibility(View.GONE);
        // The loading text stays until the first onSongsLoaded call replaces it with the list or
        // the empty state.
        tvSongNoSong.setText(R.string.bestplayer_progress_dialog_loading);
        tvSongNoSong.setVisibility(View.VISIBLE);
        setSortButtonsVisible(false);
        sortDialog = new SortMenuPopup(context);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached first, and the bound views are released after that.
        presenter.detachView();
        unbinder.unbind();
        super.onDestroyView();
    }

    private void focusSearchInput() {
        if (actvSongSearchTrack != null)
            actvSongSearchTrack.requestFocus();
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {

        // Any of these five keyboard actions runs the search. Returning false leaves the editor's
        // default handling for the action in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_SEND) {
            searchSong(actvSongSearchTrack.getText().toString());
            UtilsLib.showOrHideKeyboard(getParentActivity(), false);
            // Focus comes back to the search box 200 ms later, on a Handler bound to the calling
            // thread's looper.
            new Handler().postDelayed(this::focusSearchInput, 200);
        }
        return false;
    }

    private void onSwipeRefresh() {
        // While the music scan has not finished, a pull is dropped and the spinner is stopped at
        // once.
        if (!MusicScanner.scanCompleted) {
            swipeRefreshSongs.setRefreshing(false);
            return;
        }

        presenter.refresh();
    }

    @OnTextChanged(R.id.bestplayer_actv_song_search_track)
         void onTextChanged(CharSequence s, int start, int before, int count) {
        // searchText is updated before the search runs, so the results callback sees the new text.
        searchText = s.toString();
        searchSong(searchText);
    }

    /**
     * When opening, the search icon is made non-clickable; only onClearBoxSearch makes it
     * clickable again.
     */
    @OnClick({2131296469, 2131296831})
         void onSearch() {
        if (rlSongSearch.getVisibility() == View.GONE) {
            rlSongSearch.setVisibility(View.VISIBLE);
            actvSongSearchTrack.requestFocus();
            AppUtils.toggleKeyboard(getActivity(), true);
            txtSearchTitle.setVisibility(View.GONE);
            ibSongSearch.setClickable(false);
        } else {
            rlSongSearch.setVisibility(View.GONE);
            txtSearchTitle.setVisibility(View.VISIBLE);
            AppUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @OnClick(R.id.bestplayer_ib_clear_box_search)
    void onClearBoxSearch() {
        // The first press on a non-empty box only clears the text, which fires onTextChanged with
        // an empty search; a press on an empty box closes the search row and restores the title.
        if (actvSongSearchTrack.getText() == null || actvSongSearchTrack.getText().toString().isEmpty()) {
            AppUtils.hideKeyboard(actvSongSearchTrack);
            txtSearchTitle.setVisibility(View.VISIBLE);
            rlSongSearch.setVisibility(View.GONE);
            ibSongSearch.setClickable(true);
            AppUtils.toggleKeyboard(getActivity(), false);
        } else {
            actvSongSearchTrack.setText(null);
        }
    }

    @Override
    public void onSongsLoaded(List<Song> songs, boolean force) {
        // The static exitAdCount goes up on every call, and only the very first result is dropped
        // when it is empty. For example, an empty first load leaves the loading text showing,
        // while a later empty load shows the empty state.
        if (++StartActivity.exitAdCount == 1 && (songs == null || songs.isEmpty())) {
            return;
        }
        if (swipeRefreshSongs.isRefreshing()) {
            swipeRefreshSongs.setRefreshing(false);
            // A result that ends a pull-to-refresh stops the spinner and is not treated as forced
            // when deciding on ads.
            force = false;
        }
        boolean reshape = shouldLoadAds(force);

        // Both lists are rebuilt from the new result, and null is treated as no songs.
        allSongs.clear();
        adapterItems.clear();

        if (songs != null) {
            allSongs.addAll(songs);
            adapterItems.addAll(songs);
        }
        // Play states are set before the notify, so the current song is highlighted on first draw.
        adapter.updatePlayStates();

        if (reshape) {
            insertAdAtStart();
        }

        adapter.notifyDataSetChanged();

        if (allSongs.isEmpty()) {
            showEmptyState(true);
            if (TextUtils.isEmpty(searchText)) {
                txtSearchTitle.setText(R.string.bestplayer_tab_song_search_hint);
                actvSongSearchTrack.setHint(R.string.bestplayer_tab_song_search_hint);
            }
        } else {
            showEmptyState(false);
            if (TextUtils.isEmpty(searchText)) {
                // Example: with 120 songs and no search text, both the title and the hint read the
                // search hint followed by " (120)"; during a search they keep their earlier text.
                txtSearchTitle.setText(context.getString(R.string.bestplayer_tab_song_search_hint) + " (" + allSongs.size() + ")");
                actvSongSearchTrack.setHint(context.getString(R.string.bestplayer_tab_song_search_hint) + " (" + allSongs.size() + ")");
            }
        }
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            setSortButtonsVisible(false);
            tvSongNoSong.setVisibility(View.VISIBLE);
            tvSongNoSong.setText(R.string.bestplayer_tab_song_no_song);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            onUserVisible();
        } else {
            setSortButtonsVisible(true);
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }

    private void setSortButtonsVisible(boolean visible) {
        if (visible) {
            btnSortList.setVisibility(View.VISIBLE);
            btnShuffleList.setVisibility(View.VISIBLE);
            // btnPlayOrderList is not bound in this class, yet it is shown and hidden together
            // with the sort and shuffle buttons.
            btnPlayOrderList.setVisibility(View.VISIBLE);
        } else {
            btnSortList.setVisibility(View.GONE);
            btnShuffleList.setVisibility(View.GONE);
            btnPlayOrderList.setVisibility(View.GONE);
        }
    }

    private void setupSearchBox() {
        AppUtils.toggleKeyboard(getActivity(), false);
        // Tints the search box background white; SRC_IN keeps the background's shape and replaces
        // its color.
        actvSongSearchTrack.getBackground().setColorFilter(ContextCompat.getColor(getActivity(),
                R.color.white), PorterDuff.Mode.SRC_IN);
        actvSongSearchTrack.setOnEditorActionListener(this::onSearchEditorAction);
    }

    private void setupRecyclerView() {
        // The adapter renders adapterItems itself, so onSongsLoaded's changes to that list show up
        // after the notify. Passing this fragment as the listener gives pressable rows with a more
        // button.
        adapter = new SongAdapter(context, adapterItems, this);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(adapter);
        swipeRefreshSongs.setOnRefreshListener(this::onSwipeRefresh);
        setupSearchBox();
    }

    @Override
    public void onSongMoreClick(View anchor, Song item, int position) {
        if (songMenuDialog == null) {
            // Created on first use and reused after that.
            songMenuDialog = new SongPopupMenu(context, getChildFragmentManager());
        }
        songMenuDialog.showMoreMenu(anchor, item, adjustAdPosition(allSongs, item, position), allSongs);
    }

    @Override
    public void onSongClick(Song song, int position) {
        // Tapping the song already current, matched by cursorId, opens the player screen with
        // request code 12; any other song starts allSongs as a queue from its mapped position. The
        // context is cast to Activity here.
        if (PlayerServiceManager.getCurrentSong().cursorId == song.cursorId) {
            Intent intent = new Intent(context, PlayerDetailActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        } else {
            PlayerServiceManager.playQueue(allSongs,
                    adjustAdPosition(allSongs, song, position), true);
            // After playback starts, an ad is inserted at the start only when none is there, and
            // the rows are refreshed only if that insert reports a change.
            if (!hasAdAtStart() && insertAdAtStart()) {
                onAdsChanged();
            }
        }

    }

    @Override
    protected boolean canShowAds() {
        // Ads are allowed only when the search box is not bound or holds no text.
        return actvSongSearchTrack == null || actvSongSearchTrack.getText().toString().isEmpty();
    }

    @Override
    protected void onAdsChanged() {
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.bestplayer_btn_shuft_list)
         void shuffAllSong() {
        // Shuffles allSongs as it is now, so after a search only the songs found are played.
        PlayerServiceManager.playShuffled(allSongs, true);
    }

    @OnClick(R.id.bestplayer_btn_sort_list)
         void sortListSong() {
        sortDialog.showSortMenu(btnSortList, "SONG_HOME");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loading starts, because onSongsLoaded uses it right away.
        setupRecyclerView();
        loadSongs();
    }
}
