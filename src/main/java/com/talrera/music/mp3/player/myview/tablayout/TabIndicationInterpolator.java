package com.talrera.music.mp3.player.myview.tablayout;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * How the tab indicator's edges follow the pager offset between two tabs: linearly (0), or with
 * the leading edge ahead of the trailing one so the indicator stretches mid-way (1, "smart").
 */
public abstract class TabIndicationInterpolator {
    static final int ID_LINEAR = 0;
    static final int ID_SMART = 1;

    public static TabIndicationInterpolator of(int id) {
        switch (id) {
            case ID_SMART:
                return new SmartInterpolator();
            case ID_LINEAR:
            default:
                return new LinearInterpolator();
        }
    }

    public abstract float getLeftEdge(float offset);

    public abstract float getRightEdge(float offset);

    /**
     * Factor applied to the indicator's height.
     */
    public float getThickness(float offset) {
        return 1f;
    }

    /**
     * Both edges move with the offset.
     */
    static class LinearInterpolator extends TabIndicationInterpolator {
        @Override
        public float getLeftEdge(float offset) {
            return offset;
        }

        @Override
        public float getRightEdge(float offset) {
            return offset;
        }
    }

    /**
     * The right edge leads and the left edge follows; the indicator thins while it is stretched.
     */
    static class SmartInterpolator extends TabIndicationInterpolator {
        private static final float FACTOR = 3.0f;
        private final Interpolator leftEdgeInterpolator = new AccelerateInterpolator(FACTOR);
        private final Interpolator rightEdgeInterpolator = new DecelerateInterpolator(FACTOR);

        @Override
        public float getLeftEdge(float offset) {
            return leftEdgeInterpolator.getInterpolation(offset);
        }

        @Override
        public float getRightEdge(float offset) {
            return rightEdgeInterpolator.getInterpolation(offset);
        }

        @Override
        public float getThickness(float offset) {
            return 1f / (1.0f - getLeftEdge(offset) + getRightEdge(offset));
        }
    }
}
