/*
 * Builds a fixed yes/no dialog in the constructor, hands button taps to a listener set later, and
 * widens the window each time it is shown. Neither button dismisses the dialog itself, so a tap
 * before setSuggessListenerAction is called does nothing.
 */
package com.miterex.sdk.uisdk.chat_bot;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miterex.sdk.R;

/**
 * ChatBot's yes/no prompt, e.g. to enable Facebook or install Messenger. Yes reports the option
 * given at construction ("DISABLE_FB", "DISABLE_MS" or a package name); the listener closes the
 * dialog.
 */
public class ActiveAccountDialog extends Dialog {
    private final String option;
    private SuggessListener listener;

    public interface SuggessListener {
        void onClickNo();

        void onClickYes(String option);
    }

    public ActiveAccountDialog(Activity activity, String message, String option) {
        super(activity);
        this.option = option;
        // Must come before setContentView, which installs the window decor; requesting a feature
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_active_account_chat_bot);
        ((TextView) findViewById(R.id.chatBotMessage)).setText(message);
        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // option is final, so Yes always reports the value given at construction.
                if (listener != null) listener.onClickYes(ActiveAccountDialog.this.option);
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickNo();
            }
        });
    }

    public void setSuggessListenerAction(SuggessListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The width is applied after super.show(), to the window of the shown dialog; getDimension
        // returns pixels as a float, truncated here to int.
        super.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = (int) getContext().getResources().getDimension(R.dimen.sdk_width_dialog);
        getWindow().setAttributes(lp);
        // A transparent window background leaves only the layout's own background drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
