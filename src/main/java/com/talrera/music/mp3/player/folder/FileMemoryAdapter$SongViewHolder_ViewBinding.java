/*
 * Wires the eight view fields of a song row holder to views looked up by id in that row's layout,
 * and sets them all back to null on unbind. The constructor fills every field at once from the
 * given source view. unbind may run only once afterward, since a second call finds no target and
 * throws.
 */
package com.talrera.music.mp3.player.folder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class FileMemoryAdapter$SongViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled. unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private FileMemoryAdapter.SongViewHolder target;

  @UiThread
  public FileMemoryAdapter$SongViewHolder_ViewBinding(FileMemoryAdapter.SongViewHolder target,
      View source) {
    this.target = target;

    // Each lookup here is required: Butter Knife's findRequiredViewAsType fails with an exception
    // naming the quoted field if the id is absent from source or the view has another type.
    target.ivItemSongVisualization = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
    target.ivItemNormal = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_normal, "field 'ivItemNormal'", ImageView.class);
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.bestplayer_ib_item_song_more, "field 'ibItemSongMore'", ImageView.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.rlSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_song, "field 'rlSong'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileMemoryAdapter.SongViewHolder target = this.target;
    // A second unbind lands here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the check above fires on every later call.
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
