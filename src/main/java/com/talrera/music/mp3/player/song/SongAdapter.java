/*
 * Shows songs in a RecyclerView, with rows of view type 1 shown as ads, and keeps per-song play
 * state, multi-selection and drag reordering. The item list comes from the host, and the adapter
 * reorders it in place; clicks, more-menu taps, selection counts and moves go back through
 * SongActionListener. updatePlayStates stamps each Song from the player service, and bind turns
 * those states and the mode flags (dragMode, selectMode, showAlbumArtist, showFileName) into row
 * visuals. The flag setters do not refresh rows, so the caller must notify afterwards. A null
 * listener picks a non-pressable row layout, collapses the more button and makes row clicks do
 * nothing.
 */
package com.talrera.music.mp3.player.song;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.artwork.CustomCoverStore;
import app.util.AppUtils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.listsong.ItemTouchCallback;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;

import app.base.AdsViewHolder;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import songlist.SongActionListener;

public class SongAdapter extends BaseRecyclerAdapter implements ItemTouchCallback.ItemActionListener {
    private SongActionListener listener;
    /**
     * Set on the tapped more button with View.setTag just before onSongMoreClick, so the listener
     * can read it from the anchor view.
     */
    private long tag = 0;
    private boolean dragMode = false, showAlbumArtist = false, showFileName = false, selectMode = false;
    /**
     * Running count of selected songs, reported through onSelectionChanged: recomputed by
     * setAllSelected and moved by one on each checkbox change.
     */
    private int selectedCount = 0;
    private ItemTouchHelper itemTouchHelper;

