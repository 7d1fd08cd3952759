package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.uisdk.dialog.WebViewDialog;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.uisdk.payment.model.TopUpCard;
import com.miterex.sdk.uisdk.payment.model.Wallet;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Utils;

/**
 * Help icon. A tap opens the help link for its tag in a WebViewDialog: the payment screens tag it
 * with a TopUpCard, Wallet or PhoneBill, whose name is the key in the cached help links. Without a
 * tag (the MyID row in MenuItemView) the key is Constant.HELP_TYPE.MYID. No link, no action.
 */
public class HelpView extends ImageView implements View.OnClickListener {

    public HelpView(Context context) {
        super(context);
        init();
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Keeps an icon given by the layout; otherwise uses the framework help icon.
        if (getDrawable() == null) {
            setImageResource(android.R.drawable.ic_menu_help);
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The key is worked out on every tap, so a tag set or changed after inflation is used.
        String link = AppUtils.getHelpLink(getHelpKey());
        if (Utils.isEmpty(link)) {
            return;
        }
        // Each tap opens a new dialog with its own WebView.
        WebViewDialog webViewDialog = new WebViewDialog(getContext());
        webViewDialog.setTargetUrl(link);
        webViewDialog.show();
    }

    /**
     * Help link key for the current tag.
     */
    private String getHelpKey() {
        Object tag = getTag();
        // Checked in this order. Any other tag, including null, falls through to the MYID key.
        if (tag instanceof TopUpCard) {
            return ((TopUpCard) tag).name;
        }
        if (tag instanceof Wallet) {
            return ((Wallet) tag).name;
        }
        if (tag instanceof PhoneBill) {
            return ((PhoneBill) tag).name;
        }
        // The key is always a String, whatever type HELP_TYPE.MYID has, to match the name keys
        // above.
        return String.valueOf(Constant.HELP_TYPE.MYID);
    }
}
