/*
 * Paints the decorations of a horizontal row of tab views: a selection indicator that slides and
 * recolors toward the next tab while the pager scrolls, a top overline, a bottom underline and
 * short vertical dividers between tabs. All sizes, colors and switches are read once from styled
 * attributes in the constructor. onPageScrolled stores the page index and fraction, then
 * invalidates. drawStrip then paints either from onDraw, beneath the tabs, or from dispatchDraw,
 * on top of them. Colors come from getTabColorizer: a custom colorizer when one is set, otherwise
 * a SimpleTabColorizer, and changing indicator or divider colors drops the custom one.
 */
package com.talrera.music.mp3.player.myview.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.talrera.music.mp3.R;

/**
 * Draws the strip (line) below our tabs.
 */
public class SlidingTabStrip extends LinearLayout {
    /**
     * Underline thickness in pixels; zero or less turns the underline off.
     */
    private final int bottomBorderHeight;
    private final int bottomBorderColor;

    /**
     * Overline thickness in pixels; its default is the zero corner radius cast to int, so the
     * overline is off unless the attribute sets it.
     */
    private final int topDividerHeight;
    private final int topDividerColor;
    /**
     * Used only for dividers; its stroke width is the divider thickness, while only its color
     * changes per divider.
     */
    private final Paint dividerPaint;

    private final int indicatorHeight;
    /**
     * MATCH_PARENT spans the whole tab, zero hides the indicator, and any other value is a pixel
     * width centered inside the tab span.
     */
    private final int indicatorWidth;
    /**
     * 1 centers the indicator line at half its thickness from the top, 2 at the vertical middle,
     * and any other value at half its thickness from the bottom.
     */
    private final int indicatorGravity;
    private final float indicatorCornerRadius;
    private final Paint selectedIndicatorPaint;

    private final int dividerWidth;
    /**
     * Fraction of the strip height each divider covers, clamped to 0..1 when drawn.
     */
    private final float dividerHeightRatio;


    /**
     * When true the strip is painted in dispatchDraw after the tabs, otherwise in onDraw before
     * them.
     */
    private final boolean drawAfterChildren;
    /**
     * When true both border lines are painted before the indicator, so the indicator covers them
     * where they overlap.
     */
    private final boolean drawBordersFirst;
    private final boolean fixedIndicator;
    /**
     * Passed to TabViewUtils.getStart and getEnd when measuring the span of a tab for the
     * indicator.
     */
    private final boolean includeMargins;
    private SimpleTabColorizer defaultColorizer;

    private PerformanceTabView.TabColorizer customColorizer;
    /**
     * Reused on every draw so drawing allocates no rectangle.
     */
    private final RectF indicatorRect = new RectF();

    private TabIndicationInterpolator indicatorInterpolator;

    /**
     * Tab the indicator starts from; drawStrip passes it to getChildAt, so it must be below the
     * child count whenever there are children.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 toward 1 of the way to the tab at selectedPosition + 1.
     */
    private float selectionOffset;

