/*
 * BubbleBaseLayout subclass that adds nothing beyond a context-only constructor.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;

public class NavigationLayout extends BubbleBaseLayout {

	public NavigationLayout(Context context) {
		super(context);
	}

}
