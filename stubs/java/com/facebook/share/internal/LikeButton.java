// Stand-in for the Facebook Android SDK (com.facebook:facebook-share): the button inside LikeView.
// A click opens the like dialog (FacebookActivity) for the LikeView's object; its answer comes back
// to the activity's onActivityResult under the like request code, as the Facebook app's does.
package com.facebook.share.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookActivity;
import com.facebook.share.widget.LikeView;

public class LikeButton extends Button {

    /** CallbackManagerImpl.RequestCodeOffset.Like of the real SDK. */
    public static final int LIKE_REQUEST_CODE = 64209;

    public LikeButton(Context context) {
        super(context);
        setText("Like");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });
    }

    private void like() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        View view = this;
        while (view != null && !(view instanceof LikeView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (!(context instanceof Activity) || view == null) {
            return;
        }
        Intent intent = new Intent(context, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_OBJECT_ID, ((LikeView) view).getObjectId());
        ((Activity) context).startActivityForResult(intent, LIKE_REQUEST_CODE);
    }
}
