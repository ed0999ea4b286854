/*
 * Static helpers that read a child's layout edges in layout-direction terms. A null view gives 0
 * from every method, so callers can pass getChildAt results without checking. Margins come from
 * MarginLayoutParams and only when asked for.
 */
package com.talrera.music.mp3.player.myview.tablayout;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * Edge arithmetic for the tab views of SlidingTabStrip. "Start" and "end" follow the layout
 * direction, so in RTL the start edge is the right one.
 */
final class TabViewUtils {

    private TabViewUtils() {
    }

    static boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    static int getStart(View v, boolean withMargin) {
        if (v == null) {
            return 0;
        }
        int margin = withMargin ? getMarginStart(v) : 0;
        // In RTL the start edge is the right one, so the margin is added outward: right 300 and
        // marginStart 8 give 308. In LTR, left 20 gives 12.
        return isLayoutRtl(v) ? v.getRight() + margin : v.getLeft() - margin;
    }

    static int getEnd(View v, boolean withMargin) {
        if (v == null) {
            return 0;
        }
        int margin = withMargin ? getMarginEnd(v) : 0;
        // This mirrors getStart: the end-side margin moves the edge away from the view in either
        // direction.
        return isLayoutRtl(v) ? v.getLeft() - margin : v.getRight() + margin;
    }

    static int getChildStart(View v) {
        if (v == null) {
            return 0;
        }
        return isLayoutRtl(v) ? v.getRight() : v.getLeft();
    }

    static int getChildWidth(View v) {
        return v == null ? 0 : v.getWidth();
    }

    /**
     * Layout params without margins count as zero, so withMargin changes nothing for such views.
     */
    private static int getMarginStart(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).getMarginStart() : 0;
    }

    private static int getMarginEnd(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).getMarginEnd() : 0;
    }
}
