/*
 * Shows, as a full-width dialog, the songs stored for one folder, with an empty-state view and an
 * ad banner when the folder has none. It keeps the rows' play state current while resumed.
 * newInstance puts the folder into the arguments, and onCreateView reads it back and sets the
 * title and themed background. onViewCreated builds the SongAdapter and loads the songs from the
 * database helper, sorted as PlayerPreferences says. Between onResume and onPause the fragment is
 * registered as a PlaybackListener on a BaseMusicActivity host, and most playback events just
 * refresh the adapter.
 */
package com.talrera.music.mp3.player.blacklist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.BaseMusicActivity;
import com.talrera.music.mp3.player.song.SongAdapter;

import java.util.ArrayList;
import java.util.List;

import app.data.AppLocator;

import app.preferences.PlayerPreferences;
import app.util.AdManager;
import app.util.AdViewHolder;
import app.util.AppUtils;

import theme.ThemeConfig;
import theme.ThemeManager;

import app.listener.PlaybackListener;

public class SongsIncludeExclueFragment extends DialogFragment implements PlaybackListener {

    private Context context;

    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvSongNoSong;
    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivSongNoSong;
    @BindView(R.id.bestplayer_rv_songs)
    RecyclerView rvSongs;
    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.bestplayer_tv_title_dialog_song_in_folder)
    TextView tvTitleDialogSongInFolder;

    private Unbinder unbinder;

    /**
     * Handed to the adapter; setSongs refills this same list in place.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter adapter;
    private ThemeConfig currentTheme;

    private void setupRecycler() {
        adapter = new SongAdapter(context, songs, null);
        adapter.setShowFileName(true);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(adapter);
    }


    private Folder folder;

    public static SongsIncludeExclueFragment newInstance(Folder folder) {
        Bundle args = new Bundle();
        // The folder travels in the arguments under "folder" and is read back in onCreateView, so
        // the dialog must be created through this method.
        args.putParcelable("folder", folder);
        SongsIncludeExclueFragment f = new SongsIncludeExclueFragment();
        f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        f.setArguments(args);
        return f;
    }

    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            showAdIfEmpty();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }

    private void refreshAdapter() {
        // The null check covers calls that arrive before setupRecycler has built the adapter.
        if (adapter != null) {
            adapter.updatePlayStates();
            adapter.notifyDataSetChanged();
        }
    }

    public void showAdIfEmpty() {
        try {
            // Same rule as the folder list: ads only when allowed, empty and visible, with any ad
            // error caught and printed.
            if (AdManager.canShowAds(getContext()) && songs.isEmpty() && getUserVisibleHint()) {
                AdManager.attachBanner(getContext(), llAdsContainerEmptySong, AdViewHolder.dialogBanner);
                View banner = AdViewHolder.dialogBanner;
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

    /**
     * Needs setupRecycler to have run, since the adapter is used without a check. A null list
     * displays as empty.
     */
    public void setSongs(List<Song> songList) {
        songs.clear();
        if (songList != null) {
            songs.addAll(songList);
        }
        adapter.updatePlayStates();
        adapter.notifyDataSetChanged();
        updateEmptyState(songs.isEmpty());
    }

    // Re-applies the background only when the theme changed since the last call
    protected void applyTheme(View rootView) {
        ThemeConfig latest = ThemeManager.getInstance().getCurrentTheme();
        // On the first call currentTheme is null, so the background is set; a later call with an
        // equal theme does nothing. A null rootView leaves currentTheme unchanged, so the next
        // call tries again.
        if ((currentTheme == null || !latest.equals(currentTheme)) && rootView != null) {
            currentTheme = latest;
            rootView.setBackground(
                    AppUtils.createGradientBackground(
                            context,
                            latest.startColor,
                            latest.endColor
                    )
            );
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_option_detail_songs, container, false);
        unbinder = ButterKnife.bind(this, v);

        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.bestplayer_tab_song_no_song);

        // Captured here and used later by setupRecycler and loadSongs in onViewCreated.
        context = getActivity();

        // Assumes the arguments set by newInstance; the title is built from this folder's name.
        folder = getArguments().getParcelable("folder");
        tvTitleDialogSongInFolder.setText(getString(R.string.bestplayer_s_dialog_song_detail_title) + " '" + folder.getName() + "'");
        tvTitleDialogSongInFolder.setSelected(true);
        applyTheme(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        // Removing the listener while paused stops refreshes of a list that is not showing;
        // onResume catches up.
        super.onPause();
        if (getActivity() instanceof BaseMusicActivity) {
            ((BaseMusicActivity) getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        // The listener is only registered, and the list only refreshed, when the host is a
        // BaseMusicActivity; the refresh picks up any play-state change missed while paused.
        if (getActivity() instanceof BaseMusicActivity) {
            ((BaseMusicActivity) getActivity()).addListener(this);
            refreshAdapter();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart, once the dialog exists, to stretch its window to full width with
            // height fitted to the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecycler();
        // Order matters: loadSongs calls setSongs, which uses the adapter built by setupRecycler.
        loadSongs();
    }

    @Override
    public void onPlaybackServiceConnected() {
        refreshAdapter();
    }

    @Override
    public void onPlaybackServiceDisconnected() {
        refreshAdapter();
    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayStateChanged() {
        refreshAdapter();
    }

    @Override
    public void onMetaChanged() {
        refreshAdapter();
    }

    /**
     * Repeat and shuffle changes trigger no refresh.
     */
    @Override
    public void onRepeatModeChanged() {

    }

    @Override
    public void onShuffleModeChanged() {

    }

    @Override
    public void onMediaStoreChanged() {
        refreshAdapter();
    }

    public void loadSongs() {
        // The query result is returned directly and passed straight to setSongs, which also
        // updates the empty state.
        setSongs(AppLocator.getInstance().getGreenDAOHelper().getSongListInFolder(
                folder.getId(),
                PlayerPreferences.getSongSortBy(context),
                PlayerPreferences.isSongSortAscending(context)
        ));
    }

}
