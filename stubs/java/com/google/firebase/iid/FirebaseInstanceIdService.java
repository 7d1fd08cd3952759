// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the service told when the
// push token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called when the token of {@link FirebaseInstanceId#getToken()} is new or changed. */
    public void onTokenRefresh() {
    }

    /** An INSTANCE_ID_EVENT start, as the manifest filter receives it, runs onTokenRefresh. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
