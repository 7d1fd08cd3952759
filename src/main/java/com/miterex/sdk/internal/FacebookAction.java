package com.miterex.sdk.internal;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

/**
 * Facebook share and invite for promotions. Results come back through the host activity's
 * CallbackManager; success is reported to the listener with the promotion that started it.
 */
public class FacebookAction {
    /**
     * Both dialogs are tied to the activity given here, so another activity needs its own
     * FacebookAction.
     */
    private final ShareDialog shareDialog;
    private final GameRequestDialog gameRequestDialog;
    private FBActionListener listener;
    // the promotion of the share or invite in progress
    private String sharePromotionId;
    private String invitePromotionId;

    public FacebookAction(Activity activity) {
        shareDialog = new ShareDialog(activity);
        gameRequestDialog = new GameRequestDialog(activity);
    }

    public void setFBActionListener(FBActionListener listener) {
        this.listener = listener;
    }

    /**
     * Registers the share and invite callbacks. Without a manager (Facebook not set up yet) the
     * dialogs still open, but no result is reported.
     */
    public void setCallbackManager(CallbackManager callbackManager) {
        if (callbackManager == null) {
            return;
        }
        // Callbacks fire only when the activity forwards onActivityResult to this CallbackManager.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                MiteRexSDKDebug.log(FacebookAction.this, "share success");
                if (listener != null) {
                    // The promotion id is read when the result arrives, not when the share began.
                    listener.onShareSuccess(result, sharePromotionId);
                }
            }

            @Override
            public void onCancel() {
                // Cancel and error are only logged; the listener hears of success only.
                MiteRexSDKDebug.log(FacebookAction.this, "share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                MiteRexSDKDebug.logExeption(error);
            }
        });
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                MiteRexSDKDebug.log(FacebookAction.this, "invite success");
                if (listener != null) {
                    listener.onInviteSuccess(result, invitePromotionId);
                }
            }

            @Override
            public void onCancel() {
                MiteRexSDKDebug.log(FacebookAction.this, "invite cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                MiteRexSDKDebug.logExeption(error);
            }
        });
    }

    /** Opens the share dialog for the link, with text as the quote. */
    public void shareYourContentOnFacebook(String text, String link, String promotionId) {
        // Stored before the dialog opens. A second share started before the first returns
        // overwrites it, so the result is reported with the later promotion.
        sharePromotionId = promotionId;
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setQuote(text)
                .build();
        shareDialog.show(content);
    }

    /** Opens the game request dialog so the user can invite friends. */
    public void inviteFBUSer(String title, String message, String promotionId) {
        // Overwrites the promotion of any invite still pending, in the same way as sharing.
        invitePromotionId = promotionId;
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .build();
        gameRequestDialog.show(content);
    }

    public interface FBActionListener {
        void onShareSuccess(Sharer.Result result, String promotionId);

        void onInviteSuccess(GameRequestDialog.Result result, String promotionId);
    }
}
