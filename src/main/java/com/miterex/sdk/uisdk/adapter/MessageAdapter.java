/*
 * Binds mailbox messages to item_message rows. Each row shows the title, the content passed
 * through XML unescaping and trimming into an HTML-capable setter, and a dot marking unread items.
 * Views are cached per inflated row in a ViewHolderItem tag.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miterex.sdk.R;
import com.miterex.sdk.model.local.mailbox.Message;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class MessageAdapter extends ArrayAdapter<Message> {
	private LayoutInflater layoutInflater;
	public MessageAdapter(Context context,
			List<Message> messageList) {
		super(context, 0, messageList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_message,
					parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.tvMessageTitle = (MMTextView) convertView
					.findViewById(R.id.messageTitle);
			viewHolder.tvMessageContent = (MMTextView) convertView.findViewById(R.id.messageContent);

			viewHolder.tvMessageDate = (MMTextView) convertView.findViewById(R.id.messageDate);
			viewHolder.redDot = convertView.findViewById(R.id.readDot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		Message message = getItem(position);
		viewHolder.tvMessageTitle.setMyanmarText(message.title);
		// unescapeXml turns "&lt;b&gt;Hi&lt;/b&gt; " into "<b>Hi</b> ", which trim cuts to
		// "<b>Hi</b>". A null content yields null, and trim then throws.
		viewHolder.tvMessageContent.setMyanmarTextAsHtmlContent(StringEscapeUtils.unescapeXml(message.content).trim());
		// Only read equal to 1 hides the dot; 0 or any other value shows it. Both branches set
		// visibility, so recycled rows carry none over.
		if(message.read==1) {
			viewHolder.redDot.setVisibility(View.GONE);
		} else {
			viewHolder.redDot.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolderItem {
		public MMTextView tvMessageTitle;
		public MMTextView tvMessageContent;
		public MMTextView tvMessageDate;
		public View redDot;
	}
}
