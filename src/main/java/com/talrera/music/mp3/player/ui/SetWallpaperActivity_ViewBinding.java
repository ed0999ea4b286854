/*
 * Binds SetWallpaperActivity's annotated fields to views found under the given root and wires
 * three click handlers, then undoes all of it in unbind. The constructor runs the parent binding
 * first, then looks up each required view. A lookup that finds no view, or one of the wrong type,
 * fails with a message naming the field or method. The three clickable views are kept so their
 * listeners can be removed later; unbind may run once.
 */
package com.talrera.music.mp3.player.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;

public class SetWallpaperActivity_ViewBinding extends ParentActivity_ViewBinding {
    private SetWallpaperActivity target;

    /**
     * Held only so unbind can detach the listeners set on these views.
     */
    private View viewShowAvatar;
    private View viewApprove;
    private View viewCancel;

    public SetWallpaperActivity_ViewBinding(final SetWallpaperActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.bestplayer_toolbar, "field 'toolbar'", Toolbar.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);

        target.container = Utils.findRequiredView(source, R.id.bestplayer_container, "field 'container'");
        target.rvPresetWallpapers = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_preset_wallpaper, "field 'rvPresetWallpapers'", RecyclerView.class);
        target.rvCustomWallpapers = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_custom_wallpaper, "field 'rvCustomWallpapers'", RecyclerView.class);

        target.previewToolbar = Utils.findRequiredView(source, R.id.bestplayer_preview_toolbar, "field 'previewToolbar'");
        target.bgPreview = Utils.findRequiredViewAsType(source, R.id.bestplayer_bg_preview, "field 'bgPreview'", ImageView.class);

        // The checkbox is both a bound field and a click target, so it is found once and then
        // cast, and the description names both for the error message.
        view = Utils.findRequiredView(source, R.id.bestplayer_chk_show_avatar, "field 'chkShowAvatar' and method 'showHideAvatar'");
        target.chkShowAvatar = Utils.castView(view, R.id.bestplayer_chk_show_avatar, "field 'chkShowAvatar'", CheckBox.class);
        viewShowAvatar = view;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // first, so a fast double tap calls each handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showHideAvatar();
            }
        });
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_avatar_preview, "field 'ivAvatar'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.bestplayer_bt_approve, "method 'applyNewBackground'");
        viewApprove = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.applyNewBackground();
            }
        });

        view = Utils.findRequiredView(source, R.id.bestplayer_bt_cancel, "method 'cancelSelectBg'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelSelectBg();
            }
        });
    }

    @Override
    public void unbind() {
        SetWallpaperActivity target = this.target;
        // target is cleared before the fields, so a second unbind always throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.llBannerBottom = null;

        target.container = null;
        target.rvPresetWallpapers = null;
        target.rvCustomWallpapers = null;

        target.previewToolbar = null;
        target.bgPreview = null;
        target.chkShowAvatar = null;
        target.ivAvatar = null;

        // The anonymous listeners capture target, so leaving them on the views would keep the
        // activity reachable through its views.
        viewShowAvatar.setOnClickListener(null);
        viewShowAvatar = null;
        viewApprove.setOnClickListener(null);
        viewApprove = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;

        // The parent's bindings are released last, after this class has cleared its own.
        super.unbind();
    }
}
