/*
 * Fills the view fields of ScanShortSongActivity from its inflated layout and clears them again on
 * unbind. The constructor looks up each view id under source and assigns it to the activity's
 * package-visible field. For most fields it checks the view against the expected class. unbind
 * nulls every field and then lets the parent binding clear the fields it owns. The activity's
 * ButterKnife.bind(this) call is what creates this binding.
 */
package com.talrera.music.mp3.player.config;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;

/**
 * binds views to the activity
 *
 */

public class ScanShortSongActivity_ViewBinding extends ParentActivity_ViewBinding {
  /**
   * Holds the bound activity until unbind. A null value here means the bindings have already been
   * cleared.
   */
  private ScanShortSongActivity target;

  /**
   * The parent constructor runs first and binds the inherited fields. This constructor then sets
   * the fields declared in ScanShortSongActivity.
   */
  public ScanShortSongActivity_ViewBinding(ScanShortSongActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup is required: if the id is missing from source, or the view is not of the given
    // class, ButterKnife throws. The quoted field text names the field in that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.bestplayer_toolbar, "field 'toolbar'", Toolbar.class);
    // This lookup has no class argument, so any View is accepted for mainScreen.
    target.mainScreen = Utils.findRequiredView(source, R.id.bestplayer_llMain, "field 'mainScreen'");
    target.ivScanBackground = Utils.findRequiredViewAsType(source, R.id.bestplayer_ivScanBackground, "field 'ivScanBackground'", AppCompatImageView.class);
    target.ivScanner = Utils.findRequiredViewAsType(source, R.id.bestplayer_ivScanner, "field 'ivScanner'", ImageView.class);
    target.tvScanMessage = Utils.findRequiredViewAsType(source, R.id.bestplayer_tvScanMessage, "field 'tvScanMessage'", TextView.class);
    target.llBoxes = Utils.findRequiredViewAsType(source, R.id.bestplayer_llBoxes, "field 'llBoxes'", LinearLayout.class);
    target.ll0SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll0SecSongs, "field 'll0SecSongs'", LinearLayout.class);
    target.iv0SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv0SecSongs, "field 'iv0SecSongs'", RadioButton.class);
    target.tv0SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv0SecSongs, "field 'tv0SecSongs'", TextView.class);
    target.ll30SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll30SecSongs, "field 'll30SecSongs'", LinearLayout.class);
    target.iv30SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv30SecSongs, "field 'iv30SecSongs'", RadioButton.class);
    target.tv30SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv30SecSongs, "field 'tv30SecSongs'", TextView.class);
    target.ll60SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll60SecSongs, "field 'll60SecSongs'", LinearLayout.class);
    target.iv60SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv60SecSongs, "field 'iv60SecSongs'", RadioButton.class);
    target.tv60SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv60SecSongs, "field 'tv60SecSongs'", TextView.class);
    target.ll90SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll90SecSongs, "field 'll90SecSongs'", LinearLayout.class);
    target.iv90SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv90SecSongs, "field 'iv90SecSongs'", RadioButton.class);
    target.tv90SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv90SecSongs, "field 'tv90SecSongs'", TextView.class);
    target.ll120SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll120SecSongs, "field 'll120SecSongs'", LinearLayout.class);
    target.iv120SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv120SecSongs, "field 'iv120SecSongs'", RadioButton.class);
    target.tv120SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv120SecSongs, "field 'tv120SecSongs'", TextView.class);
    target.ll150SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll150SecSongs, "field 'll150SecSongs'", LinearLayout.class);
    target.iv150SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv150SecSongs, "field 'iv150SecSongs'", RadioButton.class);
    target.tv150SecSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv150SecSongs, "field 'tv150SecSongs'", TextView.class);
    target.flStartScan = Utils.findRequiredViewAsType(source, R.id.bestplayer_flStartScan, "field 'flStartScan'", FrameLayout.class);
    target.tvScanMedia = Utils.findRequiredViewAsType(source, R.id.bestplayer_tvScanMedia, "field 'tvScanMedia'", TextView.class);
  }

  /**
   * Clears the activity's view fields so that the activity no longer holds its views once the
   * bindings are released.
   */
  @Override
  public void unbind() {
    ScanShortSongActivity target = this.target;
    // A second unbind throws instead of running silently, because the target was already set to
    // null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so that a repeated call is detected even if later
    // steps fail.
    this.target = null;

    target.toolbar = null;
    target.mainScreen = null;
    target.ivScanBackground = null;
    target.ivScanner = null;
    target.tvScanMessage = null;
    target.llBoxes = null;
    target.ll0SecSongs = null;
    target.iv0SecSongs = null;
    target.tv0SecSongs = null;
    target.ll30SecSongs = null;
    target.iv30SecSongs = null;
    target.tv30SecSongs = null;
    target.ll60SecSongs = null;
    target.iv60SecSongs = null;
    target.tv60SecSongs = null;
    target.ll90SecSongs = null;
    target.iv90SecSongs = null;
    target.tv90SecSongs = null;
    target.ll120SecSongs = null;
    target.iv120SecSongs = null;
    target.tv120SecSongs = null;
    target.ll150SecSongs = null;
    target.iv150SecSongs = null;
    target.tv150SecSongs = null;
    target.flStartScan = null;
    target.tvScanMedia = null;

    // Runs after the subclass fields are cleared, letting the parent binding release the inherited
    // fields and its own state.
    super.unbind();
  }
}
