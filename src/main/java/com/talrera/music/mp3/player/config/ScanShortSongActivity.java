/*
 * Lets the user choose a song-length threshold for hiding short songs, saves it, and then plays a
 * timed scan screen. Six row and radio-button pairs share one onClick handler, and six checked
 * listeners keep a single option selected while setting songDuration in milliseconds. Tapping
 * tvScanMedia calls startScan, which stores the setting and posts a SONG_LIST_CHANGED event. It
 * then starts a spinning image and a Handler ticker that counts from 0% to 100% over about five
 * seconds. When the ticker ends, finishScan turns the button into a done button, and its next tap
 * closes the activity.
 */
package com.talrera.music.mp3.player.config;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity;

import app.preferences.PlayerPreferences;
import app.util.AppUtils;
import app.events.BusEvent;
import app.events.EventType;
import org.greenrobot.eventbus.EventBus;

/**
 * Activity to scan short songs
 *
 */

public class ScanShortSongActivity extends ParentActivity implements View.OnClickListener {
    @BindView(R.id.bestplayer_toolbar)
    Toolbar toolbar;
    @BindView(R.id.bestplayer_llMain)
    View mainScreen;
    @BindView(R.id.bestplayer_ivScanBackground)
    AppCompatImageView ivScanBackground;
    @BindView(R.id.bestplayer_ivScanner)
    ImageView ivScanner;
    @BindView(R.id.bestplayer_tvScanMessage)
    TextView tvScanMessage;
    @BindView(R.id.bestplayer_llBoxes)
    LinearLayout llBoxes;
    @BindView(R.id.bestplayer_ll0SecSongs)
    LinearLayout ll0SecSongs;
    @BindView(R.id.bestplayer_iv0SecSongs)
    RadioButton iv0SecSongs;
    @BindView(R.id.bestplayer_tv0SecSongs)
    TextView tv0SecSongs;
    @BindView(R.id.bestplayer_ll30SecSongs)
    LinearLayout ll30SecSongs;
    @BindView(R.id.bestplayer_iv30SecSongs)
    RadioButton iv30SecSongs;
    @BindView(R.id.bestplayer_tv30SecSongs)
    TextView tv30SecSongs;
    @BindView(R.id.bestplayer_ll60SecSongs)
    LinearLayout ll60SecSongs;
    @BindView(R.id.bestplayer_iv60SecSongs)
    RadioButton iv60SecSongs;
    @BindView(R.id.bestplayer_tv60SecSongs)
    TextView tv60SecSongs;
    @BindView(R.id.bestplayer_ll90SecSongs)
    LinearLayout ll90SecSongs;
    @BindView(R.id.bestplayer_iv90SecSongs)
    RadioButton iv90SecSongs;
    @BindView(R.id.bestplayer_tv90SecSongs)
    TextView tv90SecSongs;
    @BindView(R.id.bestplayer_ll120SecSongs)
    LinearLayout ll120SecSongs;
    @BindView(R.id.bestplayer_iv120SecSongs)
    RadioButton iv120SecSongs;
    @BindView(R.id.bestplayer_tv120SecSongs)
    TextView tv120SecSongs;
    @BindView(R.id.bestplayer_ll150SecSongs)
    LinearLayout ll150SecSongs;
    @BindView(R.id.bestplayer_iv150SecSongs)
    RadioButton iv150SecSongs;
    @BindView(R.id.bestplayer_tv150SecSongs)
    TextView tv150SecSongs;
    @BindView(R.id.bestplayer_flStartScan)
    FrameLayout flStartScan;
    @BindView(R.id.bestplayer_tvScanMedia)
    TextView tvScanMedia;

