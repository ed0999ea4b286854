package com.talrera.music.mp3.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.talrera.music.mp3.player.atom.BaseMusicActivity;
import com.talrera.music.mp3.player.listsong.ItemTouchCallback;
import com.talrera.music.mp3.service.PlayerServiceManager;

import app.listener.PlaybackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue page of the player screen. It lists the playing queue with the playing song marked;
 * a tap plays the tapped song and a row's handle drags it to another place in the queue. While
 * resumed it follows the service's queue and song changes.
 */
public class PlayingListFragment extends BaseFragment implements PlaybackListener {
    private RecyclerView rvPlayingList;
    private PlayingAdapter adapter;
    /**
     * The adapter's own list, so the ad rows that BaseFragment puts into adapterItems never show
     * up in the queue.
     */
    private List<Song> songs = new ArrayList<>();

    public static PlayingListFragment newInstance() {

        Bundle args = new Bundle();

        PlayingListFragment fragment = new PlayingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rvPlayingList = new RecyclerView(inflater.getContext());
        rvPlayingList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rvPlayingList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new PlayingAdapter(inflater.getContext(), songs);
        rvPlayingList.setAdapter(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(adapter));
        adapter.setItemTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(rvPlayingList);
        return rvPlayingList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshQueue();
        // Opens at the playing song rather than at the top of a long queue.
        if (PlayerServiceManager.getQueuePosition() > 0) {
            rvPlayingList.scrollToPosition(PlayerServiceManager.getQueuePosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, as BaseListSongFragment does.
        if (getActivity() instanceof BaseMusicActivity) {
            ((BaseMusicActivity) getActivity()).addListener(this);
        }
        refreshQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof BaseMusicActivity) {
            ((BaseMusicActivity) getActivity()).removeListener(this);
        }
    }

    private void refreshQueue() {
        if (adapter == null) {
            return;
        }
        songs.clear();
        songs.addAll(PlayerServiceManager.getQueue());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackServiceConnected() {
        refreshQueue();
    }

    @Override
    public void onPlaybackServiceDisconnected() {
    }

    @Override
    public void onPlayStateChanged() {
        refreshQueue();
    }

    @Override
    public void onQueueChanged() {
        refreshQueue();
    }

    @Override
    public void onMetaChanged() {
        refreshQueue();
    }

    @Override
    public void onRepeatModeChanged() {
    }

    @Override
    public void onShuffleModeChanged() {
        // Shuffling changes the play order.
        refreshQueue();
    }

    @Override
    public void onMediaStoreChanged() {
        refreshQueue();
    }
}
