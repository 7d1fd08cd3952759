// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk): routes activity
// results to login and dialog callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * Returns true when a Facebook callback handled the result. The stand-in answers its callbacks
     * directly, so no activity result ever belongs to it.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
