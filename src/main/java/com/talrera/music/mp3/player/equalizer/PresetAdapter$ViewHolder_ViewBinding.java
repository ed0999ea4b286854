/*
 * Attaches a PresetAdapter.ViewHolder's title text and main row layout to views found by id in the
 * item view, throwing if either is missing or of the wrong type. unbind clears both fields once,
 * and a second call throws IllegalStateException.
 */
package com.talrera.music.mp3.player.equalizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class PresetAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PresetAdapter.ViewHolder target;

  public PresetAdapter$ViewHolder_ViewBinding(PresetAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.item_main = Utils.findRequiredViewAsType(source, R.id.item_main, "field 'item_main'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PresetAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.item_main = null;
  }
}
