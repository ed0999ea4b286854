/*
 * Shows the songs of one album, passed in through newInstance, with pull-to-refresh, shuffle, sort
 * and per-song menus. The view asks AlbumDetailsPresenter to load songs, and showSongs, the
 * AlbumDetailsView callback, refills the two lists inherited from BaseListSongFragment: allSongs
 * with songs only and adapterItems as the rows the SongAdapter shows. Clicks convert an adapter
 * position through adjustAdPosition before indexing allSongs, and playback goes through
 * PlayerServiceManager.
 */
package com.talrera.music.mp3.player.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import presenter.AlbumDetailsPresenter;
import presenter.AlbumDetailsView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Album;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.BaseListSongFragment;
import com.talrera.music.mp3.player.song.SongAdapter;
import com.talrera.music.mp3.service.PlayerServiceManager;

import java.util.ArrayList;
import java.util.List;

import app.contextmenu.SongPopupMenu;
import app.contextmenu.SortMenuPopup;


public class AlbumDetailsFragment extends BaseListSongFragment implements AlbumDetailsView {
    private Unbinder unbinder;
    @BindView(R.id.bestplayer_rv_album_detail) RecyclerView rvAlbumDetail;
    @BindView(R.id.bestplayer_swipe_refresh_album_detail) SwipeRefreshLayout swipeRefreshAlbumDetail;
    @BindView(R.id.bestplayer_tv_album_detail_title) TextView tvAlbumDetailTitle;

    private Context context;
    private AlbumDetailsPresenter presenter;
    private Album album;

    private SongPopupMenu songOptionsDialog;
    private SortMenuPopup sortMenu;


    /**
     * The album travels as a Parcelable under the key "data", which onCreateView reads back; a
     * fragment made without this factory has no arguments to read.
     */
    public static AlbumDetailsFragment newInstance(Album album) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", album);
        AlbumDetailsFragment albumDetailsFragment = new AlbumDetailsFragment();
        albumDetailsFragment.setArguments(bundle);
        return albumDetailsFragment;
    }

    @Override
    public void onSongMoreClick(View clickedView, Song song, int pos) {
        // The popup is built once on first use and reused for later clicks.
        if (songOptionsDialog == null)
            songOptionsDialog = new SongPopupMenu(context, getChildFragmentManager());
        songOptionsDialog.showMoreMenu(clickedView, song, adjustAdPosition(allSongs, song, pos), allSongs);
    }

    @Override
    public void showSongs(List<Song> songs, boolean isScroll) {
        // A pull-to-refresh reload does not scroll the list
        if (swipeRefreshAlbumDetail.isRefreshing()) {
            swipeRefreshAlbumDetail.setRefreshing(false);
            isScroll = false;
        }
        // The final decision on the leading ad also passes through shouldLoadAds.
        isScroll = shouldLoadAds(isScroll);

        // Both lists are emptied first, so a null songs list leaves an empty screen that is still
        // redrawn below.
        allSongs.clear();
        adapterItems.clear();

        if (songs != null) {
            allSongs.addAll(songs);
            adapterItems.addAll(songs);

            if (isScroll) {
                insertAdAtStart();
            }
        }
        adapter.updatePlayStates();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        presenter = new AlbumDetailsPresenter(context);
        // The presenter is attached here, again with each view that comes back from the back
        // stack, and detached in onDestroyView.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_album_details, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        sortMenu = new SortMenuPopup(context);
        // Read here, before onViewCreated runs initViews, which needs album for loading and the
        // title.
        album = getArguments().getParcelable("data");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Views are unbound first, then the presenter is detached; both happen before super so the
        // base class tears down last.
        unbinder.unbind();
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.attachView(this);
        initViews();
    }

    @OnClick(R.id.bestplayer_btn_shuft_list)
    void shuffAllSong() {
        // Nothing plays when the list is empty, for example before the first load finishes.
        if (allSongs != null && allSongs.size() > 0) {
            PlayerServiceManager.playShuffled(allSongs, true);
        }
    }

    public void initViews() {
        // The adapter must exist before loadSongs, since showSongs notifies it.
        adapter = new SongAdapter(context, adapterItems, this);
        rvAlbumDetail.setLayoutManager(new LinearLayoutManager(context));
        rvAlbumDetail.setAdapter(adapter);

        presenter.loadSongs(album, false);

        tvAlbumDetailTitle.setText(album.getAlbumName());

        // A pull reloads the same album; showSongs then clears the spinner.
        swipeRefreshAlbumDetail.setOnRefreshListener(this::refreshAlbum);
    }

    private void refreshAlbum() {
        presenter.loadSongs(album, false);
    }

    /**
     * Adds no ad to this list and always reports that none was added.
     */
    @Override
    protected boolean insertAdAtStart() {
        return false;
    }

    // Swallows clicks so they do not reach the views underneath
    @OnClick({R.id.bestplayer_root_container})
    void fakeClick() {
    }

    @Override
    protected void onAdsChanged() {
        // Rebinds every row whenever the base class reports a change in ads.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.bestplayer_btn_sort_list)
    void sortListSong(View v) {
        // The fixed key "ALBUM_DETAILS" is passed with the button as the menu anchor.
        sortMenu.showSortMenu(v, "ALBUM_DETAILS");
    }

    @Override
    public void onSongClick(Song song, int position) {
        // Queues the whole album and starts at the clicked song, its index taken from the
        // ad-adjusted position.
        PlayerServiceManager.playQueue(allSongs, adjustAdPosition(allSongs, song, position), true);
    }
}
