/*
 * Configuration screen for one home-screen widget instance. onCreate inflates the subclass's
 * widget layout as a preview that ignores taps, and paints its background with a blurred copy of
 * the current theme's gradient. The seek bar sets that background's opacity and the checkbox
 * toggles rounded corners; both redraw the preview at once. Pressing OK stores the chosen opacity
 * and corner style for the widget id from the launching intent, returns RESULT_OK with that id and
 * finishes. Subclasses supply the layout, the blur dimensions and a hook that runs once the player
 * service is bound.
 */
package com.talrera.music.mp3.service.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import blur.BlurUtils;
import theme.ThemeConfig;
import theme.ThemeManager;
import app.util.AppUtils;
import app.widget.WidgetStorage;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.WidgetBlur;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public abstract class DialogBlurActivity extends ParentActivity {

    @BindView(R.id.bestplayer_sb_overlay)
    SeekBar sbOverlay;
    @BindView(R.id.bestplayer_ckEnableRound)
    CheckBox ckEnableRound;
    protected Context context;
    @BindView(R.id.bestplayer_fl_prev_container)
    FrameLayout flPrevContainer;
    /**
     * The gradient's alpha and corner radius are changed in place, and it is re-blurred into
     * backgroundView after every setting change.
     */
    private GradientDrawable mBlurDrawable;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no extras or no widget id.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ImageView backgroundView;
    /**
     * Opacity runs from 0 to 1; onCreate sets it to 0.5 to match the seek bar's starting progress
     * of 50.
     */
    private float opacity = 1f;
    private boolean roundCorner = false;

    protected abstract int getLayoutResId();

    /**
     * Empty by default; it is called after OK once a player service connection exists.
     */
    protected void onServiceReady() {
    }

    @Override
    public void onBackPressed() {
    }

    @OnCheckedChanged(R.id.bestplayer_ckEnableRound)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        roundCorner = isChecked;
        if (isChecked) {
            mBlurDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getBlurSize()[2]));
        } else {
            mBlurDrawable.setCornerRadius(0f);
        }
        // Alpha is reapplied before blurring so the redrawn preview keeps the current opacity.
        mBlurDrawable.setAlpha(Math.round(opacity * 255f));
        backgroundView.setImageBitmap(BlurUtils.createBlurredBitmap(DialogBlurActivity.this, getBlurSize()[0], getBlurSize()[1], mBlurDrawable));
    }

    /**
     * Index 2 is the corner radius in dp; indexes 0 and 1 are the two size arguments given to
     * BlurUtils.createBlurredBitmap. Subclasses override it to fit their layout.
     */
    protected int[] getBlurSize() {
        return new int[]{200, 50, 4};
    }

    @OnClick(R.id.bestplayer_btn_ok)
    public void onClickOk() {
        // With no service yet, onServiceReady waits for the connection callback;
        // saveWidgetAndFinish below runs without waiting for it.
        if (PlayerServiceManager.service == null) {
            PlayerServiceManager.bindPlayerService(this, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    onServiceReady();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            });
        } else {
            onServiceReady();
        }
        saveWidgetAndFinish();
    }

    public void saveWidgetAndFinish() {
        // Persists the widget id together with the chosen opacity and corner style.
        WidgetStorage.getInstance().saveWidget(this, new WidgetBlur(appWidgetId, opacity, roundCorner));
        DebugLog.logd("mAppWidgetId: " + appWidgetId);
        DebugLog.logd("opacity: " + opacity);
        Intent resultValue = new Intent();
        resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result intent carries the widget id so the caller knows which instance was
        // configured.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    private static void onPreviewClicked(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_blur);
        // Must be set before the gradient is built and before any subclass broadcast, since both
        // read context.
        context = this;
        ButterKnife.bind(this);
        ckEnableRound.setChecked(roundCorner);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Progress 0 to 100 maps linearly to opacity; starting at 50 gives 0.5, which becomes
        // alpha round(127.5) = 128.
        sbOverlay.setMax(100);
        sbOverlay.setProgress(50);
        opacity = 0.5f;
        flPrevContainer.removeAllViews();
        View xView = LayoutInflater.from(this).inflate(getLayoutResId(), flPrevContainer, false);
        flPrevContainer.addView(xView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // A plain View added last covers the whole preview (FrameLayout defaults to match-parent)
        // and consumes clicks, so the preview's own buttons never react.
        View mContentViewHiddenLayer = new View(this);
        flPrevContainer.addView(mContentViewHiddenLayer);
        mContentViewHiddenLayer.setOnClickListener((View view) -> DialogBlurActivity.onPreviewClicked(view));

        View podInfo = xView.findViewById(R.id.bestplayer_msg_no_selected_song);
        backgroundView = xView.findViewById(R.id.bestplayer_iv_background);
        View musicControl = xView.findViewById(R.id.bestplayer_rl_control_music);

        // The preview shows the playback controls rather than the no-song message.
        podInfo.setVisibility(View.GONE);
        musicControl.setVisibility(View.VISIBLE);

        ThemeConfig currentTheme = ThemeManager.getInstance().getCurrentTheme();
        mBlurDrawable = AppUtils.createGradientBackground(context, currentTheme.startColor, currentTheme.endColor);
        // These are the same corner and alpha steps as onCheckedChanged, run once to draw the
        // initial preview.
        if (roundCorner) {
            mBlurDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getBlurSize()[2]));
        } else {
            mBlurDrawable.setCornerRadius(0f);
        }
        mBlurDrawable.setAlpha(Math.round(opacity * 255f));
        backgroundView.setImageBitmap(BlurUtils.createBlurredBitmap(this, getBlurSize()[0], getBlurSize()[1], mBlurDrawable));
        sbOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked example: progress 80 gives opacity 0.8 and alpha round(204.0) = 204.
                opacity = ((float) progress) / 100f;
                mBlurDrawable.setAlpha(Math.round(opacity * 255f));
                backgroundView.setImageBitmap(BlurUtils.createBlurredBitmap(DialogBlurActivity.this, getBlurSize()[0], getBlurSize()[1], mBlurDrawable));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
