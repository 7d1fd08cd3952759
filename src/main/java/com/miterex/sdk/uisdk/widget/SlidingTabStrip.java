package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs inside SlidingTabLayout; child i is the tab for page i. It draws a thin bottom
 * border, an indicator under the selected tab (sliding with the pager offset) and vertical
 * dividers between tabs.
 */
public class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_INDICATOR_COLOR = Color.rgb(0xFF, 0xA0, 0x00);
    private static final int DEFAULT_DIVIDER_COLOR = Color.argb(0x20, 0, 0, 0);
    private static final int BORDER_COLOR = Color.argb(0x26, 0, 0, 0);

    private final int indicatorThickness;
    private final int borderThickness;
    private final Paint indicatorPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    private int[] dividerColors = {DEFAULT_DIVIDER_COLOR};
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout with no background skips onDraw; this makes the indicator, border and
        // dividers draw.
        setWillNotDraw(false);
        indicatorThickness = dp(3);
        borderThickness = dp(1);
        indicatorPaint.setColor(DEFAULT_INDICATOR_COLOR);
        borderPaint.setColor(BORDER_COLOR);
        dividerPaint.setStrokeWidth(dp(1));
    }

    /**
     * Colours of the dividers, used in turn from the first gap on.
     */
    void setDividerColors(int... colors) {
        // The array is kept as given. A null or empty array draws no dividers.
        dividerColors = colors;
        invalidate();
    }

    /**
     * Called as the pager scrolls: position is the page on the left, offset how far (0..1) it has
     * moved towards the next one.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();

        // If selectedPosition is past the last tab (tabs were removed), no indicator is drawn.
        if (childCount > 0 && selectedPosition < childCount) {
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // Blends the edges towards the next tab. For example, offset 0.25, left 0 and next
            // left 200 gives left 50. On the last tab there is no next tab, so the offset is
            // ignored.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        // Drawn after the indicator across the full width, so it covers the indicator's bottom 1
        // dp.
        canvas.drawRect(0, height - borderThickness, getWidth(), height, borderPaint);

        if (dividerColors != null && dividerColors.length > 0) {
            // Dividers are half the strip height and centred. For example, a 48 px strip gets 24
            // px dividers from y 12 to 36.
            int dividerHeight = height / 2;
            int top = (height - dividerHeight) / 2;
            // One divider per gap, at each tab's right edge except the last. Gap i uses colour i
            // modulo the number of colours.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                dividerPaint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeight, dividerPaint);
            }
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
