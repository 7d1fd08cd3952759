package com.miterex.sdk;

import com.miterex.sdk.model.res.UserInfo;

/**
 * Callbacks from the SDK to the game. All of them are called on the main thread.
 */
public interface MiteRexSDKListener {

    /**
     * Receives the logged-in user together with its token.
     */
    void onLoggedIn(UserInfo userInfo, String token);

    void onLoggedOut();

    void onPaymentResult(boolean success);

    /** The SDK screen was closed without a result, so the game may resume. */
    void onShouldResumeGame();

    /**
     * Receives the utm source once it is detected.
     */
    void onDetectUtmSource(String utmSource);
}
