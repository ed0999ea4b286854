/*
 * Shows the songs of one folder, given by path in the fragment arguments, and lets the user play,
 * shuffle, sort and open a menu for each song. onCreate reads the path and builds a
 * FolderSongsPresenter. onViewCreated attaches it and calls initList, which builds a SongAdapter
 * over adapterItems and asks the presenter for songs. The presenter answers through showSongs,
 * which refills allSongs and adapterItems, both kept by BaseListSongFragment. Adapter positions
 * pass through adjustAdPosition before they are used with allSongs.
 */
package com.talrera.music.mp3.player.folder;

import app.data.AppLocator;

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
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.BaseListSongFragment;
import com.talrera.music.mp3.player.song.SongAdapter;
import com.talrera.music.mp3.service.PlayerServiceManager;

import app.contextmenu.SongPopupMenu;
import app.contextmenu.SortMenuPopup;
import app.ui.browse.FolderSongsPresenter;
import app.ui.browse.SongListView;

import java.util.List;


public class FolderDetailsFragment extends BaseListSongFragment implements  SongListView {


    /**
     * Releases the Butter Knife view bindings in onDestroyView.
     */
    private Unbinder unbinder;
    @BindView(R.id.bestplayer_rv_folder_detail)
    RecyclerView rvFolderDetail;
    @BindView(R.id.bestplayer_swipe_refresh_folder_detail)
    SwipeRefreshLayout swipeRefreshFolderDetail;
    @BindView(R.id.bestplayer_tv_folder_detail_title)
    TextView tvFolderDetailTitle;




    /**
     * Read once from the arguments in onCreate and used for every load and refresh.
     */
    private String folderPath;
    private SongPopupMenu songMenu;
    private SortMenuPopup sortMenu;
    private Context context;
    private FolderSongsPresenter folderPresenter;
    private GreenDAOHelper dbHelper;


    public static FolderDetailsFragment newInstance(String folderPath) {
        Bundle args = new Bundle();
        // Stored under the key folderPath, which onCreate reads back; onCreate needs these
        // arguments to be present.
        args.putString("folderPath", folderPath);
        FolderDetailsFragment fragment = new FolderDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once here and reused for the presenter, the menus and the adapter.
        context = getContext();
        folderPath = getArguments().getString("folderPath");
        dbHelper = AppLocator.getInstance().getGreenDAOHelper();

        // The presenter is created once per fragment instance and attached here and again in
        // onViewCreated for a view that comes back from the back stack. It is detached in
        // onDestroyView.
        folderPresenter = new FolderSongsPresenter(context);
        folderPresenter.attachView(this);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_folder_details, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new sort menu is built with each view, while the song menu is created lazily on first
        // use.
        sortMenu = new SortMenuPopup(context);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the bound view fields to null, so nothing may touch them until the next
        // onCreateView binds again.
        unbinder.unbind();
        folderPresenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        folderPresenter.attachView(this);
        initList();
    }

    /**
     * Taps on this screen's background go to an empty handler, so they do not reach the list under
     * it.
     */
    @OnClick(R.id.bestplayer_root_container) void fakeClick() {}

    public void initList() {

        // A new adapter is built over the shared adapterItems list each time the view is created;
        // showSongs fills that list and notifies this adapter.
        adapter= new SongAdapter(context, adapterItems, this);
        ((SongAdapter)adapter).setShowFileName(true);
        rvFolderDetail.setLayoutManager(new LinearLayoutManager(context));
        rvFolderDetail.setAdapter(adapter);
        // First load for this view; pull to refresh repeats the same call through reloadFolders.
        folderPresenter.loadSongs(folderPath, false);

        // showSongs turns the spinner off when the reload answers.
        swipeRefreshFolderDetail.setOnRefreshListener(() -> reloadFolders());

    }

    private void reloadFolders() {
        folderPresenter.loadSongs(folderPath, false);
    }

    @OnClick(R.id.bestplayer_btn_sort_list)
    void sortListSong(View view) {
        sortMenu.showSortMenu(view,"SONG");
    }


    @OnClick(R.id.bestplayer_btn_shuft_list)
    void shuffAllSong(){
        // Does nothing for an empty folder or before any songs have loaded.
        if(allSongs != null && allSongs.size() > 0)
            PlayerServiceManager.playShuffled(allSongs,true);
    }

    @Override
    protected boolean insertAdAtStart() {
        // Returns false and does nothing else, so its call in showSongs adds no ad to this screen.
        return false;
    }

    @Override
    public void onSongClick(Song song, int position) {
        // The tapped adapter position is mapped through adjustAdPosition before the queue of all
        // songs starts playing from it.
        PlayerServiceManager.playQueue(allSongs, adjustAdPosition(allSongs, song, position), true);
    }




    @Override
    public void onSongMoreClick(View mView, Song item, int songPosition) {
        // Created on first use and kept for later menus.
        if (songMenu == null) {
            songMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        songMenu.showMoreMenu(mView, item, adjustAdPosition(allSongs, item, songPosition), allSongs);
    }


    @Override
    public void showSongs(String folderName, List<Song> songs, boolean isAdsRemoved) {
        // A load that answers a pull to refresh stops the spinner and forces isAdsRemoved to false
        // before shouldLoadAds decides.
        if (swipeRefreshFolderDetail != null && swipeRefreshFolderDetail.isRefreshing()) {
            swipeRefreshFolderDetail.setRefreshing(false);
            isAdsRemoved = false;
        }

        boolean canDisplayAds = shouldLoadAds(isAdsRemoved);
        // Both lists are cleared each time, so a null or empty result leaves only the title on
        // screen.
        allSongs.clear();
        adapterItems.clear();
        tvFolderDetailTitle.setText(folderName);


        if(songs != null && !songs.isEmpty()) {
            allSongs.addAll(songs);
            adapterItems.addAll(songs);


            if (canDisplayAds) {
                insertAdAtStart();
            }
        }
        adapter.updatePlayStates();
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onAdsChanged() {
        // Any change in ad state redraws the whole list.
        adapter.notifyDataSetChanged();
    }






}
