/*
 * Runs the equalizer screen: onCreate binds the views, and setupListeners wires every control and
 * shows the effect area only if the saved on/off flag is on and PlayerServiceManager returns an
 * AudioEffectController. loadEqualizerState fills the shared presets list and rebuilds bandViews,
 * and syncUiWithEqualizer then pushes the controller's current state into them, so these two must
 * run in that order. presetIndex tracks the selected entry of presets and is updated by selection,
 * saving, deleting and slider edits. Each callback fetches the controller again, because switching
 * off releases it and it may be null.
 */
package com.talrera.music.mp3.player.equalizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;

import app.effects.EqPreset;
import app.effects.AudioEffectController;

import app.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import theme.ThemeConfig;
import theme.ThemeManager;

public class EqualizerActivity extends ParentActivity implements PresetAdapter.PresetSelectListener {
	@BindView(R.id.equalizer_back_btn)
	ImageView backBtn;
	@BindView(R.id.system_equalizer_btn)
	ImageView menuBtn;
	@BindView(R.id.sw_onoff_eq)
	SwitchCompat equalizerSwitch;
	@BindView(R.id.rlPreset)
	RelativeLayout rlPreset;
	@BindView(R.id.tvPresetName)
	TextView tvPresetName;
	@BindView(R.id.controllerBass)
	AnalogController bassController;
	@BindView(R.id.controllerVirtualizer)
	AnalogController virtualizerController;
	@BindView(R.id.tv_label_bass)
	TextView lbBass;
	@BindView(R.id.tv_label_virtualizer)
	TextView lbVirt;
	@BindView(R.id.tv_label_unsupport_bass)
	TextView lbUnsupportBass;
	@BindView(R.id.tv_label_unsupport_virt)
	TextView lbUnsupportVirt;
	@BindView(R.id.tv_max_db)
	TextView tvDbMax;
	@BindView(R.id.tv_middle_db)
	TextView tvDbMiddle;
	@BindView(R.id.tv_min_db)
	TextView tvDbMin;
	@BindView(R.id.ll_band_container)
	LinearLayout llBandContainer;
	@BindView(R.id.ivDelete)
	ImageView ivDelete;
	@BindView(R.id.ivSave)
	ImageView ivSave;
	@BindView(R.id.fl_effect_area)
	ViewGroup flEffectArea;
	@BindView(R.id.ll_bass_container)
	ViewGroup llBassContainer;
	@BindView(R.id.ll_virtual_container)
	ViewGroup llVirtualContainer;

	/**
	 * Position in presets of the preset the screen treats as selected; it is reset to 0 when a
	 * built-in preset is edited with a slider.
	 */
	private int presetIndex;
	/**
	 * One view per equalizer band, in band order; applyBandLevels indexes it by band number, so it
	 * must be rebuilt before levels are applied.
	 */
	private ArrayList<BandView> bandViews = new ArrayList<>();
	private PopupWindow popupWindow;
	/**
	 * Filled from the controller by loadEqualizerState, and extended at the end by savePreset;
	 * entry 0 is used as the custom preset when a slider edit leaves a built-in preset.
	 */
	private ArrayList<EqPreset> presets = new ArrayList<EqPreset>();

	/**
	 * Shows the name and loads that preset's stored band levels into the sliders; the buttons are
	 * updated even when no controller exists, and the caller sets presetIndex.
	 */
	private void applyPreset(EqPreset preset) {
		tvPresetName.setText(preset.getName());
		AudioEffectController equalizer = PlayerServiceManager.getAudioEffects();
		if (equalizer != null) {
			short bandLevels[] = equalizer.getPresetBandLevels(preset.getId());
			applyBandLevels(bandLevels);
		} else {
			showErrorToast();
		}
		updatePresetButtons(preset.getId());
	}


	/**
	 * Levels are divided by 100 to give dB, with a US decimal point and at most one decimal; for
	 * example, a range of {-1500, 1500} gives "-15dB", "15dB" and a middle label of "0", which has
	 * no unit.
	 */
	private void updateDbLabels(AudioEffectController e) {
		short levelRange[] = e.getBandLevelRange();
		float minDb = levelRange[0] / 100.0f;
		float maxDb = levelRange[1] / 100.0f;
		DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
		tvDbMax.setText(df.format(maxDb) + "dB");
		tvDbMin.setText(df.format(minDb) + "dB");
		tvDbMiddle.setText(df.format((minDb + maxDb) / 2.0f));
	}

