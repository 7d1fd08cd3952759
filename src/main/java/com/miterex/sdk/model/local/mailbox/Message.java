/*
 * Serializable mailbox message record; read starts at 0 and every String field starts at null.
 */
package com.miterex.sdk.model.local.mailbox;

import java.io.Serializable;

public class Message implements Serializable {

	public String id;

	public String categoryId;

	public String title;

	public String order;

	public String content;

	public int read = 0;

	public String date;

	public Message() {
		super();
	}
}
