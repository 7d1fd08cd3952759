/*
 * A bubble base layout with only a context constructor and no behaviour of its own.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;

public class AdvBannerLayout extends BubbleBaseLayout {

    public AdvBannerLayout(Context context) {
        super(context);
    }
}
