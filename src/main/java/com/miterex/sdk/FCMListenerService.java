/*
 * Turns incoming Firebase messages into system notifications. onMessageReceived reads only the
 * notification payload and passes its title and body to sendNotification. sendNotification fills
 * in a missing title with the app name, drops the message if title or body is still empty, and
 * otherwise posts a notification that opens the app's launch activity when tapped. Data-only
 * messages have a null notification part and so produce nothing here.
 */
package com.miterex.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Utils;

import java.util.Random;

public class FCMListenerService extends FirebaseMessagingService {


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                sendNotification(notification.getTitle(), notification.getBody());
            }

        }

    }

    private void sendNotification(String title, String message) {

        MiteRexSDKDebug.log(this, "Receive Notification: " + message);
        try {

            Context context = getApplicationContext();
            if (Utils.isEmpty(title)) {
                title = AppUtils.getApplicationName(context);
            }

            // This check runs after the fallback, so an empty title stops the post only when the
            // application name is empty as well, while an empty body always stops it.
            if (Utils.isEmpty(title) || Utils.isEmpty(message)) {
                return;
            }

            // The launch class is resolved by name through reflection. If it cannot be found,
            // Class.forName throws, the catch below logs it, and no notification is posted.
            Intent intent = new Intent(context, Class.forName(Utils.getLaunchClass(context)))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .setAction(Intent.ACTION_VIEW);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(AppUtils.getAppIcon(context))
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Each post uses a random id from 0 to 999999. A new notification therefore normally
            // appears beside earlier ones instead of replacing them.
            mNotificationManager.notify(new Random().nextInt(1000000), mBuilder.build());

        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }


    }
}
