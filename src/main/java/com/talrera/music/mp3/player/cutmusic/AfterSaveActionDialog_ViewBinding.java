package com.talrera.music.mp3.player.cutmusic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

/**
 * Looks up both buttons and fails at bind time if either id is missing from source.
 */
public class AfterSaveActionDialog_ViewBinding implements Unbinder {
    private View viewDoNothing;
    private View viewMakeDefault;

    public AfterSaveActionDialog_ViewBinding(AfterSaveActionDialog target, View source) {
        View view;
        // The string only names the binding in the error raised when the id is absent from source.
        view = Utils.findRequiredView(source, R.id.bestplayer_button_do_nothing, "method 'closeAndSendResult'");
        viewDoNothing = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The dialog has no click handler to call.
                throw null;
            }
        });
        view = Utils.findRequiredView(source, R.id.bestplayer_button_make_default, "method 'closeAndSendResult'");
        viewMakeDefault = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The dialog has no click handler to call.
                throw null;
            }
        });
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
