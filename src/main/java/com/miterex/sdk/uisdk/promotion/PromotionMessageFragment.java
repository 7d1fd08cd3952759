/*
 * Shows the result of a promotion action from three string arguments: an error, a gift code or a
 * plain message. If there is an error, the title changes to fail and the error text is shown as it
 * is. Otherwise a gift code takes priority and is shown through an HTML string template with a
 * copy button; the message is used only when there is no gift code. Copying puts the code on the
 * clipboard and relabels the button.
 */
package com.miterex.sdk.uisdk.promotion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

public class PromotionMessageFragment extends BaseFragment {
    public static final String MESSAGE = "MESSAGE";
    /**
     * The bundle key string is "GIFCODE", so callers should use this constant rather than spelling
     * out the key.
     */
    public static final String GIFTCODE = "GIFCODE";
    public static final String ERROR = "ERROR";
    private Button btnCopyGifCode;
    private TextView tvPromotionMessage;
    private String message; // message tobe show
    private String giftCode;
    private String error;

    public static PromotionMessageFragment newInstance() {
        return new PromotionMessageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            giftCode = getArguments().getString(GIFTCODE);
            message = getArguments().getString(MESSAGE);
            error = getArguments().getString(ERROR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.success));
        btnCopyGifCode = (Button) view.findViewById(R.id.btnCopyGifCode);
        tvPromotionMessage = (TextView) view.findViewById(R.id.promotionMessage);
        // An error takes priority over the gift code and the message; in that branch no click
        // listener is set on the copy button.
        if(!Utils.isEmpty(error)){
            setTitle(view.findViewById(R.id.title), getString(R.string.fail));
            tvPromotionMessage.setText(error);
        }else {
            btnCopyGifCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's label serves as its state: it copies only while the label reads
                    // exactly "Copy Giftcode", and after it is relabeled below, further taps do
                    // nothing.
                    if (btnCopyGifCode.getText().toString().equals("Copy Giftcode")) {
                        copyGiftCode(giftCode);
                        btnCopyGifCode.setText("Giftcode copied");
                    }
                }
            });
            // The copy button is made visible only when there is a gift code; otherwise it keeps
            // its visibility from the layout.
            if (!Utils.isEmpty(giftCode)) {
                btnCopyGifCode.setVisibility(View.VISIBLE);
                // The string resource is a format template filled with the code and then rendered
                // as HTML, so markup in the template shows as styled text.
                String mesaage = String.format(getString(R.string.message_giftcode), giftCode);
                tvPromotionMessage.setText(Html.fromHtml(mesaage));
            } else if (!Utils.isEmpty(message)) {
                String mesaage = String.format(getString(R.string.message_des), message);
                tvPromotionMessage.setText(Html.fromHtml(mesaage));
            }
        }
    }
    private void copyGiftCode(String giftCode){
        ClipboardManager clipboard = (ClipboardManager) getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // "Giftcode copied" is the clip's label on the clipboard; the toast below shows the same
        // words to the user.
        ClipData clip = ClipData.newPlainText("Giftcode copied", giftCode);
        clipboard.setPrimaryClip(clip);
        UIUtils.showToast("Giftcode copied");
    }
    @Override
    public void onBackPress() {

    }
}
