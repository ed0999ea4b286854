package com.talrera.music.mp3.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlayerServiceManager;

import app.artwork.CustomCoverStore;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.util.AppUtils;

import java.util.List;

/**
 * Rows of the playing queue in play order. The row of the song at the service's queue position
 * is marked, and a tap plays the tapped row.
 */
public class PlayingAdapter extends BaseRecyclerAdapter {

    public PlayingAdapter(Context context, List<Song> songs) {
        super(context, songs);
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
            // A queue row has no song menu, no drag handle and no selection box.
            view.findViewById(R.id.bestplayer_ib_item_song_more).setVisibility(View.GONE);
            view.findViewById(R.id.bestplayer_iv_item_drag).setVisibility(View.GONE);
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

            itemView.setOnClickListener(v -> PlayerServiceManager.selectQueueItem(position));
        }
    }
}
