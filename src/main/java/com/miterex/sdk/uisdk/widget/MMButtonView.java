/*
 * A Button that always uses the typeface from UIUtils and, unless the defaultStyle attribute is
 * false, the yellow selector background. All three constructors go through init, so views created
 * in XML and in code are styled the same way.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.UIUtils;

public class MMButtonView extends Button {

    public MMButtonView(Context context) {
        super(context);
        init(context, null);
    }

    public MMButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MMButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setMyanmarText(String st) {
        // Sets the text as given, even when it is empty, unlike MMTextView's setter.
        setText(st);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void init(Context ctx, AttributeSet attrs) {
        // Defaults to true so that buttons created in code, with no attributes, still get the
        // yellow background.
        boolean defaultStyle = true;
        if (attrs != null) {
            TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.MMButtonView);
            defaultStyle = typedArray.getBoolean(R.styleable.MMButtonView_defaultStyle, true);
            // The typed array is recycled once the single value has been read.
            typedArray.recycle();
        }


        if (defaultStyle) {
            setBackgroundResource(R.drawable.button_yellow_selector);
        }

        setTypeface(UIUtils.getTypeFace(getContext()));

    }
}
