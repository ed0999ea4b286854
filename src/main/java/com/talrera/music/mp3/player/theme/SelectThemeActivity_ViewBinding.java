/*
 * Fills SelectThemeActivity's annotated view fields from the root view and routes clicks on the
 * accept button to acceptSelectTheme, with unbind reversing both. The superclass binds first in
 * the constructor and releases last in unbind. Every lookup is required, so a layout missing one
 * of these ids, or holding a view of another type there, makes binding fail with the quoted
 * description.
 */
package com.talrera.music.mp3.player.theme;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;

public class SelectThemeActivity_ViewBinding extends ParentActivity_ViewBinding {
    private SelectThemeActivity target;
    /**
     * The accept button has no field in the activity, so this reference is the only way unbind can
     * reach it to remove the listener.
     */
    private View acceptButton;

    public SelectThemeActivity_ViewBinding(SelectThemeActivity activity, View view) {
        super(activity, view);
        target = activity;
        activity.toolbarChangeTheme = Utils.findRequiredViewAsType(view, R.id.bestplayer_toolbar, "field 'toolbarChangeTheme'", Toolbar.class);
        activity.llBannerBottom = Utils.findRequiredViewAsType(view, R.id.bestplayer_ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        activity.container = Utils.findRequiredView(view, R.id.bestplayer_container, "field 'container'");
        activity.rvThemes = Utils.findRequiredViewAsType(view, R.id.bestplayer_rv_themes, "field 'rvThemes'", RecyclerView.class);
        activity.previewHolder = Utils.findRequiredViewAsType(view, R.id.bestplayer_iv_selected_theme, "field 'previewHolder'", CardView.class);
        activity.previewContainer = Utils.findRequiredViewAsType(view, R.id.bestplayer_preview_container, "field 'previewContainer'", LinearLayout.class);
        activity.rvListSong = Utils.findRequiredViewAsType(view, R.id.bestplayer_preview_rv_list_song, "field 'rvListSong'", RecyclerView.class);
        // Found as a plain View because only its click is bound, not a field.
        View acceptButton = Utils.findRequiredView(view, R.id.iv_bt_accept, "method 'acceptSelectTheme'");
        this.acceptButton = acceptButton;
        // Debounced, so a second tap that lands before clicks are re-enabled does not apply the
        // theme and call onBackPressed again.
        acceptButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.acceptSelectTheme();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first one nulls target before clearing any field.
        SelectThemeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbarChangeTheme = null;
        target.llBannerBottom = null;
        target.container = null;
        target.rvThemes = null;
        target.previewHolder = null;
        target.previewContainer = null;
        target.rvListSong = null;
        // Detaching the listener releases the activity that the anonymous listener captures.
        this.acceptButton.setOnClickListener(null);
        this.acceptButton = null;
        super.unbind();
    }
}
