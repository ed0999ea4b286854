/*
 * Fragment base that redraws a FileMemoryAdapter whenever playback state changes. It registers as
 * a PlaybackListener with a hosting BaseMusicActivity in onResume and removes itself in onPause,
 * so callbacks arrive only while it is resumed. onResume and most callbacks call
 * notifyDataSetChanged once an adapter is set.
 */
package app.ui.browse;

import com.talrera.music.mp3.player.atom.BaseFragment;
import com.talrera.music.mp3.player.atom.BaseMusicActivity;
import com.talrera.music.mp3.player.folder.FileMemoryAdapter;

import app.listener.PlaybackListener;

public class MemoryListFragment extends BaseFragment implements PlaybackListener {

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof BaseMusicActivity) {
            ((BaseMusicActivity) getActivity()).removeListener(this);
        }
    }

    /**
     * Not assigned here; refreshes are skipped while it is null.
     */
    protected FileMemoryAdapter adapter;

    @Override
    public void onResume() {
        if (getActivity() instanceof BaseMusicActivity) {
            ((BaseMusicActivity) getActivity()).addListener(this);
            refreshAdapter();
        }
        super.onResume();
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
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
    public void onMetaChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayStateChanged() {
        refreshAdapter();
    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onMediaStoreChanged() {
        refreshAdapter();
    }

    /**
     * Shuffle and repeat changes leave the list as it is.
     */
    @Override
    public void onShuffleModeChanged() {

    }

    @Override
    public void onRepeatModeChanged() {

    }
}
