/*
 * Binds the art and tick ImageViews of a PresetWallpaperAdapter.ViewHolder to views in the item
 * layout, and nulls them again on unbind.
 */
package com.talrera.music.mp3.player.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class PresetWallpaperAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PresetWallpaperAdapter.ViewHolder target;

  public PresetWallpaperAdapter$ViewHolder_ViewBinding(PresetWallpaperAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field in its message, when the id is missing from
    // the layout or the view is not an ImageView.
    target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
    target.imgTick = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_tickIcon, "field 'imgTick'", ImageView.class);
  }

  @Override
  public void unbind() {
    PresetWallpaperAdapter.ViewHolder target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of clearing the
    // bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemThemeArt = null;
    target.imgTick = null;
  }
}