    private int lastPosition;

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context);
        // A LinearLayout skips onDraw by default; without this the strip would never be painted
        // when drawAfterChildren is false.
        setWillNotDraw(false);

        final float density = context.getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // Resolves the theme foreground color, whose RGB is reused with low alpha for the default
        // overline, underline and divider colors.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        final int defaultIndicatorHeight = (int) (8 * density);
        final float defaultIndicatorCornerRadius = 0f * density;
        final int defaultDividerColor = withAlpha(themeForegroundColor, (byte) 0x26);

        final int defaultDividerHeight = (int) (defaultIndicatorCornerRadius);
        final int defaultBottomBorderColor = withAlpha(themeForegroundColor, (byte) 0x26);
        final int defaultBottomBorderHeight = (int) (2 * density);
        final int defaultDividerColors = withAlpha(themeForegroundColor, (byte) 0x20);
        final int defaultDividerWidth = (int) (1 * density);

        final int defaultSelectedIndicatorColor = 0xFF33B5E5;

        // Now get the values
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabStrip);
        fixedIndicator = a.getBoolean(R.styleable.SlidingTabStrip_stl_indicatorAlwaysInCenter, false);
        includeMargins = a.getBoolean(R.styleable.SlidingTabStrip_stl_indicatorWithoutPadding, false);
        drawBordersFirst = a.getBoolean(R.styleable.SlidingTabStrip_stl_indicatorInFront, false);
        int indicatorInterpolation = a.getInt(R.styleable.SlidingTabStrip_stl_indicatorInterpolation, 0);
        indicatorGravity = a.getInt(R.styleable.SlidingTabStrip_stl_indicatorGravity, 0);
        int indicatorColor = a.getColor(R.styleable.SlidingTabStrip_stl_indicatorColor, defaultSelectedIndicatorColor);
        // -1 marks that no color array resource was given, which selects the single-color branch
        // below.
        int indicatorColorsId = a.getResourceId(R.styleable.SlidingTabStrip_stl_indicatorColors, -1);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stl_indicatorThickness, defaultIndicatorHeight);
        indicatorWidth = a.getLayoutDimension(R.styleable.SlidingTabStrip_stl_indicatorWidth, LayoutParams.MATCH_PARENT);
        indicatorCornerRadius = a.getDimension(R.styleable.SlidingTabStrip_stl_indicatorCornerRadius, defaultIndicatorCornerRadius);
        dividerHeightRatio = 0.5f;
        topDividerHeight = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stl_overlineThickness, defaultDividerHeight);
        topDividerColor = a.getColor(R.styleable.SlidingTabStrip_stl_overlineColor, defaultDividerColor);
        dividerWidth = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stl_dividerThickness, defaultDividerWidth);
        bottomBorderHeight = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stl_underlineThickness, defaultBottomBorderHeight);
        bottomBorderColor = a.getColor(R.styleable.SlidingTabStrip_stl_underlineColor, defaultBottomBorderColor);
        final int dividerColor = a.getColor(R.styleable.SlidingTabStrip_stl_dividerColor, defaultDividerColors);
        final int dividerColorsId = a.getResourceId(R.styleable.SlidingTabStrip_stl_dividerColors, -1);
        drawAfterChildren = a.getBoolean(R.styleable.SlidingTabStrip_stl_drawDecorationAfterTab, false);
        // Every attribute is read before this point because the array may not be used after
        // recycling.
        a.recycle();

        int[] indicationColors;
        if (indicatorColorsId == -1) {
            // If indicator resource was not provided generate colors from indicatorColor
            indicationColors = new int[]{indicatorColor};
        } else {
            // The array is used as is; the colorizer cycles through it by position modulo its
            // length, so it needs at least one entry.
            indicationColors = getResources().getIntArray(indicatorColorsId);
        }

        int[] dividerColors;
        if (dividerColorsId == -1) {
            // If divider resource was not provided generate colors from dividerColor
            dividerColors = new int[]{dividerColor};
        } else {
            dividerColors = getResources().getIntArray(dividerColorsId);
        }

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(indicationColors);
        defaultColorizer.setDividerColors(dividerColors);

        // Shared by the overline and the underline; each sets its own color just before drawing.
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(dividerWidth);
        // The integer attribute picks the curves that turn the scroll fraction into edge positions
        // and thickness.
        indicatorInterpolator = TabIndicationInterpolator.of(indicatorInterpolation);
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Alpha is dropped and the result is opaque; for a red channel of 200 in color1 and 100 in
        // color2 at ratio 0.25, red becomes 200*0.25 + 100*0.75 = 125.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private void drawStrip(Canvas canvas) {
        final int height = getHeight();
        final int width = getWidth();
        final int childCtn = getChildCount();

        final PerformanceTabView.TabColorizer tabColorizer = getTabColorizer();
        final boolean rtl = TabViewUtils.isLayoutRtl(this);

        // Painting the borders here puts the indicator on top of them; otherwise they are painted
        // after it below.
        if (drawBordersFirst) {
            drawTopDivider(canvas, 0, width);
            drawBottomBorder(canvas, 0, width, height);
        }

        // Thick colored underline below the current selection
        if (childCtn > 0) {
            // The indicator begins at the full span of the selected tab and is moved toward the
            // next tab only while an offset is present.
            View selectedTitle = getChildAt(selectedPosition);
            int left = TabViewUtils.getStart(selectedTitle, includeMargins);
            int right = TabViewUtils.getEnd(selectedTitle, includeMargins);
            // In RTL the start and end values are swapped before any interpolation.
            if (rtl) {
                final int tmpLeft = left;
                left = right;
                right = tmpLeft;
            }
            int color = tabColorizer.getIndicatorColor(selectedPosition);
            float height2Draw = indicatorHeight;

            // Interpolation needs a following tab, so on the last tab or at offset zero the
            // indicator stays exactly on the selected tab.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The next color is passed first, so the ratio is its share: at offset 0.25
                    // the result is 25% next color and 75% current color.
                    color = blendColors(nextColor, color, selectionOffset);
                }
                // Draw the selection partway between the tabs
                float leftInterpolation = indicatorInterpolator.getLeftEdge(selectionOffset);
                float rightInterpolation = indicatorInterpolator.getRightEdge(selectionOffset);
                float heightInterpolation = indicatorInterpolator.getThickness(selectionOffset);

                View nextTitle = getChildAt(selectedPosition + 1);
                int nextLeft = TabViewUtils.getStart(nextTitle, includeMargins);
                int nextRight = TabViewUtils.getEnd(nextTitle, includeMargins);
                if (rtl) {
                    // In RTL the right progress drives the left coordinate toward the end of the
                    // next tab, and the left progress drives the right coordinate.
                    left = (int) (rightInterpolation * nextRight + (1f - rightInterpolation) * left);
                    right = (int) (leftInterpolation * nextLeft + (1f - leftInterpolation) * right);
                } else {
                    // Each edge is a linear mix of the current and next position: left 0, nextLeft
                    // 200 and progress 0.5 give left 100.
                    left = (int) (leftInterpolation * nextLeft + (1f - leftInterpolation) * left);
                    right = (int) (rightInterpolation * nextRight + (1f - rightInterpolation) * right);
                }
                // The drawn thickness is scaled, while drawIndicator keeps the center line
                // computed from the full thickness.
                height2Draw *= heightInterpolation;
            }
            drawIndicator(canvas, left, right, height, height2Draw, color);
        }

        // Here the borders are painted after the indicator and cover it where they overlap.
        if (!drawBordersFirst) {
            drawTopDivider(canvas, 0, width);
            drawBottomBorder(canvas, 0, getWidth(), height);
        }
        // Dividers are always painted last, over both the indicator and the borders.
        drawDividers(canvas, height, childCtn);
    }

    private void drawIndicator(Canvas canvas, int left, int right, int height, float height2Draw, int color) {
        // A zero thickness or a zero width means no indicator is drawn at all.
        if (indicatorHeight > 0 && indicatorWidth != 0) {
            // Vertical center of the indicator for the configured gravity
            float top;
            // top first holds the center line of the indicator; for bottom gravity with height 48
            // and thickness 8 it is 44.
            switch (indicatorGravity) {
                case 1:
                    top = indicatorHeight / 2f;
                    break;
                case 2:
                    top = height / 2f;
                    break;
                default:
                    top = height - indicatorHeight / 2f;
                    break;
            }

            // The rectangle extends half the drawn thickness each way from the center line: with
            // center 44 and thickness 8 it spans 40 to 48.
            float bottom = top + height2Draw / 2;
            top -= height2Draw / 2;
            selectedIndicatorPaint.setColor(color);

            if (indicatorWidth == LayoutParams.MATCH_PARENT) {
                indicatorRect.set(left, top, right, bottom);
            } else {
                // Equal margins center the fixed width inside the tab span: a span of 120 and
                // width 40 give margin 40 on each side.
                float margin = (Math.abs(left - right) - indicatorWidth) / 2f;
                indicatorRect.set(left + margin, top, right - margin, bottom);
            }

            // A zero radius, the default, draws a plain rectangle.
            if (indicatorCornerRadius > 0f) {
                canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, selectedIndicatorPaint);
            } else {
                canvas.drawRect(indicatorRect, selectedIndicatorPaint);
            }
        }
    }

    private final Paint linePaint;

    /**
     * Fills from the top edge of the strip down to the overline thickness across the given
     * horizontal range.
     */
    private void drawTopDivider(Canvas canvas, int left, int right) {
        if (topDividerHeight <= 0) {
            return;
        }

        linePaint.setColor(topDividerColor);
        canvas.drawRect(left, 0, right, topDividerHeight, linePaint);
    }

    private void drawDividers(Canvas canvas, int height, int childCount) {
        if (dividerWidth <= 0) {
            return;
        }

        // With the ratio 0.5 and a height of 48, each divider is 24 pixels tall, running from 12
        // to 36 so it is centered vertically.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
        final PerformanceTabView.TabColorizer tabColorizer = getTabColorizer();
        final int center = (height - dividerHeightPx) / 2;
        final int mcenter = dividerHeightPx + center;
        final boolean rtl = TabViewUtils.isLayoutRtl(this);

        // One divider per gap between tabs, at the end edge of each tab; none follows the last
        // tab.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            int left = TabViewUtils.getChildStart(child);
            int width = TabViewUtils.getChildWidth(child);
            // In RTL a tab's end lies its width to the left of its start.
            int right = rtl ? left - width : left + width;
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(right, center, right, mcenter, dividerPaint);
        }
    }

    /**
     * Fills the bottom underline-thickness pixels of the strip across the given range.
     */
    private void drawBottomBorder(Canvas canvas, int left, int right, int height) {
        if (bottomBorderHeight <= 0) {
            return;
        }

        linePaint.setColor(bottomBorderColor);
        canvas.drawRect(left, height - bottomBorderHeight, right, height, linePaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the strip painted here lies on top of the tabs.
        super.dispatchDraw(canvas);
        if (drawAfterChildren) {
            drawStrip(canvas);
        }
    }


    /**
     * Called with the page index and the fraction scrolled toward the next page; invalidate makes
     * drawStrip repaint with the new values.
     */
    void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;

        // lastPosition only changes once scrolling settles at offset zero.
        if (positionOffset == 0f) {
            if (lastPosition != position) {
                lastPosition = position;
            }
        }

        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // A ViewGroup's onDraw runs before its children are dispatched, so the strip painted here
        // lies beneath the tabs.
        if (!drawAfterChildren) {
            drawStrip(canvas);
        }
    }

    /**
     * Set the {@link PerformanceTabView.TabColorizer} to be used when colorizing the tabs.
     */
    void setCustomTabColorizer(PerformanceTabView.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    void setDividerColors(int... colors) {
        // The custom colorizer is cleared so getTabColorizer falls back to the default one holding
        // these colors.
        customColorizer = null;
        defaultColorizer.setDividerColors(colors);

        invalidate();
    }

    /**
     * Replaces the curves used by drawStrip for edge movement and thickness during scrolling.
     */
    void setIndicationInterpolator(TabIndicationInterpolator interpolator) {
        indicatorInterpolator = interpolator;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);

        invalidate();
    }

    /**
     * Keeps the RGB of color and replaces only its alpha.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    boolean isFixedIndicator() {
        return fixedIndicator;
    }

    PerformanceTabView.TabColorizer getTabColorizer() {
        // The custom colorizer, when set, takes over both indicator and divider colors.
        return customColorizer == null ? defaultColorizer : customColorizer;
    }

    /**
     * Simple tab colorizer backed by an array of colors.
     */
    public static class SimpleTabColorizer implements PerformanceTabView.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by position: with three colors, position 4 gets index 4 % 3 = 1.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setDividerColors(int... dividerColors) {
            this.dividerColors = dividerColors;
        }

        void setIndicatorColors(int... indicatorColors) {
            this.indicatorColors = indicatorColors;
        }

    }
}
