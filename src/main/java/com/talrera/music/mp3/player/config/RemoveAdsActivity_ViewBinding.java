/*
 * Wires RemoveAdsActivity's annotated fields and click handlers to the activity's views and undoes
 * that wiring on unbind. The constructor lets the parent bind first, then looks up the root
 * layout, toolbar and video button. It attaches debounced click listeners to both choice buttons,
 * which call onChoiceViewVideo and onChoicePay. unbind may run once: it clears the three fields,
 * detaches both listeners, then calls the parent.
 */
package com.talrera.music.mp3.player.config;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;

public class RemoveAdsActivity_ViewBinding extends ParentActivity_ViewBinding {
  private RemoveAdsActivity target;

  private View viewChoiceViewVideo;

  private View viewChoicePay;

  public RemoveAdsActivity_ViewBinding(final RemoveAdsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mainScreen = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'mainScreen'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.bestplayer_toolbar, "field 'toolbar'", Toolbar.class);
    // The video button is both a field and a click target, so one lookup feeds both tvViewVideo
    // and viewChoiceViewVideo. The pay button has no field, only a handler.
    target.tvViewVideo = Utils.castView(view = Utils.findRequiredView(source, R.id.bt_choice_view_video, "field 'tvViewVideo' and method 'onChoiceViewVideo'"), R.id.bt_choice_view_video, "field 'tvViewVideo'", TextView.class);
    viewChoiceViewVideo = view;
    // The debouncing listener ignores repeat taps until it re-enables itself, so setResult and
    // finish run once per quick burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoiceViewVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_choice_pay, "method 'onChoicePay'");
    viewChoicePay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoicePay();
      }
    });
  }

  @Override
  public void unbind() {
    RemoveAdsActivity target = this.target;
    // Throws on a second call because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainScreen = null;
    target.toolbar = null;
    target.tvViewVideo = null;

    // Listeners are detached only after the fields are cleared, and the parent unbind runs last.
    viewChoiceViewVideo.setOnClickListener(null);
    viewChoiceViewVideo = null;
    viewChoicePay.setOnClickListener(null);
    viewChoicePay = null;

    super.unbind();
  }
}
