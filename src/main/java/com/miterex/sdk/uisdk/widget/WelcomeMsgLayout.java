/*
 * BubbleBaseLayout subclass that adds nothing beyond a context-only constructor.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;

public class WelcomeMsgLayout extends BubbleBaseLayout {

	public WelcomeMsgLayout(Context context) {
		super(context);
	}

}
