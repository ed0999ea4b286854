/*
 * Runs an audio cutting screen: it loads one audio file, draws its waveform with a start and an
 * end marker, plays either the whole track or a preview of the edited result, and saves the edited
 * audio. loadFile starts two background threads, one building the MediaPlayer and one parsing the
 * file into a CutSupport, and onSoundFileLoaded then hands the parsed data to the waveform view
 * and sets a default selection. Selection, scroll offset and playhead are all waveform pixels;
 * they are converted to milliseconds for playback and to frames for saving. updateDisplay is the
 * shared redraw step: it moves the playhead, advances fling and scroll easing, and positions the
 * markers. mPlayState drives the play, pause and preview buttons, and saving goes through a
 * MediaStore URI on Android 11 and later and through a file path on older versions.
 */
package com.talrera.music.mp3.player.cutmusic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity;

import app.playback.PlaybackController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

import app.util.AppUtils;
import app.data.AppLocator;

public class CutSongActivity extends ParentActivity
        implements
        EditSongMarkerView.EditSongMarkerListener,
        SoundWaveformView.WaveformListener,
        View.OnClickListener {

    @BindView(R.id.bestplayer_toolbar)
    Toolbar mToolbar;

    private AudioManager mAudioManager;
    private String mArtist;
    /**
     * Despite the names, these two fields hold the selection bounds in milliseconds;
     * startPlaybackAt sets them and updateTimer reads them.
     */
    private int mPlayStartPixel;
    private int mPlayEndPixel;
    private boolean mIsFileLoading;
    private Handler mUiHandler = new Handler();

    /**
     * Each tick runs updateTimer, which posts this runnable again through mUiHandler every 100 ms
     * only while a preview is playing.
     */
    private Runnable mUpdateTimerRunnable = () -> onTimerTick();

    /**
     * Routes the sixteen step buttons and the two pick buttons; the step buttons shift a marker by
     * 0.5, 2, 8 or 30 seconds, converted to pixels inside the move methods.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bestplayer_start_left_8:
                    moveStartLeft(8000);
                    break;
                case R.id.bestplayer_start_left_2:
                    moveStartLeft(2000);
                    break;
                case R.id.bestplayer_start_left_05:
                    moveStartLeft(500);
                    break;
                case R.id.bestplayer_start_left_30:
                    moveStartLeft(30000);
                    break;
                case R.id.bestplayer_start_right_8:
                    moveStartRight(8000);
                    break;
                case R.id.bestplayer_start_right_2:
                    moveStartRight(2000);
                    break;
                case R.id.bestplayer_start_right_05:
                    moveStartRight(500);
                    break;
                case R.id.bestplayer_start_right_30:
                    moveStartRight(30000);
                    break;
                case R.id.bestplayer_end_left_8:
                    moveEndLeft(8000);
                    break;
                case R.id.bestplayer_end_left_2:
                    moveEndLeft(2000);
                    break;
                case R.id.bestplayer_end_left_05:
                    moveEndLeft(500);
                    break;
                case R.id.bestplayer_end_left_30:
                    moveEndLeft(30000);
                    break;
                case R.id.bestplayer_end_right_8:
                    moveEndRight(8000);
                    break;
                case R.id.bestplayer_end_right_2:
                    moveEndRight(2000);
                    break;
                case R.id.bestplayer_end_right_05:
                    moveEndRight(500);
                    break;
                case R.id.bestplayer_end_right_30:
                    moveEndRight(30000);
                    break;
                // Moves the start marker to the current play position and keeps the selection
                // width. Example: a width of 300 px, a play position of 1000 px and mMaxPos 1200
                // give an end of 1300, which is clamped to 1200, so the width shrinks to 200.
                case R.id.bestplayer_pick_start:
                    try {
                        // A negative playback position from the waveform leaves the selection
                        // unchanged; stopPlayback sets the view's playback to -1.
                        if (mWaveformView.getmPlaybackPos() < 0) {
                            return;
                        }
                        int msec = mPlayer.getCurrentPosition() + mPlaybackOffsetMs;
                        int startPos = mWaveformView.millisecsToPixels(msec);
                        int endPos = mEndPos - mStartPos;
                        if (endPos < 0) {
                            endPos = 0;
                        }
                        if (startPos < 0) {
                            startPos = 0;
                        }
                        endPos += startPos;
                        if (endPos > mMaxPos) {
                            endPos = mMaxPos;
                        }
                        mStartPos = startPos;
                        mEndPos = endPos;
                        updateDisplay();
                        updateTimeDisplay();
                    } catch (Exception e) {
                        // ignored
                    }
                    break;
                // Moves the end marker to the current play position, clamped to mMaxPos. If the
                // new end falls before the current start, the start is pulled back to five seconds
                // before the end, and not below 0.
                case R.id.bestplayer_pick_end:
                    try {
                        if (mWaveformView.getmPlaybackPos() < 0) {
                            return;
                        }
                        int msec = mPlayer.getCurrentPosition() + mPlaybackOffsetMs;
                        int endPos = mWaveformView.millisecsToPixels(msec);

                        int tempStartPos = mStartPos;
                        if (endPos < 0) {
                            endPos = 0;
                        }

                        if (mMaxPos < endPos) {
                            mEndPos = mMaxPos;
                        } else {
                            mEndPos = endPos;
                            if (mEndPos < tempStartPos) {
                                endPos = mEndPos - mWaveformView.secondsToPixels(5.0);
                                if (endPos < 0) {
                                    endPos = 0;
                                }
                                mStartPos = endPos;
                            }
                        }

                        updateDisplay();
                        updateTimeDisplay();
                    } catch (Exception e) {
                        // ignored
                    }
                    break;
            }
        }
    };

    /**
     * Returns the DATA column of the first row the resolver gives for the URI, or null when the
     * query has no rows.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, "", null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        cursor.close();
        return path;
    }

    /**
     * Shows a failure dialog that cannot be dismissed without pressing OK; OK sets RESULT_CANCELED
     * and finishes the activity.
     */
    private void showFinalAlert(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.bestplayer_alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.bestplayer_ok,
                        (dialog, whichButton) -> finishCancelled(dialog, whichButton))
                .setCancelable(false)
                .show();
    }

    /**
     * Returning true marks every touch on the wave area container as handled.
     */
    @OnTouch(R.id.bestplayer_rl_wave_area)
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * After zooming, the view's start, end, maximum and offset are copied back so the activity's
     * pixel fields match what the view now reports. Setting the target equal to the offset stops
     * any easing left from before the zoom.
     */
    @OnClick(R.id.bestplayer_zoom_in)
    public void startZoomIn(View v) {
        mWaveformView.zoomIn();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mTargetOffset = mOffset;
        updateZoomButtons();
        updateDisplay();
    }

    @OnClick(R.id.bestplayer_zoom_out)
    public void startZoomOut(View v) {
        mWaveformView.zoomOut();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mTargetOffset = mOffset;
        updateZoomButtons();
        updateDisplay();
    }

    /**
     * The touch-down x position and time; onTouchUp treats a release within 300 ms as a tap at
     * that x.
     */
    private float mTouchStartX;
    private long mLastTouchTime;
    private String mFilePath;
    /**
     * A temporary file and its MediaStore row, both set from a picked file in onActivityResult and
     * removed in onDestroy.
     */
    private String mTempFilePath;
    private Uri mTempUri;
    private boolean mFileSaved;
    private boolean mSkipDeleteTemp;
    private boolean mStartMarkerVisible;
    private boolean mEndMarkerVisible;

    private int mLastStartPixel;
    private int mLastEndPixel;

    private int mMarkerWidthSmall;
    private int mMarkerWidthLarge;
    private int mStartMarkerTop;
    private int mEndMarkerBottom;

    private int mScreenWidth;
    /**
     * Selection start and end, track end and view width, all in waveform pixels. mMaxPos is the
     * last pixel of the track and bounds every marker move.
     */
    private int mStartPos;
    private int mEndPos;
    private int mMaxPos;
    private int mWidthPx;

    /**
     * Offset and marker positions captured when a drag starts, so each drag event is applied
     * relative to the start of the gesture rather than added up step by step.
     */
    private int mOffsetOnDragStart;
    private int mStartPosOnDragStart;
    private int mEndPosOnDragStart;

    private File mAudioFile;

    private String mTitle;

    private String mExtension;

    private static final int EDIT_TYPE_TRIM = 0;
    private static final int EDIT_TYPE_MIDDLE = 1;
    private static final int EDIT_TYPE_JOIN = 2;
    /**
     * One of the EDIT_TYPE constants. Trim keeps the selection, middle keeps everything outside
     * it, and the join constant takes the join branches in the length and save code.
     */
    private int mEditMode;
    private int mPlayState = 0;         // 0 = stopped, 1 = paused, 2 = preview paused, 3 = playing, 4 = playing preview
    /**
     * The last playhead pixel seen during a non-trim preview. updateDisplay skips over the
     * selection only when this is at or before mStartPos, so rewinding resets it to 0 to re-arm
     * the skip.
     */
    private int mLastPlayPixel = 0;

    /**
     * True while a load may proceed; cancelling the progress dialog clears it, and onLoadProgress
     * passes it back to the loader.
     */
    private boolean mIsLoading;
    private long mLastProgressTime;

    private CutSupport mSoundFile;

    private boolean mIsMarkerDragging;
    private MediaPlayer mPlayer;
    /**
     * Added to the player position when mapping time to pixels; startPlaybackAt always resets it
     * to 0.
     */
    private int mPlaybackOffsetMs;
    /**
     * The save type chosen in the save dialog (arg1 of its message): 0 music, 1 alarm, 2
     * notification, 3 ringtone, as read by the folder, MediaStore flag and dialog code below.
     */
    private int mOutputType;

    private PlaybackController mPlaybackController;
    private boolean mDragging;
    /**
     * mOffset is the scroll position in pixels; updateDisplay eases it toward mTargetOffset. A
     * non-zero mFlingVelocity moves the offset directly and overrides the easing.
     */
    private int mOffset;
    private int mTargetOffset;
    private int mFlingVelocity;
    private float mDensity;

    private Handler mHandler;

    private ProgressDialog mProgressDialog;

    private Uri mNewUri;

    @BindView(R.id.bestplayer_waveform)
    SoundWaveformView mWaveformView;

    @BindView(R.id.bestplayer_ll_screen_edit)
    LinearLayout llScreenEdit;

    @BindView(R.id.bestplayer_endmarker)
    EditSongMarkerView mEndMarker;

    @BindView(R.id.bestplayer_time_size_preview)
    TextView mTimerPreview;

    @BindView(R.id.bestplayer_timer_current_preview)
    TextView mTimerCurrentPreview;

    @BindView(R.id.bestplayer_audio_name)
    TextView mAudioName;

    @BindView(R.id.bestplayer_seekbar_preview)
    SeekBar mSeekbar;

    @BindView(R.id.bestplayer_startmarker)
    EditSongMarkerView mStartMarker;

    @BindView(R.id.bestplayer_zoom_in)
    ImageView mZoomInButton;

    @BindView(R.id.bestplayer_zoom_out)
    ImageView mZoomOutButton;

    @BindView(R.id.bestplayer_info)
    TextView mInfo;

    @BindView(R.id.bestplayer_play)
    ImageView mPlayButton;

    @BindView(R.id.bestplayer_cut_iv_play_preview)
    ImageView ivPlayPreview;

    @BindView(R.id.bestplayer_cut_iv_type_trim)
    ImageView ivTypeTrim;

    @BindView(R.id.bestplayer_cut_iv_type_middle)
    ImageView ivTypeMiddle;

    @BindView(R.id.bestplayer_rl_wave_area)
    RelativeLayout rlWaveArea;

    /**
     * Playback is stopped before the save dialog opens, so no play state is left running while the
     * output is written.
     */
    @OnClick(R.id.bestplayer_save)
    public void onBtSaveClick(View v) {
        stopPlayback();
        updatePlayButtons();
        onSave();
    }

    /**
     * Switches to keep-the-selection mode: it highlights the trim icon, warns when the selection
     * is empty, recomputes the output length, tells the waveform view the new mode and stops any
     * playback.
     */
    @OnClick(R.id.bestplayer_cut_iv_type_trim)
    public void onTrim(View v) {
        if (mEditMode == EDIT_TYPE_TRIM) return;
        mEditMode = EDIT_TYPE_TRIM;
        ivTypeTrim.setBackgroundResource(R.drawable.border_red);
        ivTypeMiddle.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        if (mStartPos == mEndPos) {
            AppUtils.showToastResource(this, R.string.bestplayer_lbl_start_time_equal_end_time);
        }
        updateTimeDisplay();
        mWaveformView.setKind(mEditMode);
        stopPlayback();
        updatePlayButtons();
    }

    /**
     * Switches to remove-the-selection mode. This has the same steps as onTrim, except that an
     * empty selection is not warned about.
     */
    @OnClick(R.id.bestplayer_cut_iv_type_middle)
    public void onMidle(View v) {
        if (mEditMode == EDIT_TYPE_MIDDLE) return;
        mEditMode = EDIT_TYPE_MIDDLE;
        ivTypeMiddle.setBackgroundResource(R.drawable.border_red);
        ivTypeTrim.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        updateTimeDisplay();
        mWaveformView.setKind(mEditMode);
        stopPlayback();
        updatePlayButtons();
    }

    @Override
    @OnClick({R.id.bestplayer_ffwd, R.id.bestplayer_rew, R.id.bestplayer_cut_stop})
    public void onClick(View v) {
        // Jumps 5 seconds forward. During a preview in trim mode the jump stops at the selection
        // end; in other modes a jump that lands inside the removed region goes on to its end. The
        // startPixel and endPixel locals hold milliseconds.
        if (v.getId() == R.id.bestplayer_ffwd) {
            if (isPlaying()) {
                int newPos = mPlayer.getCurrentPosition() + 5000;
                if (mPlayState == 4) {
                    int startPixel = mWaveformView.pixelsToMillisecs(mStartPos);
                    int endPixel = mWaveformView.pixelsToMillisecs(mEndPos);
                    if (mEditMode == EDIT_TYPE_TRIM) {
                        if (newPos > endPixel) {
                            newPos = endPixel;
                        }
                    } else {
                        if (newPos > startPixel && newPos < endPixel) {
                            newPos = endPixel;
                        }
                    }
                }
                mPlayer.seekTo(newPos);
            }
        } else if (v.getId() == R.id.bestplayer_rew) {
            if (isPlaying()) {
                // Jumps 5 seconds back. In a non-trim preview, landing inside the removed region
                // goes to 5 seconds before its start, not below 0. For example, with a region from
                // 20000 to 40000 ms, a position of 30000 - 5000 = 25000 becomes 15000.
                int newPos = mPlayer.getCurrentPosition() - 5000;
                if (mPlayState == 4) {
                    int startPixel = mWaveformView.pixelsToMillisecs(mStartPos);
                    int endPixel = mWaveformView.pixelsToMillisecs(mEndPos);
                    if (mEditMode == EDIT_TYPE_TRIM) {
                        if (newPos < startPixel) {
                            newPos = startPixel;
                        }
                    } else {
                        if (newPos > startPixel && newPos < endPixel) {
                            newPos = startPixel - 5000;
                            if (newPos < 0) {
                                newPos = 0;
                            }
                        }
                        // Landing at or before the region start clears mLastPlayPixel, so
                        // updateDisplay skips the removed region again when playback reaches it.
                        if (newPos <= startPixel) {
                            mLastPlayPixel = 0;
                        }
                    }
                }
                mPlayer.seekTo(newPos);
            }
        } else if (v.getId() == R.id.bestplayer_cut_stop) {
            stopPlayback();
            updatePlayButtons();
        }
    }

    /**
     * Needs a data URI in the intent, because its string form becomes the file path; without one
     * the activity finishes at once. The views are bound and the step buttons wired before
     * loadFile, because loading posts callbacks that touch those views.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mTempFilePath = null;
        mTempUri = null;
        mPlayer = null;
        mFileSaved = false;
        mSkipDeleteTemp = false;
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            mFilePath = intent.getData().toString();
        } else {
            finish();
            return;
        }

        mSoundFile = null;
        mIsMarkerDragging = false;
        mEditMode = EDIT_TYPE_TRIM;

        mHandler = new Handler();
        mPlaybackController = new PlaybackController();

        setContentView(R.layout.activity_cut_song);
        initUi();

        TextView btn = findViewById(R.id.bestplayer_start_left_05);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_start_left_2);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_start_left_8);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_start_left_30);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_start_right_05);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_start_right_2);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_start_right_8);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_start_right_30);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_end_left_05);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_end_left_2);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_end_left_8);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_end_left_30);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_end_right_05);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_end_right_2);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_end_right_8);
        btn.setOnClickListener(mButtonClickListener);
        btn = findViewById(R.id.bestplayer_end_right_30);
        btn.setOnClickListener(mButtonClickListener);
        ImageView pickButton = findViewById(R.id.bestplayer_pick_start);
        pickButton.setOnClickListener(mButtonClickListener);
        pickButton = findViewById(R.id.bestplayer_pick_end);
        pickButton.setOnClickListener(mButtonClickListener);

        try {
            loadFile();
        } catch (Exception e) {
            Log.d("music player", "load file to edit error: " + e.getMessage(), e);
            showFinalAlert(getString(R.string.bestplayer_read_error));
            return;
        }
        updateTimeDisplay();
        // Orientation is locked once loading has started.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    protected void onDestroy() {
        Log.d("RingtoneMaker", "EditActivity OnDestroy");
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        getAudioManager().abandonAudioFocus(mAudioFocusListener);

        mPlayer = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mTempFilePath != null) {
            try {
                File f = new File(mTempFilePath);
                boolean isDelete = f.delete();
                if (!isDelete) {
                    showErrorResource(new Exception(), R.string.bestplayer_delete_tmp_error);
                }
                getContentResolver().delete(mTempUri, null, null);
            } catch (Exception e) {
                showErrorResource(e, R.string.bestplayer_delete_tmp_error);
            }
        }
        super.onDestroy();
    }

    private void finishCancelled(DialogInterface sender, int whichButton) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Does nothing when the player does not exist or is not playing; the caller updates
     * mPlayState.
     */
    private synchronized void pausePlayback() {
        if (mPlayer == null || !mPlayer.isPlaying()) {
            return;
        }
        mPlayer.pause();
    }

    /**
     * Restarts the paused player only if audio focus is granted. It is reached only from states 1
     * and 2, which are set only after startPlaybackAt succeeded with a non-null player.
     */
    private synchronized boolean resumePlayback() {
        if (!requestAudioFocus()) {
            return false;
        }
        mPlayer.start();
        updateDisplay();
        return true;
    }

    /**
     * Puts everything back to stopped: the player stops, focus is released, the playhead is hidden
     * with -1, mPlayState returns to 0 and the preview timer and seek bar reset.
     */
    private synchronized void stopPlayback() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        getAudioManager().abandonAudioFocus(mAudioFocusListener);
        mWaveformView.setPlayback(-1);
        mPlayState = 0;
        resetTimerDisplay();
        updateDisplay();
    }

    /**
     * Tells whether a pixel belongs to the audio that a preview plays. In trim mode that is the
     * inclusive range from start to end; in other modes it is everything at or outside the two
     * markers.
     */
    private boolean isWithinSelection(int pixel) {
        return mEditMode == EDIT_TYPE_TRIM ? pixel >= mStartPos && pixel <= mEndPos : pixel <= mStartPos || pixel >= mEndPos;
    }

    /**
     * Runs on its own thread from loadFile, alongside the waveform loader. Until it assigns
     * mPlayer, startPlaybackAt returns false. A prepare failure is posted to the main handler as a
     * read-error dialog.
     */
    private void createMediaPlayer() {
        System.out.println("Seek test done, creating media player.");
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mAudioFile.getAbsolutePath());
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(CutSongActivity::onPrepared);
        } catch (final IOException ex) {
            mHandler.post(this::showReadError);
        }
    }

    private static void onPrepared(MediaPlayer player) {
    }

    /**
     * Called by the loader with a fraction from 0 to 1. It updates the bar at most once per 100
     * ms, so a progress of 0.42 on a max of 100 shows 42, and it returns mIsLoading so that
     * cancelling turns the result false.
     */
    private boolean onLoadProgress(double fractionComplete) {
        long now = System.currentTimeMillis();
        if (now - mLastProgressTime > 100) {
            mProgressDialog.setProgress((int) (mProgressDialog.getMax() * fractionComplete));
            mLastProgressTime = now;
        }
        return mIsLoading;
    }

    /**
     * Shown only on Android 6 and later, because onSaveFinished builds this dialog only then.
     * Without the write-settings permission it opens the system permission screen with request
     * 9992, and onActivityResult finishes the job.
     */
    private void setDefaultNotification(DialogInterface dialog, int whichButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                RingtoneManager.setActualDefaultRingtoneUri(
                        CutSongActivity.this,
                        RingtoneManager.TYPE_NOTIFICATION,
                        mNewUri);
                AppUtils.showToastResource(this, R.string.bestplayer_default_ringtone_success_message);
                finishWithResultOk();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 9992);
            }
        }
    }

    private void skipDefaultNotification(DialogInterface dialog, int whichButton) {
        finishWithResultOk();
    }

    /**
     * The ringtone counterpart of setDefaultNotification; it uses request 9991 when permission is
     * missing.
     */
    private void setDefaultRingtone(DialogInterface dialog, int whichButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                RingtoneManager.setActualDefaultRingtoneUri(
                        CutSongActivity.this,
                        RingtoneManager.TYPE_RINGTONE,
                        mNewUri);
                AppUtils.showToastResource(this, R.string.bestplayer_default_ringtone_success_message);
                finishWithResultOk();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 9991);
            }
        }
    }

    private void skipDefaultRingtone(DialogInterface dialog, int whichButton) {
        finishWithResultOk();
    }

    /**
     * The intent's data string is used as a file path. The title label appends " - artist" only
     * for a non-empty artist. The cancelable progress dialog stays until the loader thread
     * dismisses it.
     */
    private void loadFile() {
        mAudioFile = new File(mFilePath);
        mExtension = getExtension(mFilePath);

        SongMetadata metadata = new SongMetadata(this, mFilePath);
        mTitle = metadata.title;
        mArtist = metadata.artist;

        String titleLabel = mTitle;
        if (mArtist != null && mArtist.length() > 0) {
            titleLabel += " - " + mArtist;
        }
        setTitle(titleLabel);

        mLastProgressTime = System.currentTimeMillis();
        mIsLoading = true;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.bestplayer_progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(dialog -> onLoadCancelled(dialog));
        mProgressDialog.show();

        mIsFileLoading = false;

        // Both threads start together; the MediaPlayer thread and the waveform parse do not wait
        // for each other.
        Thread createMediaPlayerThread = new Thread(this::createMediaPlayer);
        createMediaPlayerThread.start();

        LoadSoundFileThread loadSoundFileThread = new LoadSoundFileThread(
                progress -> onLoadProgress(progress));
        loadSoundFileThread.start();
    }

    /**
     * Parses the audio on a background thread and reports back through mHandler: a null result
     * means an unsupported file, an exception means a read error, and otherwise it hands over to
     * onSoundFileLoaded.
     */
    class LoadSoundFileThread extends Thread {
        final CutSupport.ProgressListener mProgressListener;

        LoadSoundFileThread(CutSupport.ProgressListener progressListener) {
            mProgressListener = progressListener;
        }

        public void run() {
            try {
                mSoundFile = CutSupport.create(mAudioFile.getAbsolutePath(), mProgressListener);
                if (mSoundFile == null) {
                    mProgressDialog.dismiss();
                    // Builds the error from the lower-cased file name split on dots. "song" has
                    // one part and gets the no-extension message; "song.xyz" has two and gets the
                    // bad-extension message followed by "xyz".
                    String[] components = mAudioFile.getName().toLowerCase(Locale.getDefault()).split("\\.");
                    String errorMessage;
                    if (components.length < 2) {
                        errorMessage = getString(R.string.bestplayer_no_extension_error);
                    } else {
                        errorMessage = getString(R.string.bestplayer_bad_extension_error)
                                + " " + components[components.length - 1];
                    }
                    final String finalErrorMessage = errorMessage;
                    mHandler.post(() -> showError(finalErrorMessage));
                    return;
                }
                mProgressDialog.dismiss();
                // If the user cancelled during parsing, the activity finishes instead of showing
                // the loaded waveform.
                if (mIsLoading) {
                    mHandler.post(() -> onLoadSuccess());
                } else {
                    finish();
                    return;
                }
            } catch (final Exception e) {
                mProgressDialog.dismiss();
                e.printStackTrace();
                mHandler.post(this::showReadErrorDialog);
            }
        }

        private void showError(String finalErrorMessage) {
            showFinalAlert(finalErrorMessage);
        }

        private void onLoadSuccess() {
            onSoundFileLoaded();
        }

        private void showReadErrorDialog() {
            showFinalAlert(getString(R.string.bestplayer_read_error));
        }
    }

    private void showReadError() {
        showFinalAlert(getString(R.string.bestplayer_read_error));
    }

    private void onLoadCancelled(DialogInterface dialog) {
        mIsLoading = false;
    }

    /**
     * Marker sizes are scaled by screen density; at a density of 2.0 the 46, 48 and 10 dp values
     * become 92, 96 and 20 px. The waveform is given the sound file here only if one was already
     * parsed; otherwise onSoundFileLoaded does it.
     */
    private void initUi() {
        ButterKnife.bind(this);

        updatePlayButtons();

        setSupportActionBar(mToolbar);
        refreshThemeIfChanged(findViewById(R.id.bestplayer_container));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        mScreenWidth = metrics.widthPixels;
        mMarkerWidthSmall = (int) (46 * mDensity);
        mMarkerWidthLarge = (int) (48 * mDensity);

        mStartMarkerTop = (int) (10 * mDensity);
        mEndMarkerBottom = (int) (10 * mDensity);

        mZoomInButton.bringToFront();
        mZoomOutButton.bringToFront();

        updatePlayButtons();
        mWaveformView.setListener(this);

        mMaxPos = 0;
        mLastEndPixel = -1;
        mLastStartPixel = -1;
        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.applyDensity(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }

        mStartMarker.setListener(this);
        mStartMarker.setAlpha(1f);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        mStartMarkerVisible = true;

        mEndMarker.setListener(this);
        mEndMarker.setAlpha(1f);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        mEndMarkerVisible = true;

        updateDisplay();
    }

    /**
     * The shared redraw step. It moves the playhead and keeps it centred, ends or skips preview
     * playback at the selection, steps fling or easing by one frame, then positions both markers
     * and refreshes the title and info text.
     */
    private synchronized void updateDisplay() {
        if (isPlaying()) {
            int now = mPlayer.getCurrentPosition() + mPlaybackOffsetMs;
            int framesCount = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(framesCount);
            setOffsetGoal(framesCount - mWidthPx / 2);
            // In a trim preview, reaching the end marker stops playback. In other modes, entering
            // the selection from at or before its start seeks to the end marker, so the removed
            // part is skipped.
            if (mPlayState == 4) {
                if (mEditMode == EDIT_TYPE_TRIM) {
                    if (framesCount >= mEndPos) {
                        stopPlayback();
                        updatePlayButtons();
                    }
                } else {
                    if (framesCount > mStartPos && framesCount < mEndPos) {
                        if (mLastPlayPixel <= mStartPos) {
                            mPlayer.seekTo(mWaveformView.pixelsToMillisecs(mEndPos));
                        }
                    }
                    mLastPlayPixel = framesCount;
                }
            }
        }

        // Fling speed falls by 80 each call and moves the offset by one thirtieth of itself. From
        // 400 the steps are 13, 10, 8 and so on, and anything from -80 to 80 stops it. Hitting
        // either scroll limit stops it at once.
        if (!mDragging) {
            if (mFlingVelocity != 0) {
                int offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;

                // The offset is limited so that the view centre never passes the last pixel of the
                // track.
                if (mOffset + mWidthPx / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidthPx / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mTargetOffset = mOffset;
            } else {
                // Without a fling, the offset moves a tenth of the remaining distance to its
                // target and at least one pixel. A gap of 55 moves 5, a gap of 7 moves 1, and a
                // gap of -30 moves -3.
                int offsetDelta = mTargetOffset - mOffset;
                if (offsetDelta > 10) {
                    offsetDelta /= 10;
                } else if (offsetDelta > 0) {
                    offsetDelta = 1;
                } else if (offsetDelta < -10) {
                    offsetDelta /= 10;
                } else if (offsetDelta < 0) {
                    offsetDelta = -1;
                } else {
                    offsetDelta = 0;
                }
                mOffset += offsetDelta;
            }
        }

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();

        mStartMarker.setContentDescription(
                getString(R.string.bestplayer_start_marker) + " " +
                        formatPixelTime(mStartPos));
        mEndMarker.setContentDescription(
                getString(R.string.bestplayer_end_marker) + " " +
                        formatPixelTime(mEndPos));

        // A marker is drawn centred on its pixel relative to the scroll offset. Once it has
        // scrolled fully off the left edge it is made transparent and parked at x 0; it becomes
        // visible again through a posted runnable once any part of it is back on screen.
        int startX = mStartPos - mOffset - mStartMarker.getWidth() / 2;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!mStartMarkerVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mStartMarkerVisible = true;
                        mStartMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (mStartMarkerVisible) {
                mStartMarker.setAlpha(0f);
                mStartMarkerVisible = false;
            }
            startX = 0;
        }

        int endX = mEndPos - mOffset - mEndMarker.getWidth() / 2;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!mEndMarkerVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mEndMarkerVisible = true;
                        mEndMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (mEndMarkerVisible) {
                mEndMarker.setAlpha(0f);
                mEndMarkerVisible = false;
            }
            endX = 0;
        }

        // Negative right and bottom margins let the marker keep its size when placed near the
        // container edges.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                startX,
                mStartMarkerTop,
                -mStartMarker.getWidth(),
                -mStartMarker.getHeight());
        mStartMarker.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The end marker sits at the bottom of the waveform, raised by mEndMarkerBottom.
        params.setMargins(
                endX,
                mWaveformView.getMeasuredHeight() - mEndMarker.getHeight() - mEndMarkerBottom,
                -mStartMarker.getWidth(),
                -mStartMarker.getHeight());
        mEndMarker.setLayoutParams(params);

        // Looks up the song title by path on every redraw; any lookup failure is only printed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            try {
                mAudioName.setText(AppLocator.getInstance().getGreenDAOHelper().getSongByPath(mFilePath).title);
                mInfo.setText(mInfoText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String mInfoText = "";

    /**
     * Captures everything it needs when it is built, so later marker moves do not change the
     * output. Positions are frames, and the CutSupport write call is picked by the edit mode.
     */
    class SaveToFileThread extends Thread {
        final String mFilePath;
        final int mStartPos;
        final int mEndPos;
        final CharSequence mTitle;
        final int mDurationSec;
        final int mSecondStart;
        final int mSecondEnd;
        final int mEditMode;

        SaveToFileThread(int editMode, String filePath, int startPos, int endPos, int secondStart, int secondEnd, CharSequence title, int durationSec) {
            mFilePath = filePath;
            mStartPos = startPos;
            mEndPos = endPos;
            mTitle = title;
            mDurationSec = durationSec;
            mSecondStart = secondStart;
            mSecondEnd = secondEnd;
            mEditMode = editMode;
        }

        public void run() {
            File file = new File(mFilePath);
            try {
                switch (mEditMode) {
                    case EDIT_TYPE_TRIM:
                        mSoundFile.writeFile(file, mStartPos, mEndPos - mStartPos);
                        break;
                    case EDIT_TYPE_MIDDLE:
                        mSoundFile.writeFileCutMiddle(file, mStartPos,
                                mEndPos - mStartPos,
                                mSecondStart,
                                mSecondEnd - mSecondStart);
                        break;
                    case EDIT_TYPE_JOIN:
                        mSoundFile.writeFileJoined(file, mStartPos,
                                mEndPos - mStartPos,
                                mSecondStart,
                                mSecondEnd - mSecondStart);
                        break;
                }
                // The written file is parsed again with a progress callback that always returns
                // true, before it is registered in MediaStore; a failed parse reaches the catch
                // below.
                CutSupport.create(mFilePath, progress -> {
                    return onProgress(progress);
                });
                boolean keyEditSuccess;
                keyEditSuccess = addToMediaStore(mTitle, mFilePath, file, mDurationSec * 1000);
                final boolean finalKeyEditSuccess = keyEditSuccess;
                mHandler.post(() -> onSaveComplete(finalKeyEditSuccess));
            } catch (Exception e) {
                CharSequence errorMessage;
                // A write error with the exact message "No space left on device" gets the no-space
                // text; every other failure gets the general write-error text.
                if ("No space left on device".equals(e.getMessage())) {
                    errorMessage = getString(R.string.bestplayer_no_space_error);
                } else {
                    errorMessage = getString(R.string.bestplayer_write_error);
                }
                final CharSequence finalErrorMessage = errorMessage;
                mHandler.post(() -> showSaveError(finalErrorMessage));
            }
        }

        private boolean onProgress(double fractionComplete) {
            return true;
        }

        private void onSaveComplete(boolean keepGoing) {
            onSaveFinished(keepGoing);
        }

        private void showSaveError(CharSequence finalErrorMessage) {
            mProgressDialog.dismiss();
            showFinalAlert(finalErrorMessage);
        }
    }

    /**
     * The Android 11 and later counterpart of SaveToFileThread. It writes into the stream of a
     * MediaStore row created before it starts, then records that URI; it does not run the size
     * check or the second parse.
     */
    class SaveToUriThread extends Thread {

        final Uri mUri;
        final int mStartPos;
        final int mEndPos;
        final CharSequence mTitle;
        final int mDurationSec;
        final int mSecondStart;
        final int mSecondEnd;
        final int mEditMode;

        SaveToUriThread(int editMode, Uri uri, int startPos, int endPos, int secondStart, int secondEnd, CharSequence title, int durationSec) {
            mUri = uri;
            mStartPos = startPos;
            mEndPos = endPos;
            mTitle = title;
            mDurationSec = durationSec;
            mSecondStart = secondStart;
            mSecondEnd = secondEnd;
            mEditMode = editMode;
        }

        public void run() {
            try {
                ContentResolver resolver = getContentResolver();
                OutputStream outputStream = resolver.openOutputStream(mUri);
                switch (mEditMode) {
                    case EDIT_TYPE_TRIM:
                        mSoundFile.writeStream(outputStream, mStartPos, mEndPos - mStartPos);
                        break;
                    case EDIT_TYPE_MIDDLE:
                        mSoundFile.writeStreamCutMiddle(outputStream, mStartPos,
                                mEndPos - mStartPos,
                                mSecondStart,
                                mSecondEnd - mSecondStart);
                        break;
                    case EDIT_TYPE_JOIN:
                        mSoundFile.writeStreamJoined(outputStream, mStartPos,
                                mEndPos - mStartPos,
                                mSecondStart,
                                mSecondEnd - mSecondStart);
                        break;
                }

                boolean keyEditSuccess;
                keyEditSuccess = storeNewUri(mUri);
                final boolean finalKeyEditSuccess = keyEditSuccess;
                mHandler.post(() -> onSaveComplete(finalKeyEditSuccess));
            } catch (Exception e) {
                CharSequence errorMessage;
                if ("No space left on device".equals(e.getMessage())) {
                    errorMessage = getString(R.string.bestplayer_no_space_error);
                } else {
                    errorMessage = getString(R.string.bestplayer_write_error);
                }
                final CharSequence finalErrorMessage = errorMessage;
                mHandler.post(() -> showSaveError(finalErrorMessage));
            }
        }

        private void showSaveError(CharSequence finalErrorMessage) {
            mProgressDialog.dismiss();
            showFinalAlert(finalErrorMessage);
        }

        private void onSaveComplete(boolean keepGoing) {
            onSaveFinished(keepGoing);
        }
    }

    /**
     * Runs on the main thread after a save. On Android 6 and later, type 2 offers to make the
     * result the default notification and any type other than 0, 1 or 2 offers the default
     * ringtone. Otherwise a toast is shown and the activity finishes with RESULT_OK.
     */
    private void onSaveFinished(boolean success) {
        mProgressDialog.dismiss();

        if (success) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mOutputType != 0 && mOutputType != 1) {
                if (mOutputType == 2) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.bestplayer_alert_title_success)
                            .setMessage(R.string.bestplayer_set_default_notification)
                            .setPositiveButton(R.string.bestplayer_ok,
                                    (dialog, whichButton) -> setDefaultNotification(dialog, whichButton))
                            .setNegativeButton(R.string.bestplayer_file_save_button_cancel,
                                    (dialog, whichButton) -> skipDefaultNotification(dialog, whichButton))
                            .setCancelable(false)
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.bestplayer_alert_title_success)
                            .setMessage(R.string.bestplayer_what_to_do_with_ringtone)
                            .setPositiveButton(R.string.bestplayer_make_default_ringtone_button,
                                    (dialog, whichButton) -> setDefaultRingtone(dialog, whichButton))
                            .setNegativeButton(R.string.bestplayer_file_save_button_cancel,
                                    (dialog, whichButton) -> skipDefaultRingtone(dialog, whichButton))
                            .setCancelable(false)
                            .show();
                }
                return;
            }
            AppUtils.showToastResource(this, R.string.bestplayer_save_success_message);
            finishWithResultOk();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.bestplayer_alert_title_failure)
                    .setMessage(R.string.bestplayer_too_small_error)
                    .setPositiveButton(R.string.bestplayer_ok, null)
                    .setCancelable(false)
                    .show();
        }
    }

    private void finishWithResultOk() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    private void onTimerTick() {
        updateTimer();
    }

    /**
     * Shows the preview's position in the edited output. In trim mode that is time since the
     * selection start. In other modes, time inside the removed region is held at its start and
     * time after it is shifted back: with a start of 10000 ms, an end of 25000 ms and a position
     * of 30000, it shows 15000.
     */
    private void updateTimer() {
        if (isPlaying() && mPlayState == 4) {
            int now = mPlayer.getCurrentPosition();
            if (mEditMode == EDIT_TYPE_TRIM) {
                now -= mPlayStartPixel;
            } else {
                if (now > mPlayStartPixel) {
                    if (now < mPlayEndPixel) {
                        now = mPlayStartPixel;
                    } else {
                        now = mPlayStartPixel + now - mPlayEndPixel;
                    }
                }
            }
            if (now < 0) {
                now = 0;
            }
            // The value is clamped to the seek bar range set by updateTimeDisplay.
            if (now > mSeekbar.getMax()) {
                now = mSeekbar.getMax();
            }
            String s = formatTime((double) now / 1000);
            mSeekbar.setProgress(now);
            mTimerCurrentPreview.setText(s);
            mUiHandler.postDelayed(mUpdateTimerRunnable, 100);
        }
    }

    /**
     * Formats seconds with two decimals and rounds to the nearest hundredth. 2.05 gives "2.05";
     * 3.996 rounds to 100 hundredths, carries into the whole part and gives "4.00".
     */
    private String formatTime(double pixelTime) {
        int hour = (int) pixelTime;
        int cent = (int) (100 * (pixelTime - hour) + 0.5);
        if (cent >= 100) {
            hour += 1;
            cent -= 100;
            if (cent < 10) cent *= 10;
        }
        if (cent < 10)
            return hour + ".0" + cent;
        else
            return hour + "." + cent;
    }

    /**
     * Returns an empty string until the waveform view reports it is initialized.
     */
    private String formatPixelTime(int pixel) {
        if (mWaveformView != null && mWaveformView.isInitialized()) {
            return formatTime(mWaveformView.pixelsToSeconds(pixel));
        } else {
            return "";
        }
    }

    /**
     * Rebuilds the player on every start by reset, set source and prepare, then seeks to the
     * requested pixel. It stores the selection bounds in milliseconds for updateTimer. It returns
     * false without starting when there is no player yet or focus is denied; other failures open
     * an error dialog that finishes the activity.
     */
    private synchronized boolean startPlaybackAt(int startPixel) {
        if (mPlayer == null) {
            // Not initialized yet
            return false;
        }

        try {
            mPlayStartPixel = mWaveformView.pixelsToMillisecs(mStartPos);
            mPlayEndPixel = mWaveformView.pixelsToMillisecs(mEndPos);
            int startMsec = mWaveformView.pixelsToMillisecs(startPixel);

            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(mAudioFile.getAbsolutePath());
            mPlayer.prepare();
            mPlaybackOffsetMs = 0;
            mPlayer.seekTo(startMsec);

            // Natural end of the track returns to the stopped state.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public synchronized void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayback();
                    updatePlayButtons();
                }
            });

            if (!requestAudioFocus()) {
                return false;
            }
            mPlayer.start();
            updateDisplay();
            return true;
        } catch (Exception e) {
            showErrorResource(e, R.string.bestplayer_play_error);
            return false;
        }
    }

    /**
     * A trim preview plays from the start marker and only when the selection is not empty. Other
     * modes play from the beginning and rely on updateDisplay to jump over the selection.
     */
    private boolean playPreview() {
        boolean isKeyEditSuccess = false;
        if (mEditMode == EDIT_TYPE_TRIM) {
            if (mStartPos < mEndPos) {
                isKeyEditSuccess = startPlaybackAt(mStartPos);
            }
        } else {
            isKeyEditSuccess = startPlaybackAt(0);
        }
        return isKeyEditSuccess;
    }

    private boolean requestAudioFocus() {
        AudioManager audioManager = getAudioManager();
        int audioFocusState = audioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    /**
     * Only permanent focus loss is handled: playback is paused and the state moves from full play
     * (3) to paused (1) or from preview (4) to preview paused (2), so the matching button can
     * resume it.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS && isPlaying()) {
                        pausePlayback();
                        if (mPlayState == 3) {
                            mPlayState = 1;
                        } else if (mPlayState == 4) {
                            mPlayState = 2;
                        }
                        updatePlayButtons();
                    }
                }
            };

    /**
     * The two buttons are independent: each shows pause only in its own playing state, 3 for the
     * full-track button and 4 for the preview button.
     */
    private void updatePlayButtons() {
        switch (mPlayState) {
            case 0:
            case 1:
            case 2:
                ivPlayPreview.setImageResource(R.drawable.ic_play_result);
                ivPlayPreview.setContentDescription(getString(R.string.bestplayer_play));
                mPlayButton.setImageResource(R.drawable.ic_play_cut);
                mPlayButton.setContentDescription(getString(R.string.bestplayer_play));
                break;
            case 3:
                mPlayButton.setImageResource(R.drawable.ic_pause_cut);
                mPlayButton.setContentDescription(getString(R.string.bestplayer_stop));
                ivPlayPreview.setImageResource(R.drawable.ic_play_result);
                ivPlayPreview.setContentDescription(getString(R.string.bestplayer_play));
                break;
            case 4:
                ivPlayPreview.setImageResource(R.drawable.ic_pause_result);
                ivPlayPreview.setContentDescription(getString(R.string.bestplayer_stop));
                mPlayButton.setImageResource(R.drawable.ic_play_cut);
                mPlayButton.setContentDescription(getString(R.string.bestplayer_play));
                break;
        }
    }

    /**
     * Shifts the whole selection earlier and keeps its width. With start 100, end 400 and a step
     * of 150 px, the start is clamped from -50 to 0 and the end becomes 300.
     */
    private void moveStartLeft(int msec) {
        int oldWidth = mEndPos - mStartPos;
        if (oldWidth < 0) {
            oldWidth = 0;
        }
        mStartPos -= mWaveformView.millisecsToPixels(msec);
        if (mStartPos < 0) {
            mStartPos = 0;
        }

        mEndPos = mStartPos + oldWidth;
        updateDisplay();
        updateTimeDisplay();
    }

    /**
     * Shifts the whole selection later. The end is clamped to mMaxPos on its own, so near the
     * track end the width shrinks.
     */
    private void moveStartRight(int msec) {
        int oldWidth = mEndPos - mStartPos;
        if (oldWidth < 0) {
            oldWidth = 0;
        }
        mStartPos += mWaveformView.millisecsToPixels(msec);
        if (mStartPos > mMaxPos) {
            mStartPos = mMaxPos;
        }
        mEndPos = mStartPos + oldWidth;
        if (mEndPos > mMaxPos) {
            mEndPos = mMaxPos;
        }
        updateDisplay();
        updateTimeDisplay();
    }

    /**
     * Moves only the end marker, never past the start; the selection may become empty.
     */
    private void moveEndLeft(int msec) {
        mEndPos -= mWaveformView.millisecsToPixels(msec);
        if (mEndPos < mStartPos) {
            mEndPos = mStartPos;
        }
        updateDisplay();
        updateTimeDisplay();
    }

    private void moveEndRight(int msec) {
        mEndPos += mWaveformView.millisecsToPixels(msec);
        if (mEndPos > mMaxPos) {
            mEndPos = mMaxPos;
        }
        updateDisplay();
        updateTimeDisplay();
    }

    private void resetTimerDisplay() {
        mTimerCurrentPreview.setText("0.00");
        mSeekbar.setProgress(0);
    }

    /**
     * Recomputes the output length for the current mode. It first stops a running or paused
     * preview, because the old preview no longer matches the changed selection.
     */
    private void updateTimeDisplay() {
        String outputLengthText = "0.00";
        if (mPlayState == 4 || mPlayState == 2) {
            stopPlayback();
            updatePlayButtons();
        }
        // Trim keeps end minus start, middle keeps the track minus the selection, and join adds
        // the selection to the track length, all in pixels turned into seconds.
        switch (mEditMode) {
            case EDIT_TYPE_TRIM:
                outputLengthText = formatPixelTime(mEndPos - mStartPos);
                break;
            case EDIT_TYPE_MIDDLE:
                outputLengthText = formatPixelTime(mMaxPos - (mEndPos - mStartPos));
                break;
            case EDIT_TYPE_JOIN:
                outputLengthText = formatPixelTime(mMaxPos + mEndPos - mStartPos);
                break;
            default:
                break;
        }

        mTimerPreview.setText(outputLengthText);
        try {
            // The seek bar maximum in milliseconds comes from the whole seconds of the shown text;
            // "12.34" gives 12000.
            mSeekbar.setMax((int) (Double.parseDouble(outputLengthText)) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Centres the view on the end marker; scrollToStart does the same for the start marker.
     * scrollToPixel redraws at once so easing begins.
     */
    private void scrollToEnd() {
        int lastX = mEndPos;
        int targetX = lastX - mWidthPx / 2;
        scrollToPixel(targetX);
    }

    private void scrollToPixel(int targetX) {
        setOffsetGoal(targetX);
        updateDisplay();
    }

    private void setOffsetGoalToEnd() {
        setOffsetGoal(mEndPos - mWidthPx / 2);
    }

    private void scrollToStart() {
        int lastX = mStartPos;
        int targetX = lastX - mWidthPx / 2;
        scrollToPixel(targetX);
    }

    private void setOffsetGoalToStart() {
        setOffsetGoal(mStartPos - mWidthPx / 2);
    }

    /**
     * Ignored while dragging so that scrolling does not fight the finger. The target is limited so
     * the view centre stays within the track: with mMaxPos 1000 and a width of 400, targets above
     * 800 become 800 and negative targets become 0.
     */
    private void setOffsetGoal(int offset) {
        if (mDragging) {
            return;
        }

        mTargetOffset = offset;
        if (mTargetOffset + mWidthPx / 2 > mMaxPos) {
            mTargetOffset = mMaxPos - mWidthPx / 2;
        }
        if (mTargetOffset < 0) {
            mTargetOffset = 0;
        }
    }

    /**
     * Chooses a folder under external storage by output type and creates it. It then tries names
     * until one cannot be opened for reading: "Song.mp3", "Song1.mp3", "Song2.mp3" and so on. The
     * loop only ends on a name that fails to open, so it never returns null.
     */
    private String getUniqueFilePath(CharSequence subpath, String extension) {
        String outputDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        switch (mOutputType) {
            case 3:
                outputDir += "/RingtoneMaker/ringtones";
                break;
            case 2:
                outputDir += "/RingtoneMaker/notifications";
                break;
            case 1:
                outputDir += "/RingtoneMaker/alarms";
                break;
            case 0:
            default:
                outputDir += "/RingtoneMaker/music";
                break;
        }

        new File(outputDir).mkdirs();
        String path;
        int index = 0;
        String base = subpath.toString();
        while (true) {
            if (index > 0) {
                path = outputDir + "/" + base + index + extension;
            } else {
                path = outputDir + "/" + base + extension;
            }
            try {
                RandomAccessFile createdFile =
                        new RandomAccessFile(new File(path), "r");
                createdFile.close();
            } catch (Exception e) {
                break;
            }
            index++;
        }
        return path;
    }

    /**
     * Inserts a new audio row into the standard folder for the output type, with the display name
     * built from title plus extension. Any exception gives null, which saveToMediaStore reports as
     * a naming error. It is only called on Android 11 and later.
     */
    private Uri createMediaUri(CharSequence subpath, String extension) {
        try {
            String destination = Environment.DIRECTORY_MUSIC;

            switch (mOutputType) {
                case 3:
                    destination = Environment.DIRECTORY_RINGTONES;
                    break;
                case 2:
                    destination = Environment.DIRECTORY_NOTIFICATIONS;
                    break;
                case 1:
                    destination = Environment.DIRECTORY_ALARMS;
                    break;
                case 0:
                    break;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, subpath + extension);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, destination);

            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Files of 512 bytes or less are deleted and reported as too small. Otherwise the row is
     * inserted with the title, size, a fixed artist string, duration in milliseconds and one type
     * flag taken from mOutputType, and its URI is stored for the default-sound dialogs.
     */
    private boolean addToMediaStore(CharSequence title, String path, File file, int dur) {
        if (file.length() <= 512) {
            file.delete();
            return false;
        }

        long filesize = file.length();
        String artist = getString(R.string.bestplayer_artist_name);
        boolean savingComplete;

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, filesize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, dur);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, mOutputType == 3);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mOutputType == 2);
        values.put(MediaStore.Audio.Media.IS_ALARM, mOutputType == 1);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);

        Uri newUri = getContentResolver().insert(uri, values);
        savingComplete = storeNewUri(newUri);

        return savingComplete;
    }

    /**
     * Saves the URI for setDefaultRingtone, setDefaultNotification and onActivityResult; it always
     * reports success.
     */
    private boolean storeNewUri(final Uri newUri) {
        mNewUri = newUri;
        return true;
    }

    private void showErrorResource(Exception exception, int stringId) {
        showAlert(exception, getString(stringId));
    }

    /**
     * A non-null exception selects the failure title and sets RESULT_CANCELED; either way OK
     * finishes the activity.
     */
    private void showAlert(Exception exception, CharSequence message) {
        String title;
        if (exception != null) {
            title = getString(R.string.bestplayer_alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getString(R.string.bestplayer_alert_title_success);
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.bestplayer_ok,
                        (dialog, whichButton) -> finishAfterAlert(dialog, whichButton))
                .setCancelable(false)
                .show();
    }

    private void finishAfterAlert(DialogInterface dialog, int whichButton) {
        finish();
    }

    /**
     * Limits a pixel position to the range from 0 to mMaxPos.
     */
    private int clampPos(int pos) {
        if (pos < 0) {
            return 0;
        }
        if (pos > mMaxPos) {
            return mMaxPos;
        }
        return pos;
    }

    /**
     * The dialog answers with a message: arg1 is the output type, stored before saving, and obj is
     * the chosen title. Android 11 and later saves through MediaStore and older versions save to a
     * file path.
     */
    private void onSave() {
        FileSaveDialog dlog = new FileSaveDialog(this, mTitle, Message.obtain(
                new Handler() {
                    public void handleMessage(Message response) {
                        mOutputType = response.arg1;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            saveToMediaStore((CharSequence) response.obj);
                        } else {
                            saveAsFile((CharSequence) response.obj);
                        }
                    }

                }));
        dlog.show();
    }

    /**
     * Converts the marker pixels to seconds and then to frames. A start after the end is pulled
     * back to the end. Each mode fills one or two frame ranges and an output length in whole
     * seconds.
     */
    private void saveToMediaStore(final CharSequence title) {
        Uri uri = createMediaUri(title, mExtension);

        if (uri == null) {
            showErrorResource(new Exception(), R.string.bestplayer_no_unique_filename);
            return;
        }

        double startTime = mWaveformView.pixelsToSeconds(mStartPos);
        double endTime = mWaveformView.pixelsToSeconds(mEndPos);
        if (startTime > endTime) {
            startTime = endTime;
        }
        int startFrame;
        int endFrame;
        int secondStartFrame = 0, secondEndFrame = 0;
        int outputDurationSec = 0;
        switch (mEditMode) {
            case EDIT_TYPE_TRIM:
                startFrame = mWaveformView.secondsToFrames(startTime);
                endFrame = mWaveformView.secondsToFrames(endTime);
                // Trim length is rounded: a selection from 12.3 s to 27.8 s gives 15.5 + 0.5,
                // which truncates to 16.
                outputDurationSec = (int) (endTime - startTime + 0.5);
                break;
            case EDIT_TYPE_MIDDLE:
                // Middle keeps from 0 to the start and from the end to the track end. For a 180 s
                // track with a selection from 30 to 50 s, the length is 160 s, truncated rather
                // than rounded.
                double maxTime = mWaveformView.pixelsToSeconds(mMaxPos);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(startTime);
                secondStartFrame = mWaveformView.secondsToFrames(endTime);
                secondEndFrame = mWaveformView.secondsToFrames(maxTime);
                outputDurationSec = (int) (maxTime - (endTime - startTime));
                break;
            case EDIT_TYPE_JOIN:
                // Join writes 0 to the end marker, then the start marker to the track length minus
                // the start. For 180 s with markers at 30 and 50 s, that is 50 s plus 120 s,
                // reported as 150 + 20 = 170 s.
                double dTime = mWaveformView.pixelsToSeconds(mMaxPos - mStartPos);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(endTime);
                secondStartFrame = mWaveformView.secondsToFrames(startTime);
                secondEndFrame = mWaveformView.secondsToFrames(dTime);
                outputDurationSec = (int) (dTime + (endTime - startTime));
                break;
            default:
                startFrame = endFrame = 0;
                break;
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.bestplayer_progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The edit mode, not mOutputType, is passed as the thread's mEditMode. Its cases 0, 1
        // and 2 are therefore trim, middle and the joined mode, while mOutputType only picks the
        // folder, flags and follow-up dialog.
        SaveToUriThread saveToUri = new SaveToUriThread(mEditMode, uri, startFrame, endFrame, secondStartFrame, secondEndFrame, title, outputDurationSec);
        saveToUri.start();
    }

    /**
     * Same frame and length calculation as saveToMediaStore, but it writes to a free file path
     * through SaveToFileThread.
     */
    private void saveAsFile(final CharSequence title) {
        String outPath = getUniqueFilePath(title, mExtension);

        if (outPath == null) {
            showErrorResource(new Exception(), R.string.bestplayer_no_unique_filename);
            return;
        }

        double startTime = mWaveformView.pixelsToSeconds(mStartPos);
        double endTime = mWaveformView.pixelsToSeconds(mEndPos);
        if (startTime > endTime) {
            startTime = endTime;
        }
        int startFrame;
        int endFrame;
        int secondStartFrame = 0, secondEndFrame = 0;
        int outputDurationSec = 0;
        switch (mEditMode) {
            case EDIT_TYPE_TRIM:
                startFrame = mWaveformView.secondsToFrames(startTime);
                endFrame = mWaveformView.secondsToFrames(endTime);
                outputDurationSec = (int) (endTime - startTime + 0.5);
                break;
            case EDIT_TYPE_MIDDLE:
                double maxTime = mWaveformView.pixelsToSeconds(mMaxPos);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(startTime);
                secondStartFrame = mWaveformView.secondsToFrames(endTime);
                secondEndFrame = mWaveformView.secondsToFrames(maxTime);
                outputDurationSec = (int) (maxTime - (endTime - startTime));
                break;
            case EDIT_TYPE_JOIN:
                double dTime = mWaveformView.pixelsToSeconds(mMaxPos - mStartPos);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(endTime);
                secondStartFrame = mWaveformView.secondsToFrames(startTime);
                secondEndFrame = mWaveformView.secondsToFrames(dTime);
                outputDurationSec = (int) (dTime + (endTime - startTime));
                break;
            default:
                startFrame = endFrame = 0;
                break;
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.bestplayer_progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        SaveToFileThread saveToFile = new SaveToFileThread(mEditMode, outPath, startFrame, endFrame, secondStartFrame, secondEndFrame, title, outputDurationSec);
        saveToFile.start();
    }

    private void updateZoomButtons() {
        mZoomInButton.setEnabled(mWaveformView.canZoomIn());
        mZoomOutButton.setEnabled(mWaveformView.canZoomOut());
    }

    /**
     * The default selection covers the first 15 seconds; onSoundFileLoaded clamps the end for
     * shorter tracks.
     */
    private void resetSelection() {
        double startFrame = 0;
        double endFrame = 15;
        mStartPos = mWaveformView.secondsToPixels((double) startFrame);
        mEndPos = mWaveformView.secondsToPixels((double) endFrame);
    }

    /**
     * Resets scroll and fling state for the new file, sets the 0 to 15 s selection and builds the
     * info line of type, sample rate, bitrate and length. A 10 s file gets its end marker clamped
     * to mMaxPos.
     */
    private void onSoundFileLoaded() {
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.applyDensity(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mLastEndPixel = -1;
        mLastStartPixel = -1;

        mDragging = false;
        mOffset = 0;
        mTargetOffset = 0;
        mFlingVelocity = 0;
        resetSelection();

        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;

        mInfoText = mSoundFile.getFiletype() + ", "
                + mSoundFile.getSampleRate() + " Hz, "
                + mSoundFile.getAvgBitrateKbps() + " kbps, "
                + formatPixelTime(mMaxPos) + " " + getString(R.string.bestplayer_time_seconds);

        updateDisplay();
        updateTimeDisplay();
    }

    /**
     * The velocity is negated because moving the finger right lowers the offset, as in onScroll.
     * updateDisplay then uses up the speed a step at a time.
     */
    @Override
    public void onFling(float vx) {
        mDragging = false;
        mTargetOffset = mOffset;
        mFlingVelocity = (int) (-vx);
        updateDisplay();
    }

    /**
     * The offset follows the finger from where the drag began: from offset 500 with a touch at
     * 300, a finger now at 350 gives 450, clamped to the track.
     */
    @Override
    public void onScroll(float dx) {
        int newOffset = (int) (mOffsetOnDragStart + (mTouchStartX - dx));
        mOffset = clampPos(newOffset);
        updateDisplay();
    }

    /**
     * Snapshots both markers and blocks setOffsetGoal until release; the soft keyboard is hidden.
     */
    @Override
    public void onMarkerPress(EditSongMarkerView requester, float x) {
        mDragging = true;
        mTouchStartX = x;
        mStartPosOnDragStart = mStartPos;
        mEndPosOnDragStart = mEndPos;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(requester.getWindowToken(), 0);
    }

    /**
     * Dragging the start marker moves both ends by the same delta. Each end is clamped on its own,
     * so the width can shrink at the track edges. Dragging the end marker moves only the end and
     * stops at the start.
     */
    @Override
    public void onMarkerDrag(EditSongMarkerView requester, float x) {
        float delta = x - mTouchStartX;
        if (requester == mStartMarker) {
            mStartPos = clampPos((int) (mStartPosOnDragStart + delta));
            mEndPos = clampPos((int) (mEndPosOnDragStart + delta));
        } else {
            mEndPos = clampPos((int) (mEndPosOnDragStart + delta));
            if (mEndPos < mStartPos) {
                mEndPos = mStartPos;
            }
        }
        updateTimeDisplay();
        updateDisplay();
    }

    @Override
    public void onMarkerKeyReleased() {
        mIsMarkerDragging = false;
        updateDisplay();
    }

    /**
     * mDragging must be cleared first, otherwise setOffsetGoal would ignore the scroll that
     * centres the released marker.
     */
    @Override
    public void onMarkerRelease(EditSongMarkerView requester) {
        mDragging = false;
        if (requester == mStartMarker) {
            scrollToStart();
        } else {
            scrollToEnd();
        }
    }

    /**
     * Sets the scroll target to the focused marker and redraws after 100 ms to start the easing.
     */
    @Override
    public void onMarkerFocused(EditSongMarkerView requester) {
        mIsMarkerDragging = false;
        if (requester == mStartMarker) {
            setOffsetGoalToStart();
        } else {
            setOffsetGoalToEnd();
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    @Override
    public void onMarkerSelected(EditSongMarkerView marker) {
    }

    @Override
    public void onMarkerDraw() {
    }

    /**
     * Touching the waveform stops any fling and records where the scroll gesture began.
     */
    @Override
    public void onTouchDown(float x) {
        mDragging = true;
        mTouchStartX = x;
        mOffsetOnDragStart = mOffset;
        mFlingVelocity = 0;
        mLastTouchTime = System.currentTimeMillis();
    }

    /**
     * A release within 300 ms is a tap; the pixel under the finger is the touch x plus the scroll
     * offset. Stopped or paused starts full playback there, full playback seeks, and a paused or
     * running preview continues as a preview only if the tap is in the audio it plays, otherwise
     * switching to full playback.
     */
    @Override
    public void onTouchUp() {
        mDragging = false;
        mTargetOffset = mOffset;
        long mouseUpTime = System.currentTimeMillis();
        if ((mouseUpTime - mLastTouchTime) < 300) {
            int offset = (int) (mTouchStartX + mOffset);
            switch (mPlayState) {
                case 0:
                case 1:
                    if (startPlaybackAt(offset)) {
                        mPlayState = 3;
                    }
                    break;
                case 3:
                    int msec = mWaveformView.pixelsToMillisecs(offset);
                    mPlayer.seekTo(msec);
                    break;
                case 2:
                    if (isWithinSelection(offset)) {
                        if (startPlaybackAt(offset)) {
                            mPlayState = 4;
                            updateTimer();
                        }
                    } else {
                        stopPlayback();
                        if (startPlaybackAt(offset)) {
                            mPlayState = 3;
                        }
                    }
                    break;
                case 4:
                    if (isWithinSelection(offset)) {
                        msec = mWaveformView.pixelsToMillisecs(offset);
                        mPlayer.seekTo(msec);
                    } else {
                        stopPlayback();
                        if (startPlaybackAt(offset)) {
                            mPlayState = 3;
                        }
                    }
                    break;
            }
            updatePlayButtons();
        }
    }

    /**
     * The start marker shifts the selection earlier by the amount it actually moved after
     * clamping, so with start 10 and a step of 30 only 10 px are applied to the end. For the end
     * marker, an empty selection moves both markers together; otherwise only the end moves,
     * clamped to the track range.
     */
    @Override
    public void onMarkerMoveLeft(EditSongMarkerView requester, int distanceInPixels) {
        mIsMarkerDragging = true;
        if (requester == mStartMarker) {
            int oldPos = mStartPos;
            mStartPos -= distanceInPixels;
            mStartPos = clampPos(mStartPos);
            mEndPos -= (oldPos - mStartPos);
            mEndPos = clampPos(mEndPos);
            scrollToStart();
        }
        if (requester == mEndMarker) {
            if (mEndPos == mStartPos) {
                mEndPos = mStartPos = mStartPos - distanceInPixels;
                mEndPos = mStartPos = clampPos(mEndPos);
            } else {
                mEndPos -= distanceInPixels;
                mEndPos = clampPos(mEndPos);
            }
            scrollToEnd();
        }
        updateTimeDisplay();
        updateDisplay();
    }

    /**
     * The start marker shifts the whole selection later by the amount it actually moved, with the
     * end clamped to mMaxPos. The end marker moves only the end.
     */
    @Override
    public void onMarkerMoveRight(EditSongMarkerView requester, int distanceInPixels) {
        mIsMarkerDragging = true;
        if (requester == mStartMarker) {
            int oldPos = mStartPos;
            mStartPos += distanceInPixels;
            if (mStartPos > mMaxPos) {
                mStartPos = mMaxPos;
            }
            mEndPos += mStartPos - oldPos;
            if (mEndPos > mMaxPos) {
                mEndPos = mMaxPos;
            }
            scrollToStart();
        }
        if (requester == mEndMarker) {
            mEndPos += distanceInPixels;
            if (mEndPos > mMaxPos) {
                mEndPos = mMaxPos;
            }
            scrollToEnd();
        }
        updateTimeDisplay();
        updateDisplay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the measured view width that the centring maths uses. It redraws only while easing is
     * unfinished and no marker is moving, while audio plays, or while a fling is running.
     */
    @Override
    public void onWaveformLayout() {
        mWidthPx = mWaveformView.getMeasuredWidth();

        if (mOffset != mTargetOffset && !mIsMarkerDragging) {
            updateDisplay();
        } else if (isPlaying()) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * Returns everything from the last dot, dot included, so ".mp3" for "song.mp3"; a name with no
     * dot gives ".null".
     */
    private String getExtension(String file) {
        String extension = ".null";
        if (file.contains(".")) {
            extension = file.substring(file.lastIndexOf('.'), file.length());
        }
        return extension;
    }

    /**
     * Request 2 finishes with RESULT_OK. Requests 9991 and 9992 come back from the write-settings
     * screen and retry setting the default ringtone or notification. Any other result is treated
     * as a picked file: it becomes the temporary file that onDestroy removes, and it is loaded.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode,
            Intent dataIntent) {

        if (requestCode == 2) {
            finishWithResultOk();
        } else if (requestCode == 9991) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            CutSongActivity.this,
                            RingtoneManager.TYPE_RINGTONE,
                            mNewUri);
                    AppUtils.showToastResource(this, R.string.bestplayer_default_ringtone_success_message);
                    finishWithResultOk();
                } else {
                    AppUtils.showToastResource(this, R.string.bestplayer_lbl_alert_write_settings_has_been_denied);
                }
            }
        } else if (requestCode == 9992) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            CutSongActivity.this,
                            RingtoneManager.TYPE_NOTIFICATION,
                            mNewUri);
                    AppUtils.showToastResource(this, R.string.bestplayer_default_ringtone_success_message);
                    finishWithResultOk();
                } else {
                    AppUtils.showToastResource(this, R.string.bestplayer_lbl_alert_write_settings_has_been_denied);
                }
            }
        } else {
            if (resultCode == RESULT_OK && dataIntent != null) {
                mTempUri = dataIntent.getData();
                mFilePath = mTempFilePath = getPathFromUri(mTempUri);
                loadFile();
            } else {
                finish();
            }
        }
    }

    /**
     * Space calls setActive(false) on the playback controller and plays from the start marker;
     * mPlayState is not changed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                mPlaybackController.setActive(false);
                startPlaybackAt(mStartPos);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow leaves with RESULT_CANCELED.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Full-track button: stopped starts from 0, paused resumes, a paused or running preview is
     * stopped and replaced by full playback from 0, and full playback pauses.
     */
    @OnClick(R.id.bestplayer_play_all)
    public void onPlayAllClick(View v) {
        switch (mPlayState) {
            case 0:
                if (startPlaybackAt(0)) {
                    mPlayState = 3;
                }
                break;
            case 1:
                if (resumePlayback()) {
                    mPlayState = 3;
                }
                break;
            case 2:
                stopPlayback();
                if (startPlaybackAt(0)) {
                    mPlayState = 3;
                }
                break;
            case 3:
                pausePlayback();
                mPlayState = 1;
                break;
            case 4:
                stopPlayback();
                if (startPlaybackAt(0)) {
                    mPlayState = 3;
                }
                break;
        }
        updatePlayButtons();
    }

    /**
     * Preview button: stopped starts a preview, full playback or its pause is stopped and replaced
     * by a preview, a paused preview resumes, and a running preview pauses. Each successful start
     * also starts the timer ticks.
     */
    @OnClick(R.id.bestplayer_cut_iv_play_preview)
    public void onPlayPreviewClick(View v) {
        switch (mPlayState) {
            case 0:
                if (playPreview()) {
                    mPlayState = 4;
                    updateTimer();
                }
                break;
            case 1:
            case 3:
                stopPlayback();
                if (playPreview()) {
                    mPlayState = 4;
                    updateTimer();
                }
                break;
            case 2:
                if (resumePlayback()) {
                    mPlayState = 4;
                    updateTimer();
                }
                break;
            case 4:
                pausePlayback();
                mPlayState = 2;
                break;
        }
        updatePlayButtons();
    }
}
