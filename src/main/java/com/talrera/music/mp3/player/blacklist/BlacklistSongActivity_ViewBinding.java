/*
 * Wires the views of the activity's layout into its fields by id and attaches the accept click
 * handler; unbind reverses all of it. findRequiredView and findRequiredViewAsType throw when an id
 * is absent or has the wrong type, and the quoted description goes into that error message. The
 * accept button is looked up once and used both as btAccept and as the click target. unbind may
 * run only once; it clears the activity's fields before delegating to ParentActivity_ViewBinding.
 */
package com.talrera.music.mp3.player.blacklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;

public class BlacklistSongActivity_ViewBinding extends ParentActivity_ViewBinding {
    private BlacklistSongActivity activity2;
    private View acceptView;

    public BlacklistSongActivity_ViewBinding(BlacklistSongActivity target, View source) {
        super(target, source);

        activity2 = target;

        target.toolbarExcludeSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_toolbar, "field 'toolbarExcludeSongs'", Toolbar.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.container = Utils.findRequiredView(source, R.id.bestplayer_container, "field 'container'");
        View view = Utils.findRequiredView(source, R.id.iv_bt_accept, "field 'btAccept' and method 'onAccepted'");
        target.btAccept = Utils.castView(view, R.id.iv_bt_accept, "field 'btAccept'", ImageView.class);
        acceptView = view;
        // DebouncingOnClickListener ignores further clicks until the first one has been handled,
        // so a quick burst of taps runs onAccepted once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccepted();
            }
        });
    }

    @Override
    public void unbind() {
        BlacklistSongActivity target = activity2;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        activity2 = null;

        target.toolbarExcludeSongs = null;
        target.llBannerBottom = null;
        target.container = null;
        target.btAccept = null;

        // The listener is removed through the kept acceptView reference because target.btAccept
        // has just been set to null.
        acceptView.setOnClickListener(null);
        acceptView = null;
        super.unbind();
    }
}
