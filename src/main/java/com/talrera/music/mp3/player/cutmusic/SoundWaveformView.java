package com.talrera.music.mp3.player.cutmusic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talrera.music.mp3.R;

/**
 * Draws the loudness of a CutSupport sound file, one column per pixel, with the selection between
 * start and end, and the playback cursor. Positions are pixels at the current zoom level; the
 * view scrolls by an offset that its listener keeps. Touches and flings go to the listener.
 */
public class SoundWaveformView extends View {
    /**
     * Pixels per frame at each zoom level, from the farthest out to the closest in.
     */
    private static final double[] ZOOM_FACTORS = {0.25, 0.5, 1.0, 2.0, 4.0};
    private static final int DEFAULT_ZOOM_LEVEL = 2;

    private WaveformListener listener;
    private GestureDetector gestureDetector;
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private Paint playbackPaint;
    private Paint borderPaint;

    private CutSupport soundFile;
    /**
     * Loudness of each frame scaled to 0..1.
     */
    private double[] heights;
    private int numFrames;
    private int sampleRate;
    private int samplesPerFrame;
    private int zoomLevel = DEFAULT_ZOOM_LEVEL;
    private boolean initialized;
    private float density = 1.0f;
    private int kind;

    private int selectionStart;
    private int selectionEnd;
    private int offset;
    private int playbackPos = -1;

    public SoundWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary2));
        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(false);
        unselectedPaint.setColor(Color.argb(120, 255, 255, 255));
        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(false);
        playbackPaint.setColor(Color.WHITE);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null) {
                    listener.onFling(velocityX);
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the frames of the sound file and scales their loudness between the quietest and the
     * loudest frame, each averaged with its neighbours so the outline is smooth.
     */
    public void setSoundFile(CutSupport soundFile) {
        this.soundFile = soundFile;
        numFrames = soundFile.getNumFrames();
        sampleRate = soundFile.getSampleRate();
        samplesPerFrame = soundFile.getSamplesPerFrame();
        int[] gains = soundFile.getFrameGains();

        double[] smoothed = new double[numFrames];
        double min = Double.MAX_VALUE;
        double max = 0;
        for (int i = 0; i < numFrames; i++) {
            int from = Math.max(0, i - 1);
            int to = Math.min(numFrames - 1, i + 1);
            double sum = 0;
            for (int j = from; j <= to; j++) {
                sum += gains[j];
            }
            smoothed[i] = sum / (to - from + 1);
            min = Math.min(min, smoothed[i]);
            max = Math.max(max, smoothed[i]);
        }
        heights = new double[numFrames];
        double range = max - min;
        for (int i = 0; i < numFrames; i++) {
            heights[i] = range > 0 ? (smoothed[i] - min) / range : 0.5;
        }

        zoomLevel = DEFAULT_ZOOM_LEVEL;
        initialized = true;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void applyDensity(float density) {
        this.density = density;
        borderPaint.setStrokeWidth(1.5f * density);
        playbackPaint.setStrokeWidth(1.5f * density);
    }

    /**
     * 0 trims (the selection is kept and drawn bright), 1 cuts the middle (the selection is
     * removed and the rest is drawn bright).
     */
    public void setKind(int mode) {
        this.kind = mode;
        invalidate();
    }

    /**
     * Width of the whole file in pixels at the current zoom level.
     */
    public int maxPos() {
        return (int) (numFrames * ZOOM_FACTORS[zoomLevel]);
    }

    public void setParameters(int start, int end, int offset) {
        this.selectionStart = start;
        this.selectionEnd = end;
        this.offset = offset;
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public boolean canZoomIn() {
        return zoomLevel < ZOOM_FACTORS.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    /**
     * Rescales the selection, the cursor and the offset to the new level, keeping the pixel at
     * the centre of the view in the centre.
     */
    private void setZoomLevel(int level) {
        double ratio = ZOOM_FACTORS[level] / ZOOM_FACTORS[zoomLevel];
        int halfWidth = getMeasuredWidth() / 2;
        zoomLevel = level;
        selectionStart = (int) (selectionStart * ratio);
        selectionEnd = (int) (selectionEnd * ratio);
        if (playbackPos >= 0) {
            playbackPos = (int) (playbackPos * ratio);
        }
        offset = (int) ((offset + halfWidth) * ratio) - halfWidth;
        if (offset < 0) {
            offset = 0;
        }
        invalidate();
    }

    /**
     * -1 hides the cursor.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public int getmPlaybackPos() {
        return playbackPos;
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * framesPerSecond() * ZOOM_FACTORS[zoomLevel] / 1000.0 + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * 1000.0 / (framesPerSecond() * ZOOM_FACTORS[zoomLevel]) + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / (framesPerSecond() * ZOOM_FACTORS[zoomLevel]);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * framesPerSecond() * ZOOM_FACTORS[zoomLevel] + 0.5);
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    private double framesPerSecond() {
        if (samplesPerFrame <= 0) {
            return 1.0;
        }
        return (double) sampleRate / samplesPerFrame;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onScroll(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchUp();
                break;
            default:
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int centre = height / 2;
            double factor = ZOOM_FACTORS[zoomLevel];
            int maxPos = maxPos();

            for (int x = 0; x < width && offset + x < maxPos; x++) {
                int pos = offset + x;
                int frame = (int) (pos / factor);
                if (frame >= numFrames) {
                    break;
                }
                boolean inSelection = pos >= selectionStart && pos < selectionEnd;
                // Trim keeps the selection, middle cut keeps what lies outside it.
                boolean kept = kind == 1 ? !inSelection : inSelection;
                int half = (int) (heights[frame] * (centre - 2 * density));
                canvas.drawLine(x, centre - half, x, centre + 1 + half, kept ? selectedPaint : unselectedPaint);
            }

            int startX = selectionStart - offset;
            int endX = selectionEnd - offset;
            canvas.drawLine(startX, 0, startX, height, borderPaint);
            canvas.drawLine(endX, 0, endX, height, borderPaint);
            if (playbackPos >= 0) {
                int playX = playbackPos - offset;
                canvas.drawLine(playX, 0, playX, height, playbackPaint);
            }
        }

        if (listener != null) {
            listener.onWaveformLayout();
        }
    }

    /**
     * Receives the touches on the waveform. x values are in view pixels, so the listener adds its
     * offset itself.
     */
    public interface WaveformListener {
        void onTouchDown(float x);

        void onScroll(float x);

        void onTouchUp();

        void onFling(float vx);

        void onWaveformLayout();
    }
}
