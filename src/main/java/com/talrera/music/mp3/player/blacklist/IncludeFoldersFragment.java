/*
 * Lists folders with the non-blacklist icons, lets the user choose folders to hide, and shows an
 * empty-state view with an ad banner when there are none. onCreate builds the FolderPresenter and
 * attaches this fragment as its view. onViewCreated then builds the adapter and asks the presenter
 * to load. The presenter answers through showFolders and, after hiding, through onFoldersHidden.
 * Hiding starts either from a row's show button, for that single folder, or from
 * hideSelectedFolders, for the whole adapter selection, and each refresh tells
 * BlacklistSongActivity whether the list is empty.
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
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import folder.FolderPresenter;
import folder.FolderSelectListener;
import folder.FolderView;

import java.util.ArrayList;
import java.util.List;

import app.util.AdManager;
import app.util.AdViewHolder;
import app.util.AppUtils;

public class IncludeFoldersFragment extends BaseFragment implements FolderView {
    private FolderPresenter presenter;

    private FolderSelectAdapter adapter;
    /**
     * The same list instance is handed to the adapter; showFolders refills it in place, so the
     * adapter sees new data without being rebuilt.
     */
    private List<Folder> folders = new ArrayList<>();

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

    private Unbinder unbinder;

    private Context context;

    private void setupViews() {
        fab.setVisibility(View.GONE);

        // false selects the include-mode icons in FolderSelectAdapter.ViewHolder.
        adapter = new FolderSelectAdapter(context, folders, false, new FolderSelectListener() {
            @Override
            public void onFolderSelected(int pos, Folder folder) {
                // The adapter has already made this folder the only selection before calling here,
                // so onFoldersHidden can read its name back through getSelectedFolders.
                List<Folder> folders = new ArrayList<>();
                folders.add(folder);
                presenter.hideFolders(folders);
            }

            @Override
            public void onShowSongs(int pos, Folder folder) {
                // A folder with no songs gets a toast instead of an empty dialog.
                if (folder.getSongList().size() > 0) {
                    // Drop a dialog that is still attached under the same tag
                    Fragment prev = getChildFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        getChildFragmentManager().beginTransaction().remove(prev).commit();
                    }
                    SongsIncludeExclueFragment test = SongsIncludeExclueFragment.newInstance(folder);
                    test.show(getChildFragmentManager(), "dialog");
                } else {
                    AppUtils.showToastResource(getActivity(), R.string.bestplayer_no_song_folder);
                }
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);
        // Loading is requested only after the adapter exists, because showFolders calls
        // adapter.notifyDataSetChanged.
        presenter.loadFolders();
        tvSongNoSong.setText(R.string.bestplayer_tab_include_nosong);
    }

    public static IncludeFoldersFragment newInstance() {
        Bundle args = new Bundle();
        IncludeFoldersFragment fragment = new IncludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showFolders(List<Folder> folderList) {
        // Clearing and copying means a null result shows as an empty list: null gives size 0, so
        // the empty views appear.
        folders.clear();
        if (folderList != null) {
            folders.addAll(folderList);
        }

        if (folders.size() == 0) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            // Tries to attach the banner now that the list is empty.
            onUserVisible();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }

        ((BlacklistSongActivity) requireActivity()).setAcceptHidden(isFolderListEmpty());

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        try {
            // All three conditions must hold. Any exception from the ad code is caught and
            // printed, so it cannot stop the list from updating.
            if (AdManager.canShowAds(getContext()) && folders.isEmpty() && getUserVisibleHint()) {
                AdManager.attachBanner(getContext(), llAdsContainerEmptySong, AdViewHolder.dialogBanner);
                View banner = AdViewHolder.dialogBanner;
                // The placeholder image is hidden while the shared banner view is visible, so the
                // two do not both fill the empty area.
                if (banner != null && banner.getVisibility() == View.VISIBLE) {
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
    public void onFoldersHidden() {
        try{
            // Two or more selected folders get one general message, and a single folder is named.
            // If the selection is empty, get(0) throws, the catch skips the toast, and the
            // selection is still cleared below.
            if (adapter.getSelectedFolders().size() > 1) {
                AppUtils.showToastResource(context, R.string.bestplayer_msg_hiden_folder_successfully);
            } else {
                Folder folder = adapter.getSelectedFolders().get(0);
                AppUtils.showToast(context, "'" + folder.getName() + "' " + getString(R.string.msg_hide_folder_success));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cleared only after the message, because the message reads the selection.
        adapter.clearSelection();
    }

    public void hideSelectedFolders() {
        // An empty selection only shows a toast; nothing is sent to the presenter.
        if (adapter != null && adapter.getSelectedFolders().isEmpty()) {
            AppUtils.showToastResource(context, R.string.bestplayer_lbl_exclude_folders_selected_empty);
            return;
        }

        List<Folder> selectedFolders = adapter.getSelectedFolders();
        // Passes the adapter's live selection list, which onFoldersHidden later reads and then
        // clears.
        presenter.hideFolders(selectedFolders);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onViewCreated runs setupViews, which uses it.
        setHasOptionsMenu(true);

        context = getContext();
        presenter = new FolderPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_ex_in_song, container, false);
        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, and detaching the presenter stops callbacks that would
        // touch them.
        unbinder.unbind();
        presenter.detachView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    @Override
    protected boolean handleBackPress() {
        // Hands the back press to the activity and reports it as handled.
        requireActivity().onBackPressed();
        return true;
    }

    public boolean isFolderListEmpty() {
        return folders.isEmpty();
    }
}