	/**
	 * The presets are replaced before the band views are rebuilt, so listeners created here read
	 * the fresh list.
	 */
	private void loadEqualizerState(AudioEffectController e) {
		// Get list of supported equalization preset
		presets.clear();
		presets.addAll(e.getPresets());
		updateDbLabels(e);
		buildBandViews(e);
	}

	/**
	 * Both the container and bandViews are cleared first, so switching the equalizer on again does
	 * not duplicate bands; weighted spacers go only between bars, so 5 bands give 5 bars and 4
	 * spacers sharing the free width equally.
	 */
	private void buildBandViews(AudioEffectController e) {
		llBandContainer.removeAllViews();
		bandViews.clear();

		final short bandCount = e.getNumberOfBands();

		LinearLayout.LayoutParams lpBar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lpSpacing = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.f);
		// This holds the allowed level range (min, max), not per-band levels, and each band view
		// is configured with it.
		short[] bandLevels = e.getBandLevelRange();
		int[] bandFreq = e.getCenterFreqs();

		for (int i = 0; i < bandCount; ++i) {
			final BandView bandView = new BandView(getActivity(), i);
			bandView.configure(bandLevels, new EqualizerSeekBar.EqualizerSeekBarListener() {
				@Override
				public void onStartTrackingTouch(EqualizerSeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(EqualizerSeekBar seekBar, int progress) {
					// The controller returns the level it actually applied, and that value, not
					// the raw progress, is what the label shows.
					short level = (short) progress;
					AudioEffectController equalizer = PlayerServiceManager.getAudioEffects();
					if (equalizer != null) {
						level = equalizer.setBandLevel(bandView.getBandIndex(), level);
						bandView.updateLevelText(level);
					}
				}

				@Override
				public void onStopTrackingTouch(EqualizerSeekBar seekBar) {
					// On release, a negative preset id means the edit is written into that preset;
					// for a built-in preset the controller switches to its custom preset, and
					// entry 0 of presets is marked as selected.
					AudioEffectController e = PlayerServiceManager.getAudioEffects();
					if (e != null) {
						int presetId = presets.get(presetIndex).getId();
						if (presetId < 0) {
							e.updateUserPreset(presetId, bandView.getBandIndex());
						} else {
							e.selectCustomPreset();
							tvPresetName.setText("Custom");
							updatePresetButtons(presets.get(0).getId());
							presetIndex = 0;
						}

					} else {
						showErrorToast();
					}
				}
			});
			bandView.setFrequency(bandFreq[i]);
			bandViews.add(bandView);

			llBandContainer.addView(bandView.getView(), lpBar);
			if (i < bandCount - 1) {
				View spacing = new View(getActivity());
				llBandContainer.addView(spacing, lpSpacing);
			}
		}
	}

	/**
	 * Each effect is handled separately: an unsupported one gets a gray label, a visible notice
	 * and a disabled controller, and invalidate redraws the controller in its new state.
	 */
	private void updateControlsEnabled(AudioEffectController e) {
		if (e.isBassBoostSupported()) {
			lbBass.setTextColor(ContextCompat.getColor(this, R.color.white));
			lbUnsupportBass.setVisibility(View.GONE);
			bassController.setEnabled(true);
			bassController.invalidate();
		} else {
			lbBass.setTextColor(ContextCompat.getColor(this, R.color.gray));
			lbUnsupportBass.setVisibility(View.VISIBLE);
			bassController.setEnabled(false);
			bassController.invalidate();
		}

		if (e.isVirtualizerSupported()) {
			lbVirt.setTextColor(ContextCompat.getColor(this, R.color.white));
			lbUnsupportVirt.setVisibility(View.GONE);
			virtualizerController.setEnabled(true);
			virtualizerController.invalidate();

		} else {
			lbVirt.setTextColor(ContextCompat.getColor(this, R.color.gray));
			lbUnsupportVirt.setVisibility(View.VISIBLE);
			virtualizerController.setEnabled(false);
			virtualizerController.invalidate();
		}

	}

