/*
 * Builds a title-and-message dialog with an optional action button. Everything is set up in the
 * constructor, so the fluent setters can be called before show. The setters cast the views to
 * MMButtonView and MMTextView to call setMyanmarText, so the dialog_message layout must use those
 * widget types. A tap on the action button goes to the listener given to setCallBack, or dismisses
 * the dialog when no listener is set.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.ButtonHelper;

public class MessageDialog extends Dialog implements DialogInterface.OnClickListener {
    public DialogInterface.OnClickListener listener;
    public String content;
    private TextView tvTitleDialog;
    private TextView tvContentDialog;
    private Button btnAction;

    /**
     * cancelAble controls only the back key, since touching outside never cancels. Passing
     * showActionButton as false removes the button from the layout.
     */
    public MessageDialog(Context context, boolean cancelAble, boolean showActionButton) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelAble);
        tvTitleDialog = (TextView) findViewById(R.id.titleDialog);
        tvContentDialog = (TextView) findViewById(R.id.messageDialog);
        btnAction = (Button) findViewById(R.id.btnActionDialog);
        ButtonHelper.setStateToView(btnAction);
        if (!showActionButton) {
            btnAction.setVisibility(View.GONE);
        }
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // which is the button's view id. The listener has to dismiss the dialog itself
                    // if it wants it closed.
                    listener.onClick(MessageDialog.this, R.id.btnActionDialog);
                } else {
                    MessageDialog.this.dismiss();
                }
            }
        });

    }

    public MessageDialog setCallBack(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }


    public MessageDialog setBtnText(String text) {
        ((MMButtonView) btnAction).setMyanmarText(text);
        return this;
    }

    public MessageDialog setTitle(String title) {
        ((MMTextView) tvTitleDialog).setMyanmarText(title);
        return this;
    }

    public MessageDialog setMessage(String message) {
        ((MMTextView) tvContentDialog).setMyanmarText(message);
        return this;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onDetachedFromWindow() {
        // Detaching the window always dismisses the dialog.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show. The width is set to sdk_width_dialog and the background made
        // transparent.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = (int) getContext().getResources().getDimension(R.dimen.sdk_width_dialog);
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
