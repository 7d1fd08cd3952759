/*
 * Plain holder for one mailbox category; newMessage starts at zero.
 */
package com.miterex.sdk.model.local.mailbox;

public class Category {
	public String id;

	public String name;

	public String active;

	public int newMessage = 0;

	public Category() {
		super();
	}
}
