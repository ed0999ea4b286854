/*
 * Finds the five duration radio buttons in the dialog view, stores them in the fragment's fields
 * and wires each click to the matching rbTimeNNClick handler; unbind undoes both. The views are
 * also kept in their own fields, because unbind removes their listeners after it has nulled the
 * fragment's references.
 */
package com.talrera.music.mp3.player.ui;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class SetTimerDialogFragment_ViewBinding implements Unbinder {
  private SetTimerDialogFragment target;

  private View rbTime10View;

  private View rbTime15View;

  private View rbTime30View;

  private View rbTime45View;

  private View rbTime60View;

  public SetTimerDialogFragment_ViewBinding(final SetTimerDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming both the field and the method, when the id is missing;
    // castView then checks that the view is a RadioButton.
    view = Utils.findRequiredView(source, R.id.bestplayer_rb_10, "field 'rbTime10' and method 'rbTime10Click'");
    target.rbTime10 = Utils.castView(view, R.id.bestplayer_rb_10, "field 'rbTime10'", RadioButton.class);
    rbTime10View = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap reaches
    // rbTime10Click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rbTime10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_rb_15, "field 'rbTime15' and method 'rbTime15Click'");
    target.rbTime15 = Utils.castView(view, R.id.bestplayer_rb_15, "field 'rbTime15'", RadioButton.class);
    rbTime15View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rbTime15Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_rb_30, "field 'rbTime30' and method 'rbTime30Click'");
    target.rbTime30 = Utils.castView(view, R.id.bestplayer_rb_30, "field 'rbTime30'", RadioButton.class);
    rbTime30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rbTime30Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_rb_45, "field 'rbTime45' and method 'rbTime45Click'");
    target.rbTime45 = Utils.castView(view, R.id.bestplayer_rb_45, "field 'rbTime45'", RadioButton.class);
    rbTime45View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rbTime45Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_rb_60, "field 'rbTime60' and method 'rbTime60Click'");
    target.rbTime60 = Utils.castView(view, R.id.bestplayer_rb_60, "field 'rbTime60'", RadioButton.class);
    rbTime60View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rbTime60Click();
      }
    });
  }

  @Override
  public void unbind() {
    SetTimerDialogFragment target = this.target;
    // The target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbTime10 = null;
    target.rbTime15 = null;
    target.rbTime30 = null;
    target.rbTime45 = null;
    target.rbTime60 = null;

    // Removing each listener drops the view's reference to the fragment through the anonymous
    // DebouncingOnClickListener.
    rbTime10View.setOnClickListener(null);
    rbTime10View = null;
    rbTime15View.setOnClickListener(null);
    rbTime15View = null;
    rbTime30View.setOnClickListener(null);
    rbTime30View = null;
    rbTime45View.setOnClickListener(null);
    rbTime45View = null;
    rbTime60View.setOnClickListener(null);
    rbTime60View = null;
  }
}
