/*
 * Both onDraw and updateFromTouch compute the knob centre the same way, from the padding with the
 * label's height taken off the bottom, so a touch angle matches the drawn arc. Drawing lays out
 * twenty marks along the arc, then the knob face, a pointer at the current level, and the label.
 * Touches turn the angle around that centre into a level and report it only when it changes, while
 * setProgress sets it silently.
 */
package com.talrera.music.mp3.player.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary knob for the bass and virtualizer strengths. Its level runs 0..19 over a 270 degree arc
 * starting at the lower left; dragging around the knob changes the level and reports it to the
 * listener. The level marks are lit up to the current level, and the label is drawn below.
 */
public class AnalogController extends View {
    /**
     * Levels 0..19 inclusive give twenty marks, spaced 270/19, about 14.2 degrees apart.
     */
    private static final int MAX_PROGRESS = 19;
    /**
     * Canvas degrees, clockwise from 3 o'clock: 135 is the lower left.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    /**
     * Kept within 0..19 by the clamp in setProgress and by updateFromTouch limiting its angle to
     * 0..270.
     */
    private int progress;
    private String label = "";
    private Paint markPaint,
            levelPaint,
            knobPaint,
            pointerPaint,
            labelPaint;
    private OnProgressChangedListener listener;

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(Color.parseColor("#2B445D"));
        levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        levelPaint.setColor(Color.parseColor("#e6ad0e"));
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.parseColor("#1A2B3C"));
        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(Color.WHITE);
        pointerPaint.setStrokeWidth(3 * density);
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    /**
     * Clamped to 0..19. Does not notify the listener.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Height reserved below the knob for the label, 1.5 text sizes; with no label the knob may use
     * the full height.
     */
    private float labelHeight() {
        return label.isEmpty() ? 0 : labelPaint.getTextSize() * 1.5f;
    }

    /**
     * Level 0 gives 135 (lower left) and level 19 gives 405, the same as 45 (lower right); level
     * 10 gives about 277.1, just past straight up.
     */
    private float angleOf(int level) {
        return START_ANGLE + SWEEP_ANGLE * level / MAX_PROGRESS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - labelHeight();
        // The smaller of the free width and height sets the size; an unmeasured or too small view
        // has no positive radius and draws nothing.
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Marks are placed one mark radius inside the circle, so their outer edges touch it.
        float markRadius = radius * 0.06f;
        float markDistance = radius - markRadius;

        // Disabled knobs show no lit marks.
        for (int i = 0; i <= MAX_PROGRESS; ++i) {
            double angle = Math.toRadians(angleOf(i));
            Paint paint = isEnabled() && i <= progress ? levelPaint : markPaint;
            canvas.drawCircle(cx + (float) (markDistance * Math.cos(angle)),
                    cy + (float) (markDistance * Math.sin(angle)), markRadius, paint);
        }

        float knobRadius = radius * 0.72f;
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        double pointerAngle = Math.toRadians(angleOf(progress));
        // The pointer runs from 35% to 80% of the knob radius, leaving the knob's centre clear.
        canvas.drawLine(cx + (float) (knobRadius * 0.35f * Math.cos(pointerAngle)),
                cy + (float) (knobRadius * 0.35f * Math.sin(pointerAngle)),
                cx + (float) (knobRadius * 0.8f * Math.cos(pointerAngle)),
                cy + (float) (knobRadius * 0.8f * Math.sin(pointerAngle)), pointerPaint);

        if (!label.isEmpty()) {
            // The baseline sits 1.2 text sizes below the circle, inside the 1.5 reserved by
            // labelHeight.
            canvas.drawText(label, cx, cy + radius + labelPaint.getTextSize() * 1.2f, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the drag; the level itself only changes
                    // on move or up, so a tap sets it when the finger lifts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                updateFromTouch(event.getX(), event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Turns the touch angle around the knob centre into a level. Touches in the gap below the knob
     * go to the nearer end of the arc.
     */
    private void updateFromTouch(float x, float y) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - labelHeight();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        // Normalises the touch angle to 0..360 measured from the arc start. Touching at 3 o'clock
        // gives 0, then (0 - 135) % 360 = -135, plus 360 is 225, which is level round(225 / 270 *
        // 19) = 16.
        float fromStart = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        if (fromStart > SWEEP_ANGLE) {
            // The gap runs from 270 to 360 with its middle at 315; a touch straight below gives
            // exactly 315, which is not above it, so it goes to level 19.
            fromStart = fromStart > SWEEP_ANGLE + (360f - SWEEP_ANGLE) / 2f ? 0f : SWEEP_ANGLE;
        }
        int newProgress = Math.round(fromStart / SWEEP_ANGLE * MAX_PROGRESS);
        // Setting an unchanged level neither redraws nor notifies, so dragging within one step
        // stays quiet.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
    }

    /**
     * Told the new level, 0..19, when the user turns the knob.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }
}
