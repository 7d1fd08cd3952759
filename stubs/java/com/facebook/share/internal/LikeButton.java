// Stand-in for the Facebook Android SDK (com.facebook:facebook-share): the button inside LikeView.
package com.facebook.share.internal;

import android.content.Context;
import android.widget.Button;

public class LikeButton extends Button {

    public LikeButton(Context context) {
        super(context);
        setText("Like");
    }
}
