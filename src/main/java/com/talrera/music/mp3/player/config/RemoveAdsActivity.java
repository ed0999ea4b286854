/*
 * Shows a screen offering two ways to remove ads and returns the chosen one to the calling
 * activity as a result. onCreate inflates the layout, binds views, sets the toolbar title and
 * theme, then fills in the video button's label. Each choice button sets RESULT_OK with an extra
 * and finishes.
 */
package com.talrera.music.mp3.player.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity;

public class RemoveAdsActivity extends ParentActivity {

  @BindView(R.id.layout_root)
  ViewGroup mainScreen;

  @BindView(R.id.bestplayer_toolbar)
  Toolbar toolbar;

  @BindView(R.id.bt_choice_view_video)
  TextView tvViewVideo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_remove_ads);
    ButterKnife.bind(this);
    setupToolbar(toolbar, R.string.music_setting_remove_ads);
    refreshThemeIfChanged(mainScreen);
    // Every literal %d in the label is replaced by the text 2. This is plain text replacement, not
    // format handling.
    String textButton = getString(R.string.music_setting_opt_view_video).replace("%d", "2");
    tvViewVideo.setText(textButton);
  }
  @OnClick(R.id.bt_choice_view_video)
  void onChoiceViewVideo() {
    Intent data = new Intent();
    // 2 marks the video choice; onChoicePay uses 1 under the same key.
    data.putExtra("REMOVE_ADS_METHOD", 2);
    setResult(RESULT_OK, data);
    finish();
  }

  @OnClick(R.id.bt_choice_pay)
  void onChoicePay() {
    Intent data = new Intent();
    data.putExtra("REMOVE_ADS_METHOD", 1);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow closes the screen without calling setResult, so the caller receives
      // RESULT_CANCELED and no extra.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
