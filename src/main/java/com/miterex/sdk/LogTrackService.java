/*
 * Processes log requests on the IntentService worker thread. A request passed as the "businessReq"
 * extra is logged at once through LogTrackManager. When a connected network is found, each request
 * returned by SDKInfoManager.getAllLog is then retried with logFailEvent in parallel.
 * SDKInfoManager is initialized with the application context before either step reads from it.
 */
package com.miterex.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.miterex.sdk.internal.LogTrackManager;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.req.BusinessReq;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogTrackService extends IntentService {
    /**
     * A fresh pool is assigned to this field for each intent that has stored requests. Because
     * shutdown does not wait, handling returns before those tasks finish.
     */
    ExecutorService pool;


    public LogTrackService() {
        super("LogTrackService");

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            BusinessReq businessReq = intent.getParcelableExtra("businessReq");
            SDKInfoManager.getInstance().initialize(getApplicationContext());
            if (businessReq != null) {
                LogTrackManager.getInstance().logEvent(businessReq);
            }
            if (isNetworkAvailable(getApplicationContext())) {
                SDKInfoManager.getInstance().initialize(getApplicationContext());
                ArrayList<BusinessReq> listRequest = SDKInfoManager.getInstance().getAllLog();
                // An empty stored list creates no pool, since a fixed thread pool of size zero
                // throws IllegalArgumentException.
                if (listRequest.size() > 0) {
                    // The pool gets one thread per stored request, so a large backlog means that
                    // many threads; they end once the pool, shut down here, has run its requests.
                    pool = Executors.newFixedThreadPool(listRequest.size());
                    for (final BusinessReq storedReq : listRequest) {
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                LogTrackManager.getInstance().logFailEvent(storedReq);
                            }
                        });
                    }
                    pool.shutdown();
                }
            }
        }
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }


}
