/*
 * Holds the ButterKnife binding for WallpaperItem. The constructor looks up the image view by id
 * and assigns it to the fragment's field. unbind clears that field and then the parent's bindings.
 */
package com.talrera.music.mp3.player.wallpaper;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment_ViewBinding;

public class WallpaperItem_ViewBinding extends BaseFragment_ViewBinding {
  private WallpaperItem fragment;

  public WallpaperItem_ViewBinding(WallpaperItem fragment, View source) {
    super(fragment, source);

    this.fragment = fragment;

    // Throws at bind time if the layout has no view with this id or the view has another type.
    fragment.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_wallpaper, "field 'ivWallpaper'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    WallpaperItem fragment = this.fragment;
    // A second unbind call fails here, because the first call nulled the stored fragment.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.ivWallpaper = null;

    super.unbind();
  }
}
