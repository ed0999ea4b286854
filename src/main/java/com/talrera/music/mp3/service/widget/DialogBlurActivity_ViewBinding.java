/*
 * Binds DialogBlurActivity's views and handlers by id after the parent binding has run. The seek
 * bar and preview container are assigned directly. The round-corner checkbox is assigned and
 * forwards check changes to onCheckedChanged. The OK button forwards clicks to onClickOk through a
 * debouncing listener. Every lookup is required, so a missing id fails at bind time with the
 * quoted field or method description. unbind reverses this, clearing fields and listeners before
 * the parent binding's own cleanup.
 */
package com.talrera.music.mp3.service.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;

public class DialogBlurActivity_ViewBinding extends ParentActivity_ViewBinding {
    private DialogBlurActivity target;

    /**
     * Kept so unbind can detach the listeners set on these views.
     */
    private View checkBoxView;
    private View okButtonView;

    public DialogBlurActivity_ViewBinding(DialogBlurActivity target, View view) {
        super(target, view);
        this.target = target;

        target.sbOverlay = Utils.findRequiredViewAsType(view, R.id.bestplayer_sb_overlay, "field 'sbOverlay'", SeekBar.class);
        checkBoxView = Utils.findRequiredView(view, R.id.bestplayer_ckEnableRound, "field 'ckEnableRound' and method 'onCheckedChanged'");
        target.ckEnableRound = Utils.castView(checkBoxView, R.id.bestplayer_ckEnableRound, "field 'ckEnableRound'", CheckBox.class);
        ((CompoundButton) checkBoxView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckedChanged(p0, p1);
            }
        });
        target.flPrevContainer = Utils.findRequiredViewAsType(view, R.id.bestplayer_fl_prev_container, "field 'flPrevContainer'", FrameLayout.class);
        okButtonView = Utils.findRequiredView(view, R.id.bestplayer_btn_ok, "method 'onClickOk'");
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not run
        // onClickOk twice in a row.
        okButtonView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickOk();
            }
        });
    }

    @Override
    public void unbind() {
        DialogBlurActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sbOverlay = null;
        target.ckEnableRound = null;
        target.flPrevContainer = null;

        ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
        checkBoxView = null;

        okButtonView.setOnClickListener(null);
        okButtonView = null;

        super.unbind();
    }
}
