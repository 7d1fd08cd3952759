// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk): result callback of
// login and the share dialogs.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
