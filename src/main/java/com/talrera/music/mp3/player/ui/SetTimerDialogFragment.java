/*
 * Sleep-timer dialog that takes a duration in minutes from five preset radio buttons or a 0–120
 * seek bar, with a switch that shows or hides the timer controls. The end moment is stored through
 * TimerListener as an absolute wall-clock time. A Handler ticks once a second, updating the seek
 * bar and an mm:ss label from the local remainingMillis. onStart rebuilds the countdown from the
 * listener's end time and onStop removes the pending tick, so the display carries on correctly
 * when the dialog is shown again. Without a listener, the countdown only runs on screen and no end
 * time is stored.
 */
package com.talrera.music.mp3.player.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talrera.music.mp3.R;

import java.util.Locale;

import theme.ThemeConfig;
import theme.ThemeManager;
import app.util.AppUtils;

public class SetTimerDialogFragment extends DialogFragment {
    @BindView(R.id.bestplayer_rb_10)
    RadioButton rbTime10;
    @BindView(R.id.bestplayer_rb_15)
    RadioButton rbTime15;
    @BindView(R.id.bestplayer_rb_30)
    RadioButton rbTime30;
    @BindView(R.id.bestplayer_rb_45)
    RadioButton rbTime45;
    @BindView(R.id.bestplayer_rb_60)
    RadioButton rbTime60;

    private TimerListener timerListener;
    private SeekBar seekBar;
    private TextView durationText;
    /**
     * The array order matches the indices 0–4 that the click handlers pass to selectRadio.
     */
    private RadioButton[] timeButtons;


    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so ticks
     * run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Display-only copy of the time left; the listener's end time is the value that lasts.
     */
    long remainingMillis = 0;
    boolean timerRunning = false;

    public SetTimerDialogFragment() {
        // The instance is retained across configuration changes; onDestroyView works with this.
        setRetainInstance(true);
    }