    public SongAdapter(Context context, List object, SongActionListener listener) {
        super(context, object);
        // These run while listener is still null, so clearing every Song's selected flag here
        // reports no selection change.
        updatePlayStates();
        setAllSelected(false);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is the ads row
        if (viewType == 1) {
            // The inflated ads row is also kept in adsView, and the holder gets the shared items
            // list.
            View view = adsView = LayoutInflater.from(context).inflate(R.layout.view_ads_item, parent, false);
            return new AdsViewHolder(view, items);
        }

        View view = LayoutInflater.from(context)
                .inflate(listener == null ? R.layout.view_no_press_song : R.layout.view_song_item, parent, false);
        return new ViewHolder(view);
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    /**
     * Matches by reference, not equality, and returns 0 when the song is not found, which sends a
     * missing song to the first row.
     */
    private int indexOfSong(Song song) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == song) {
                return i;
            }
        }
        return 0;
    }

    public void setShowAlbumArtist(boolean showAlbumArtist) {
        this.showAlbumArtist = showAlbumArtist;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void toggleSelectMode() {
        selectMode = !selectMode;
        if (!selectMode) {
            setAllSelected(false);
        }
        // A full refresh is needed because every bound row has to show or hide its checkbox and
        // more button.
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        if (items == null) {
            return;
        }

        // The first Song in the list decides the direction: if it is selected, everything is
        // deselected, otherwise everything is selected. With no songs, select stays true, yet the
        // count comes out 0.
        boolean select = true;
        for (Object item : items) {
            if (item instanceof Song) {
                select = !((Song) item).isSelected();
                break;
            }
        }

        setAllSelected(select);
        notifySelectionChanged();
        notifyDataSetChanged();
    }

    /**
     * The count starts at 0 and is recounted only when selecting, so deselecting leaves it at 0
     * without a second pass.
     */
    private void setAllSelected(boolean select) {
        selectedCount = 0;
        if (items == null) {
            return;
        }
        for (Object item : items) {
            if (item instanceof Song) {
                ((Song) item).setSelected(select);
            }
        }
        if (select) {
            selectedCount = getSelectedSongs().size();
        }
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(selectedCount);
        }
    }

    /**
     * Builds a new list on each call, in list order, skipping non-Song items such as the ads row.
     */
    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> selected = new ArrayList<>();
        if (items == null) {
            return selected;
        }
        for (Object item : items) {
            if (item instanceof Song) {
                Song song = (Song) item;
                if (song.isSelected()) {
                    selected.add(song);
                }
            }
        }
        return selected;
    }

    /**
     * Sets each song's play state: 1 when the player is playing and the song's data path equals
     * the current song's, 2 when only its cursorId matches the current song, and 0 otherwise. For
     * example, if the current song is paused, its row gets 2 through the cursorId match. Any
     * exception is logged and stops the pass, so songs not yet visited keep their earlier state.
     */
    public void updatePlayStates() {
        try {
            if (items != null && items.size() > 0) {
                boolean isPlaying = PlayerServiceManager.isPlaying();
                String songPath = PlayerServiceManager.getCurrentSong().getData();
                int songPosition = PlayerServiceManager.getCurrentSong().cursorId;

                // play state: 1 = playing, 2 = paused, 0 = idle
                Song song;
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i) instanceof Song) {
                        song = (Song) items.get(i);
                        if (isPlaying && songPath.equals(song.getData())) {
                            song.setPlayState(1);
                        } else if (songPosition == song.cursorId) {
                            song.setPlayState(2);
                        } else {
                            song.setPlayState(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("music player", "set play state err: " + e.getMessage(), e);
        }

    }

    @Override
    public void onItemSwiped(int position) {

    }

    @Override
    public void onItemMoved(int fromPos, int toPos) {
        // The target index is applied after the removal, as notifyItemMoved expects: moving 0 to 2
        // in [A,B,C] removes A to give [B,C] and then inserts it to give [B,C,A].
        Object moved = items.remove(fromPos);
        items.add(toPos, moved);
        notifyItemMoved(fromPos, toPos);
        if (listener != null) {
            listener.onItemsMoved();
        }
    }

    public void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
    }

    public void setShowFileName(boolean showFileName) {
        this.showFileName = showFileName;
    }

    /**
     * Must be set before drag mode rows are touched, since the drag handle calls startDrag on it.
     */
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * An inner class, so each bind reads the adapter's current flags, tag and listener.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.bestplayer_iv_item_song_visualization)
        ImageView ivItemSongVisualization;
        @BindView(R.id.bestplayer_iv_item_normal)
        ImageView ivItemNormal;

        @BindView(R.id.bestplayer_iv_item_song_avatar)
        ImageView ivItemSongAvatar;

        @BindView(R.id.bestplayer_tv_item_song_title)
        TextView tvItemSongTitle;

        @BindView(R.id.bestplayer_tv_item_song_artist)
        TextView tvItemSongArtist;

        @BindView(R.id.bestplayer_ib_item_song_more)
        ImageView ibItemSongMore;

        @BindView(R.id.bestplayer_cb_song_select)
        CheckBox cbSel;

        @BindView(R.id.bestplayer_tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.bestplayer_iv_item_drag)
        ImageView ivDrag;
        @BindView(R.id.bestplayer_rl_song)
        RelativeLayout rlSong;
        private long lastClickTime = 0;
        /**
         * Row clicks closer together than this many milliseconds are dropped, counted per holder.
         */
        private final long clickIntervalMs = 400;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            if (listener == null) {
                // With no listener, the more button's width is set to 0 so the row text can use
                // the space.
                ibItemSongMore.getLayoutParams().width = 0;
            }
        }

        @Override
        protected void clear() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
            ivItemNormal.setImageResource(R.drawable.music_wave);
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            // The cast assumes a Song at this position; rows of view type 1 use AdsViewHolder and
            // never reach this bind.
            Song song = (Song) items.get(position);
            String path = song.getData();
            // A custom cover path, when present, wins over the artwork read from the song file at
            // path.
            String coverPath = CustomCoverStore.getSongCoverPath(context, song);

            if (coverPath != null) {
                AppUtils.loadSongDefault(context, coverPath, ivItemSongAvatar);
            } else {
                AppUtils.loadSongCoverDefault(context, path, ivItemSongAvatar);
            }

            tvItemSongTitle.setText(song.getTitle());

            // The second line shows album name first, then file name, then artist, so
            // showAlbumArtist overrides showFileName.
            if (showAlbumArtist) {
                tvItemSongArtist.setText(song.getAlbumName());
            } else if (showFileName) {
                tvItemSongArtist.setText(song.getNameFile());
            } else {
                tvItemSongArtist.setText(song.getArtistName());
            }
            String songDuration = AppUtils.formatTime(song.getDuration());
            tvItemSongDuration.setText(songDuration);

            // Recycled holders may carry another song's icon, so the normal icon is reset before
            // the state branches.
            ivItemNormal.setImageResource(R.drawable.music_wave);
            // State 1 plays the animated wave resource through Glide, state 2 shows the static
            // active wave, and both highlight the title; any other state hides both icons and
            // makes the title white.
            if (song.getPlayState() == 1) {
                DebugLog.loge("Playing : " + song.getTitle());
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.raw.wave).into(ivItemSongVisualization);
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary2));
            } else if (song.getPlayState() == 2) {
                DebugLog.loge("Pause : " + song.getTitle());
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setImageResource(R.drawable.music_wave_active);
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary2));
            } else {
                ivItemSongVisualization.setVisibility(View.GONE);
                ivItemNormal.setVisibility(View.GONE);
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            // Both click listeners capture the song and the position from this bind; after a drag
            // move those positions can be stale, which is why drag mode looks the index up again.
            ibItemSongMore.setOnClickListener(v -> {
                onMoreClicked(song, position, v);
            });

            itemView.setOnClickListener(v -> onItemClicked(song, position, v));

            if (dragMode) {
                tvItemSongDuration.setVisibility(View.GONE);
                // This prepends the duration to the secondary text set above, so it must follow
                // that step; the separate duration view is hidden.
                tvItemSongArtist.setText(songDuration + " " + tvItemSongArtist.getText());

                ivDrag.setVisibility(View.VISIBLE);
                ivDrag.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            // Dragging starts on touch down on the handle, and returning false
                            // lets the event carry on to other handlers.
                            itemTouchHelper.startDrag(ViewHolder.this);
                        }
                        return false;
                    }
                });

            } else {
                tvItemSongDuration.setVisibility(View.VISIBLE);
                ivDrag.setVisibility(View.GONE);
            }

            if (cbSel != null) {
                if (selectMode) {
                    cbSel.setVisibility(View.VISIBLE);
                    ibItemSongMore.setVisibility(View.GONE);
                    // The old listener is removed before setChecked so that restoring a recycled
                    // row's state does not run onSelectChanged and skew selectedCount.
                    cbSel.setOnCheckedChangeListener(null);
                    cbSel.setChecked(song.isSelected());
                    cbSel.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectChanged(song, buttonView, isChecked));
                } else {
                    cbSel.setVisibility(View.GONE);
                    ibItemSongMore.setVisibility(View.VISIBLE);
                }
            }
        }

        private void onMoreClicked(Song item, int position, View view) {
            if (listener != null) {
                // The adapter's tag travels on the anchor view, because the listener callback has
                // no tag parameter.
                view.setTag(tag);
                if (dragMode) {
                    listener.onSongMoreClick(view, item, indexOfSong(item));
                } else {
                    listener.onSongMoreClick(view, item, position);
                }
            }
        }

        private void onItemClicked(Song item, int position, View view) {
            long now = System.currentTimeMillis();
            // Example: accepted clicks at 1000 ms and then 1300 ms give 300 < 400, so the second
            // is ignored; a click at 1450 ms passes. The time is recorded even when there is no
            // listener.
            if (now - lastClickTime < clickIntervalMs) {
                return;
            }
            lastClickTime = now;

            if (listener == null) {
                return;
            }

            if (selectMode) {
                // In select mode the click only flips the checkbox, and its change listener then
                // updates the song and the count.
                cbSel.setChecked(!cbSel.isChecked());
            } else if (dragMode) {
                listener.onSongClick(item, indexOfSong(item));
            } else {
                listener.onSongClick(item, position);
            }
        }

        private void onSelectChanged(Song item, CompoundButton buttonView, boolean isChecked) {
            item.setSelected(isChecked);
            if (isChecked) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            notifySelectionChanged();
        }
    }
}
