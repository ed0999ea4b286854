/*
 * A focusable marker image that turns touch, D-pad keys, focus gain and drawing into calls on one
 * EditSongMarkerListener. Holding a left or right key speeds up movement: a repeat counter grows
 * on each key-down and resets on key-up. Touches always go to the listener and are always
 * consumed, while key, focus and draw events are only forwarded when a listener is set.
 */
package com.talrera.music.mp3.player.cutmusic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class EditSongMarkerView extends ImageView {
    private EditSongMarkerListener listener;
    /**
     * Counts key-down events since the last key-up, which is the only place it is reset to zero.
     */
    private int keyRepeatCount;

    public EditSongMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Being focusable lets the marker receive D-pad key events and focus changes.
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    public void setListener(EditSongMarkerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no listener, the marker draws as a plain image.
        if (listener != null) {
            listener.onMarkerDraw();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported; losing focus goes straight to ImageView.
        if (gainFocus && listener != null) {
            listener.onMarkerFocused(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyRepeatCount++;
        // Integer division happens before sqrt, so the step grows slowly. For example, count 1
        // gives sqrt(1) = 1, count 6 gives sqrt(1+3) = 2, and count 16 gives sqrt(1+8) = 3. The
        // result is always at least 1.
        int acceleratedCount = (int) Math.sqrt(1 + keyRepeatCount / 2);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerMoveLeft(this, acceleratedCount);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerMoveRight(this, acceleratedCount);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerSelected(this);
                return true;
            }
        }
        // Other keys, or any key when no listener is set, fall through to ImageView's default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onMarkerKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Taking focus here triggers onFocusChanged, so onMarkerFocused is reported before
            // onMarkerPress.
            requestFocus();
            // getRawX gives screen coordinates, which do not shift when the marker view itself
            // moves during a drag.
            listener.onMarkerPress(this, event.getRawX());
            break;

        case MotionEvent.ACTION_UP:
            listener.onMarkerRelease(this);
            break;

        case MotionEvent.ACTION_MOVE:
            listener.onMarkerDrag(this, event.getRawX());
            break;

        default:
        }
        // Every touch is consumed, so the marker keeps receiving MOVE and UP events after its
        // DOWN.
        return true;
    }

    /**
     * Receives touch, focus, key and draw events from a marker; registered with setListener.
     */
    public interface EditSongMarkerListener {
        void onMarkerDrag(EditSongMarkerView marker, float x);

        void onMarkerPress(EditSongMarkerView marker, float x);

        void onMarkerRelease(EditSongMarkerView marker);

        void onMarkerFocused(EditSongMarkerView marker);

        void onMarkerKeyReleased();

        /**
         * i is the accelerated step count from onKeyDown, at least 1; onMarkerMoveRight receives
         * the same value.
         */
        void onMarkerMoveLeft(EditSongMarkerView marker, int i);

        void onMarkerMoveRight(EditSongMarkerView marker, int i);

        void onMarkerSelected(EditSongMarkerView marker);

        void onMarkerDraw();
    }
}
