// Stand-in for the Facebook Android SDK (com.facebook:facebook-share): the game request (invite)
// dialog. No one can pick friends here, so showing it ends as if the user invited two of them.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {

    /** The Facebook user ids every stand-in invite reports as invited. */
    public static final List<String> STAND_IN_RECIPIENTS = Arrays.asList("100000000000011", "100000000000012");

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /**
     * The CallbackManager is ignored; the SDK routes the dialog's result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /** Answers the registered callback's onSuccess, with {@link #STAND_IN_RECIPIENTS}, before returning. */
    public void show(GameRequestContent content) {
        if (callback != null) {
            callback.onSuccess(new Result("400000000000004", STAND_IN_RECIPIENTS));
        }
    }

    public static final class Result {

        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
