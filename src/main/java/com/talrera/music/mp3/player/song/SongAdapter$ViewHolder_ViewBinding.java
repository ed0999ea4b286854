/*
 * Ties each field of a song row holder to its view in the inflated row by resource id, and clears
 * those fields again on unbind. The constructor fills every field once, and unbind can run only
 * once, because it drops the stored holder and throws on a second call. Nine of the ten lookups
 * are required and fail if the row lacks that view.
 */
package com.talrera.music.mp3.player.song;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class SongAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, and null afterwards, which is how a repeated unbind is detected.
   */
  private SongAdapter.ViewHolder target;

  public SongAdapter$ViewHolder_ViewBinding(SongAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemSongVisualization = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
    target.ivItemNormal = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_normal, "field 'ivItemNormal'", ImageView.class);
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.bestplayer_ib_item_song_more, "field 'ibItemSongMore'", ImageView.class);
    // The only optional lookup: rows whose layout has no select checkbox leave cbSel null, which
    // is why the adapter checks it before use.
    target.cbSel = Utils.findOptionalViewAsType(source, R.id.bestplayer_cb_song_select, "field 'cbSel'", CheckBox.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.ivDrag = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_drag, "field 'ivDrag'", ImageView.class);
    target.rlSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_song, "field 'rlSong'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SongAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The holder is dropped before its fields are cleared, so a second unbind throws instead of
    // clearing again.
    this.target = null;

    target.ivItemSongVisualization = null;
    target.ivItemNormal = null;
    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.cbSel = null;
    target.tvItemSongDuration = null;
    target.ivDrag = null;
    target.rlSong = null;
  }
}
