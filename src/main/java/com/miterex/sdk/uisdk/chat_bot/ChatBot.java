package com.miterex.sdk.uisdk.chat_bot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.uisdk.dialog.WebViewDialog;
import com.miterex.sdk.utils.CacheUtils;

public class ChatBot implements ActiveAccountDialog.SuggessListener {
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_FACEBOOK_MESSENGER = "com.facebook.orca";
    private static final String DISABLE_FB = "DISABLE_FB";
    private static final String DISABLE_MS = "DISABLE_MS";
    private Activity context;
    private String pageId;
    private ActiveAccountDialog activeAccountDialog;

    public void Open(Activity context) {
        this.context = context;
        this.pageId = CacheUtils.getFanPageID();
        // The checks pick one target. If the main app is missing, the store page is shown. If it
        // is installed but the messenger package is missing, web chat is shown. If the main app is
        // disabled, the store page is shown. If only the messenger is disabled, web chat is shown.
        // Only when both are installed and enabled is the deep link used.
        if (!hasApplicationInstalled(context, PACKAGE_FACEBOOK)) {
            WebViewDialog dialog = new WebViewDialog(context, true);
            dialog.setTargetUrl("https://play.google.com/store/apps/details?id=com.facebook.katana&hl=en");
            dialog.show();
        } else {
            if (!hasApplicationInstalled(context, PACKAGE_FACEBOOK_MESSENGER)) {
                WebViewDialog dialog = new WebViewDialog(context, true);
                dialog.setTargetUrl("https://www.messenger.com/t/" + this.pageId);
                dialog.show();
            } else {
                if (isEnabled(context, PACKAGE_FACEBOOK)) {
                    if (isEnabled(context, PACKAGE_FACEBOOK_MESSENGER)) {
                        try {
                            // A RuntimeException from the launch, such as
                            // ActivityNotFoundException when no app handles the URI, is logged and
                            // not rethrown.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://messaging/" + this.pageId)));
                        } catch (RuntimeException e) {
                            MiteRexSDKDebug.error(this, e.getMessage());
                            Log.e("mes",e.getMessage());
                        } finally {
                            // The finally block runs whether or not the launch succeeded, so this
                            // line is logged in both cases.
                            MiteRexSDKDebug.error(this, "Error in Screen open Chat Bot");
                        }
                    } else {
                        WebViewDialog dialog = new WebViewDialog(context, true);
                        dialog.setTargetUrl("https://www.messenger.com/t/" + this.pageId);
                        dialog.show();
                    }
                } else {
                    WebViewDialog dialog = new WebViewDialog(context, true);
                    dialog.setTargetUrl("https://play.google.com/store/apps/details?id=com.facebook.katana&hl=en");
                    dialog.show();
                }
            }
        }
    }

    /**
     * Reads ApplicationInfo.enabled for the package. A package that is not installed throws
     * NameNotFoundException, prints its trace and yields false.
     */
    private boolean isEnabled(Context context, String pacakge) {
        boolean enabled = false;
        try {
            ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(pacakge, 0);
            enabled = ai.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Counts a package as installed when getPackageInfo finds it. NameNotFoundException maps to
     * false.
     */
    public boolean hasApplicationInstalled(Context context, String package_name) {
        try {
            context.getApplicationContext().getPackageManager().getPackageInfo(package_name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void openstore(Context context, String package_name) {
        try {
            startViewUri(context, "market://details?id=" + package_name);
        } catch (ActivityNotFoundException e) {
            startViewUri(context, "http://play.google.com/store/apps/details?id=" + package_name);
        }
    }

    private void startViewUri(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Closes the activeAccountDialog field's dialog, which this class never assigns; while it is
     * unset there is nothing to close.
     */
    @Override
    public void onClickNo() {
        if (activeAccountDialog != null) {
            activeAccountDialog.cancel();
            activeAccountDialog.dismiss();
        }
    }

    /**
     * option picks the target. DISABLE_FB or DISABLE_MS opens the app-details settings screen for
     * that package. Any other value is treated as a package name and passed to openstore. equals
     * is called on option, so it must not be null.
     */
    @Override
    public void onClickYes(String option) {
        if (activeAccountDialog != null) activeAccountDialog.cancel();
        if (option.equals(DISABLE_FB)) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + PACKAGE_FACEBOOK);
            intent.setData(uri);
            context.startActivity(intent);
        } else if (option.equals(DISABLE_MS)) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + PACKAGE_FACEBOOK_MESSENGER);
            intent.setData(uri);
            context.startActivity(intent);
        } else {
            openstore(context, option);
        }
    }
}
