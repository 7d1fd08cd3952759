/*
 * Row view that inflates a layout with an icon, help marker, title, counter badge and divider,
 * keeps references to them and adds the layout as a child. Setters update those children; a click
 * on the row reaches onClick, which passes the row itself to the stored OnMenuItemClicked, so one
 * listener can tell rows apart by title or type.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.Utils;

public class MenuItemView extends LinearLayout implements View.OnClickListener {

	private ImageView ivIcon;
	private HelpView helpView;
	private TextView tvMenuTitle;
	private TextView tvCounter;
	private View line;
	private String title;
	private int type;
	private int counter = 0;
	private boolean showLine = true;

	private OnMenuItemClicked listener;

	public interface OnMenuItemClicked {
		void onMenuItemClicked(MenuItemView view);
	}

	public MenuItemView(Context context) {
		super(context);

		init(context, null);
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}
	/**
	 * Show help icon
	 */
	public void showHelpIcon(boolean enable){
		// GONE, unlike INVISIBLE, frees the marker's space in the row.
		if (enable) {
			helpView.setVisibility(View.VISIBLE);
		}else {
			helpView.setVisibility(View.GONE);
		}
	}

	private void init(Context ctx, AttributeSet attrs) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_information, null);
		if (view != null) {

			ivIcon = (ImageView) view.findViewById(R.id.menuIcon);
			helpView = (HelpView) view.findViewById(R.id.help_active_account);
			tvMenuTitle = (TextView) view.findViewById(R.id.menuTitle);
			tvCounter = (TextView) view.findViewById(R.id.counter);
			line = view.findViewById(R.id.line);

			// Passing this selects View's own setOnClickListener overload, not the
			// OnMenuItemClicked one below.
			setOnClickListener(this);

			if (attrs != null) {
				TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.MenuItemStyle);
				typedArray.recycle();
			}

			if (view != null) {
				addView(view);
			}
		}
	}

	public void setOnClickListener(OnMenuItemClicked listener) {
		this.listener = listener;
	}

	public void setCounter(int counter) {
		// Only a positive count shows and sets the badge, so setCounter(0) after setCounter(3)
		// still shows "3".
		if (counter > 0 && tvCounter != null) {
			tvCounter.setVisibility(View.VISIBLE);
			tvCounter.setText(String.valueOf(counter));
		}
	}

	public void setShowLine(boolean show) {
		if (!show) {
			line.setVisibility(GONE);
		} else {
			line.setVisibility(VISIBLE);
		}
	}

	public void setIcon(int icon) {
		if (ivIcon != null) {
			ivIcon.setImageResource(icon);
		}
	}

	public void setMenuTitle(String title) {
		// Null or empty titles are ignored, so getTitle returns the last non-empty title, or null
		// before any.
		if (!Utils.isEmpty(title) && tvMenuTitle != null) {
			this.title = title;

			tvMenuTitle.setText(title);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setType(int type) {
		// Caller-defined tag, returned unchanged by getType.
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onMenuItemClicked(this);
		}
	}
}
