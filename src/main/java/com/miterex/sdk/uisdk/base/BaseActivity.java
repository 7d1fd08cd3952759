package com.miterex.sdk.uisdk.base;

import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.LocaleUtil;

/**
 * Base of the SDK activities: a shared progress dialog for requests and the cached language.
 */
public class BaseActivity extends FragmentActivity {
    private ProgressDialog progressDialog;

    /**
     * Applies the cached language. The cache holds Constant.LANG_ID values ("my_MM" or "en"),
     * while LocaleUtil takes its own ids ("my" or "en").
     */
    public void configLang() {
        // Any other cached value, including null, falls back to English.
        String languageId = Constant.LANG_ID.MY.equals(CacheUtils.getLanguage())
                ? LocaleUtil.LANG_MY_ID : LocaleUtil.LANG_EN_ID;
        LocaleUtil.setLocale(this, languageId);
    }

    /**
     * Shows the loading dialog; a second call while it is showing only updates cancelable. Requests
     * started from a background thread land here too, so the dialog is handled on the UI thread.
     */
    public void showProgressDialog(final boolean cancelable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(cancelable);
                }
            });
            return;
        }
        // A dialog cannot be shown on a finishing activity, so the call is dropped.
        if (isFinishing()) return;
        // Created once and reused, so repeated calls never stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.sdk_loading));
            // Outside taps never close it, even when it is cancelable; only back does.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /**
     * Safe to call when the dialog was never shown or is already closed.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // A dialog left open would leak the activity window.
        dismissProgressDialog();
        super.onDestroy();
    }
}
