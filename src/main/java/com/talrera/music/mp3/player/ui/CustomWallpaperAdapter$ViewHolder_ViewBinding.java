/*
 * Looks up the four views of one custom-wallpaper row by resource id and stores them in the row
 * holder's fields, then clears those fields again on unbind. Every lookup is required, so a layout
 * missing any of these ids fails at bind time with an error naming the field.
 */
package com.talrera.music.mp3.player.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class CustomWallpaperAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CustomWallpaperAdapter.ViewHolder target;

    public CustomWallpaperAdapter$ViewHolder_ViewBinding(CustomWallpaperAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.ivItemThemeArt = Utils.findRequiredViewAsType(view, R.id.bestplayer_iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        viewHolder.imgAdd = Utils.findRequiredView(view, R.id.bestplayer_iv_addIcon, "field 'imgAdd'");
        viewHolder.imgDelete = Utils.findRequiredView(view, R.id.bestplayer_iv_deleteIcon, "field 'imgDelete'");
        viewHolder.imgTick = Utils.findRequiredViewAsType(view, R.id.bestplayer_iv_tickIcon, "field 'imgTick'", ImageView.class);
    }

    @Override
    public void unbind() {
        CustomWallpaperAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            // Because target is set to null right after this check, a second unbind call throws
            // here instead of clearing the fields twice.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        viewHolder.ivItemThemeArt = null;
        viewHolder.imgAdd = null;
        viewHolder.imgDelete = null;
        viewHolder.imgTick = null;
    }
}
