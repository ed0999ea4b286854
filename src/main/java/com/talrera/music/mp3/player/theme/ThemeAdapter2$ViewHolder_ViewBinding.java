/*
 * Binds the single swatch image field of a ThemeAdapter2 row holder to its view; unbind clears it
 * and throws if called a second time.
 */
package com.talrera.music.mp3.player.theme;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class ThemeAdapter2$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Nulled at the start of unbind so repeated calls are detected.
     */
    private ThemeAdapter2.ViewHolder target;

    public ThemeAdapter2$ViewHolder_ViewBinding(ThemeAdapter2.ViewHolder target, View view) {
        this.target = target;
        target.ivItemThemeColor = Utils.findRequiredViewAsType(view, R.id.bestplayer_iv_item_theme_color, "field 'ivItemThemeColor'", ImageView.class);
    }

    @Override
    public void unbind() {
        ThemeAdapter2.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.ivItemThemeColor = null;
    }
}
