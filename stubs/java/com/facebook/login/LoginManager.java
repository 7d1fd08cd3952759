// Stand-in for the Facebook Android SDK (com.facebook:facebook-login): Facebook sign-in. No
// Facebook app or web login exists here, so a login is answered at once with a stand-in user.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    /** The Facebook user id every stand-in login signs in as. */
    public static final String STAND_IN_USER_ID = "100000000000001";

    private static final LoginManager instance = new LoginManager();

    private static volatile boolean nextLoginCancelled;

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Makes the following logins answer onCancel, as if the user closed the Facebook dialog,
     * until set back to false. Logins succeed by default.
     */
    public static void setNextLoginCancelled(boolean cancelled) {
        nextLoginCancelled = cancelled;
    }

    /** A later registration replaces the earlier one. */
    public synchronized void registerCallback(CallbackManager callbackManager,
                                              FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /**
     * Answers the registered callback before returning: onCancel when a test asked for it, else
     * onSuccess with a token for {@link #STAND_IN_USER_ID}, which also becomes the current token.
     * Without a registered callback the result goes nowhere.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        if (target == null) {
            return;
        }
        // The permissions are ignored here, while the SDK asks the user for them in its dialog.
        if (nextLoginCancelled) {
            target.onCancel();
            return;
        }
        AccessToken token = new AccessToken("fb-standin-token-" + STAND_IN_USER_ID,
                FacebookSdk.getApplicationId(), STAND_IN_USER_ID);
        AccessToken.setCurrentAccessToken(token);
        target.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        // Clears only the token; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
