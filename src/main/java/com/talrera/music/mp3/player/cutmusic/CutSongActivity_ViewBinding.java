/*
 * Fills the view fields of CutSongActivity from its layout and routes the editor's touches and
 * clicks to the activity's handler methods. The constructor first lets the parent binding do its
 * work and then adds this class's own lookups and listeners. It keeps every view that got a
 * listener so unbind can detach it. unbind undoes all of this and then hands off to the parent, so
 * construction and teardown run in opposite orders. A layout missing any of these ids makes
 * construction fail at once.
 */
package com.talrera.music.mp3.player.cutmusic;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;

public class CutSongActivity_ViewBinding extends ParentActivity_ViewBinding {
    private CutSongActivity target;

    private View viewSeekbar;

    private View viewPlay;

    private View viewPlayPreview;

    private View viewZoomIn;

    private View viewZoomOut;

    private View viewTypeTrim;

    private View viewTypeMiddle;

    private View viewFfwd;

    private View viewRew;

    private View viewCutStop;

    private View viewSave;

    /**
     * The seekbar gets a raw touch listener instead of a click listener, which lint flags for
     * accessibility; the annotation silences that check.
     */
    @SuppressLint("ClickableViewAccessibility")
    public CutSongActivity_ViewBinding(final CutSongActivity target, View source) {
        // The parent binding runs first, so its fields are set before this class binds the
        // editor's own views.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredViewAsType looks up the id and casts the view. The quoted text only names
        // the field in the error raised when the view is missing or has another type.
        target.mTimerPreview = Utils.findRequiredViewAsType(source, R.id.bestplayer_time_size_preview, "field 'mTimerPreview'", TextView.class);
        target.mTimerCurrentPreview = Utils.findRequiredViewAsType(source, R.id.bestplayer_timer_current_preview, "field 'mTimerCurrentPreview'", TextView.class);
        // The seekbar is fetched as a plain View so the same object can be kept for unbind and
        // stored through castView as a SeekBar.
        view = Utils.findRequiredView(source, R.id.bestplayer_seekbar_preview, "field 'mSeekbar' and method 'onTouch'");
        target.mSeekbar = Utils.castView(view, R.id.bestplayer_seekbar_preview, "field 'mSeekbar'", SeekBar.class);
        viewSeekbar = view;
        // The result of target.onTouch is passed back unchanged; a true result consumes the event,
        // so the SeekBar's own touch handling does not run for it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
        target.mAudioName = Utils.findRequiredViewAsType(source, R.id.bestplayer_audio_name, "field 'mAudioName'", TextView.class);
        // Both markers must be EditSongMarkerView in the layout, or the cast fails while binding.
        target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.bestplayer_endmarker, "field 'mEndMarker'", EditSongMarkerView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.bestplayer_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mInfo = Utils.findRequiredViewAsType(source, R.id.bestplayer_info, "field 'mInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.bestplayer_play, "field 'mPlayButton' and method 'onPlayAllClick'");
        target.mPlayButton = Utils.castView(view, R.id.bestplayer_play, "field 'mPlayButton'", ImageView.class);
        viewPlay = view;
        // Each click listener captures target, which is why unbind must remove it later.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayAllClick(v);
            }
        });
        target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.bestplayer_startmarker, "field 'mStartMarker'", EditSongMarkerView.class);
        view = Utils.findRequiredView(source, R.id.bestplayer_cut_iv_play_preview, "field 'ivPlayPreview' and method 'onPlayPreviewClick'");
        target.ivPlayPreview = Utils.castView(view, R.id.bestplayer_cut_iv_play_preview, "field 'ivPlayPreview'", ImageView.class);
        viewPlayPreview = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayPreviewClick(v);
            }
        });
        // The waveform is bound by field only; it gets no listener here.
        target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.bestplayer_waveform, "field 'mWaveformView'", SoundWaveformView.class);
        view = Utils.findRequiredView(source, R.id.bestplayer_zoom_in, "field 'mZoomInButton' and method 'startZoomIn'");
        target.mZoomInButton = Utils.castView(view, R.id.bestplayer_zoom_in, "field 'mZoomInButton'", ImageView.class);
        viewZoomIn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startZoomIn(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bestplayer_zoom_out, "field 'mZoomOutButton' and method 'startZoomOut'");
        target.mZoomOutButton = Utils.castView(view, R.id.bestplayer_zoom_out, "field 'mZoomOutButton'", ImageView.class);
        viewZoomOut = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startZoomOut(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bestplayer_cut_iv_type_trim, "field 'ivTypeTrim' and method 'onTrim'");
        target.ivTypeTrim = Utils.castView(view, R.id.bestplayer_cut_iv_type_trim, "field 'ivTypeTrim'", ImageView.class);
        viewTypeTrim = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTrim(v);
            }
        });
        // The handler name onMidle is used as it stands on CutSongActivity.
        view = Utils.findRequiredView(source, R.id.bestplayer_cut_iv_type_middle, "field 'ivTypeMiddle' and method 'onMidle'");
        target.ivTypeMiddle = Utils.castView(view, R.id.bestplayer_cut_iv_type_middle, "field 'ivTypeMiddle'", ImageView.class);
        viewTypeMiddle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMidle(v);
            }
        });
        target.llScreenEdit = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_screen_edit, "field 'llScreenEdit'", LinearLayout.class);
        target.rlWaveArea = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_wave_area, "field 'rlWaveArea'", RelativeLayout.class);
        // Fast-forward, rewind and stop get no field on the activity and all call the same
        // onClick, so that method must branch on the clicked view's id. They are kept here only so
        // unbind can reach them.
        view = Utils.findRequiredView(source, R.id.bestplayer_ffwd, "method 'onClick'");
        viewFfwd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bestplayer_rew, "method 'onClick'");
        viewRew = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bestplayer_cut_stop, "method 'onClick'");
        viewCutStop = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Save is the last button bound; like the three before it, it gets no field on the
        // activity.
        view = Utils.findRequiredView(source, R.id.bestplayer_cut_iv_save, "method 'onBtSaveClick'");
        viewSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtSaveClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is taken before this.target is cleared, so the activity's fields can still
        // be reset. A second call finds null and throws.
        CutSongActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this block the activity's view fields are null, so activity code that runs after
        // unbind must not use them.
        target.mTimerPreview = null;
        target.mTimerCurrentPreview = null;
        target.mSeekbar = null;
        target.mAudioName = null;
        target.mEndMarker = null;
        target.mToolbar = null;
        target.mInfo = null;
        target.mPlayButton = null;
        target.mStartMarker = null;
        target.ivPlayPreview = null;
        target.mWaveformView = null;
        target.mZoomInButton = null;
        target.mZoomOutButton = null;
        target.ivTypeTrim = null;
        target.ivTypeMiddle = null;
        target.llScreenEdit = null;
        target.rlWaveArea = null;

        // The seekbar's touch listener is removed in the same way the click listeners are, because
        // it also captures the activity.
        viewSeekbar.setOnTouchListener(null);
        viewSeekbar = null;
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewPlayPreview.setOnClickListener(null);
        viewPlayPreview = null;
        viewZoomIn.setOnClickListener(null);
        viewZoomIn = null;
        viewZoomOut.setOnClickListener(null);
        viewZoomOut = null;
        viewTypeTrim.setOnClickListener(null);
        viewTypeTrim = null;
        viewTypeMiddle.setOnClickListener(null);
        viewTypeMiddle = null;
        viewFfwd.setOnClickListener(null);
        viewFfwd = null;
        viewRew.setOnClickListener(null);
        viewRew = null;
        viewCutStop.setOnClickListener(null);
        viewCutStop = null;
        viewSave.setOnClickListener(null);
        viewSave = null;

        // The parent unbinds last, after this class's own bindings are gone, the reverse of the
        // constructor's order.
        super.unbind();
    }
}
