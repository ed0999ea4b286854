/*
 * Wires the album row holder's view fields from an inflated row and clears them again on unbind.
 * The constructor looks up each view by id, and unbind nulls the fields and the stored target.
 */
package com.talrera.music.mp3.player.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.ViewHolder target;

  public AlbumAdapter$ViewHolder_ViewBinding(AlbumAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
    // Optional lookups leave the field null when the row layout lacks the id, which is why the
    // holder null-checks tvSongCount and ibItemAlbumMore.
    target.tvSongCount = Utils.findOptionalViewAsType(source, R.id.bestplayer_tv_song_count, "field 'tvSongCount'", TextView.class);
    target.tvItemAlbumName = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_album_name, "field 'tvItemAlbumName'", TextView.class);
    target.tvItemAlbumInfo = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_album_info, "field 'tvItemAlbumInfo'", TextView.class);
    target.ibItemAlbumMore = Utils.findOptionalViewAsType(source, R.id.bestplayer_ib_item_album_more_list, "field 'ibItemAlbumMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    AlbumAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call hit the exception above.
    this.target = null;

    target.ivItemAlbumArt = null;
    target.tvSongCount = null;
    target.tvItemAlbumName = null;
    target.tvItemAlbumInfo = null;
    target.ibItemAlbumMore = null;
  }
}
