/*
 * Promotion text plus image list; imageList starts as an empty ArrayList, not null.
 */
package com.miterex.sdk.model.local.promotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionDescription {

	public String text;

	public List<String> imageList = new ArrayList<String>();
}