    private Context context;
    private RotateAnimation rotateAnimation;
    /**
     * Threshold in milliseconds: 0, 30_000, 60_000, 90_000, 120_000 or 150_000 when set by the
     * radio listeners. It can hold another value if the stored preference matched none of them.
     */
    private int songDuration;
    /**
     * Set only in onDestroy. Posted callbacks check it before touching any views.
     */
    private boolean destroyed = false;
    /**
     * Number of ticker runs so far. It goes from 0 to 6, and the value 6 ends the scan.
     */
    private int scanProgress;
    /**
     * Created when the activity is constructed, so it posts to that thread's Looper, the UI
     * thread. It is shared by the ticker's first post and by every repost.
     */
    private Handler handler = new Handler();
    /**
     * intermittent runnable for showing percentage scan text
     */
    private Runnable progressTicker = new Runnable() {
        // Each run shows one percentage and then either reposts itself or finishes. Returning
        // without a repost also ends the loop, because nothing else re-queues it.
        public void run() {
            if (destroyed) {
                return; // activity destroyed in the interim?
            }

            // The percentage is scaled so that 5 ticks make 100%. For example, tick 3 gives 3 *
            // 100 / 5 = 60. The sequence shown is 0, 20, 40, 60, 80, 100.
            int completed = (scanProgress * 100) / 5;
            tvScanMessage.setText( completed + "%");
            scanProgress++;

            // After 100% is shown at tick 5, the counter becomes 6, so the scan ends right away
            // and no further delay is added. The screen advances only on this timer and not on any
            // result from the posted event.
            if (scanProgress > 5) {
                finishScan();
            } else {
                // loop the ticker
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Together with scanFinished, this forms a three-state button: idle (both false), scanning
     * (true/false) and done (false/true).
     */
    boolean scanning = false; // scanning currently in progress?
    boolean scanFinished = false; // did scanning run to completion?

    /**
     * Called once the scan starts, so the saved duration cannot be changed while the scan runs.
     * Disabled rows and radios stop receiving clicks, and the labels are greyed to match.
     */
    private void disableOptions() {
        iv0SecSongs.setEnabled(false);
        iv30SecSongs.setEnabled(false);
        iv60SecSongs.setEnabled(false);
        iv90SecSongs.setEnabled(false);
        iv120SecSongs.setEnabled(false);
        iv150SecSongs.setEnabled(false);
        ll0SecSongs.setEnabled(false);
        ll30SecSongs.setEnabled(false);
        ll60SecSongs.setEnabled(false);
        ll90SecSongs.setEnabled(false);
        ll120SecSongs.setEnabled(false);
        ll150SecSongs.setEnabled(false);
        tv0SecSongs.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        tv30SecSongs.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        tv60SecSongs.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        tv90SecSongs.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        tv120SecSongs.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        tv150SecSongs.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
    }
    /**
     * Stops scan animation and updates text accordingly
     */
    private void finishScan() {
        // The ticker may still be queued when the activity is destroyed. This check keeps it from
        // updating views that are being torn down.
        if (destroyed) {
            return; // activity destroyed in the interim?
        }

        // This must run before scanFinished is set, because it also clears the scanning flag.
        // Afterwards the next tap on tvScanMedia takes the finish branch in onClick.
        stopScanAnimation();
        scanFinished = true;
        tvScanMedia.setText(getString(R.string.done));
        tvScanMedia.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvScanMedia.setTextColor(getResources().getColor(R.color.white));
        flStartScan.setBackgroundResource(R.drawable.btn_done_border_back);

    }
    /**
     * Runs scan animation
     */
    private void startScanAnimation() {
        // One full turn about the image centre every 1800 ms, repeated with no end at a constant
        // speed until stopScanAnimation cancels it.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1800);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        ivScanner.startAnimation(rotateAnimation);
        // Posted with no delay, so 0% appears at once and each later step comes about one second
        // after the previous one.
        handler.post(progressTicker);
    }

    /**
     * stops scan animation
     */
    private void stopScanAnimation() {
        // rotateAnimation is only created after scanning is set to true in onClick. This guard
        // keeps back, destroy and a second finish from cancelling an animation that does not exist
        // or has already stopped.
        if (scanning) {
            rotateAnimation.cancel();
            ivScanner.clearAnimation();
            scanning = false;
        }
    }

    /**
     * Start scan for short songs
     */
    private void startScan() {
        // The preferences are written before any animation starts, so the setting is already
        // stored when subscribers to the event below reload the song list.
        PlayerPreferences.setHideSongOn(this, true);
        PlayerPreferences.setDurationHideSong(this, songDuration);
        //Refresh Songs library
        EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
    }

    /**
     * Stops the spinner before the normal back handling leaves the screen.
     */
    @Override
    public void onBackPressed() {
        stopScanAnimation();
        super.onBackPressed();
    }


    /**
     * A tap on a row or on its radio button only checks that radio. The matching checked listener
     * in onCreate then sets songDuration and unchecks the other five.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bestplayer_ll30SecSongs) {
            iv30SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_ll60SecSongs) {
            iv60SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_ll90SecSongs) {
            iv90SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_ll0SecSongs) {
            iv0SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_ll120SecSongs) {
            iv120SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_ll150SecSongs) {
            iv150SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_tvScanMedia) {
            // tvScanMedia acts as a three-state button: close when the scan is done, start when
            // idle, and ignore taps while a scan is running.
            if (this.scanFinished) {
                this.finish();
            } else if (!this.scanning) {
                // Order matters here. The settings are saved first, the flags are set before
                // startScanAnimation so that stopScanAnimation will act on the new animation, and
                // the options are then locked.
                startScan();
                this.scanning = true;
                this.scanFinished = false;
                startScanAnimation();
                disableOptions();
            }
        } else if (id == R.id.bestplayer_iv30SecSongs) {
            iv30SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_iv60SecSongs) {
            iv60SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_iv90SecSongs) {
            iv90SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_iv0SecSongs) {
            iv0SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_iv120SecSongs) {
            iv120SecSongs.setChecked(true);
        } else if (id == R.id.bestplayer_iv150SecSongs) {
            iv150SecSongs.setChecked(true);
        }
    }

    /**
     * Wires up the views, attaches the checked listeners, and only then restores the saved
     * duration, so that the restore itself goes through the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.updateOrientation(this);
        }
        setContentView(R.layout.activity_scan_short_song);
        ButterKnife.bind(this);
        ivScanBackground.setImageResource(R.drawable.ic_scan_media);
        context = getActivity();
        setupToolbar(toolbar, R.string.bestplayer_lbl_hide_song);
        refreshThemeIfChanged(mainScreen);
        // Each row forwards its tap to the shared onClick handler.
        ll30SecSongs.setOnClickListener(this);
        ll60SecSongs.setOnClickListener(this);
        ll90SecSongs.setOnClickListener(this);
        ll0SecSongs.setOnClickListener(this);
        ll120SecSongs.setOnClickListener(this);
        ll150SecSongs.setOnClickListener(this);

        // The six listeners behave the same way. On a check, each one sets its own duration and
        // unchecks the others. Those uncheck calls fire the other listeners with false, and those
        // listeners do nothing, so the chain stops after one level.
        iv30SecSongs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    songDuration = 30_000;
                    iv60SecSongs.setChecked(false);
                    iv90SecSongs.setChecked(false);
                    iv120SecSongs.setChecked(false);
                    iv0SecSongs.setChecked(false);
                    iv150SecSongs.setChecked(false);
                }
            }
        });

        iv60SecSongs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    songDuration = 60_000;
                    iv30SecSongs.setChecked(false);
                    iv90SecSongs.setChecked(false);
                    iv120SecSongs.setChecked(false);
                    iv0SecSongs.setChecked(false);
                    iv150SecSongs.setChecked(false);
                }
            }
        });
        iv90SecSongs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    songDuration = 90_000;
                    iv60SecSongs.setChecked(false);
                    iv30SecSongs.setChecked(false);
                    iv120SecSongs.setChecked(false);
                    iv0SecSongs.setChecked(false);
                    iv150SecSongs.setChecked(false);
                }
            }
        });
        iv0SecSongs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    songDuration = 0;
                    iv60SecSongs.setChecked(false);
                    iv30SecSongs.setChecked(false);
                    iv90SecSongs.setChecked(false);
                    iv120SecSongs.setChecked(false);
                    iv150SecSongs.setChecked(false);
                }
            }
        });
        iv120SecSongs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    songDuration = 120_000;
                    iv60SecSongs.setChecked(false);
                    iv30SecSongs.setChecked(false);
                    iv90SecSongs.setChecked(false);
                    iv0SecSongs.setChecked(false);
                    iv150SecSongs.setChecked(false);
                }
            }
        });
        iv150SecSongs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    songDuration = 150_000;
                    iv60SecSongs.setChecked(false);
                    iv30SecSongs.setChecked(false);
                    iv90SecSongs.setChecked(false);
                    iv0SecSongs.setChecked(false);
                    iv120SecSongs.setChecked(false);
                }
            }
        });
        // The stored value is cast to int. For example, if it is 90_000, only the 90-second radio
        // is checked, and its listener writes 90_000 back and clears the rest. If the value
        // matches none of the six, nothing is checked and songDuration keeps the stored value.
        songDuration = (int) PlayerPreferences.getDurationHideSong(this);
        iv30SecSongs.setChecked(songDuration == 30_000);
        iv60SecSongs.setChecked(songDuration == 60_000);
        iv90SecSongs.setChecked(songDuration == 90_000);
        iv0SecSongs.setChecked(songDuration == 0);
        iv120SecSongs.setChecked(songDuration == 120_000);
        iv150SecSongs.setChecked(songDuration == 150_000);

        // Attached last, so a scan cannot start before the saved choice has been restored.
        tvScanMedia.setOnClickListener(this);

        // Fixes the screen to its current orientation for the rest of this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * The flag is raised before the spinner stops, so any ticker run still queued on the handler
     * returns without touching views.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        stopScanAnimation();
        super.onDestroy();
    }

    /**
     * The toolbar's home arrow takes the same path as the back button, so it also stops the
     * animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
