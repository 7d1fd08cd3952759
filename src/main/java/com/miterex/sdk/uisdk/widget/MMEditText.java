/*
 * An EditText that uses the UIUtils typeface only in its attribute constructors; the context-only
 * constructor leaves the default typeface in place.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.miterex.sdk.utils.UIUtils;

public class MMEditText extends EditText {

    public MMEditText(Context context) {
        super(context);
    }

    public MMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(UIUtils.getTypeFace(getContext()));
    }

    public MMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(UIUtils.getTypeFace(getContext()));

    }
}
