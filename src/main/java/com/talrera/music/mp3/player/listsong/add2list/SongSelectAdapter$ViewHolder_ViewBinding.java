/*
 * Fills the five view fields of SongSelectAdapter.ViewHolder from one inflated item view, and
 * nulls them again on unbind. The constructor looks up each id in source and casts the view to the
 * field's type, and it throws if a view is missing or has the wrong type. unbind can run only
 * once: it clears target first, so a second call finds null and throws.
 */
package com.talrera.music.mp3.player.listsong.add2list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class SongSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SongSelectAdapter.ViewHolder target;

    public SongSelectAdapter$ViewHolder_ViewBinding(SongSelectAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
        target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
        target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
        target.cbItemSongSelected = Utils.findRequiredViewAsType(source, R.id.bestplayer_cb_item_song_selected, "field 'cbItemSongSelected'", CheckBox.class);
        // The chosen-marker image is bound here alongside the checkbox, and both come from the
        // same item layout.
        target.ivSongSelected = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_add_song_chosen, "field 'ivSongSelected'", ImageView.class);
    }

    @Override
    public void unbind() {
        SongSelectAdapter.ViewHolder target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind call fail fast.
        this.target = null;

        target.ivItemSongAvatar = null;
        target.tvItemSongTitle = null;
        target.tvItemSongArtist = null;
        target.cbItemSongSelected = null;
        target.ivSongSelected = null;
    }
}
