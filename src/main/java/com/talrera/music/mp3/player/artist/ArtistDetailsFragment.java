/*
 * Shows the songs of one artist in a swipe-to-refresh list, titled with the artist name, and plays
 * them on tap, on shuffle or from a per-song menu. newInstance stores the Artist in the arguments
 * and onCreateView reads it back. initViews then builds a SongAdapter over the shared adapterItems
 * list and asks the ArtistDetailsPresenter for the songs, which arrive through showSongs. allSongs
 * holds only songs while adapterItems is what the list displays, so tapped positions are passed
 * through adjustAdPosition before playback or the menu uses them. The presenter is attached in
 * onCreate and in onViewCreated, and detached in onDestroyView.
 */
package com.talrera.music.mp3.player.artist;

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

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.BaseListSongFragment;
import com.talrera.music.mp3.player.song.SongAdapter;
import com.talrera.music.mp3.service.PlayerServiceManager;

import presenter.ArtistDetailsPresenter;
import presenter.ArtistDetailsView;

import java.util.List;

import app.contextmenu.SongPopupMenu;
import app.contextmenu.SortMenuPopup;


public class ArtistDetailsFragment extends BaseListSongFragment implements ArtistDetailsView {
    @BindView(R.id.bestplayer_swipe_refresh_artist_detail)
    SwipeRefreshLayout swipeRefreshArtistDetail;
    @BindView(R.id.bestplayer_rv_artist_detail)
    RecyclerView rvArtistDetail;
    @BindView(R.id.bestplayer_tv_artist_detail_title)
    TextView tvArtistDetailTitle;
    private ArtistDetailsPresenter presenter;
    private Unbinder unbinder;
    private Artist artist;
    private Context context;
    private SortMenuPopup sortMenu;

    private SongPopupMenu songMenu;

    // Swallows clicks on the root container
    @OnClick(R.id.bestplayer_root_container)
    void fakeClick() {

    }

    @Override
    public void showSongs(List<Song> data, boolean cache) {
        // While refreshing, the spinner is stopped and the result is treated as not cached before
        // the ad decision below.
        if (swipeRefreshArtistDetail.isRefreshing()) {
            swipeRefreshArtistDetail.setRefreshing(false);
            cache = false;
        }
        // shouldLoadAds is asked with the cache flag after it may have been forced to false above.
        boolean usePrepend = shouldLoadAds(cache);
        allSongs.clear();
        adapterItems.clear();
        // A null result leaves both lists empty, so the list then shows nothing rather than the
        // previous songs.
        if (data != null) {
            allSongs.addAll(data);
            adapterItems.addAll(data);
            // In this class insertAdAtStart only returns false, so nothing is added to
            // adapterItems at this step.
            if (usePrepend) {
                insertAdAtStart();
            }
        }
        // Play states are updated before notifyDataSetChanged, so the redrawn rows pick up the
        // current states.
        adapter.updatePlayStates();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onSongMoreClick(View view, final Song song, int position) {
        // The song popup is built on the first menu tap and reused for later ones.
        if (songMenu == null) {
            songMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        // The adapter position and the song go through adjustAdPosition, and its result is what
        // the menu receives as the index into allSongs.
        int newPos = adjustAdPosition(allSongs, song, position);
        songMenu.showMoreMenu(view, song, newPos, allSongs);
    }

    @OnClick(R.id.bestplayer_btn_sort_list)
    void sortListSong(View view) {
        // The artist list opens the same popup class with the key "ARTIST"; this list passes
        // "ARTIST_DETAILS".
        sortMenu.showSortMenu(view, "ARTIST_DETAILS");
    }

    @OnClick(R.id.bestplayer_btn_shuft_list)
    void shuffAllSong() {
        // Shuffle does nothing while no songs are loaded.
        if (allSongs != null && allSongs.size() > 0) {
            PlayerServiceManager.playShuffled(allSongs, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new ArtistDetailsPresenter(context);
        presenter.attachView(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_artist_details, container, false);
        unbinder = ButterKnife.bind(this, view);
        sortMenu = new SortMenuPopup(context);
        Bundle bundle = getArguments();
        // The Artist comes from the "data" argument written by newInstance; without arguments,
        // getArguments returns null and this line throws.
        artist = bundle.getParcelable("data");
        return view;
    }

    @Override
    public void onDestroyView() {
        // The views are unbound and the presenter detached before the base class tears down its
        // view.
        unbinder.unbind();
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    protected void onAdsChanged() {
        // Any change in ads redraws the whole list.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean insertAdAtStart() {
        return false;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view that comes back from the back stack gets no onCreate, so it is attached here too.
        presenter.attachView(this);
        initViews();
    }

    public void initViews() {
        // A new adapter is built on each view creation, over the adapterItems list that showSongs
        // fills.
        adapter = new SongAdapter(context, adapterItems, this);
        adapter.setShowAlbumArtist(true);
        rvArtistDetail.setLayoutManager(new LinearLayoutManager(context));
        rvArtistDetail.setAdapter(adapter);
        // The songs come back through showSongs, which also fills allSongs for playback.
        presenter.loadSongs(artist, false);

        tvArtistDetailTitle.setText(artist.getArtistName());
        // Pull-to-refresh reloads with the same arguments as the first load; showSongs then stops
        // the spinner.
        swipeRefreshArtistDetail.setOnRefreshListener(() -> refreshArtist());
    }

    private void refreshArtist() {
        presenter.loadSongs(artist, false);
    }

    public static ArtistDetailsFragment newInstance(Artist artist) {
        Bundle args = new Bundle();
        args.putParcelable("data", artist);
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSongClick(Song song, int position) {
        // The tapped adapter position goes through adjustAdPosition, so playQueue starts at the
        // matching song in allSongs.
        int songPosition = adjustAdPosition(allSongs, song, position);
        PlayerServiceManager.playQueue(allSongs, songPosition, true);
    }
}