	/**
	 * The on/off choice is saved before anything else, so it persists even when no equalizer can
	 * be obtained. If there are no active effects, turning on falls back to recreateAudioEffects().
	 */
	private void onEqualizerSwitched(CompoundButton aSwitch, boolean newOnOffState) {
		AudioEffectController.saveEnabledState(getActivity(), newOnOffState);
		if(newOnOffState) {
			AudioEffectController e = PlayerServiceManager.getAudioEffects();
			if (e == null) {
				e = PlayerServiceManager.recreateAudioEffects();
			} else {
				e.setEnabled(true);
			}
			// recreateAudioEffects can also fail, so this null check covers both paths.
			if (e == null) {
				showMessageDialogRes(this, R.string.bestplayer_alert_title_failure, R.string.eq_msg_not_init2, false);
				setEffectAreaVisible(false);
			} else {
				// Loading must come before syncing, because syncing writes levels into the band
				// views that loading builds.
				loadEqualizerState(e);
				syncUiWithEqualizer(e);
				setEffectAreaVisible(true);
				updateControlsEnabled(e);
			}
		} else {
			// Switching off releases the effects instead of only disabling them, which is why
			// later callbacks can see a null controller.
			PlayerServiceManager.releaseAudioEffects();
			setEffectAreaVisible(false);
		}
	}

	/**
	 * The current preset is removed from both the list and storage, and presetIndex is clamped;
	 * for example, deleting index 4 of 5 leaves 4 entries and selects index 3, while deleting
	 * index 2 selects the entry that moved into slot 2.
	 */
	private void onDeletePresetConfirmed(DialogInterface dialog, int which) {
		EqPreset p = presets.remove(presetIndex);
		AudioEffectController.deleteUserPreset(this, p.getId());
		if (presetIndex >= presets.size()) {
			presetIndex = presets.size() -1;
		}
		applyPreset(presets.get(presetIndex));
	}

	/**
	 * A blank name or a name that matches an existing one, ignoring case, only sets the error text
	 * and keeps the dialog open; the dialog closes on success or when there is no controller.
	 */
	private void savePreset(EditText editText, TextView errMsg, Dialog dialog, View view) {
		String name = editText.getText().toString();
		if (name == null || name.trim().isEmpty()) {
			errMsg.setText(R.string.dlg_save_eq_err_name_empty);
		} else {
			for (EqPreset p :presets) {
				// check for uniqueness
				if (name.equalsIgnoreCase(p.getName())) {
					errMsg.setText(R.string.dlg_save_eq_err_name_duplicate);
					return;
				}
			}
			AudioEffectController eq = PlayerServiceManager.getAudioEffects();
			if (eq == null) {
				showErrorToast();
				dialog.dismiss();
				return;
			}
			// New ids count downward: if the last entry is not a user preset (id 0 or above), the
			// new id is one below entry 0; for example, with [-1, 0..9] the first save gets -2,
			// and the next gets -3 from the last entry.
			int id = presets.get(presets.size() - 1).getId();
			if (id >= 0) {
				id = presets.get(0).getId() - 1;
			} else {
				--id;
			}
			EqPreset p = new EqPreset(id, name);
			presets.add(p);
			eq.addUserPreset(p);
			tvPresetName.setText(name);
			// The new preset is appended last and becomes selected; its id is below -1, so Delete
			// appears and Save hides.
			presetIndex = presets.size() -1;
			updatePresetButtons(id);
			dialog.dismiss();
		}
	}

