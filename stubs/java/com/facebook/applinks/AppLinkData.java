// Stand-in for the Facebook Android SDK (com.facebook:facebook-applinks): deferred deep links.
// No install came through a Facebook ad here, so there is never a link to report.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Calls the handler with null: no deferred link exists for this install. */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        // Runs synchronously, unlike the SDK's background fetch.
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
