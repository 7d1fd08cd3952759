/*
 * A TextView that applies the UIUtils typeface at construction, in bold when the mmBold attribute
 * is true, and whose text setters ignore empty input.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

public class MMTextView extends TextView {

    public MMTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setMyanmarText(String st) {
        // Empty input leaves the current text in place rather than clearing it.
        if (!Utils.isEmpty(st))
            setText(st);
    }

    public void setMyanmarTextAsHtmlContent(String st) {
        // The string is parsed as HTML through Html.fromHtml, so markup is turned into styled
        // text.
        if (!Utils.isEmpty(st))
            setText(Html.fromHtml(st));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    private void init(Context ctx, AttributeSet attrs) {
        // Defaults to false, so views built in code are never bold.
        boolean requestBold = false;
        if (attrs != null) {
            TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.MMTextView);
            requestBold = typedArray.getBoolean(R.styleable.MMTextView_mmBold, false);
            typedArray.recycle();
        }
        Typeface typeface = UIUtils.getTypeFace(getContext());
        if (requestBold) {
            // Requesting BOLD with the typeface makes Android use a bold face, or simulate one if
            // the font has none.
            setTypeface(typeface, Typeface.BOLD);
        } else {
            setTypeface(typeface);
        }
    }
}
