/*
 * Public-field record of a text label, bitmap icon, color int and id string.
 */
package com.miterex.sdk.uisdk.widget.luckywheel.model;

import android.graphics.Bitmap;

public class LuckyItem {
	public String text;
	public Bitmap icon;
	public int color;
	public String id;
}
