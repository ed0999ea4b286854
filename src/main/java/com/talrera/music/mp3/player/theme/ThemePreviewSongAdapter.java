/*
 * Fixed song list for the theme preview that mimics the player's song rows. Each row shows the
 * song's title, artist, formatted duration and an avatar; the first row is styled as the playing
 * song with an animated wave loaded through Glide and a coloured title, while the other rows hide
 * both wave icons and use white text. There is no click handling.
 */
package com.talrera.music.mp3.player.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;

import app.base.BaseViewHolder;

import com.bumptech.glide.Glide;

import java.util.List;

import app.util.AppUtils;

public class ThemePreviewSongAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Kept as given rather than copied, so later changes to the caller's list show up on the next
     * rebind.
     */
    private List<Song> songs;
    private Context context;

    public ThemePreviewSongAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public ThemePreviewSongAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_theme_preview_song_item, viewGroup, false);
        return new ThemePreviewSongAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseHolder, int i) {
        baseHolder.bind(i);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.bestplayer_iv_item_song_visualization) ImageView ivItemSongVisualization;
        @BindView(R.id.bestplayer_iv_item_normal) ImageView ivItemNormal;
        @BindView(R.id.bestplayer_iv_item_song_avatar) ImageView ivItemSongAvatar;
        @BindView(R.id.bestplayer_tv_item_song_title) TextView tvItemSongTitle;
        @BindView(R.id.bestplayer_tv_item_song_artist) TextView tvItemSongArtist;
        @BindView(R.id.bestplayer_ib_item_song_more) ImageView ibItemSongMore;
        @BindView(R.id.bestplayer_tv_item_song_duration) TextView tvItemSongDuration;
        @BindView(R.id.bestplayer_rl_song) RelativeLayout rlSong;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void clear() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
            ivItemNormal.setImageResource(R.drawable.music_wave);
        }

        @Override
        public void bind(int i) {
            super.bind(i);
            Song song = songs.get(i);
            // The album id is passed straight to setImageResource, so for this adapter it has to
            // hold a drawable resource id that fits in an int.
            ivItemSongAvatar.setImageResource((int)song.getAlbumId());
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            tvItemSongDuration.setText(String.valueOf(AppUtils.formatTime(song.getDuration())));
            ivItemNormal.setImageResource(R.drawable.music_wave);

            // Position 0 is always the playing row. Both branches set visibility and title colour
            // because holders are recycled: a holder that last showed row 0 and is reused for row
            // 3 would otherwise keep the animated wave and coloured title.
            if (i==0) {
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                // Glide loads the raw wave resource into the visualization image each time row 0
                // is bound.
                Glide.with(context).load(R.raw.wave).into(ivItemSongVisualization);
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary2));
            } else {
                ivItemSongVisualization.setVisibility(View.GONE);
                ivItemNormal.setVisibility(View.GONE);
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }
    }
}
