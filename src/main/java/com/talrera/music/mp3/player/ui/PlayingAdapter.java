package com.talrera.music.mp3.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.listsong.ItemTouchCallback;
import com.talrera.music.mp3.service.PlayerServiceManager;

import app.artwork.CustomCoverStore;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.util.AppUtils;

import java.util.List;

/**
 * Rows of the playing queue in play order. The row of the song at the service's queue position
 * is marked, a tap plays the tapped row, and a row dragged by its handle moves in the service's
 * queue.
 */
public class PlayingAdapter extends BaseRecyclerAdapter implements ItemTouchCallback.ItemActionListener {
    private ItemTouchHelper itemTouchHelper;

    public PlayingAdapter(Context context, List<Song> songs) {
        super(context, songs);
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public void onItemSwiped(int position) {
    }

    @Override
    public void onItemMoved(int fromPos, int toPos) {
        // The service moves its playing index with the song, so the marked row stays the playing one.
        items.add(toPos, items.remove(fromPos));
        notifyItemMoved(fromPos, toPos);
        PlayerServiceManager.moveQueueItem(fromPos, toPos);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_song_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends BaseViewHolder {
        ImageView ivItemSongAvatar;
        ImageView ivItemSongVisualization;
        TextView tvItemSongTitle;
        TextView tvItemSongArtist;
        TextView tvItemSongDuration;

        public ViewHolder(View view) {
            super(view);
            ivItemSongAvatar = view.findViewById(R.id.bestplayer_iv_item_song_avatar);
            ivItemSongVisualization = view.findViewById(R.id.bestplayer_iv_item_song_visualization);
            tvItemSongTitle = view.findViewById(R.id.bestplayer_tv_item_song_title);
            tvItemSongArtist = view.findViewById(R.id.bestplayer_tv_item_song_artist);
            tvItemSongDuration = view.findViewById(R.id.bestplayer_tv_item_song_duration);
            // A queue row has no song menu and no selection box; its handle starts a drag.
            view.findViewById(R.id.bestplayer_ib_item_song_more).setVisibility(View.GONE);
            View ivDrag = view.findViewById(R.id.bestplayer_iv_item_drag);
            ivDrag.setVisibility(View.VISIBLE);
            ivDrag.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(this);
                }
                return false;
            });
            view.findViewById(R.id.bestplayer_iv_item_normal).setVisibility(View.GONE);
            View cbSel = view.findViewById(R.id.bestplayer_cb_song_select);
            if (cbSel != null) {
                cbSel.setVisibility(View.GONE);
            }
        }

        @Override
        protected void clear() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            Song song = (Song) items.get(position);

            // A custom cover takes precedence over the cover read from the song file.
            String coverPath = CustomCoverStore.getSongCoverPath(context, song);
            if (coverPath != null) {
                AppUtils.loadSongDefault(context, coverPath, ivItemSongAvatar);
            } else {
                AppUtils.loadSongCoverDefault(context, song.getData(), ivItemSongAvatar);
            }
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            tvItemSongDuration.setText(AppUtils.formatTime(song.getDuration()));

            if (position == PlayerServiceManager.getQueuePosition()) {
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                ivItemSongVisualization.setImageResource(R.drawable.music_wave_active);
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary2));
            } else {
                ivItemSongVisualization.setVisibility(View.GONE);
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            // Rows moved by a drag are not bound again, so the tap reads the row's current place.
            itemView.setOnClickListener(v -> PlayerServiceManager.selectQueueItem(getAdapterPosition()));
        }
    }
}
