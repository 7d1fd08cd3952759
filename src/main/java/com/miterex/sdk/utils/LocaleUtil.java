/*
 * Picks and applies the SDK's UI language. getCurrentLanguageId uses the cached choice, else the
 * system language, limited to SUPPORT_LANG with "en" as the fallback. setLocale pushes a code into
 * both the JVM default locale and the given context's resources.
 */
package com.miterex.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import java.util.Arrays;
import java.util.Locale;

public class LocaleUtil {

    public static final String LANG_EN_ID = "en";
    public static final String LANG_MY_ID = "my";

    public static final String[] SUPPORT_LANG = {LANG_EN_ID, LANG_MY_ID};

    public static void setLocale(Context context, @NonNull String languageId) {
        Configuration config = new Configuration();
        Locale locale = new Locale(languageId);
        // Locale.setDefault changes the default for the whole process, and this includes the
        // system fallback that getCurrentLanguageId reads later.
        Locale.setDefault(locale);
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String getCurrentLanguageId(Context context) {
        String languageId = CacheUtils.getLanguage();
        try {
            if (Utils.isEmpty(languageId))
                languageId = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
            // Example: with no cached choice on a French device, "fr" is not in SUPPORT_LANG, so
            // the method returns "en".
            if (!Arrays.asList(SUPPORT_LANG).contains(languageId))
                languageId = LANG_EN_ID;
        } catch (Exception e) {
            MiteRexSDKDebug.logExeption(e);
        }
        return TextUtils.isEmpty(languageId) ? LANG_EN_ID : languageId;
    }
}