    /**
     * Unchecks every button except idx and never checks idx itself, because the clicked radio
     * checks itself. An idx of -1 unchecks all of them.
     */
    private void selectRadio(int idx) {
        for (int i = 0; i < timeButtons.length; i++) {
            if (i != idx) {
                timeButtons[i].setChecked(false);
            }
        }
    }
    private String formatRemaining(long millis) {
        if (millis <= 0) {
            return getString(R.string.bestplayer_default_position);
        }
        // Example: 125000 ms gives 125 s, which is 2 min 5 s and shows as "02:05". Zero or less
        // shows the default string instead.
        long totalSeconds = millis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    private long computeRemaining() {
        long endTime = timerListener == null ? 0 : timerListener.getEndTime();
        // An end time of 0, or a missing listener, means no timer is running.
        if (endTime <= 0) {
            return 0;
        }
        long remain = endTime - System.currentTimeMillis();
        return remain > 0 ? remain : 0;
    }

    private void onDurationToggled(ViewGroup rlTimer, CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on resets the seek bar to 0 without starting a timer. Turning it off
        // clears the stored end time, hides the controls, unchecks the radios and stops ticking.
        setDurationLabel(getString(R.string.bestplayer_default_position));
        if (isChecked) {
            rlTimer.setVisibility(View.VISIBLE);
            seekBar.setProgress(0);
        } else {
            if (timerListener != null) {
                timerListener.setEndTime(0);
            }
            rlTimer.setVisibility(View.GONE);
            selectRadio(-1);
            stopCountdown();
        }
    }

    private void cancelTimer() {
        if (timerListener != null) {
            timerListener.setEndTime(0);
        }
        stopCountdown();
    }

    private void setTimerMinutes(int minutes) {
        // Cancelling first removes any pending tick. scheduleCountdown posts without removing, so
        // two tick chains would otherwise run at once.
        cancelTimer();
        seekBar.setProgress(minutes);
        // The plain minute count shown here is replaced by mm:ss on the first tick.
        setDurationLabel("" + minutes);
        startTimerMinutes(minutes);
    }

    private void startTimerMinutes(int minutes) {
        if (timerListener != null) {
            timerListener.setEndTime(computeEndTime(minutes));
        }
        // Example: 15 minutes gives 900000 ms. This is int arithmetic, and 120 minutes (7200000)
        // fits.
        scheduleCountdown(minutes * 60 * 1000);
    }

    private void setDurationLabel(String text) {
        if (durationText != null) {
            String htmlLabel = getString(R.string.bestplayer_duration_enable) + " <b>" + text + "</b> " + getString(R.string.bestplayer_minute);
            durationText.setText(Html.fromHtml(htmlLabel));
            durationText.setSelected(true);
        }
    }

    private void scheduleCountdown(long delay) {
        remainingMillis = delay;
        timerRunning = true;
        // The first tick comes one second later, and each tick posts the next.
        handler.postDelayed(countdownTask, 1000L);
    }

    private void stopCountdown() {
        if (timerRunning) {
            handler.removeCallbacks(countdownTask);
            timerRunning = false;
            remainingMillis = 0;
        }
    }

    private void restoreCountdown() {
        long rem = computeRemaining();
        // The cast applies to rem before the division, so 90000 ms gives progress 1.
        seekBar.setProgress((int) rem / 60000);
        setDurationLabel(formatRemaining(rem));
        if (rem > 0) {
            // The end time is absolute, so time that passed while the dialog was stopped is
            // already subtracted here.
            scheduleCountdown(rem);
        }
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Each tick subtracts exactly 1000 ms instead of reading the clock again, so delayed
            // ticks drift until onStart recomputes. Example: 900000 becomes 899000, which shows
            // "14:59" with progress 14.
            remainingMillis -= 1000;
            seekBar.setProgress((int) (remainingMillis / 60000));
            setDurationLabel(formatRemaining(remainingMillis));
            // At zero the label shows the default string and the chain ends without posting again.
            if (remainingMillis <= 0) {
                timerRunning = false;
                return;
            }
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_confirm_stop_timer, null);
        ButterKnife.bind(this, view);
        // The array is built after ButterKnife.bind so that all five fields are already set.
        timeButtons = new RadioButton[]{rbTime10, rbTime15, rbTime30, rbTime45, rbTime60};

        View contentView = view.findViewById(R.id.dlg_content);
        applyBackground(contentView);

        seekBar = view.findViewById(R.id.bestplayer_sb_timer);
        seekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary2), PorterDuff.Mode.SRC_IN);
        seekBar.setMax(120);
        durationText = view.findViewById(R.id.bestplayer_tv_timer);
        ViewGroup rlTimer = view.findViewById(R.id.bestplayer_rl_timer);
        SwitchCompat swDuration = view.findViewById(R.id.bestplayer_sw_duration);
        swDuration.setOnCheckedChangeListener((compoundButton, b) -> onDurationToggled(rlTimer, compoundButton, b));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Labels change only while the user is dragging, so setProgress calls from ticks do
            // not overwrite the mm:ss label.
            private boolean isTracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isTracking) {
                    if (progress == 0) {
                        setDurationLabel(getString(R.string.bestplayer_default_position));
                    } else {
                        setDurationLabel(String.valueOf(progress));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar cancels any running timer and clears the radios before a new
                // value is picked.
                isTracking = true;
                selectRadio(-1);
                cancelTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing at 0 leaves the timer off; any other value starts a timer of that many
                // minutes.
                isTracking = false;
                int progress = seekBar.getProgress();
                if (progress == 0) {
                    cancelTimer();
                    setDurationLabel(getString(R.string.bestplayer_default_position));
                } else {
                    startTimerMinutes(progress);
                }
            }
        });
        return new MaterialDialog.Builder(getActivity()).customView(view, false).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failure to get or size the dialog window is only logged, and the dialog keeps its
        // default size.
        try {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawableResource(R.color.transfer);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            Log.d("MusicPlayer", "set width dialog fail: " + e.getMessage(), e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onCreateDialog has already set seekBar before onStart runs.
        restoreCountdown();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopCountdown();
    }

    protected void applyBackground(View rootView) {
        if (rootView != null) {
            ThemeConfig config = ThemeManager.getInstance().getCurrentTheme();
            Drawable themeDrawable = AppUtils.createGradientBackground(getActivity(), config.startColor, config.endColor);
            rootView.setBackground(themeDrawable);
        }
    }

    @OnClick(R.id.bestplayer_rb_10)
    public void rbTime10Click() {
        selectRadio(0);
        setTimerMinutes(10);
    }

    @OnClick(R.id.bestplayer_rb_15)
    public void rbTime15Click() {
        selectRadio(1);
        setTimerMinutes(15);
    }

    @OnClick(R.id.bestplayer_rb_30)
    public void rbTime30Click() {
        selectRadio(2);
        setTimerMinutes(30);
    }

    @OnClick(R.id.bestplayer_rb_45)
    public void rbTime45Click() {
        selectRadio(3);
        setTimerMinutes(45);
    }

    @OnClick(R.id.bestplayer_rb_60)
    public void rbTime60Click() {
        selectRadio(4);
        setTimerMinutes(60);
    }

    private long computeEndTime(int minutes) {
        // This is int arithmetic before widening to long; 120 minutes is 7200000 ms, which fits.
        return System.currentTimeMillis() + 60 * minutes * 1000; // minutes -> millisec
    }

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained fragment, clearing the dismiss message stops the dialog from sending it
        // when the view is torn down during a configuration change, which would otherwise dismiss
        // the fragment.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * The end time is in epoch milliseconds, and 0 means no timer.
     */
    public interface TimerListener {
        public long getEndTime();

        public void setEndTime(long milis);
    }
}
