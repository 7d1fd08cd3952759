package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Base for the floating layouts MiteRexService puts in their own WindowManager windows. It keeps
 * the window manager and the window params the service sets (both null until set), and tracks
 * whether the view is currently attached to a window.
 */
public class BubbleBaseLayout extends FrameLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams viewParams;
    /**
     * False until the first attach, so a view built but not yet added to the WindowManager reports
     * false.
     */
    private boolean attachedToWindow = false;

    public BubbleBaseLayout(Context context) {
        super(context);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * Null until the service calls setWindowManager; callers check before use.
     */
    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setViewParams(WindowManager.LayoutParams params) {
        this.viewParams = params;
    }

    /**
     * Returns the held object itself. Changes to it take effect only when passed back to
     * WindowManager.updateViewLayout.
     */
    public WindowManager.LayoutParams getViewParams() {
        return viewParams;
    }

    /**
     * True between onAttachedToWindow and onDetachedFromWindow, i.e. while the service's
     * WindowManager holds this view.
     */
    public boolean isAttchedToWindow() {
        return attachedToWindow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set after super, and cleared after super on detach, so the flag changes only once the
        // framework has finished attaching or detaching.
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }
}
