/*
 * Binds the player detail screen's layout to its activity. The constructor looks up each view by
 * id and stores nine of them in the activity's fields. It also wires nine buttons to the
 * activity's handler methods, keeping each clicked view so unbind can detach its listener. The
 * parent binding is built first and unbound last, so the base class's views stay bound for this
 * binding's whole life. unbind may run once after construction; a second call throws.
 */
package com.talrera.music.mp3.player.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;

public class PlayerDetailActivity_ViewBinding extends ParentActivity_ViewBinding {
  /**
   * The bound activity. unbind sets it to null, which is also how a second unbind call is
   * detected.
   */
  private PlayerDetailActivity activity;

  /**
   * This and the button fields below are kept only so unbind can remove each click listener; the
   * activity's own view fields are cleared separately.
   */
  private View moreButton;

  private View saveQueueButton;

  private View effectButton;

  private View backButton;

  private View timerButton;

  private View backgroundButton;

  private View volumeButton;

  private View coverButton;

  private View speedButton;

  /**
   * super runs first so the parent's bindings exist before these. Every lookup here is a required
   * one, so a layout missing any of these ids fails during construction instead of leaving a null
   * field. The quoted text names the field or method for that failure message.
   */
  public PlayerDetailActivity_ViewBinding(PlayerDetailActivity activity, View view) {
    super(activity, view);
    this.activity = activity;

    activity.ivPlayerBackground = Utils.findRequiredViewAsType(view, R.id.bestplayer_iv_player_background, "field 'ivPlayerBackground'", AppCompatImageView.class);
    activity.pagerPlayer = Utils.findRequiredViewAsType(view, R.id.bestplayer_pager_player, "field 'pagerPlayer'", ViewPager.class);
    activity.frPlayerControls = Utils.findRequiredViewAsType(view, R.id.bestplayer_fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
    // One view is both the ibPlayerMore field and a click target. It is found once, cast to
    // ImageView for the field, and kept as a plain View for unbinding.
    View view1 = Utils.findRequiredView(view, R.id.bestplayer_ib_player_more, "field 'ibPlayerMore' and method 'onShowMoreOptions'");
    activity.ibPlayerMore = Utils.castView(view1, R.id.bestplayer_ib_player_more, "field 'ibPlayerMore'", ImageView.class);
    moreButton = view1;
    // Clicks arrive through doClick, and the debouncing listener suppresses rapid repeat clicks,
    // so one double tap does not call the handler twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onShowMoreOptions();
      }
    });
    activity.llBannerBottom = Utils.findRequiredViewAsType(view, R.id.bestplayer_ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    activity.viewPagerIndicator = Utils.findRequiredViewAsType(view, R.id.bestplayer_view_pager_indicator, "field 'viewPagerIndicator'", ViewPagerIndicator.class);
    activity.toolbarContainer = Utils.findRequiredViewAsType(view, R.id.fl_toolbar_container, "field 'toolbarContainer'", ViewGroup.class);
    View view2 = Utils.findRequiredView(view, R.id.bestplayer_ib_save_queue, "field 'ivSaveQueue' and method 'onSavePlayingQueue'");
    // The uncast View is assigned directly, so this activity field takes a plain View, unlike
    // ibPlayerMore and ivEqualizer.
    activity.ivSaveQueue = view2;
    saveQueueButton = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onSavePlayingQueue();
      }
    });
    View view3 = Utils.findRequiredView(view, R.id.bestplayer_ib_player_effect, "field 'ivEqualizer' and method 'onSetEffect'");
    activity.ivEqualizer = Utils.castView(view3, R.id.bestplayer_ib_player_effect, "field 'ivEqualizer'", ImageView.class);
    effectButton = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onSetEffect();
      }
    });
    // The back, timer, background, volume, cover and speed buttons have no activity field; they
    // are bound only for their click handlers.
    View view4 = Utils.findRequiredView(view, R.id.bestplayer_ib_player_back, "method 'onBack'");
    backButton = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onBack();
      }
    });
    View view5 = Utils.findRequiredView(view, R.id.bestplayer_ib_player_timer, "method 'onSetTimer'");
    timerButton = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onSetTimer();
      }
    });
    View view6 = Utils.findRequiredView(view, R.id.bestplayer_ib_player_setting_background, "method 'onSetBackground'");
    backgroundButton = view6;
    view6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onSetBackground();
      }
    });
    View view7 = Utils.findRequiredView(view, R.id.bestplayer_ib_volume, "method 'openAdjustVolume'");
    volumeButton = view7;
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.openAdjustVolume();
      }
    });
    View view8 = Utils.findRequiredView(view, R.id.bestplayer_ib_change_cover, "method 'onChangeCoverClick'");
    coverButton = view8;
    view8.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onChangeCoverClick();
      }
    });
    View view9 = Utils.findRequiredView(view, R.id.bestplayer_ib_change_speed, "method 'onChangeSpeedClick'");
    speedButton = view9;
    view9.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onChangeSpeedClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read and cleared before anything else, so a repeated call finds null and
    // throws instead of touching an already released activity.
    PlayerDetailActivity target = activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.ivPlayerBackground = null;
    target.pagerPlayer = null;
    target.frPlayerControls = null;
    target.ibPlayerMore = null;
    target.llBannerBottom = null;
    target.viewPagerIndicator = null;
    target.toolbarContainer = null;
    target.ivSaveQueue = null;
    target.ivEqualizer = null;

    // The anonymous listeners capture the activity, so removing them before dropping the view
    // references stops the views from holding the activity.
    moreButton.setOnClickListener(null);
    moreButton = null;
    saveQueueButton.setOnClickListener(null);
    saveQueueButton = null;
    effectButton.setOnClickListener(null);
    effectButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    timerButton.setOnClickListener(null);
    timerButton = null;
    backgroundButton.setOnClickListener(null);
    backgroundButton = null;
    volumeButton.setOnClickListener(null);
    volumeButton = null;
    coverButton.setOnClickListener(null);
    coverButton = null;
    speedButton.setOnClickListener(null);
    speedButton = null;

    // The parent's bindings are cleared last, the reverse of construction order.
    super.unbind();
  }
}
