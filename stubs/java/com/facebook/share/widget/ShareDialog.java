// Stand-in for the Facebook Android SDK (com.facebook:facebook-share): the share dialog. No one can
// post to Facebook here, so showing it ends as if the user posted the link.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    /** The post id every stand-in share reports. */
    public static final String STAND_IN_POST_ID = "200000000000002_300000000000003";

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * The CallbackManager is ignored; the SDK delivers the result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Answers the registered callback's onSuccess, with {@link #STAND_IN_POST_ID}, before returning. */
    public void show(ShareLinkContent content) {
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(STAND_IN_POST_ID));
        }
    }
}
