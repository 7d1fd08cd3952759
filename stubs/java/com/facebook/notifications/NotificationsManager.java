// Stand-in for the Facebook in-app notifications library (com.facebook.android:notifications):
// push cards. No Facebook push card is ever delivered here.
package com.facebook.notifications;

import android.app.Activity;

public final class NotificationsManager {

    private NotificationsManager() {
    }

    /** Returns whether a card from the activity's launch intent was shown: never, here. */
    public static boolean presentCardFromNotification(Activity activity) {
        return false;
    }
}
