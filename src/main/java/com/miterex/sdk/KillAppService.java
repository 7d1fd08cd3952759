/*
 * Does its work when the app's task is removed. It closes the shared socket connection, turns off
 * the banner and bubble flags, and queues an "app_close" BusinessReq for LogTrackService before
 * stopping itself. START_STICKY asks the system to restart the service if it is killed.
 */
package com.miterex.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.miterex.sdk.internal.SocketConnection;
import com.miterex.sdk.model.req.BusinessReq;
import com.miterex.sdk.utils.CacheUtils;

public class KillAppService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SocketConnection.getInstance().closeConnection();
        CacheUtils.showAdvBanner(false);
        CacheUtils.showBubble(false);
        BusinessReq businessReq = new BusinessReq();
        businessReq.setLogType("app_close");
        businessReq.setUserName(CacheUtils.getMyID());
        Intent msgIntent = new Intent(MiteRexSdkApplication.getMiteRexAppContext(), LogTrackService.class);
        msgIntent.putExtra("businessReq", businessReq);
        startService(msgIntent);
        // stopSelf comes after startService, so the close log has been handed to LogTrackService
        // before this service ends.
        stopSelf();
    }
}
