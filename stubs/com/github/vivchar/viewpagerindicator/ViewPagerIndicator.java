// Stand-in for ViewPagerIndicator's com.github.vivchar.viewpagerindicator.ViewPagerIndicator (not
// served by Maven Central).
package com.github.vivchar.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots, one for each page of a ViewPager; the dot of the current page is opaque and
 * follows the page changes.
 */
public class ViewPagerIndicator extends LinearLayout {
    private static final int ITEM_SIZE_DP = 6;
    private static final int DELIMITER_SIZE_DP = 6;
    private static final float UNSELECTED_ALPHA = 0.4f;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The stub reads no attributes of its own, so dot size, spacing and colours are fixed; the
     * published view takes them from its XML attributes.
     */
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows a dot for each page of the pager's adapter and follows its page changes. */
    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        int itemSize = Math.round(ITEM_SIZE_DP * density);
        int margin = Math.round(DELIMITER_SIZE_DP * density / 2);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            View item = new View(getContext());
            item.setBackground(dot);
            LayoutParams params = new LayoutParams(itemSize, itemSize);
            params.setMargins(margin, 0, margin, 0);
            addView(item, params);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == position ? 1.0f : UNSELECTED_ALPHA);
        }
    }
}
