/*
 * Fills the avatar, name and checkbox fields of SongToPlaylistAdapter.ViewHolder from one item
 * view, and clears them on unbind. Each id must exist in source with the requested type, or
 * binding throws. unbind works once: after target is set to null, another call throws instead of
 * nulling the fields again.
 */
package com.talrera.music.mp3.player.listsong.add2list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class SongToPlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SongToPlaylistAdapter.ViewHolder target;

    public SongToPlaylistAdapter$ViewHolder_ViewBinding(SongToPlaylistAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivItemSongToPlAvatar = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_song_to_pl_avatar, "field 'ivItemSongToPlAvatar'", ImageView.class);
        target.tvItemSongToPlName = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_song_to_pl_name, "field 'tvItemSongToPlName'", TextView.class);
        // The checkbox bound here is the one the adapter enables, disables and checks per
        // playlist.
        target.cbItemPlaylistSelected = Utils.findRequiredViewAsType(source, R.id.bestplayer_cb_item_playlist_selected, "field 'cbItemPlaylistSelected'", CheckBox.class);
    }

    @Override
    public void unbind() {
        SongToPlaylistAdapter.ViewHolder target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemSongToPlAvatar = null;
        target.tvItemSongToPlName = null;
        target.cbItemPlaylistSelected = null;
    }
}
