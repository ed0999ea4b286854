/*
 * Draws a vertical slider: a rounded track, a filled segment from the thumb down to the bottom,
 * and a bitmap thumb whose center Y (thumbY) encodes the value, with the maximum at the top.
 * valueToY and getProgress convert between value and thumbY; thumbY is the drawing state and
 * progressValue the last clamped value. Values arrive through setValue, optionally animated, or
 * from touch, where dragging near the thumb or a quick tap on the track moves it and reports
 * through EqualizerSeekBarListener. Call setRange before setValue, since setValue clamps to the
 * current range.
 */
package com.talrera.music.mp3.player.equalizer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import com.talrera.music.mp3.R;

public class EqualizerSeekBar extends View {
    /**
     * The constructor reads TypedArray entries by their position in this array, so index 0 is the
     * active color, 1 the thumb image and 2 the inactive color.
     */
    public static final int[] ATTRS = new int[]{
            R.attr.selectColor, R.attr.slidePic, R.attr.unSelectColor};
    private int inactiveColor,
            activeColor;
    /**
     * Y of the thumb center in view pixels; drawing and hit tests read it, and it can lag behind
     * progressValue while an animation runs.
     */
    private float thumbY;
    private Bitmap thumbBitmap;
    /**
     * Kept within minValue..maxValue by setValue and the touch handler, and used as the start
     * point of the next animation.
     */
    private int progressValue;
    private float trackWidth;
    private float fillWidth;
    private int minValue = 0,
            maxValue = 100;
    private Paint trackPaint,
            fillPaint;
    private EqualizerSeekBar.EqualizerSeekBarListener listener;
    private float lastTouchY;
    private boolean dragging;
    private float touchSlop;
    private float downX;
    private boolean pendingClick;
    private long downTime;
    private float clickTimeout;

