/*
 * A floating bubble that can be dragged and is positioned through WindowManager layout params. On
 * touch down it records its starting position; on move it follows the finger's raw delta; on
 * release it animates to the nearest side wall through MoveAnimator, then reports the left or
 * right side, or a drop onto the close target. Close-button state goes to the handler_move passed
 * in the constructor as HIDE_CLOSE_BUTTON and ADD_ANIMATION messages, with a Boolean obj. A touch
 * released within 150 ms sets allowShowNavigation; because onTouch returns false, onClick then
 * runs and passes the click to OnBubbleClickListener.
 */
package com.miterex.sdk.uisdk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.miterex.sdk.internal.MiteRexSDKDebug;

public class BubbleLayout extends BubbleBaseLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Most milliseconds allowed between touch down and release for the touch to count as a tap.
     */
    public static final int TOUCH_TIME_THRESHOLD = 150;

    /**
     * The message what codes sent to handler_move; their obj is a Boolean that says whether to
     * show or start the effect.
     */
    public static final int ADD_ANIMATION = 1000;
    public static final int HIDE_CLOSE_BUTTON = 1001;
    /**
     * Close-target position on screen; only the four-argument constructor sets it, and the other
     * constructors leave it at 0.
     */
    private float x_close = 0;
    private float y_close = 0;

    /**
     * A single main-looper handler shared by every bubble, used to run the animation frames.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private OnBubbleClickListener onBubbleClickListener;
    private OnTrackLeftRightListener onTrackLeftRightListener;

    /**
     * Horizontal travel range, equal to the display width minus the view width, refreshed on each
     * touch down.
     */
    private int width;
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    /**
     * Half the device width, measured once; x below it counts as the left side and x above it as
     * the right side.
     */
    private int limitPoint;
    private long lastTouchDown;

    private boolean shouldStickToWall = true;

    private WindowManager windowManager;

    private Handler handler_move;
    private boolean allowShowNavigation = false;
    /**
     * Whether the finger is currently inside the close radius, so that ADD_ANIMATION is sent only
     * when the finger enters or leaves it.
     */
    private boolean insideCloseTarget = false;

    private MoveAnimator animator = new MoveAnimator();


    public BubbleLayout(Context context,Handler handler_move,float xclose, float yclose) {
        super(context);
        this.handler_move = handler_move;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initializeView();
        x_close = xclose;
        y_close = yclose;
    }
    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr, Handler handler_move) {
        super(context, attrs, defStyleAttr);
        this.handler_move = handler_move;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initializeView();
    }

    public BubbleLayout(Context context, AttributeSet attrs, Handler handler_move) {
        super(context, attrs);
        this.handler_move = handler_move;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initializeView();
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        this.onBubbleClickListener = listener;
    }

    public void setOnTrackLeftRightListener(OnTrackLeftRightListener listener) {
        this.onTrackLeftRightListener = listener;
    }


    public void setShouldStickToWall(boolean shouldStickToWall) {
        this.shouldStickToWall = shouldStickToWall;
    }

    private void initializeView() {
        limitPoint = getDeviceWidth() / 2;

        setClickable(true);
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    private void updateSize() {
        width = getWidthSize();
    }

    private int getDeviceWidth() {
        try {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            return dm.widthPixels;
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
            // Falls back to 300 px when the display metrics cannot be read.
            return 300;
        }
    }


    /**
     * Display.getSize needs API 13. The result also updates width; for example, a 1080 px screen
     * and a 150 px view give 930, the largest x at which the view stays fully on screen.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getWidthSize() {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x - getWidth();

        return width;
    }

    @Override
    public void onClick(View view) {

        if (onBubbleClickListener != null) {
            // Forwards the click only when the last touch was a short tap, not a drag.
            if (allowShowNavigation) {
                onBubbleClickListener.onBubbleClick(this);
            }
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Cleared at touch down so that a long press or drag never counts as a click.
                allowShowNavigation = false;
                lastTouchDown = System.currentTimeMillis();

                initialX = getViewParams().x;
                initialY = getViewParams().y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();

                // Refreshes the travel range and stops any wall animation, so the drag starts from
                // where the view actually is.
                updateSize();
                animator.stop();
                break;

            case MotionEvent.ACTION_UP:

                Display display =getWindowManager().getDefaultDisplay();
                Point new_size = new Point();
                display.getSize(new_size);
                // On release the close target is recomputed from the current display: horizontally
                // centred and 100 px above the bottom. On a 1080x1920 display that is (540, 1820),
                // and a drop within 100 px of it calls onMoveToClose.
                float x_new_close = new_size.x / 2;
                float y_new_close = new_size.y;

                if(Math.sqrt(Math.pow(event.getRawX() - x_new_close, 2) + Math.pow(event.getRawY() - (y_new_close - 100), 2))< 100){
                  if (onTrackLeftRightListener != null) {
                      onTrackLeftRightListener.onMoveToClose(BubbleLayout.this);
                  }
                }
                // The close button is hidden on every release, whether or not the bubble was
                // dropped on it.
                handler_move.obtainMessage(HIDE_CLOSE_BUTTON, false).sendToTarget();

                // The wall animation only posts its first frame, so the side checks below still
                // see the position at release.
                goToWall();

                if (System.currentTimeMillis() - lastTouchDown < TOUCH_TIME_THRESHOLD) {
                    allowShowNavigation = true;
                }

                // The break means at most one side callback runs; an x exactly equal to limitPoint
                // reports neither side.
                if (getViewParams().x < limitPoint && onTrackLeftRightListener != null) {
                    onTrackLeftRightListener.onLeftScreen(BubbleLayout.this);
                    break;
                }

                if (getViewParams().x > limitPoint && onTrackLeftRightListener != null) {
                    onTrackLeftRightListener.onRightScreen(BubbleLayout.this);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                allowShowNavigation = false;
                // The new position is the start position plus the finger's raw movement since
                // touch down.
                int x = initialX + (int) (event.getRawX() - initialTouchX);
                int y = initialY + (int) (event.getRawY() - initialTouchY);



                // Once the drag is more than 100 px from the start, every move event asks for the
                // close button to be shown.
                if(Math.sqrt(Math.pow(x - initialX, 2) + Math.pow(y - initialY, 2)) > 100){
                    handler_move.obtainMessage(HIDE_CLOSE_BUTTON, true).sendToTarget();
                }
                // During a drag the close target comes from the constructor values, unlike on
                // release, where it comes from the display.
                if(Math.sqrt(Math.pow(event.getRawX() - x_close, 2) + Math.pow(event.getRawY() - (y_close - 100), 2))< 100){
                    if(!insideCloseTarget){
                        insideCloseTarget = true;
                        handler_move.obtainMessage(ADD_ANIMATION, true).sendToTarget();
                    }
                }else{
                    if(insideCloseTarget){
                        insideCloseTarget = false;
                        handler_move.obtainMessage(ADD_ANIMATION, false).sendToTarget();
                    }
                }
                getViewParams().x = x;
                getViewParams().y = y;
                // The params are always updated, but the window is changed only while the view is
                // attached.
                if (isAttchedToWindow()) {
                    getWindowManager().updateViewLayout(this, getViewParams());
                }
                break;
        }

        // Returning false lets the view's own touch handling continue, so onClick still fires
        // after a release.
        return false;
    }

    public void goToWall() {
        if (shouldStickToWall) {
            // Picks the nearer wall by comparing against half the travel range; for example, with
            // width 930 and x 500, x is at least 465, so the bubble goes to x 930.
            int middle = width / 2;
            float nearestXWall = getViewParams().x >= middle ? width : 0;

            animator.start(nearestXWall, getViewParams().y);
        }
    }

    private void move(float deltaX, float deltaY) {
        // The float deltas are added to the int params and the fractions are truncated, so each
        // frame moves by whole pixels.
        getViewParams().x += deltaX;
        getViewParams().y += deltaY;

        windowManager.updateViewLayout(this, getViewParams());
    }

    /**
     * Eases the bubble toward its destination. Each frame moves by a fraction of the remaining
     * distance equal to the time elapsed over 400 ms, and reposts itself until 400 ms have passed,
     * when the last frame covers the rest. For example, at 100 ms from x 500 toward 930, progress
     * is 0.25 and x moves by 107.5, to 607.
     */
    private class MoveAnimator implements Runnable {

        private long startingTime;
        private float destinationX;
        private float destinationY;

        private void start(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;

            startingTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Frames stop once the view has no attached parent, so a removed bubble is not
            // updated.
            if (getRootView() != null && getRootView().getParent() != null) {
                float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);

                float deltaX = (destinationX - getViewParams().x) * progress;
                float deltaY = (destinationY - getViewParams().y) * progress;
                move(deltaX, deltaY);

                if (progress < 1) {
                    handler.post(this);
                }
            }
        }

        private void stop() {
            // Removes any pending frame, so a new drag is not fought by an old animation.
            handler.removeCallbacks(this);
        }
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubbleLayout);
    }

    /**
     * Callbacks fired on release: which half of the screen the bubble was left on, or a drop onto
     * the close target.
     */
    public interface OnTrackLeftRightListener {
        void onLeftScreen(BubbleLayout bubbleLayout);

        void onRightScreen(BubbleLayout bubbleLayout);

        void onMoveToClose(BubbleLayout bubbleLayout);
    }
}
