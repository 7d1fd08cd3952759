// Stand-in for the Facebook Android SDK (com.facebook:facebook-share): the Like widget. Its
// layout matches the real one where callers reach in: child 0 is a LinearLayout holding the
// LikeButton and the text beside it. A click on the button opens the like dialog (see LikeButton).
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.share.internal.LikeButton;

public class LikeView extends FrameLayout {

    private final LinearLayout container;
    private final TextView socialSentence;
    /**
     * Stored but never called here, so no like can report an error.
     */
    private OnErrorListener onErrorListener;
    private String objectId;
    private ObjectType objectType;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(new LikeButton(context));
        socialSentence = new TextView(context);
        container.addView(socialSentence);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Colour of the text beside the button. */
    public void setForegroundColor(int color) {
        socialSentence.setTextColor(color);
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    /** BOTTOM, the only position, is the text below the button as built above. */
    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public interface OnErrorListener {
        void onError(FacebookException e);
    }

    public enum ObjectType {
        /**
         * The SDK also has UNKNOWN and PAGE.
         */
        OPEN_GRAPH
    }

    public enum AuxiliaryViewPosition {
        /**
         * The SDK also has INLINE and TOP.
         */
        BOTTOM
    }
}