    public EqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        inactiveColor = a.getColor(2, Color.parseColor("#2B445D"));
        activeColor = a.getColor(0, Color.parseColor("#e6ad0e"));
        Drawable thumbDrawable = a.getDrawable(1);
        if (thumbDrawable instanceof BitmapDrawable) {
            thumbBitmap = ((BitmapDrawable) thumbDrawable).getBitmap();
        }
        // Without a bitmap thumb attribute, a resource image is scaled to 40 by 40 pixels;
        // scaleBitmap recycles the decoded bitmap, so only the scaled copy is kept.
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slider_equalizer);
            thumbBitmap = scaleBitmap(thumbBitmap, 40, 40);
        }
        a.recycle();

        trackWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        fillWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        trackPaint = new Paint();
        fillPaint = new Paint();
        trackPaint.setColor(inactiveColor);
        trackPaint.setAntiAlias(true);
        fillPaint.setColor(activeColor);
        fillPaint.setAntiAlias(true);

        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        clickTimeout = 1000.f;
    }

    /**
     * Maps a value linearly onto the travel between half a thumb height from the top and half from
     * the bottom. With height 200, a 40 pixel thumb and range -1500..1500, value 1500 gives 20, 0
     * gives 100 and -1500 gives 180.
     */
    private float valueToY(int height, int value) {
        return (1 - (float) (value - minValue) / (maxValue - minValue)) * (height - thumbBitmap.getHeight()) + thumbBitmap.getHeight() / 2.0f;
    }

    /**
     * Moves the thumb without touching progressValue, which lets animation frames step toward a
     * target that progressValue already holds.
     */
    private void setProgress(final int progress) {
        thumbY = valueToY(getHeight(), progress);
        invalidate();
    }

    /**
     * The input bitmap is recycled, so the caller must draw only the returned copy afterwards.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return newbmp;
    }

    /**
     * progressValue drops to the new minimum, but thumbY stays put until the next measure or
     * setValue.
     */
    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.progressValue = minValue;
    }

    /**
     * After clamping, either animates the thumb from the previous value over 500 ms on an
     * accelerating curve or jumps straight there. progressValue takes the target at once, so a
     * call made mid-animation starts from the earlier target, not from where the thumb is drawn.
     */
    public void setValue(int val, boolean animation) {
        if (val < minValue) {
            val = minValue;
        }
        if (val > maxValue) {
            val = maxValue;
        }
        if (animation) {
            ValueAnimator animator = ValueAnimator.ofFloat(progressValue, val);
            animator.addUpdateListener(new AnimationUpdateListener(this,this));
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(500);
            animator.start();
        } else {
            setProgress(val);
        }

        progressValue = val;
    }

    public int[] getCurrentCoordinate() {
        int[] coordinate = new int[2];
        coordinate[0] = getWidth() / 2;
        coordinate[1] = (int) thumbY;

        return coordinate;
    }

    /**
     * Inverts valueToY and truncates toward zero; with the valueToY example, a thumbY of 99 gives
     * 18.75 and returns 18.
     */
    public int getProgress() {
        float curProgress = 1 - (thumbY - thumbBitmap.getHeight() / 2.0f) / (getHeight() - thumbBitmap.getHeight());
        return (int) (curProgress * (maxValue - minValue) + minValue);
    }

    /**
     * The fill starts 0.4 of a thumb height above the thumb center and runs to the bottom of the
     * track, so higher values show a longer fill; the thumb is drawn last so it sits on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        RectF trackRectF = new RectF(
                (getWidth() - trackWidth) / 2,
                thumbBitmap.getHeight() / 2.0f + 0,
                (getWidth() - trackWidth) / 2 + trackWidth,
                getHeight() - thumbBitmap.getHeight() / 2.0f);

        RectF fillRectF = new RectF(
                (getWidth() - fillWidth) / 2,
                thumbY - thumbBitmap.getHeight() / 2.5f,
                (getWidth() - fillWidth) / 2 + fillWidth,
                getHeight() - thumbBitmap.getHeight() / 2.0f
        );

        canvas.drawRoundRect(trackRectF, trackWidth / 2, trackWidth / 2, trackPaint);
        canvas.drawRoundRect(fillRectF, fillWidth / 2, fillWidth / 2, fillPaint);
        canvas.drawBitmap(thumbBitmap, getWidth() / 2.0f - thumbBitmap.getWidth() / 2.0f, thumbY - thumbBitmap.getHeight() / 2.0f , null);
    }

    /**
     * Width is always twice the thumb width. Height is the height spec size only in EXACTLY mode
     * and 0 otherwise, so the layout must give an exact height. thumbY is recomputed because it
     * depends on the measured height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        if (MeasureSpec.EXACTLY == widthMode) {
            width = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            width = 0;
        }
        setMeasuredDimension(2 * thumbBitmap.getWidth(), width);

        thumbY = valueToY(getMeasuredHeight(), progressValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts within one and a half thumb heights of the thumb center, across
                // the full width plus one thumb width on each side.
                dragging = isInThumbArea(event.getX(), event.getY());
                if (!dragging) {
                    // Any other press on the track is only noted as a possible tap and consumed
                    // here, without onStartTrackingTouch.
                    pendingClick = isInTrackArea(event.getX(), event.getY());
                    if (pendingClick) {
                        lastTouchY = event.getY();
                        downX = event.getX();
                        downTime = System.currentTimeMillis();
                        return true;
                    }
                }

                lastTouchY = event.getY();
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves the thumb by the finger's vertical delta, then clamps it;
                    // getMinProgressPos is the top, which is the maximum value, and
                    // getMaxProgressPos the bottom, which is the minimum.
                    thumbY += event.getY() - lastTouchY;
                    if (thumbY <= getMaxProgressPos()) {
                        if (thumbY < getMinProgressPos()) {
                            thumbY = getMinProgressPos();
                        }
                        progressValue = getProgress();
                        // Guards against getProgress landing past a bound after float rounding by
                        // snapping both progressValue and the thumb to it.
                        if (progressValue > maxValue) {
                            progressValue = maxValue;
                            setProgress(maxValue);
                        } else {
                            invalidate();
                        }
                    } else {
                        thumbY = getMaxProgressPos();
                        progressValue = getProgress();
                        if (progressValue < minValue) {
                            progressValue = minValue;
                            setProgress(minValue);
                        } else {
                            invalidate();
                        }
                    }
                    if (listener != null) {
                        listener.onProgressChanged(this, progressValue);
                    }
                    lastTouchY = event.getY();
                }

                break;

            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (pendingClick) {
                        pendingClick = false;
                        // A tap counts only if the finger moved less than touchSlop on both axes
                        // and lifted within clickTimeout (1000 ms); the thumb then jumps to the
                        // lift Y with the same clamping as a drag.
                        if (Math.abs(event.getX() - downX) < touchSlop
                                && Math.abs(event.getY() - lastTouchY) < touchSlop
                                && System.currentTimeMillis() - downTime < clickTimeout) {
                            thumbY = event.getY();
                            if (thumbY <= getMaxProgressPos()) {
                                if (thumbY < getMinProgressPos()) {
                                    thumbY = getMinProgressPos();
                                }
                                progressValue = getProgress();
                                if (progressValue > maxValue) {
                                    progressValue = maxValue;
                                    setProgress(maxValue);
                                } else {
                                    invalidate();
                                }
                            } else {
                                thumbY = getMaxProgressPos();
                                progressValue = getProgress();
                                if (progressValue < minValue) {
                                    progressValue = minValue;
                                    setProgress(minValue);
                                } else {
                                    invalidate();
                                }
                            }
                            if (listener != null) {
                                listener.onProgressChanged(this, progressValue);
                            }
                        }
                    }
                }

                // Sent on every up event, including taps and presses that changed nothing.
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }

                dragging = false;
                break;
        }
        return true;
    }

    private boolean isInThumbArea(float x, float y) {
        return new RectF(0 - thumbBitmap.getWidth(), thumbY - thumbBitmap.getHeight() * 1.5f, getWidth() + thumbBitmap.getWidth(), thumbY + thumbBitmap.getHeight() * 1.5f).contains(x, y);
    }

    private boolean isInTrackArea(float x, float y) {
        return new RectF(0 - thumbBitmap.getWidth(), 0 - thumbBitmap.getHeight(), getWidth() + thumbBitmap.getWidth(), getHeight()).contains(x, y);
    }

    private float getMaxProgressPos() {
        return getHeight() - thumbBitmap.getHeight() / 2.0f;
    }

    private float getMinProgressPos() {
        return thumbBitmap.getHeight() / 2.0f;
    }

    public void setEqualizerSeekBarListener(EqualizerSeekBarListener listener) {
        this.listener = listener;
    }

    public interface EqualizerSeekBarListener {
        void onStopTrackingTouch(EqualizerSeekBar seekBar);

        void onStartTrackingTouch(EqualizerSeekBar seekBar);

        void onProgressChanged(EqualizerSeekBar seekBar, int progress);
    }

    /**
     * Feeds each animated float, truncated to an int, to target.setProgress so the thumb follows
     * the animation frame by frame.
     */
    public class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final EqualizerSeekBar source;
        final EqualizerSeekBar target;
        AnimationUpdateListener(EqualizerSeekBar source,EqualizerSeekBar target){
            this.source = source;
            this.target = target;
        }

        public void onAnimationUpdate(ValueAnimator animation) {
            target.setProgress((int) ((Float) animation.getAnimatedValue()).floatValue());
        }
    }

}
