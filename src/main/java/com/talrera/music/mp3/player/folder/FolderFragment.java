/*
 * Lists music folders in a pull-to-refresh list and lets the user switch between a folder-detail
 * panel and a folder-tree panel, each hosted as a child fragment. A FolderListPresenter, attached
 * in onCreate and detached in onDestroyView, loads the folders and calls back into showFolders.
 * showFolders refills both the plain folder list and the adapter's item list, then updates the
 * empty state. Tapping a folder opens a FolderDetailsFragment in the detail frame, while touching
 * the switch shows a lazily created AudioFragment in the tree frame. onUserVisible forwards
 * visibility to whichever child panel is active, or else attaches a banner to the empty-state
 * container.
 */
package com.talrera.music.mp3.player.folder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.utility.DebugLog;

import app.contextmenu.ContextMenu;
import app.contextmenu.MusicScanner;
import app.ui.browse.FolderListPresenter;
import app.ui.browse.FolderListView;
import app.util.AdManager;
import app.util.AdViewHolder;
import app.util.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends BaseFragment implements FolderListView {
    @BindView(R.id.bestplayer_rv_folders)
    RecyclerView rvFolders;

    @BindView(R.id.bestplayer_swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;

    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivNoFolders;

    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyFolder;

    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvNoFolders;

    @BindView(R.id.bestplayer_fr_tree_folder)
    FrameLayout frTreeFolder;

    @BindView(R.id.bestplayer_fr_folder_details)
    FrameLayout frfolderDetail;

    @BindView(R.id.bestplayer_btn_show_root)
    SwitchCompat swShowRoot;

    @BindView(R.id.bestplayer_box_search)
    View rootOnAccess;

    private Context context;

    private Unbinder unbinder;

    /**
     * Holds only folders, while adapterItems, which the adapter draws, can also carry an ad entry
     * at the start; emptiness is therefore judged from this list.
     */
    private List<Folder> folders = new ArrayList<>();

    private ContextMenu folderMenu;

    private FolderAdapter adapter;

    private FolderListPresenter presenter;

    /**
     * Created on the first switch touch and reused afterwards, so the tree keeps its state across
     * panel switches.
     */
    private AudioFragment treeFragment;
    private FolderDetailsFragment folderDetailFragment;

    /**
     * Starts true because the detail panel is shown first; a switch touch sets it false and
     * showDetailsPanel sets it back to true.
     */
    public boolean detailMode = true;

    private void updateEmptyState() {
        if (folders.isEmpty()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    private void setupList() {
        // The adapter gets the shared adapterItems list, so later clear and addAll calls on that
        // list show up after notifyDataSetChanged.
        adapter = new FolderAdapter(context, adapterItems, this);

        rvFolders.setLayoutManager(new LinearLayoutManager(context));
        rvFolders.setAdapter(adapter);

        swipeRefreshFolders.setOnRefreshListener(this::refreshFolders);
    }

    private void refreshFolders() {
        // While the media scan is still running, the pull is cancelled at once; otherwise the
        // spinner keeps turning until showFolders stops it.
        if (!MusicScanner.scanCompleted) {
            swipeRefreshFolders.setRefreshing(false);
            return;
        }

        presenter.loadFolders(false);
    }

    public static FolderFragment newInstance() {
        Bundle args = new Bundle();
        FolderFragment fragment = new FolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onBeforeRefresh() {
        // Can be called before setupList has built the adapter.
        if (adapter != null) {
            adapter.onBeforeRefresh();
        }
    }

    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            tvNoFolders.setVisibility(View.VISIBLE);
            tvNoFolders.setText(R.string.bestplayer_lbl_no_folders);
            ivNoFolders.setVisibility(View.VISIBLE);

            llAdsContainerEmptyFolder.setVisibility(View.VISIBLE);
            // Lets onUserVisible try to place a banner in the empty container that was just shown.
            onUserVisible();

        } else {
            tvNoFolders.setVisibility(View.GONE);
            ivNoFolders.setVisibility(View.GONE);

            llAdsContainerEmptyFolder.setVisibility(View.GONE);
        }
    }

    @OnTouch(R.id.bestplayer_btn_show_root)
    public boolean switchStatus(SwitchCompat switch_on, MotionEvent event) {
        // Acts only when the finger lifts, so down and move events change nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            detailMode = false;
            swShowRoot.setChecked(false);
            frTreeFolder.setVisibility(View.VISIBLE);
            frfolderDetail.setVisibility(View.GONE);

            // Only the first touch adds the tree fragment; later touches just tell the existing
            // one it is visible again.
            if (treeFragment == null) {
                treeFragment = AudioFragment.newInstance();
                FragmentUtils.replaceFragment(treeFragment, false, "FOLDER_TREES", getChildFragmentManager(), R.id.bestplayer_fr_tree_folder);
            } else {
                treeFragment.onUserVisible();
            }
        }

        // The touch is always consumed so the switch itself never toggles.
        return true;
    }

    public void showDetailsPanel() {
        frTreeFolder.setVisibility(View.GONE);
        frfolderDetail.setVisibility(View.VISIBLE);
        // Runs while detailMode still holds its old value.
        onUserVisible();

        detailMode = true;
    }

    @Override
    synchronized public boolean handleBackPress() {
        // Dropping the reference keeps onUserVisible from forwarding to a detail fragment that
        // back navigation is removing.
        folderDetailFragment = null;
        return super.handleBackPress();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The switch is still unbound when this hint arrives before onCreateView.
            if (swShowRoot != null) {
                swShowRoot.setChecked(false);
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onAdsChanged() {
        // Redraws the list so any ad entry reflects the new ad state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();

        try {
            if (AdManager.canShowAds(getContext())) {
                if (getUserVisibleHint()) {
                    // The checks run in order: an open detail fragment wins, then a visible tree
                    // panel, and the banner path is tried only when neither applies.
                    if (folderDetailFragment != null && !folderDetailFragment.isDetached()) {
                        folderDetailFragment.onUserVisible();

                    } else if (treeFragment != null && !treeFragment.isDetached() && frTreeFolder.getVisibility() == View.VISIBLE) {
                        treeFragment.onUserVisible();

                    } else if (folders.isEmpty() && StartActivity.interstitialAdCount > 1) {
                        AdManager.attachBanner(getContext(), llAdsContainerEmptyFolder, AdViewHolder.dialogBanner);

                        // The placeholder image is hidden only while a visible banner occupies the
                        // empty container.
                        if (AdViewHolder.dialogBanner != null && AdViewHolder.dialogBanner.getVisibility() == View.VISIBLE) {
                            ivNoFolders.setVisibility(View.GONE);
                        } else {
                            ivNoFolders.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception on the ad path is logged and swallowed, so it does not propagate out
            // of onUserVisible.
            DebugLog.loge(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        // One presenter is made per fragment instance, with the fragment acting as its view.
        presenter = new FolderListPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_folder_list, parent, false);
        unbinder = ButterKnife.bind(this, view);

        // The fragment starts in a loading state: the text reads loading, the image is hidden, and
        // the search box stays invisible until showFolders runs.
        ivNoFolders.setImageResource(R.drawable.ic_noblacklish_folder);
        ivNoFolders.setVisibility(View.GONE);

        tvNoFolders.setText(R.string.bestplayer_progress_dialog_loading);
        tvNoFolders.setVisibility(View.VISIBLE);

        rootOnAccess.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loading starts, because showFolders notifies it.
        setupList();
        presenter.loadFolders(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, so any view access after this point fails.
        unbinder.unbind();
        presenter.detachView();
    }

    @Override
    public void showFolders(List<Folder> folders, boolean forceReload) {
        // An empty result on the very first load is ignored.
        ++StartActivity.interstitialAdCount;
        // Example: the first call raises the count from 0 to 1 and, given an empty list, returns
        // with the loading text still shown. A second empty result raises the count to 2, reaches
        // updateEmptyState and shows the no-folders state.
        if (StartActivity.interstitialAdCount == 1 && (folders == null || folders.isEmpty())) return;

        // A pull-to-refresh result stops the spinner and drops forceReload, so shouldLoadAds
        // receives false for it.
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
            forceReload = false;
        }

        boolean loadAd = shouldLoadAds(forceReload);

        this.folders.clear();
        adapterItems.clear();

        // A null list leaves both lists empty and skips the ad, which leads to the empty state
        // below.
        if (folders != null) {
            this.folders.addAll(folders);
            adapterItems.addAll(folders);

            if (loadAd) insertAdAtStart();
        }

        adapter.notifyDataSetChanged();

        updateEmptyState();

        rootOnAccess.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFolderItemClicked(View view, Folder folder, int position) {
        // The menu is created on first use and reused for every later folder.
        if (folderMenu == null) folderMenu = new ContextMenu(context);
        folderMenu.showAbove(view, folder);
    }

    @Override
    public void onFolderClicked(Folder folder) {
        showDetailsPanel();

        // Each click makes a new detail fragment keyed by the folder path, and keeps it so
        // onUserVisible can reach it.
        folderDetailFragment = FolderDetailsFragment.newInstance(folder.getPath());

        FragmentUtils.replaceFragment(folderDetailFragment, true, "FOLDER_DETAILS", getChildFragmentManager(), R.id.bestplayer_fr_folder_details);
    }
}
