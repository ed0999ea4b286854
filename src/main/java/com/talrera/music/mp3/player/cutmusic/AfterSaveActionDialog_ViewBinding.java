/*
 * Connects the after-save dialog's two buttons to closeAndSendResult and can later detach them.
 * The constructor finds both buttons in the given view tree and keeps them in fields so unbind can
 * clear their listeners. unbind works once: it sets target to null, so a second call throws.
 */
package com.talrera.music.mp3.player.cutmusic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class AfterSaveActionDialog_ViewBinding implements Unbinder {
    private AfterSaveActionDialog target;

    private View viewDoNothing;
    private View viewMakeDefault;

    public AfterSaveActionDialog_ViewBinding(final AfterSaveActionDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.bestplayer_button_do_nothing, "method 'closeAndSendResult'");
        viewDoNothing = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double
        // tap does not send the response message twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeAndSendResult(v);
            }
        });
        // Both buttons call the same method, and closeAndSendResult tells them apart by view id,
        // so arg1 becomes 1 only when this button is tapped.
        view = Utils.findRequiredView(source, R.id.bestplayer_button_make_default, "method 'closeAndSendResult'");
        viewMakeDefault = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeAndSendResult(v);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewDoNothing.setOnClickListener(null);
        viewDoNothing = null;
        viewMakeDefault.setOnClickListener(null);
        viewMakeDefault = null;
    }
}
