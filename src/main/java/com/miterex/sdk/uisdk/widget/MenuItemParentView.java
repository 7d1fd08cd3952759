/*
 * A LinearLayout that inflates item_information_parent into itself and keeps its menuTitle view so
 * that setTitle can change the label.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.Utils;

public class MenuItemParentView extends LinearLayout {

    private TextView tvTitle;

    public MenuItemParentView(Context context) {
        super(context);
        init();
    }

    public MenuItemParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // The layout is inflated without attaching it and then added with addView, so this view
        // adds it exactly once.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_information_parent, this, false);
        tvTitle = (TextView) view.findViewById(R.id.menuTitle);
        addView(view);
    }

    public void setTitle(String title) {
        // An empty title, or a missing title view, leaves the current text unchanged.
        if (!Utils.isEmpty(title) && tvTitle != null) {
            tvTitle.setText(title);
        }
    }
}
