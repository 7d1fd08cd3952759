package com.miterex.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Small static helpers shared across the SDK.
 */
public class Utils {

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms. The 24L makes the whole product a long.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** True when at least one day has passed since the given time in milliseconds. */
    public static boolean isAffterOneDay(long oldTime) {
        return isAffterTimes(oldTime, ONE_DAY);
    }

    /** True when at least interval milliseconds have passed since oldTime. */
    public static boolean isAffterTimes(long oldTime, long interval) {
        // An oldTime in the future gives a negative difference, so the result is false. An oldTime
        // of 0 passes for any interval up to the current epoch time.
        return System.currentTimeMillis() - oldTime >= interval;
    }

    /**
     * Splits a query like "a=1&b=x%20y" into URL-decoded pairs. A key without "=" maps to "".
     */
    public static Map<String, String> getHashMapFromQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (isEmpty(query)) {
            return map;
        }
        // split drops trailing empty strings. An empty pair from "a=1&&b=2" is skipped below.
        for (String pair : query.split("&")) {
            if (isEmpty(pair)) {
                continue;
            }
            // Only the first '=' separates key from value, so "a=b=c" maps "a" to "b=c".
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            // A repeated key keeps its last value. Decoding also turns '+' into a space.
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** Class name of the app's launcher activity, or null when it has none. */
    public static String getLaunchClass(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return null;
        }
        return launchIntent.getComponent().getClassName();
    }

    /** Reads a whole asset file as UTF-8 text. */
    public static String readAsset(AssetManager assetManager, String fileName) throws IOException {
        InputStream inputStream = assetManager.open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The whole asset is held in memory before decoding.
            return out.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The float cast avoids integer division. At 480 dpi the factor is 480 / 160 = 3.0, so 300
        // px becomes 100 dp.
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
