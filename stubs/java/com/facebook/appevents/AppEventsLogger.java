// Stand-in for the Facebook Android SDK (com.facebook:facebook-core): app event logging. Nothing
// is sent anywhere; each event is only written to the Android log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private static volatile String pushNotificationsRegistrationId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Unlike the Facebook SDK, no app-activation event or session is recorded.
     */
    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp");
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        pushNotificationsRegistrationId = registrationId;
    }

    public static String getPushNotificationsRegistrationId() {
        return pushNotificationsRegistrationId;
    }

    public void logEvent(String eventName) {
        Log.d(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.d(TAG, "logEvent " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.d(TAG, "logPurchase " + purchaseAmount + " " + currency + " " + parameters);
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        Log.d(TAG, "logPushNotificationOpen " + action + " " + payload);
    }
}
