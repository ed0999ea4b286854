/*
 * Binds the four views of one artist row to the fields of an ArtistAdapter.ViewHolder and later
 * clears them. The constructor looks up each view by id in the row's root view and stores it with
 * the expected type. After that, unbind may run at most once: it nulls the stored holder, so a
 * second call throws.
 */
package com.talrera.music.mp3.player.artist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class ArtistAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ArtistAdapter.ViewHolder holder;

    public ArtistAdapter$ViewHolder_ViewBinding(ArtistAdapter.ViewHolder holder, View source) {
        this.holder = holder;
        // findRequiredViewAsType fails, quoting the field description, when source has no view
        // with that id or the view has another type.
        holder.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_artist_art, "field 'ivItemArtistArt'", ImageView.class);
        holder.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_artist_name, "field 'tvItemArtistName'", TextView.class);
        holder.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_artist_info, "field 'tvItemArtistInfo'", TextView.class);
        holder.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.bestplayer_ib_item_artist_more, "field 'ibItemArtistMore'", ImageView.class);
    }

    @Override
    public void unbind() {
        ArtistAdapter.ViewHolder holder = this.holder;
        // The holder field doubles as the "still bound" flag, so it is cleared before the view
        // fields are nulled.
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;
        holder.ivItemArtistArt = null;
        holder.tvItemArtistName = null;
        holder.tvItemArtistInfo = null;
        holder.ibItemArtistMore = null;
    }
}
