// Stand-in for Crashlytics Answers (com.crashlytics.sdk.android:answers). Nothing is sent
// anywhere; each event is only written to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";

    private static final Answers instance = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, "logCustom " + event);
    }

    public void logLogin(LoginEvent event) {
        Log.d(TAG, "logLogin " + event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        Log.d(TAG, "logStartCheckout " + event);
    }

    public void logPurchase(PurchaseEvent event) {
        Log.d(TAG, "logPurchase " + event);
    }
}
