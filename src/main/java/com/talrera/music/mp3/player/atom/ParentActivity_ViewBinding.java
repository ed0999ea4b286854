/*
 * Binds ParentActivity's three ad-area layouts by optional lookups, leaving a field null when the
 * layout lacks that view, which is why onConfigurationChanged checks llAdsRoot before using it.
 * Unbind nulls the fields and drops the held activity.
 */
package com.talrera.music.mp3.player.atom;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class ParentActivity_ViewBinding implements Unbinder {
  private ParentActivity target;

  public ParentActivity_ViewBinding(ParentActivity target, View source) {
    this.target = target;

    target.llAdsRoot = Utils.findOptionalViewAsType(source, R.id.bestplayer_ll_ads_root, "field 'llAdsRoot'", LinearLayout.class);
    target.llAdsMsg = Utils.findOptionalViewAsType(source, R.id.bestplayer_ll_ads_msg, "field 'llAdsMsg'", LinearLayout.class);
    target.flAdsArea = Utils.findOptionalViewAsType(source, R.id.bestplayer_fl_ads_area, "field 'flAdsArea'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ParentActivity target = this.target;
    // A cleared target means the binding was already released, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAdsRoot = null;
    target.llAdsMsg = null;
    target.flAdsArea = null;
  }
}
