/*
 * ButterKnife binding for EqualizerActivity: the constructor looks up each listed view by id in
 * source and assigns it to the matching field of the activity, after the parent binding has bound
 * its own fields. unbind clears those fields and then lets the parent clear its own, and it may be
 * called only once.
 */
package com.talrera.music.mp3.player.equalizer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;

public class EqualizerActivity_ViewBinding extends ParentActivity_ViewBinding {
  /**
   * This holds the bound activity until unbind; a null value marks the bindings as already
   * cleared.
   */
  private EqualizerActivity target;

  /**
   * source is the view tree searched for every id, and every view listed here is required.
   */
  public EqualizerActivity_ViewBinding(EqualizerActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing or the
    // view is not of the given type, so the layout must contain all twenty views.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.equalizer_back_btn, "field 'backBtn'", ImageView.class);
    target.menuBtn = Utils.findRequiredViewAsType(source, R.id.system_equalizer_btn, "field 'menuBtn'", ImageView.class);
    target.equalizerSwitch = Utils.findRequiredViewAsType(source, R.id.sw_onoff_eq, "field 'equalizerSwitch'", SwitchCompat.class);
    target.rlPreset = Utils.findRequiredViewAsType(source, R.id.rlPreset, "field 'rlPreset'", RelativeLayout.class);
    target.tvPresetName = Utils.findRequiredViewAsType(source, R.id.tvPresetName, "field 'tvPresetName'", TextView.class);
    target.bassController = Utils.findRequiredViewAsType(source, R.id.controllerBass, "field 'bassController'", AnalogController.class);
    target.virtualizerController = Utils.findRequiredViewAsType(source, R.id.controllerVirtualizer, "field 'virtualizerController'", AnalogController.class);
    target.lbBass = Utils.findRequiredViewAsType(source, R.id.tv_label_bass, "field 'lbBass'", TextView.class);
    target.lbVirt = Utils.findRequiredViewAsType(source, R.id.tv_label_virtualizer, "field 'lbVirt'", TextView.class);
    target.lbUnsupportBass = Utils.findRequiredViewAsType(source, R.id.tv_label_unsupport_bass, "field 'lbUnsupportBass'", TextView.class);
    target.lbUnsupportVirt = Utils.findRequiredViewAsType(source, R.id.tv_label_unsupport_virt, "field 'lbUnsupportVirt'", TextView.class);
    target.tvDbMax = Utils.findRequiredViewAsType(source, R.id.tv_max_db, "field 'tvDbMax'", TextView.class);
    target.tvDbMiddle = Utils.findRequiredViewAsType(source, R.id.tv_middle_db, "field 'tvDbMiddle'", TextView.class);
    target.tvDbMin = Utils.findRequiredViewAsType(source, R.id.tv_min_db, "field 'tvDbMin'", TextView.class);
    target.llBandContainer = Utils.findRequiredViewAsType(source, R.id.ll_band_container, "field 'llBandContainer'", LinearLayout.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
    target.ivSave = Utils.findRequiredViewAsType(source, R.id.ivSave, "field 'ivSave'", ImageView.class);
    target.flEffectArea = Utils.findRequiredViewAsType(source, R.id.fl_effect_area, "field 'flEffectArea'", ViewGroup.class);
    target.llBassContainer = Utils.findRequiredViewAsType(source, R.id.ll_bass_container, "field 'llBassContainer'", ViewGroup.class);
    target.llVirtualContainer = Utils.findRequiredViewAsType(source, R.id.ll_virtual_container, "field 'llVirtualContainer'", ViewGroup.class);
  }

  /**
   * The activity's fields are cleared before super.unbind, so the parent's fields are released
   * last.
   */
  @Override
  public void unbind() {
    EqualizerActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated call hits the check above.
    this.target = null;

    target.backBtn = null;
    target.menuBtn = null;
    target.equalizerSwitch = null;
    target.rlPreset = null;
    target.tvPresetName = null;
    target.bassController = null;
    target.virtualizerController = null;
    target.lbBass = null;
    target.lbVirt = null;
    target.lbUnsupportBass = null;
    target.lbUnsupportVirt = null;
    target.tvDbMax = null;
    target.tvDbMiddle = null;
    target.tvDbMin = null;
    target.llBandContainer = null;
    target.ivDelete = null;
    target.ivSave = null;
    target.flEffectArea = null;
    target.llBassContainer = null;
    target.llVirtualContainer = null;

    super.unbind();
  }
}
