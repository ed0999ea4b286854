/*
 * Binds the eight view fields of a ThemePreviewSongAdapter row holder to views in the row and
 * clears them all in unbind. Every lookup is required and typed, so a row layout lacking one of
 * these ids, or using another view class for it, makes binding fail with the quoted field name; a
 * second unbind throws because target is nulled first.
 */
package com.talrera.music.mp3.player.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class ThemePreviewSongAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ThemePreviewSongAdapter.ViewHolder target;

    /**
     * Reached through ButterKnife.bind in the holder's constructor, so all fields are set before
     * the holder's first bind.
     */
    public ThemePreviewSongAdapter$ViewHolder_ViewBinding(ThemePreviewSongAdapter.ViewHolder target, View view) {
        this.target = target;
        target.ivItemSongVisualization = Utils.findRequiredViewAsType(view, R.id.bestplayer_iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
        target.ivItemNormal = Utils.findRequiredViewAsType(view, R.id.bestplayer_iv_item_normal, "field 'ivItemNormal'", ImageView.class);
        target.ivItemSongAvatar = Utils.findRequiredViewAsType(view, R.id.bestplayer_iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
        target.tvItemSongTitle = Utils.findRequiredViewAsType(view, R.id.bestplayer_tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
        target.tvItemSongArtist = Utils.findRequiredViewAsType(view, R.id.bestplayer_tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
        target.ibItemSongMore = Utils.findRequiredViewAsType(view, R.id.bestplayer_ib_item_song_more, "field 'ibItemSongMore'", ImageView.class);
        target.tvItemSongDuration = Utils.findRequiredViewAsType(view, R.id.bestplayer_tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
        target.rlSong = Utils.findRequiredViewAsType(view, R.id.bestplayer_rl_song, "field 'rlSong'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ThemePreviewSongAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.ivItemSongVisualization = null;
        target.ivItemNormal = null;
        target.ivItemSongAvatar = null;
        target.tvItemSongTitle = null;
        target.tvItemSongArtist = null;
        target.ibItemSongMore = null;
        target.tvItemSongDuration = null;
        target.rlSong = null;
    }
}
