/*
 * Shows a browsable folder listing and plays the songs in it, with a stack of FileInfo entries as
 * the navigation history. The path of the top entry is what FileListPresenter loads, and the
 * presenter reports back through showFiles, which calls refreshList. refreshList rebuilds the song
 * queue, refills the adapter, switches the empty state and restores any scroll position saved on
 * the entry. Tapping a directory pushes it onto the stack and back pops it, while tapping a song
 * either plays the folder's songs as a queue or opens the player detail screen. Views and the
 * presenter are created in onCreateView, and the list is set up in onActivityCreated, so setup
 * relies on both already existing.
 */
package com.talrera.music.mp3.player.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.FileInfo;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.player.ui.PlayerDetailActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.data.AppLocator;

import app.util.AdManager;
import app.util.AdViewHolder;

import app.ui.browse.FileClickListener;
import app.ui.browse.FileListPresenter;
import app.ui.browse.FileListView;
import app.ui.browse.MemoryListFragment;

import app.contextmenu.SongPopupMenu;

import app.storage.StorageFileUtils;

import listener.ScrollListener;

import songlist.SongActionListener;

public class AudioFragment extends MemoryListFragment implements
        FileListView,
        FileClickListener,
        SongActionListener {

    @BindView(R.id.bestplayer_rv_audio)
    RecyclerView rvFolder;

    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivSongNoSong;

    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvSongNoSong;

    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;

    @BindView(R.id.bestplayer_box_search)
    View rootOnAccess;

    @BindView(R.id.bestplayer_btn_show_root)
    SwitchCompat swShowRoot;

    @BindView(R.id.bestplayer_swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;

    @BindView(R.id.bestplayer_tv_current_path)
    TextView tvCurrentPath;

    /**
     * Playable songs of the current listing, rebuilt by refreshList from the entries that carry a
     * Song; indexes into it are used as queue positions for playQueue and the popup menu.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    /**
     * Navigation history whose bottom entry is the root chosen in setupRecyclerView; each entry's
     * currentPosition and offsetPosition hold the scroll position to restore when that folder is
     * shown again.
     */
    private Stack<FileInfo> pathStack = new Stack<>();

    private FileListPresenter presenter;

    private Unbinder unbinder;
    private Context context;

    private SongPopupMenu songMenu;

    private void setupRecyclerView() {
        // The root is seeded only on an empty stack, so a recreated view reopens the folder it was
        // last in. With an SD card path the root is "/" and the path label is hidden; otherwise
        // the root is the external storage path, shown with a trailing slash.
        if (pathStack.size() == 0) {
            if (StorageFileUtils.getSdCardPath(context) != null) {
                pathStack.add(new FileInfo("/", "/"));
                tvCurrentPath.setVisibility(View.GONE);
            } else {
                pathStack.add(new FileInfo(StorageFileUtils.getExternalStoragePath(), "/"));
                tvCurrentPath.setText(StorageFileUtils.getExternalStoragePath() + "/");
                tvCurrentPath.setVisibility(View.VISIBLE);
            }
        }

        presenter.loadFiles(pathStack.lastElement().getPath());

        swipeRefreshFolders.setOnRefreshListener(this::reloadFolder);
        // The adapter is built over the presenter's own file list, and refreshList hands it that
        // list again after each load.
        adapter = new FileMemoryAdapter(getContext(), presenter.getFiles(), this, this);

        // isGridMode always returns false here, so the list is linear; the cast in refreshList
        // also holds for the grid case, because GridLayoutManager extends LinearLayoutManager.
        rvFolder.setLayoutManager(isGridMode() ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        rvFolder.setItemAnimator(new DefaultItemAnimator());
        rvFolder.setAdapter(adapter);
        // Hide or show the search box following the scroll
        rvFolder.addOnScrollListener(new ScrollListener() {
            @Override
            public void onHide() {
                // Collapses the search box to zero height, and onShow grows it back to the toolbar
                // height.
                UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, 0);
            }

            @Override
            public void onShow() {
                UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
            }
        });
    }

    /**
     * Swipe-to-refresh handler: reloads the top folder and re-expands the search box; the spinner
     * is stopped in refreshList once the results arrive.
     */
    private void reloadFolder() {
        presenter.loadFiles(pathStack.lastElement().getPath());
        UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
    }

    public static AudioFragment newInstance() {
        Bundle args = new Bundle();
        AudioFragment fragment = new AudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.bestplayer_iv_back)
    public void clickIVBack() {
        handleBackPress();
    }

    public boolean isGridMode() {
        return false;
    }

    @Override
    public void onFileClicked(View v, FileInfo info, int position) {
    }

    @Override
    public void onSongClick(Song song, int position) {
        Intent intent;
        // A song counts as already current if either its data path or its cursorId matches the
        // playing song; the player screen is then opened with request code 12 instead of
        // restarting playback.
        if (PlayerServiceManager.getCurrentSong().getData().equals(song.getData())) {
            intent = new Intent(context, PlayerDetailActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        } else if (PlayerServiceManager.getCurrentSong().cursorId == song.cursorId) {
            intent = new Intent(context, PlayerDetailActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        } else {
            // Otherwise the whole folder's song list is queued, starting at the tapped song.
            PlayerServiceManager.playQueue(songs, songs.indexOf(song), true);
        }
    }

    /**
     * Runs for every showFiles callback, so it always reflects the presenter's latest list.
     */
    private void refreshList() {
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }
        songs.clear();
        for (FileInfo f : presenter.getFiles()) {
            if (f.song != null) songs.add(f.song);
        }
        adapter.setFileInfos(presenter.getFiles());

        // On an empty folder the list is hidden and the no-data views shown, and onUserVisible is
        // called to try to place a banner in the empty container.
        if (adapter.getItemCount() == 0) {
            rvFolder.setVisibility(View.GONE);

            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            onUserVisible();
        } else {
            rvFolder.setVisibility(View.VISIBLE);

            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }

        // Restores the position saved by onFileItemClicked before it left this folder. For
        // example, tapping item 7 whose view top was 120 px and then going back scrolls to item 7
        // at 120 px. Zero means nothing saved, so the values are cleared after one use.
        if (pathStack.lastElement().currentPosition != 0) {
            ((LinearLayoutManager) rvFolder.getLayoutManager()).scrollToPositionWithOffset(
                    pathStack.lastElement().currentPosition,
                    pathStack.lastElement().offsetPosition);
            pathStack.lastElement().currentPosition = 0;
            pathStack.lastElement().offsetPosition = 0;
        }
    }

    @Override
    public void onSongMoreClick(View anchorView, Song song, int position) {
        // Created on first use and reused for later menus.
        if (songMenu == null) {
            songMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        songMenu.showMoreMenu(anchorView, song, songs.indexOf(song), songs);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();

        try {
            // Acts only when ads are allowed, the listing is empty and the fragment is visible. It
            // expands the app bar, shows the search box and attaches the banner, and the no-data
            // image is hidden while the banner is visible. Any exception, including a failed cast
            // of the parent activity, is caught and printed.
            if (AdManager.canShowAds(getContext()) && presenter.getFiles().isEmpty() && getUserVisibleHint()) {
                ((StartActivity)getParentActivity()).appBarLayout.setExpanded(true, true);
                UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
                AdManager.attachBanner(getContext(), llAdsContainerEmptySong, AdViewHolder.dialogBanner);
                if (AdViewHolder.dialogBanner != null && AdViewHolder.dialogBanner.getVisibility() == View.VISIBLE) {
                    ivSongNoSong.setVisibility(View.GONE);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean handleBackPress() {
        // Only handles back inside a FolderFragment. In detail mode it returns false so back goes
        // elsewhere; above the root it pops one level and reloads; at the root it shows the
        // parent's details panel. A true result means the press was consumed.
        if (getParentFragment() instanceof FolderFragment) {
            FolderFragment parentFragment = (FolderFragment) getParentFragment();
            if (parentFragment.detailMode) {
                return false;
            }

            if (pathStack.size() > 1) {
                pathStack.pop();
                presenter.loadFiles(pathStack.lastElement().getPath());
                tvCurrentPath.setText(pathStack.lastElement().getPath());

                // The path label is hidden only for the "/" root.
                if (pathStack.lastElement().getPath().equals("/")) {
                    tvCurrentPath.setVisibility(View.GONE);
                } else {
                    tvCurrentPath.setVisibility(View.VISIBLE);
                }
                return true;
            }

            parentFragment.showDetailsPanel();
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    public void onFileItemClicked(View view, FileInfo info, int currentPosition) {
        final String filepath = info.getPath();
        // Entries without a path are ignored.
        if (filepath == null || filepath.isEmpty()) {
            return;
        }

        final File file = new File(filepath);
        // Saves the tapped row's position and pixel top on the folder being left, so refreshList
        // can restore it on return.
        pathStack.lastElement().currentPosition = currentPosition;
        pathStack.lastElement().offsetPosition = view.getTop();

        if (file.isDirectory()) {
            pathStack.push(info);

            tvCurrentPath.setVisibility(View.VISIBLE);
            tvCurrentPath.setText(info.getPath());

            presenter.loadFiles(pathStack.lastElement().getPath());
            // A newly opened folder starts at the top.
            rvFolder.scrollToPosition(0);
        } else {
            Intent intent;
            // Tapped files are resolved to a Song through the GreenDAO helper by path, and then
            // matched against the current song by cursorId.
            Song song = AppLocator.getInstance().getGreenDAOHelper().getSongByPath(info.getPath());
            if (PlayerServiceManager.getCurrentSong().cursorId == song.cursorId) {
                intent = new Intent(context, PlayerDetailActivity.class);
                ((Activity) context).startActivityForResult(intent, 12);
            } else {
                PlayerServiceManager.playQueue(songs, songs.indexOf(song), true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs here because onCreateView has already bound the views and created the
        // presenter.
        setupRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sound, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getContext();

        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.bestplayer_tab_song_no_song);
        presenter = new FileListPresenter(context);
        presenter.attachView(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The views are unbound and the presenter detached; pathStack is a field, so it outlives
        // the view.
        presenter.detachView();
    }

    @Override
    public void showFiles(String dirpath, List<FileInfo> list) {
        // The arguments are ignored, because refreshList reads presenter.getFiles() directly.
        refreshList();
    }

    @OnTouch(R.id.bestplayer_btn_show_root)
    public boolean switchStatus(SwitchCompat switchCompat, MotionEvent motionEvent) {
        // On finger lift the switch is forced back to checked and the parent's details panel is
        // opened.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            swShowRoot.setChecked(true);
            if (getParentFragment() instanceof FolderFragment) {
                ((FolderFragment) getParentFragment()).showDetailsPanel();
            }
        }
        // Every touch event is consumed, so the switch never toggles by itself.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The switch is reset to checked each time the fragment becomes visible.
        if (isVisibleToUser) {
            swShowRoot.setChecked(true);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
