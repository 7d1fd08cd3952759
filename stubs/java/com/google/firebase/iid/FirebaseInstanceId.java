// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the push token of this
// install.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    /** The token this install always has; no push server issues real ones here. */
    public static final String STAND_IN_TOKEN = "fcm-standin-token";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Never null here, unlike Firebase, which gives null until a token exists.
        return STAND_IN_TOKEN;
    }
}
