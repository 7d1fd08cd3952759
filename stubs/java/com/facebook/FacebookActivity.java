// Stand-in for the Facebook Android SDK (com.facebook:facebook-common): the activity that shows
// Facebook's dialogs. Only the like dialog opens here: the user likes the object at once, and the
// activity answers as the Facebook app does, with the "RESULT_ARGS" bundle of the native protocol.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    public static final String EXTRA_OBJECT_ID = "object_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        args.putBoolean("object_is_liked", true);
        args.putString("like_count_string", "1");
        args.putString("social_sentence", "You like " + getIntent().getStringExtra(EXTRA_OBJECT_ID) + ".");
        args.putString("unlike_token", "unlike-" + getIntent().getStringExtra(EXTRA_OBJECT_ID));
        Intent data = new Intent();
        data.putExtra("com.facebook.platform.protocol.RESULT_ARGS", args);
        setResult(RESULT_OK, data);
        finish();
    }
}
