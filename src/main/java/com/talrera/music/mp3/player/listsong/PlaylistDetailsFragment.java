/*
 * Shows the songs of one playlist, either a user playlist or a virtual list with id -1, -2 or -3,
 * and lets the user play, shuffle, sort, reorder and add to it. The id goes through the fragment
 * arguments to onCreate, which also creates and attaches the presenter. onViewCreated builds the
 * list and asks the presenter to load the playlist. onPlaylistUpdated then fetches the songs on a
 * background task and, while the view is attached, copies them into allSongs and adapterItems and
 * refreshes the adapter and empty state.
 */
package com.talrera.music.mp3.player.listsong;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.object.playeritem.sorttype.SongSort;
import com.talrera.music.mp3.player.atom.BaseListSongFragment;
import com.talrera.music.mp3.player.listsong.add2list.AddSongFromPlaylistActivity;
import com.talrera.music.mp3.player.song.SongAdapter;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;

import app.contextmenu.SongPopupMenu;
import app.contextmenu.SortMenuPopup;
import app.playlist.PlaylistCallbacks;
import app.playlist.PlaylistDetailsPresenter;
import app.preferences.PlayerPreferences;
import app.util.AdManager;
import app.util.AdViewHolder;

import app.data.AppLocator;

import app.smartplaylist.FavoriteSongsProvider;
import app.smartplaylist.RecentSongsSource;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailsFragment extends BaseListSongFragment implements PlaylistCallbacks {
    private Unbinder unbinder;
    private Context context;

    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivPlDetailNoSong;
    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvPlDetailNoSong;
    @BindView(R.id.bestplayer_tv_pl_detail_title)
    TextView tvPlDetailTitle;
    @BindView(R.id.bestplayer_btn_sort_list)
    FrameLayout flBtSort;
    @BindView(R.id.bestplayer_ib_pl_detail_add)
    ImageView ivPlDetailAdd;
    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlDetail;
    @BindView(R.id.bestplayer_rv_pl_detail)
    RecyclerView rvPlDetail;
    @BindView(R.id.bestplayer_swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;
    private SongPopupMenu songMenu;
    private String playlistName;
    private SortMenuPopup sortPopup;
    private long playlistId;
    private PlaylistDetailsPresenter presenter;
    private GreenDAOHelper daoHelper;

    /**
     * The id is the only argument. onCreate reads it back under the same key, so the fragment must
     * come from this method or carry an equal Bundle.
     */
    public static PlaylistDetailsFragment newInstance(long playlistId) {
        Bundle args = new Bundle();
        args.putLong("playlistId", playlistId);
        PlaylistDetailsFragment fragment = new PlaylistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty handler still makes the root clickable, so taps on blank areas are consumed here
     * instead of reaching views behind the fragment.
     */
    @OnClick(R.id.bestplayer_root_container)
    void fakeClick() {

    }

    /**
     * Showing the empty state also runs onUserVisible so a banner can fill the empty ad container.
     * Hiding it only hides the three views.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            tvPlDetailNoSong.setVisibility(View.VISIBLE);
            ivPlDetailNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlDetail.setVisibility(View.VISIBLE);
            onUserVisible();
        } else {
            tvPlDetailNoSong.setVisibility(View.GONE);
            ivPlDetailNoSong.setVisibility(View.GONE);
            llAdsContainerEmptyPlDetail.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bestplayer_btn_shuft_list)
    void onShowAlbumContextMenu() {
        // Starts shuffled playback of the whole allSongs list.
        PlayerServiceManager.playShuffled(allSongs, true);
    }

    @Override
    public void onSongClick(Song song, int position) {
        // The clicked position is passed through adjustAdPosition with the song before it serves
        // as the start index into allSongs.
        PlayerServiceManager.playQueue(allSongs, adjustAdPosition(allSongs, song, position), true);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        try {
            // The banner is attached only when ads are allowed, the list is empty and the fragment
            // is visible to the user. If the banner then shows, the no-song image is hidden,
            // otherwise it stays. Any exception here is printed and ignored.
            if (AdManager.canShowAds(getContext()) && allSongs.isEmpty() && getUserVisibleHint()) {
                AdManager.attachBanner(getContext(), llAdsContainerEmptyPlDetail, AdViewHolder.dialogBanner);
                if (AdViewHolder.dialogBanner != null && AdViewHolder.dialogBanner.getVisibility() == View.VISIBLE) {
                    ivPlDetailNoSong.setVisibility(View.GONE);
                } else {
                    ivPlDetailNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.bestplayer_ib_pl_detail_add)
    void onAddSongToPlaylist() {
        Intent intent = new Intent(context, AddSongFromPlaylistActivity.class);
        intent.putExtra("PLAYLIST_ID", playlistId);
        context.startActivity(intent);
    }

    @OnClick(R.id.bestplayer_ib_pl_detail_back)
    void onBack() {
        // The host must be a StartActivity or this cast throws after the back press. On leaving,
        // its create-playlist button is shown again.
        getParentActivity().onBackPressed();
        ((StartActivity) getParentActivity()).fabCreatePlaylist.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Without arguments holding "playlistId", this line fails; newInstance supplies them.
        playlistId = getArguments().getLong("playlistId");
        // The presenter is created here so it already exists when setupList calls loadPlaylist
        // from onViewCreated.
        presenter = new PlaylistDetailsPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_playlist_details, container, false);
        unbinder = ButterKnife.bind(this, view);
        sortPopup = new SortMenuPopup(context);
        // The background task reads daoHelper for user playlists, so it must be set before
        // onViewCreated starts the first load.
        daoHelper = AppLocator.getInstance().getGreenDAOHelper();

        ivPlDetailNoSong.setImageResource(R.drawable.ic_no_song);
        tvPlDetailNoSong.setText(R.string.bestplayer_tab_pl_detail_no_song);

        return view;
    }

    @Override
    public void onSongMoreClick(View v, Song song, int pos) {
        if (songMenu == null) {
            songMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        songMenu.showMoreMenu(v, song, adjustAdPosition(allSongs, song, pos), allSongs);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onPostExecute checks presenter.isViewAttached before touching views, because these
        // fields are null after unbinding.
        unbinder.unbind();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    public void setupList() {
        // When ads are allowed, which only happens for the virtual playlists, the adapter reads
        // adapterItems. User playlists use allSongs directly. Each load fills both lists with the
        // same songs.
        if (canShowAds()) {
            adapter = new SongAdapter(context, adapterItems, this);
        } else {
            adapter = new SongAdapter(context, allSongs, this);
        }
        adapter.setTag(playlistId);
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        adapter.setItemTouchHelper(itemTouchHelper);
        rvPlDetail.setLayoutManager(new LinearLayoutManager(context));
        rvPlDetail.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(rvPlDetail);
        // Pull-to-refresh reloads through the presenter, the same way as the first load.
        swipeRefreshPlDetail.setOnRefreshListener(this::reloadPlaylist);
        // history, favorite and recent virtual playlists cannot be edited or sorted
        if (playlistId == -1L || playlistId == -2L || playlistId == -3L) {
            ivPlDetailAdd.setVisibility(View.GONE);
            flBtSort.setVisibility(View.GONE);
        }

        // The spinner stays on until onPlaylistUpdated stops it: at once for a null playlist, or
        // after the songs arrive while the view is attached.
        swipeRefreshPlDetail.setRefreshing(true);

        presenter.loadPlaylist(playlistId);
    }

    @OnClick(R.id.bestplayer_btn_sort_list)
    void sortListSong(View v) {
        // A user playlist keeps its own sort, which is copied into the user-playlist sort
        // preferences before the "USER_PLAYLIST_SONG" menu opens. This needs presenter.getPlaylist
        // to hold the loaded playlist. Negative ids get the general "SONG" menu.
        if (playlistId >= 0) {
            Playlist playlist = presenter.getPlaylist();
            PlayerPreferences.setUserPlaylistSongSortBy(context, playlist.getSortTypeEnum());
            PlayerPreferences.setUserPlaylistSongSortAscending(context, playlist.isSortAsc());
            sortPopup.showSortMenu(v, "USER_PLAYLIST_SONG");
        } else {
            sortPopup.showSortMenu(v, "SONG");
        }

    }

    @Override
    public void onPlaylistUpdated(Playlist playlist) {
        // A null playlist only stops the spinner; the title and list keep their previous contents.
        if (playlist == null) {
            swipeRefreshPlDetail.setRefreshing(false);
            return;
        }
        this.playlistName = playlist.getShowedPlaylistName();
        tvPlDetailTitle.setText(playlist.getShowedPlaylistName());

        AsyncTask<Playlist, Integer, List<Song>> asyncTask = new AsyncTask<Playlist, Integer, List<Song>>() {
            // Set in doInBackground and read in onPostExecute to switch drag mode. It becomes true
            // only for a user playlist sorted MANUAL.
            private boolean isManualSort = false;

            @Override
            protected List<Song> doInBackground(Playlist[] params) {
                List<Song> songList;
                Playlist playlist = params[0];
                // Id -1 reads the history with the global song sort preferences, and -2 and -3
                // come from the favorite and recent providers. Any other id reads the playlist's
                // songs through the DAO with the playlist's own sort type and direction.
                if (playlist.getId() == -1L) {
                    songList = AppLocator.getInstance().getGreenDAOHelper().getSongListInHistory(PlayerPreferences.getSongSortBy(context), PlayerPreferences.isSongSortAscending(context));
                } else if (playlist.getId() == -2L) {
                    songList = FavoriteSongsProvider.getSongs(context);
                } else if (playlist.getId() == -3L) {
                    songList = RecentSongsSource.getSongs(context);
                } else {
                    SongSort songSort = playlist.getSortTypeEnum();
                    boolean isSortAsc = playlist.isSortAsc();
                    if (songSort == SongSort.MANUAL) {
                        isManualSort = true;
                    }
                    songList = daoHelper.getSongListOfPlaylist(playlist.getId(), songSort, isSortAsc);
                }

                // A null result becomes an empty list, so onPostExecute can copy it and show the
                // empty state without a null check.
                return songList == null ? new ArrayList<>() : songList;
            }

            @Override
            protected void onPostExecute(List<Song> songList) {
                // Results are dropped once the view is gone, since the bound view fields may
                // already be null.
                if (presenter.isViewAttached()) {
                    swipeRefreshPlDetail.setRefreshing(false);
                    allSongs.clear();
                    allSongs.addAll(songList);
                    adapterItems.clear();
                    adapterItems.addAll(songList);
                    insertAdAtStart();
                    adapter.updatePlayStates();
                    adapter.setDragMode(isManualSort);
                    adapter.notifyDataSetChanged();

                    // The empty state follows allSongs after every load, which also drives the
                    // banner check in onUserVisible.
                    if (allSongs.isEmpty()) {
                        showEmptyState(true);
                    } else {
                        showEmptyState(false);
                    }
                }
            }
        };
        asyncTask.execute(playlist);
    }

    private void reloadPlaylist() {
        presenter.loadPlaylist(playlistId);
    }

    @Override
    public void onItemsMoved() {
        // After a drag, the presenter saves the current order of allSongs.
        presenter.saveSongOrder(allSongs);
    }

    @Override
    protected boolean canShowAds() {
        // Only negative ids, the virtual playlists, allow ads; id 7, for example, returns false.
        return playlistId < 0;
    }

    @Override
    protected boolean insertAdAtStart() {
        return false;
    }

    @Override
    protected void onAdsChanged() {
        adapter.notifyDataSetChanged();
    }
}
