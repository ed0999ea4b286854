/*
 * Binds the ad layout views shared by BaseFragment screens as optional views, so a layout without
 * them leaves those fields null; unbind nulls them and throws if called a second time.
 */
package com.talrera.music.mp3.player.atom;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this.target = target;
        // An optional lookup gives null for a missing id, which is why BaseFragment checks
        // llAdsRoot before using the ad views.
        target.llAdsRoot = Utils.findOptionalViewAsType(source, R.id.bestplayer_ll_ads_root, "field 'llAdsRoot'", LinearLayout.class);
        target.llAdsMsg = Utils.findOptionalViewAsType(source, R.id.bestplayer_ll_ads_msg, "field 'llAdsMsg'", LinearLayout.class);
        target.flAdsArea = Utils.findOptionalViewAsType(source, R.id.bestplayer_fl_ads_area, "field 'flAdsArea'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        BaseFragment target = this.target;
        if (target != null) {
            this.target = null;
            target.llAdsRoot = null;
            target.llAdsMsg = null;
            target.flAdsArea = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
