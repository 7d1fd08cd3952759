/*
 * Runs when Firebase issues a new instance ID token. It logs the token, caches it through
 * CacheUtils and registers it with the Facebook app-events logger for push notifications; any
 * exception is logged rather than thrown.
 */
package com.miterex.sdk;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.CacheUtils;

public class FCMInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        try {

            //Get updated gcmKey
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            MiteRexSDKDebug.log(this, "Firebase Token: " + refreshedToken);

            //Store updated gcmKey into shared var
            CacheUtils.setGCMID(refreshedToken);


            //Send FCM Token to facebook
            AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);


        } catch (Exception e) {

            MiteRexSDKDebug.logExeption(e);

        }

    }
}
