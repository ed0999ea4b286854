/*
 * Lists folders loaded by FolderPresenter and lets the user pass one folder, or the adapter's
 * selection, to presenter.showFolders; an empty list can show a banner ad. onCreate creates the
 * presenter and attaches this fragment as its FolderListView. Once the view exists, setupList
 * builds the adapter over the folders list and requests a load. The result arrives in
 * onFoldersLoaded, which updates the empty state and the host activity's accept button.
 * onFoldersShown reports the outcome and clears the selection, and onDestroyView unbinds the views
 * and detaches the presenter.
 */
package com.talrera.music.mp3.player.blacklist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.util.AdManager;
import app.util.AdViewHolder;
import app.util.AppUtils;
import app.util.FragmentUtils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import common.FolderListView;
import common.FolderPresenter;
import folder.FolderSelectListener;
import locale.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class ExcludeFoldersFragment extends BaseFragment implements FolderListView {
    @BindView(R.id.bestplayer_rv_ex_in_songs)
    RecyclerView rvExInSongs;
    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivSongNoSong;
    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvSongNoSong;
    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.bestplayer_fab_add_exclude_folder)
    FloatingActionButton fab;
    /**
     * This list instance is handed to the adapter, and onFoldersLoaded refills it in place rather
     * than assigning a new list.
     */
    private List<Folder> folders = new ArrayList<>();
    private FolderSelectAdapter adapter;
    private Context context;
    private Unbinder unbinder;
    private FolderPresenter presenter;

    private void setupList() {
        adapter = new FolderSelectAdapter(context, folders, true, new FolderSelectListener() {
            @Override
            public void onFolderSelected(int folderPosition, Folder folder) {
                // A single tap acts on just this folder, wrapped in a one-element list for
                // showFolders.
                List<Folder> tmp = new ArrayList<>();
                tmp.add(folder);
                presenter.showFolders(tmp);
            }

            @Override
            public void onShowSongs(int folderPosition, Folder folder) {
                // Any earlier dialog with the same tag is removed first, so only one song dialog
                // sits in the child fragment manager.
                Fragment currentDiaLog = ExcludeFoldersFragment.this.getChildFragmentManager().findFragmentByTag("dialog");
                if (currentDiaLog != null) {
                    ExcludeFoldersFragment.this.getChildFragmentManager().beginTransaction().remove(currentDiaLog).commit();
                }

                SongsIncludeExclueFragment.newInstance(folder)
                        .show(ExcludeFoldersFragment.this.getChildFragmentManager(), "dialog");
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);
        // Loading starts only after the adapter is set, because onFoldersLoaded calls
        // notifyDataSetChanged on it.
        this.presenter.loadFolders();
        tvSongNoSong.setText(R.string.bestplayer_tab_exclude_nosong);
    }

    public static ExcludeFoldersFragment newInstance() {
        Bundle args = new Bundle();
        ExcludeFoldersFragment fragment = new ExcludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFoldersShown() {
        try {
            // More than one selected folder gives a generic message, and exactly one names the
            // folder. With no selection, get(0) throws, the catch logs it, and the selection is
            // still cleared below.
            if (adapter.getSelectedFolders().size() > 1) {
                AppUtils.showToastResource(context, R.string.bestplayer_msg_show_folder_successfully);
            } else {
                Folder folder = adapter.getSelectedFolders().get(0);
                String msg = "'" + folder.getName() + "' " + LocaleHelper.getLocalizedContext(context).getString(
                        R.string.msg_show_folder_success);
                AppUtils.showToast(context, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.clearSelection();
    }

    @OnClick(R.id.bestplayer_fab_add_exclude_folder)
    public void OnClick(View view) {
        // Once the include fragment goes into the activity's include container, the activity's
        // back-stack listener switches the title and accept button to it.
        FragmentUtils.replaceFragment(IncludeFoldersFragment.newInstance(), true, "FOLDER_INCLUDE", getParentActivity().getSupportFragmentManager(), R.id.bestplayer_fr_normal_folder);
    }

    @Override
    public void onFoldersLoaded(List<Folder> folders) {
        this.folders.clear();
        if (folders != null) {
            this.folders.addAll(folders);
        }
        // An empty result shows the placeholder text, image and ad container, then tries to attach
        // a banner.
        if (this.folders.size() == 0) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            onUserVisible();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
        ((BlacklistSongActivity) getParentActivity()).setAcceptHidden(isFolderListEmpty());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        try {
            // A banner is attached only when ads are allowed, the list is empty and the fragment
            // is marked user-visible. The placeholder image is hidden while the shared
            // dialogBanner is visible. Any exception is logged and ignored.
            if (AdManager.canShowAds(getContext())) {
                if (folders.isEmpty()) {
                    if (getUserVisibleHint()) {
                        AdManager.attachBanner(getContext(), llAdsContainerEmptySong, AdViewHolder.dialogBanner);
                        if (AdViewHolder.dialogBanner != null && AdViewHolder.dialogBanner.getVisibility() == View.VISIBLE) {
                            ivSongNoSong.setVisibility(View.GONE);
                        } else {
                            ivSongNoSong.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void excludeSelectedFolders() {
        // An empty selection shows a toast and returns without calling the presenter.
        if (adapter != null && adapter.getSelectedFolders().isEmpty()) {
            AppUtils.showToastResource(context, R.string.bestplayer_lbl_include_folders_selected_empty);
            return;
        }
        List<Folder> tmp = adapter.getSelectedFolders();
        presenter.showFolders(tmp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();
        presenter = new FolderPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.frag_ex_in_song, container, false);
        unbinder = ButterKnife.bind(this, convertView);
        ivSongNoSong.setImageResource(R.drawable.ic_noblacklish_folder);
        return convertView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    /**
     * Read by BlacklistSongActivity to hide the accept button when nothing is listed.
     */
    public boolean isFolderListEmpty() {
        return folders.isEmpty();
    }
}
