/*
 * Connects a ConfigFragment's view fields and handler methods to the views of an inflated settings
 * layout, in the ButterKnife binding style. The constructor looks up each view by resource id
 * under source, stores it in the fragment's field where one exists, and keeps a private reference
 * whenever it attaches a listener. That listener forwards the event to the matching fragment
 * method: debounced listeners for clicks, checked-change listeners for three switches, and a touch
 * listener for the lock-screen switch. unbind reverses this by clearing the fragment's fields and
 * detaching every listener, then handing off to the parent binding; it may run only once per
 * binding.
 */
package com.talrera.music.mp3.player.config;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment_ViewBinding;

/**
 * Owns the links between one ConfigFragment instance and its views. The parent binding covers
 * whatever the base fragment declares, so super is called first in the constructor and last in
 * unbind.
 */
public class ConfigFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Fragment being bound; it becomes null once unbind runs, which is how a second unbind call is
   * detected.
   */
  private ConfigFragment target;

  /**
   * Each view* field keeps the view that received a listener so unbind can detach it; views bound
   * only to a fragment field, with no listener, get no such reference.
   */
  private View viewGetProVersion;

  private View viewFadeVolumeSwitch;

  private View viewShakeSongSwitch;

  private View viewRememberPositionSwitch;

  private View viewLockScreenSwitch;

  private View viewFadeVolume;

  private View viewShakeChangeSong;

  private View viewRemoveAds;

  private View viewBatOptimize;

  private View viewAlbumViewType;

  private View viewRememberPosItem;

  private View viewPlayInLockScreen;

  private View viewRescanMusic;

  private View viewExcludeSongs;

  private View viewRememberNote;

  private View viewFeedback;

  private View viewRate;

  private View viewChangeTheme;

  private View viewLanguage;

  private View viewShare;

  private View viewHiddenTabs;

  private View viewHideShortSong;

  private View viewSleepTime;

  /**
   * The lint suppression covers the touch listener on the lock-screen switch, which handles
   * touches without calling performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public ConfigFragment_ViewBinding(final ConfigFragment target, View source) {
    // Parent bindings run first, so any fields declared by the base fragment are filled before
    // this class's own lookups.
    super(target, source);

    this.target = target;

    // Scratch variable reused for every lookup; each step copies it into the matching view* field
    // before the next lookup overwrites it.
    View view;
    // findRequiredView throws if the id is missing from source, and castView throws if the view is
    // not the requested type. The description string names the field and method, so the error
    // message points at what failed.
    target.llGetProVersion = Utils.castView(view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_get_pro_version, "field 'llGetProVersion' and method 'onGetProVersion'"), R.id.bestplayer_ll_settings_get_pro_version, "field 'llGetProVersion'", LinearLayout.class);
    viewGetProVersion = view;
    // DebouncingOnClickListener drops further clicks that arrive before it re-enables itself on
    // the main thread, so a rapid double tap calls onGetProVersion once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetProVersion();
      }
    });
    // Views with no handler are located and cast in one call, with no private reference kept.
    target.rlGift = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_settings_gift, "field 'rlGift'", RelativeLayout.class);
    target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
    target.tvSettingLanauge = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_settings_language, "field 'tvSettingLanauge'", TextView.class);
    target.swAlbumType = Utils.findRequiredViewAsType(source, R.id.bestplayer_tg_album_type, "field 'swAlbumType'", SwitchCompat.class);
    // Checked-change listeners fire on every state change, including ones made from code through
    // setChecked, so the fragment's handler receives both user and programmatic toggles.
    target.swFadeVolume = Utils.castView(view = Utils.findRequiredView(source, R.id.bestplayer_tg_fade_volume, "field 'swFadeVolume' and method 'onCheckedChangedFadeVolume'"), R.id.bestplayer_tg_fade_volume, "field 'swFadeVolume'", SwitchCompat.class);
    viewFadeVolumeSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangedFadeVolume(buttonView, isChecked);
      }
    });
    target.swShakeHand = Utils.castView(view = Utils.findRequiredView(source, R.id.bestplayer_tg_shake_change_song, "field 'swShakeHand' and method 'onCheckedChangeShakeSong'"), R.id.bestplayer_tg_shake_change_song, "field 'swShakeHand'", SwitchCompat.class);
    viewShakeSongSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeShakeSong(buttonView, isChecked);
      }
    });
    target.swRememberPlayedPosition = Utils.castView(view = Utils.findRequiredView(source, R.id.bestplayer_sw_remember_played_position, "field 'swRememberPlayedPosition' and method 'onCheckedRememberLocation'"), R.id.bestplayer_sw_remember_played_position, "field 'swRememberPlayedPosition'", SwitchCompat.class);
    viewRememberPositionSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedRememberLocation(buttonView, isChecked);
      }
    });
    // Unlike the other switches, the lock-screen switch is wired through raw touch events rather
    // than checked changes.
    target.swLockScreen = Utils.castView(view = Utils.findRequiredView(source, R.id.bestplayer_tg_play_lockscreen, "field 'swLockScreen' and method 'onSwitchLockScreen'"), R.id.bestplayer_tg_play_lockscreen, "field 'swLockScreen'", SwitchCompat.class);
    viewLockScreenSwitch = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The view is cast to SwitchCompat before the call, and the handler's boolean is returned
        // as is. True consumes the touch, so the switch does not toggle itself; false lets normal
        // toggling proceed.
        return target.onSwitchLockScreen(Utils.castParam(v, "onTouch", 0, "onSwitchLockScreen", 0, SwitchCompat.class), event);
      }
    });
    target.tv_hide_short_time = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_hide_short_time, "field 'tv_hide_short_time'", TextView.class);
    // The fade-volume row is stored in the fragment as a plain View, so no cast step is needed
    // here.
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_fade_volume, "field 'llSettingFadeVolume' and method 'onClickFadeVolume'");
    target.llSettingFadeVolume = view;
    viewFadeVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFadeVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_shake_change_song, "field 'llSettingShakeChangeSong' and method 'onClickShakeHand'");
    target.llSettingShakeChangeSong = view;
    viewShakeChangeSong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShakeHand();
      }
    });
    // Also stored as a plain View; only adsContainerParent below is cast to ViewGroup.
    target.adsContainerRoot = Utils.findRequiredView(source, R.id.bestplayer_ll_ads_container, "field 'adsContainerRoot'");
    target.adsContainerParent = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_ads_parent, "field 'adsContainerParent'", ViewGroup.class);
    target.itemRemoveAds = Utils.castView(view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_remove_ads, "field 'itemRemoveAds' and method 'itemRemoveAdsClick'"), R.id.bestplayer_ll_settings_remove_ads, "field 'itemRemoveAds'", ViewGroup.class);
    viewRemoveAds = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.itemRemoveAdsClick();
      }
    });
    target.tvRemoveAdsTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_remove_ads, "field 'tvRemoveAdsTitle'", TextView.class);
    target.lineAdsItem = Utils.findRequiredView(source, R.id.line_seq_item_remove_ads, "field 'lineAdsItem'");
    target.itemBatOptimize = Utils.castView(view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_optimize_bat, "field 'itemBatOptimize' and method 'itemBatOptimizeClick'"), R.id.bestplayer_ll_settings_optimize_bat, "field 'itemBatOptimize'", ViewGroup.class);
    viewBatOptimize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.itemBatOptimizeClick();
      }
    });
    target.lineBatOptimizeItem = Utils.findRequiredView(source, R.id.line_seq_item_optimize_bat, "field 'lineBatOptimizeItem'");
    // This row has no fragment field, only a handler. Unlike the other click handlers here,
    // OnClick receives the clicked view as its argument.
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_album_view_type, "method 'OnClick'");
    viewAlbumViewType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // From here to the end of the constructor each row has only a click handler, so the lookup
    // result goes straight into its view* field.
    view = Utils.findRequiredView(source, R.id.rl_item_remember_pos, "method 'onClickRememberPosItem'");
    viewRememberPosItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRememberPosItem();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_play_in_lockscreen, "method 'onClickPlayOnScreen'");
    viewPlayInLockScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlayOnScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_rescan_music, "method 'onScanMusic'");
    viewRescanMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanMusic();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_exclude_songs, "method 'onExcludeSongs'");
    viewExcludeSongs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExcludeSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_remember_played_position, "method 'onShowRememberNote'");
    viewRememberNote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowRememberNote();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_feedback, "method 'onFeedback'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_rate, "method 'onRateUs'");
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRateUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_change_theme, "method 'onChangeThemes'");
    viewChangeTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeThemes();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_language, "method 'onChangeLanague'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeLanague();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_share, "method 'onShareApp'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_hiden_tab, "method 'onHidenTabs'");
    viewHiddenTabs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHidenTabs();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_item_hide_short_song, "method 'onDurationHideSong'");
    viewHideShortSong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDurationHideSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_ll_settings_sleep_time, "method 'onSleepTimer'");
    viewSleepTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSleepTimer();
      }
    });
  }

  /**
   * Clears every fragment field the constructor assigned and removes every listener it installed,
   * so the binding no longer holds the views or forwards events to the fragment.
   */
  @Override
  public void unbind() {
    ConfigFragment target = this.target;
    // A second call finds target already null and throws instead of touching the nulled view*
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so the binding counts as spent even if a later step throws.
    this.target = null;

    // Nulls exactly the fields the constructor assigned; rows bound only to handlers have no
    // fragment field to clear.
    target.llGetProVersion = null;
    target.rlGift = null;
    target.tvSettingsVersion = null;
    target.tvSettingLanauge = null;
    target.swAlbumType = null;
    target.swFadeVolume = null;
    target.swShakeHand = null;
    target.swRememberPlayedPosition = null;
    target.swLockScreen = null;
    target.tv_hide_short_time = null;
    target.llSettingFadeVolume = null;
    target.llSettingShakeChangeSong = null;
    target.adsContainerRoot = null;
    target.adsContainerParent = null;
    target.itemRemoveAds = null;
    target.tvRemoveAdsTitle = null;
    target.lineAdsItem = null;
    target.itemBatOptimize = null;
    target.lineBatOptimizeItem = null;

    // Each listener is removed with the same kind of setter that installed it. The switch views
    // must be cast back to CompoundButton because their fields are typed View.
    viewGetProVersion.setOnClickListener(null);
    viewGetProVersion = null;
    ((CompoundButton) viewFadeVolumeSwitch).setOnCheckedChangeListener(null);
    viewFadeVolumeSwitch = null;
    ((CompoundButton) viewShakeSongSwitch).setOnCheckedChangeListener(null);
    viewShakeSongSwitch = null;
    ((CompoundButton) viewRememberPositionSwitch).setOnCheckedChangeListener(null);
    viewRememberPositionSwitch = null;
    // The lock-screen switch had a touch listener, not a checked-change listener, so that is what
    // is cleared.
    viewLockScreenSwitch.setOnTouchListener(null);
    viewLockScreenSwitch = null;
    viewFadeVolume.setOnClickListener(null);
    viewFadeVolume = null;
    viewShakeChangeSong.setOnClickListener(null);
    viewShakeChangeSong = null;
    viewRemoveAds.setOnClickListener(null);
    viewRemoveAds = null;
    viewBatOptimize.setOnClickListener(null);
    viewBatOptimize = null;
    viewAlbumViewType.setOnClickListener(null);
    viewAlbumViewType = null;
    viewRememberPosItem.setOnClickListener(null);
    viewRememberPosItem = null;
    viewPlayInLockScreen.setOnClickListener(null);
    viewPlayInLockScreen = null;
    viewRescanMusic.setOnClickListener(null);
    viewRescanMusic = null;
    viewExcludeSongs.setOnClickListener(null);
    viewExcludeSongs = null;
    viewRememberNote.setOnClickListener(null);
    viewRememberNote = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewChangeTheme.setOnClickListener(null);
    viewChangeTheme = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewHiddenTabs.setOnClickListener(null);
    viewHiddenTabs = null;
    viewHideShortSong.setOnClickListener(null);
    viewHideShortSong = null;
    viewSleepTime.setOnClickListener(null);
    viewSleepTime = null;

    // The parent unbind runs last, mirroring the constructor, where the parent ran first.
    super.unbind();
  }
}
