/*
 * Builds the activation prompt in the constructor, routes its two button taps to a listener set
 * through setSuggessListenerAction, and sizes the window in show. Taps made before a listener is
 * set are ignored and leave the dialog open.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miterex.sdk.R;

/**
 * Asks a user whose account is not active yet to activate it before paying. The buttons only
 * report to the listener; the listener dismisses the dialog.
 */
public class ActiveAccountDialog extends Dialog {
    private SuggessListener listener;

    public interface SuggessListener {
        void onClickActiveNow();

        void onClickContinue();
    }

    public ActiveAccountDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_active_account);
        // Active now and Continue map one to one onto the listener's two methods; neither passes
        // any data.
        findViewById(R.id.btnActiveNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickActiveNow();
            }
        });
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickContinue();
            }
        });
    }

    public void setSuggessListenerAction(SuggessListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes keeps every setting but the width, which comes from
        // sdk_width_dialog in pixels.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = (int) getContext().getResources().getDimension(R.dimen.sdk_width_dialog);
        getWindow().setAttributes(lp);
        // Transparent, so the default dialog frame is not drawn behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
