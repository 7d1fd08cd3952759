package com.miterex.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.model.res.AppIntro;
import com.miterex.sdk.utils.CacheUtils;

/**
 * Binds MiteRexService, the overlay that shows the floating button, banners and welcome message,
 * and forwards the SDK's calls to it. Calls made before the service is connected do nothing.
 */
public class MiteRexServiceManager {
    private static MiteRexServiceManager instance;

    private MiteRexService service;
    /**
     * True only while bindService has accepted the request; if bindService returns false, this
     * stays false and initialize may try again.
     */
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // a host that does not run the service (e.g. a test) may hand back no binder
            if (binder instanceof MiteRexService.MiteRexServiceBinder) {
                service = ((MiteRexService.MiteRexServiceBinder) binder).getService();
                MiteRexSDKDebug.log(this, "MiteRexService connected");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service died or was killed. Calls are ignored until BIND_AUTO_CREATE brings it
            // back and onServiceConnected runs again.
            service = null;
        }
    };

    public static synchronized MiteRexServiceManager getInstance() {
        if (instance == null) {
            instance = new MiteRexServiceManager();
        }
        return instance;
    }

    private Context getContext() {
        return MiteRexSdkApplication.getMiteRexAppContext();
    }

    /** Binds the service once; later calls do nothing until recycle. */
    public void initialize() {
        if (bound) {
            return;
        }
        Context context = getContext();
        // Requires MiteRexSdkApplication.onCreate to have run, or the context is null here.
        bound = context.bindService(new Intent(context, MiteRexService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Unbinds and stops the service; its onDestroy removes every overlay view. */
    public void recycle() {
        if (bound) {
            Context context = getContext();
            try {
                // Unbinding a connection the system no longer holds throws
                // IllegalArgumentException. It is logged and teardown goes on.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                MiteRexSDKDebug.logExeption(e);
            }
            // Also ends the service if it was started and not only bound.
            context.stopService(new Intent(context, MiteRexService.class));
            bound = false;
        }
        // Cleared even when not bound, so no stale reference remains.
        service = null;
    }

    /**
     * The game activity went to the background: overlays are hidden. The flag is stored first so a
     * service created later starts hidden too.
     */
    public void pauseGameActivity() {
        CacheUtils.activityStart(false);
        if (service != null) {
            service.activityStop();
        }
    }

    /** The game activity is back: overlays that were showing come back. */
    public void resumeGameActivity() {
        CacheUtils.activityStart(true);
        if (service != null) {
            service.activityStart();
        }
    }

    public void hideBubble() {
        if (service != null) {
            service.hideBubble(false);
        }
    }

    public void hideAdvBanner() {
        if (service != null) {
            service.hideAdvBanner(false);
        }
    }

    public void showAdvBanner(AppIntro appIntro) {
        if (service != null) {
            service.showAdvBanner(appIntro);
        }
    }

    public void removeAllView() {
        if (service != null) {
            service.removeAllView();
        }
    }

    public void showWelcomeMessage() {
        if (service != null) {
            service.showWelcomeMessage();
        }
    }
}