	private void setupListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PopupMenu pw = new PopupMenu(EqualizerActivity.this, v);
				pw.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Only the reverb item is handled, and false is returned for every item.
						if (item.getItemId() == R.id.popup_reverb) {
							AudioEffectController equalizer = PlayerServiceManager.getAudioEffects();
							if (equalizer != null && equalizer.isPresetReverbSupported()) {
								showReverbDialog();
							} else {
								AppUtils.showToastResource(EqualizerActivity.this, R.string.eq_unsupport2);
							}
						}
						return false;
					}
				});
				pw.inflate(R.menu.popup_sys_eq);
				pw.show();
			}
		});

		rlPreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPresetList(rlPreset);
			}
		});

		bassController.setLabel("");
		virtualizerController.setLabel("");

		bassController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int progress) {
				AudioEffectController equalizer = PlayerServiceManager.getAudioEffects();
				if (equalizer != null) {
					// The 0–19 controller range is mapped to a 0–1000 strength with integer
					// division; for example, progress 10 gives 10000 / 19 = 526, and 19 gives
					// 1000.
					equalizer.setBassStrength((short) (progress * 1000 / 19));
				}
			}
		});

		virtualizerController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int progress) {
				AudioEffectController equalizer = PlayerServiceManager.getAudioEffects();
				if (equalizer != null) {
					equalizer.setVirtualizerStrength((short) (progress * 1000 / 19));
				}
			}
		});

		ivSave.setOnClickListener(EqualizerActivity.this::onSaveClick);
		ivDelete.setOnClickListener(EqualizerActivity.this::onDeleteClick);

		// The initial switch state is set before its listener is attached at the end, so this
		// setChecked does not trigger onEqualizerSwitched.
		if (AudioEffectController.isEnabled(getActivity())) {
			equalizerSwitch.setChecked(true);
			AudioEffectController e = PlayerServiceManager.getAudioEffects();
			if (e == null) {
				showMessageDialogRes(this, R.string.bestplayer_alert_title_failure, R.string.eq_msg_not_init2, false);
				setEffectAreaVisible(false);
			} else {
				setEffectAreaVisible(true);
				loadEqualizerState(e);
				syncUiWithEqualizer(e);
				updateControlsEnabled(e);
			}
		} else {
			equalizerSwitch.setChecked(false);
			setEffectAreaVisible(false);
		}

		equalizerSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)
				-> onEqualizerSwitched(buttonView, isChecked));
	}

	/**
	 * Only the positive button deletes the preset, and touching outside does not dismiss the
	 * dialog.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bestplayer_mi_delete).setMessage(R.string.dlg_delete_eq_msg)
				.setPositiveButton(R.string.bestplayer_msg_yes, (DialogInterface dialog, int which)
						-> onDeletePresetConfirmed(dialog, which))
				.setNegativeButton(R.string.bestplayer_msg_no, null);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The layout's own OK and Cancel views replace the dialog buttons, so OK can keep the dialog
	 * open when validation fails.
	 */
	private void showSavePresetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save_custom_eq, null);
		builder.setView(dialogView);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		EditText ed = dialogView.findViewById(R.id.ed_new_name);
		TextView errMsg = dialogView.findViewById(R.id.tv_msg_error);
		dialogView.findViewById(R.id.tv_bt_ok).setOnClickListener(view ->
				savePreset(ed, errMsg, dialog, view));
		dialogView.findViewById(R.id.tv_bt_cancel).setOnClickListener(view ->
				dismissDialog(dialog, view));
		dialog.show();
		ed.requestFocus();
	}

	/**
	 * levels must not have more entries than bandViews, because each entry is written to the band
	 * view at the same index.
	 */
	private void applyBandLevels(short[] levels) {
		for (int i = 0; i < levels.length; ++i) {
			bandViews.get(i).setLevel(levels[i]);
		}
	}

	private void syncUiWithEqualizer(AudioEffectController equalizer) {
		// Sync system equalizer and UIs.
		// note: this function  should be called when the equalizer has been turned on.
		presetIndex = 0;
		// If no preset matches the current id, presetIndex stays 0 and the name label is left
		// unchanged.
		int currPresetId = equalizer.getCurrentPresetId();
		for (int i = 0; i < presets.size(); ++i) {
			EqPreset p = presets.get(i);
			if (p.getId() == currPresetId) {
				tvPresetName.setText(p.getName());
				presetIndex = i;
				break;
			}
		}

		// set slider to last known state
		short[] levels = equalizer.getBandLevels();
		applyBandLevels(levels);

		// Sync Bass and Virtualizer Controllers
		setBassProgress(equalizer);

		setVirtualizerProgress(equalizer);

		updatePresetButtons(currPresetId);
	}

	private void showReverbDialog() {
		AudioEffectController equalizer = PlayerServiceManager.getAudioEffects();
		if (equalizer == null) {
			showErrorToast();
			return;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_preset_verb, null);
		builder.setView(view);
		final RadioGroup group = view.findViewById(R.id.rgReverts);
		short preset = equalizer.getReverbPreset();
		int id = R.id.preset_none;

		// The stored reverb number is mapped to a radio button, and any value outside 1–6 leaves
		// "none" checked.
		switch (preset) {
			case 1:
				id = R.id.preset_small_room;
				break;
			case 2:
				id = R.id.preset_medium_room;
				break;
			case 3:
				id = R.id.preset_large_room;
				break;
			case 4:
				id = R.id.preset_medium_hall;
				break;
			case 5:
				id = R.id.preset_large_hall;
				break;
			case 6:
				id = R.id.preset_traditional;
				break;
		}
		group.check(id);

		final AlertDialog dialog = builder.create();
		view.findViewById(R.id.btn_sort_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.btn_sort_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = group.getCheckedRadioButtonId();
				short value = 0;
				// This is the reverse mapping, and any button not listed here, including "none",
				// sends 0.
				switch (id) {
					case R.id.preset_small_room:
						value = 1;
						break;
					case R.id.preset_medium_room:
						value = 2;
						break;
					case R.id.preset_large_room:
						value = 3;
						break;
					case R.id.preset_medium_hall:
						value = 4;
						break;
					case R.id.preset_large_hall:
						value = 5;
						break;
					case R.id.preset_traditional:
						value = 6;
						break;
				}
				AudioEffectController e = PlayerServiceManager.getAudioEffects();
				if (e == null) {
					showErrorToast();
				} else {
					e.setReverbPreset(value);
				}
				dialog.dismiss();
			}
		});
		// The transparent window background lets the inflated layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * Built-in presets (id 0 or above) hide both the Save and Delete buttons.
	 */
	private void updatePresetButtons(int presetId) {
		// -1 is the unsaved custom preset, lower ids are user presets
		if (presetId == -1) {
			ivSave.setVisibility(View.VISIBLE);
		} else {
			ivSave.setVisibility(View.INVISIBLE);
		}

		if (presetId < -1) {
			ivDelete.setVisibility(View.VISIBLE);
		} else {
			ivDelete.setVisibility(View.INVISIBLE);
		}
	}

	private void setEffectAreaVisible(boolean visible) {
		if (visible) {
			flEffectArea.setVisibility(View.VISIBLE);
			menuBtn.setVisibility(View.VISIBLE);
		} else {
			flEffectArea.setVisibility(View.GONE);
			menuBtn.setVisibility(View.GONE);
		}
	}

	private void showPresetList(View anchorView) {
		LayoutInflater inflater =
				(LayoutInflater) LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.menu_eq_preset_list,
				null, false);
		int width = getResources().getDimensionPixelSize(R.dimen.equal_preset_combo_width);
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;

		// The window is kept in a field so that onPresetSelected can dismiss it after a choice.
		popupWindow = new PopupWindow(layout, width, height, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.dialog_animation_fade);
		ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
		layout.findViewById(R.id.flMain).setBackground(AppUtils.createGradientBackground(this,
				theme.startColor,
				theme.endColor));
		PresetAdapter adapter = new PresetAdapter(this, presets, this);
		int presetId = AudioEffectController.getSavedPresetId(this);
		// The highlighted row comes from the saved preset id, not from presetIndex, and the search
		// runs from the end of the list.
		for (int i = presets.size() -1; i >=0; --i) {
			EqPreset p = presets.get(i);
			if (p.getId() == presetId) {
				adapter.setSelectedIndex(i);
				break;
			}
		}

		RecyclerView rvPresetList = layout.findViewById(R.id.rvPresetList);
		rvPresetList.setAdapter(adapter);
		popupWindow.showAsDropDown(anchorView);
	}

	/**
	 * The strength is scaled back to the 19-step range and rounded; for example, 526 × 19 / 1000 =
	 * 9.99 gives 10, and a result of 0 is shown as 1.
	 */
	public void setBassProgress(AudioEffectController equalizer) {
		int equalizerMaxRange = 1000;
		// map the strength (0 to 1000) onto the controller's 19 steps
		int currentPercent = Math.round(equalizer.getBassStrength() * 19f / equalizerMaxRange);
		if(currentPercent == 0) {
			bassController.setProgress(1);
		} else {
			bassController.setProgress(currentPercent);
		}
	}

	/**
	 * The same scaling as for bass is used, so a virtualizer strength of 0 also shows progress 1.
	 */
	private void setVirtualizerProgress(AudioEffectController equalizer) {
		int equalizerMaxRange = 1000;
		// map the strength (0 to 1000) onto the controller's 19 steps
		int currentPercent = Math.round(equalizer.getVirtualizerStrength() * 19f / equalizerMaxRange);
		if (currentPercent == 0) {
			virtualizerController.setProgress(1);
		} else {
			virtualizerController.setProgress(currentPercent);
		}
	}

	/**
	 * presetIndex is set after applyPreset, because applyPreset itself does not track the
	 * selection.
	 */
	@Override
	public void onPresetSelected(EqPreset item, int position) {
		popupWindow.dismiss();
		applyPreset(item);
		presetIndex = position;
	}

	/**
	 * Views must be bound before the theme refresh and the listener setup, because both use the
	 * bound fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer);
		ButterKnife.bind(this);
		refreshThemeIfChanged(findViewById(R.id.equalizer_main_background));
		setupListeners();
	}

	private void onSaveClick(View view) {
		showSavePresetDialog();
	}

	private void onDeleteClick(View view) {
		showDeleteDialog();
	}
	private static void dismissDialog(Dialog dialog, View view) {
		dialog.dismiss();
	}

	/**
	 * This is shown wherever an action needs the controller and PlayerServiceManager returns none.
	 */
	private void showErrorToast() {
		AppUtils.showToastResource(this, R.string.bestplayer_set_wallpaper_fail);
	}
}
