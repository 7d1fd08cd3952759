/*
 * Styles a text view as a compact ribbon label when it is constructed. The layout's own text and
 * background settings come first, and a background from the layout is kept.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * Small ribbon label ("New", "Hot", a card promotion): white bold text on a solid red band. A
 * background given by the layout is kept.
 */
public class LabelTextView extends MMTextView {

    private static final int LABEL_COLOR = Color.rgb(0xE5, 0x39, 0x35);

    public LabelTextView(Context context) {
        super(context);
        init();
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The super constructor has already applied XML attributes, so a background set in the
        // layout is seen here and kept.
        if (getBackground() == null) {
            setBackgroundColor(LABEL_COLOR);
        }
        setTextColor(Color.WHITE);
        // Keeps the current typeface family and only adds bold.
        setTypeface(getTypeface(), Typeface.BOLD);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padH = dp(6);
        int padV = dp(2);
        setPadding(padH, padV, padH, padV);
    }

    public void setLabelText(String text) {
        setText(text);
    }

    private int dp(float value) {
        // The cast truncates: 6 dp at density 1.5 is 9 px, and 2 dp at density 1.33 gives 2.66, so
        // 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
