package com.miterex.sdk.uisdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.LocaleUtil;

/**
 * English / Myanmar choice. The pick is stored in the cache format (Constant.LANG_ID) and the
 * listener gets the LocaleUtil id ("en" or "my"); the listener dismisses the dialog.
 */
public class ChooseLangDialog extends Dialog {
    private ClickListener listener;

    public interface ClickListener {
        void onLanguageChosen(String langId);
    }

    public ChooseLangDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_lang);
        RadioButton rbEnglish = (RadioButton) findViewById(R.id.langEnglish);
        RadioButton rbMyanmar = (RadioButton) findViewById(R.id.langMyanmar);
        // The current language starts checked; only "my_MM" counts as Myanmar.
        if (Constant.LANG_ID.MY.equals(CacheUtils.getLanguage())) {
            rbMyanmar.setChecked(true);
        } else {
            rbEnglish.setChecked(true);
        }
        // Click rather than check-change listeners, so tapping the current language also answers.
        rbEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(Constant.LANG_ID.ENG, LocaleUtil.LANG_EN_ID);
            }
        });
        rbMyanmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(Constant.LANG_ID.MY, LocaleUtil.LANG_MY_ID);
            }
        });
    }

    private void choose(String cacheLangId, String localeLangId) {
        // The cache is written before the listener runs, so the listener already sees the new
        // language in CacheUtils.
        CacheUtils.setLanguage(cacheLangId);
        // Without a listener the choice is still stored, but the dialog stays open.
        if (listener != null) listener.onLanguageChosen(localeLangId);
    }

    public void setOnClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The size is set after super.show().
        super.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // The pixel dimension is truncated by the cast, e.g. 300.6 becomes 300.
        lp.width = (int) getContext().getResources().getDimension(R.dimen.sdk_width_dialog);
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
