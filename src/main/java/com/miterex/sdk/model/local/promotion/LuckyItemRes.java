/*
 * Serializable record of one lucky-wheel item with four public String fields.
 */
package com.miterex.sdk.model.local.promotion;

import java.io.Serializable;

public class LuckyItemRes implements Serializable {
	public String id, name, description, image;
}
