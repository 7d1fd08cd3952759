/*
 * Shows a modal font picker with three radio buttons, each drawn in the font it stands for, and
 * tracks the chosen asset path in a field as the selection changes. Pressing OK saves that path
 * through CacheUtils.setFont, then notifies the callback set with setCallBack, passing
 * R.id.font_btnOk as the button id, and closes the dialog. The overridden show() resizes the
 * window to a dimension resource and makes its background transparent.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.ButtonHelper;
import com.miterex.sdk.utils.CacheUtils;

public class SelectFontDialog extends Dialog implements DialogInterface.OnClickListener {

	public OnClickListener listener;
	public String content;
	/**
	 * Asset path saved when OK is pressed; it starts at the Zawgyi-One path, so pressing OK before
	 * any radio change stores that path.
	 */
	String font = "fonts/Zawgyi-One.ttf";

	private TextView tvTitleDialog;
	private RadioGroup radioGroup;
	private RadioButton rbDefault;
	private RadioButton rbMy;
	private RadioButton rbEn;
	private Button btnAction;

    public SelectFontDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_font);
		setCanceledOnTouchOutside(false);

		tvTitleDialog = (TextView) findViewById(R.id.font_title);
		radioGroup = (RadioGroup) findViewById(R.id.font_radioGroup);
		btnAction = (Button) findViewById(R.id.font_btnOk);
		rbDefault = (RadioButton) findViewById(R.id.font_rbDefault);
		rbEn = (RadioButton) findViewById(R.id.font_rbEn);
		rbMy = (RadioButton) findViewById(R.id.font_rbMy);


		// Each button previews its own font, and the path given here is the same one the change
		// listener stores for that button's id, so the saved font matches what the user saw.
		rbDefault.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Zawgyi-One.ttf"));
		rbEn.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/mychat_my.ttf"));
		rbMy.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/mychat_en.ttf"));


		ButtonHelper.setStateToView(btnAction);
		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The font is saved before the callback runs, so a listener that reads the font
				// from CacheUtils sees the new value; dismiss comes last.
				CacheUtils.setFont(font);
				if (listener != null) {
					listener.onClick(SelectFontDialog.this,
							R.id.font_btnOk);
				}
				dismiss();
			}
		});

		// A checked id other than the three known buttons leaves the current path unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.font_rbDefault){
					font = "fonts/Zawgyi-One.ttf";
				}else if(checkedId == R.id.font_rbEn){
					font = "fonts/mychat_my.ttf";
				}else if(checkedId == R.id.font_rbMy){
					font = "fonts/mychat_en.ttf";
				}
			}
		});

	}

	/**
	 * Returns the dialog itself so that creating it, setting the callback and calling show can be
	 * chained.
	 */
	public SelectFontDialog setCallBack(OnClickListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * Closes the dialog whenever its window is detached.
	 */
	@Override
	public void onDetachedFromWindow() {
		dismiss();
	}

	@Override
	public void show() {
		// The width is set after super.show(), and only after the window is up: the current
		// attributes are copied, only the width is replaced by the dimension resource value in
		// pixels, and they are written back.
		super.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = (int) getContext().getResources().getDimension(
				R.dimen.sdk_width_dialog);// Or other width as you wish in pixel
		getWindow().setAttributes(lp);
		// A transparent window background removes the default dialog frame, so only the layout's
		// own drawing shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
