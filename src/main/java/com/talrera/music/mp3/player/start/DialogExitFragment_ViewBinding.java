/*
 * Binds DialogExitFragment's ad container field and connects three views to its handlers:
 * checked-state changes on the checkbox, and debounced clicks on exit and cancel. The views that
 * get listeners are kept in fields so unbind can remove those listeners. unbind may be called only
 * once.
 */
package com.talrera.music.mp3.player.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class DialogExitFragment_ViewBinding implements Unbinder {
    private DialogExitFragment target;
    /**
     * These views have no field in the fragment; they are held only so unbind can clear their
     * listeners.
     */
    private View neverShowAgainCheckBox;
    private View exitButton;
    private View cancelButton;

    public DialogExitFragment_ViewBinding(final DialogExitFragment target, View source) {
        this.target = target;
        target.llAdsContainerExit = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_exit, "field 'llAdsContainerExit'", ViewGroup.class);
        // Found as a plain View and cast to CompoundButton when the listener is set, so a
        // different view class at this id fails on that cast.
        View neverShowAgainCheckBox = Utils.findRequiredView(source, R.id.bestplayer_cb_never_show_again, "method 'onCheckedChanged'");
        this.neverShowAgainCheckBox = neverShowAgainCheckBox;
        ((CompoundButton) neverShowAgainCheckBox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the new checked state is forwarded; the button argument is dropped.
                target.onCheckedChanged(isChecked);
            }
        });
        View exitButton = Utils.findRequiredView(source, R.id.bestplayer_tv_exit, "method 'onExitApp'");
        this.exitButton = exitButton;
        exitButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExitApp();
            }
        });
        View cancelButton = Utils.findRequiredView(source, R.id.bestplayer_tv_cancel, "method 'onCancel'");
        this.cancelButton = cancelButton;
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind finds target null and throws.
        DialogExitFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The fragment's onDestroyView empties this container before calling unbind, so its
        // children are already removed when the field is cleared.
        target.llAdsContainerExit = null;

        ((CompoundButton) neverShowAgainCheckBox).setOnCheckedChangeListener(null);
        neverShowAgainCheckBox = null;
        exitButton.setOnClickListener(null);
        exitButton = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
