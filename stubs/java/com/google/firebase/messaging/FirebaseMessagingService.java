// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): the service that
// receives push messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * A MESSAGING_EVENT start, as the manifest filter receives it, becomes a message whose
     * notification comes from the extras "gcm.notification.title" and "gcm.notification.body".
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            String title = extras == null ? null : extras.getString("gcm.notification.title");
            String body = extras == null ? null : extras.getString("gcm.notification.body");
            // Only title and body are kept; any data fields in the extras are dropped.
            onMessageReceived(new RemoteMessage(title, body));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
