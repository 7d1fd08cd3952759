/*
 * Shows SDK popups and toasts, sends a synthetic tap to a text field, and loads the cached
 * typeface. Popups are built with MessageDialog. The two Notice methods post to the activity's UI
 * thread first, so they can be called from any thread, while showAlertPopup and
 * showAlertServerMaintenance show their dialog on whatever thread calls them.
 */
package com.miterex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.uisdk.dialog.MessageDialog;

public class UIUtils {

    public static final String DEFAULT_FONT = "fonts/Zawgyi-One.ttf";
    public static final String EN_FONT = "fonts/mychat_my.ttf";
    public static final String MY_FONT = "fonts/mychat_en.ttf";

    public static void showAlertPopup(Context context, String title, String msg, final DialogInterface.OnClickListener callback) {
        // Both boolean flags are true here and false in showAlertServerMaintenance; what they
        // control is decided inside MessageDialog.
        new MessageDialog(context, true, true)
                .setTitle(title)
                .setMessage(msg)
                .setCallBack(callback).show();
    }

    public static void showAlertServerMaintenance(Context context, String title, String msg) {
        new MessageDialog(context, false, false)
                .setTitle(title)
                .setMessage(msg)
                .setCallBack(null).show();
    }

    public static void ShowPopupNotice(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertPopup(activity, MessageStorage.getInstance().getString(R.string.notice), message, null);
            }
        });
    }

    public static void showToast(String messge) {
        // Text that Utils.isEmpty reports as empty shows nothing, so no blank toast appears.
        if (!Utils.isEmpty(messge)) {
            Toast.makeText(MiteRexSdkApplication.getMiteRexAppContext(), messge, Toast.LENGTH_LONG).show();
        }
    }

    public static void ShowPopupNoticeWithCallback(final Activity activity, final String message, final DialogInterface.OnClickListener okCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertPopup(activity, MessageStorage.getInstance().getString(R.string.notice), message, okCallback);
            }
        });
    }

    public static void clickEditText(final EditText editText) {
        // A DOWN followed by an UP at (0,0) is dispatched straight to the field, which handles the
        // pair as a tap without any real touch.
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    public static Typeface getTypeFace(Context context) {
        // The asset path is read from CacheUtils.getFont() on each call, and createFromAsset
        // throws a RuntimeException if that path is not among the assets.
        return Typeface.createFromAsset(context.getAssets(), CacheUtils.getFont());
    }

}
