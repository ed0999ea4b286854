// Stand-in for HTextView's com.hanks.htextview.rainbow.RainbowTextView (not served by Maven
// Central): text painted with a colour gradient that flows along it.
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose text is painted with a repeating gradient of the given colours, moved a step
 * each frame.
 */
public class RainbowTextView extends AppCompatTextView {
    /** Width of one run of the colours, in dp. */
    private static final float COLOR_SPACE_DP = 150;
    /** Shift of the gradient each frame, in dp. */
    private static final float COLOR_SPEED_DP = 5;
    private static final long FRAME_DELAY_MS = 50;

    private final Matrix matrix = new Matrix();
    private int[] colors;
    private LinearGradient gradient;
    private float translate;

    public RainbowTextView(Context context) {
        super(context);
    }

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RainbowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int... colors) {
        this.colors = colors;
        gradient = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors != null && colors.length > 1) {
            float density = getResources().getDisplayMetrics().density;
            if (gradient == null) {
                gradient = new LinearGradient(0, 0, COLOR_SPACE_DP * density, 0, colors, null, Shader.TileMode.MIRROR);
                getPaint().setShader(gradient);
            }
            translate += COLOR_SPEED_DP * density;
            matrix.setTranslate(translate, 0);
            gradient.setLocalMatrix(matrix);
            postInvalidateDelayed(FRAME_DELAY_MS);
        }
        super.onDraw(canvas);
    }
}
