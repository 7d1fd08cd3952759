package com.miterex.sdk.uisdk.widget.luckywheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.widget.luckywheel.model.LuckyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinning prize wheel: a round wheel with one slice per LuckyItem (colour, icon, text) over an
 * optional background picture, and a cursor image fixed at the top. Slice 0 starts centred under
 * the cursor and the slices follow clockwise. startLuckyWheelWithTargetIndex spins the wheel a
 * number of full turns (setRound) and stops with the target slice under the cursor, then reports
 * it to the LuckyRoundItemSelectedListener.
 */
public class LuckyWheelView extends FrameLayout {

    /**
     * Time per full turn; the whole spin scales with setRound.
     */
    private static final long TURN_DURATION_MS = 250;

    private WheelView wheelView;
    private ImageView cursorView;
    /**
     * One full turn by default before stopping.
     */
    private int round = 1;
    private LuckyRoundItemSelectedListener luckyRoundItemSelectedListener;

    public LuckyWheelView(Context context) {
        super(context);
        init(context);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LuckyWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        wheelView = new WheelView(context);
        addView(wheelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        cursorView = new ImageView(context);
        cursorView.setAdjustViewBounds(true);
        addView(cursorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setData(List<LuckyItem> items) {
        wheelView.setItems(items);
    }

    public void setLuckyWheelBackgrouldBitmap(Bitmap bitmap) {
        wheelView.setBackgroundBitmap(bitmap);
    }

    public void setLuckyWheelCursorImage(int drawableRes) {
        cursorView.setImageResource(drawableRes);
    }

    /**
     * Number of full turns of the next spin.
     */
    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.luckyRoundItemSelectedListener = listener;
    }

    /**
     * Spins and stops on slice index, then calls the listener with index and payload. For an index
     * that names no slice (-1 when the gift is not on the wheel) it does not spin and calls the
     * listener at once, so the caller can accept the next tap.
     */
    public void startLuckyWheelWithTargetIndex(final int index, final Object payload) {
        // With no slices every index is out of range, so an empty wheel never spins and reports at
        // once.
        int count = wheelView.getItemCount();
        if (index < 0 || index >= count) {
            notifySelected(index, payload);
            return;
        }
        // Drops the whole turns of earlier spins; the wheel looks the same.
        float start = wheelView.getRotation() % 360f;
        wheelView.setRotation(start);
        // Always at least round turns forward (clockwise) from start, never backwards.
        float end = getStopRotation(start, index, count, round);

        ObjectAnimator animator = ObjectAnimator.ofFloat(wheelView, View.ROTATION, start, end);
        // For example, round 5 gives 1250 ms. A round of 0 or less still takes 250 ms.
        animator.setDuration(TURN_DURATION_MS * Math.max(1, round));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also runs when the animator is cancelled, so the listener is called
            // even for an interrupted spin.
            @Override
            public void onAnimationEnd(Animator animation) {
                notifySelected(index, payload);
            }
        });
        animator.start();
    }

    /**
     * Rotation (degrees, clockwise) at which slice index of count is centred under the top
     * cursor, at least rounds full turns past current. Slice i is centred at i * sweep clockwise
     * from the top when the rotation is 0, so it is at the top when rotation = -i * sweep (mod 360).
     */
    static float getStopRotation(float current, int index, int count, int rounds) {
        // count is at least 1 here, since the caller has already checked index against it.
        float sweep = 360f / count;
        // Java's % keeps the sign, so adding 360 and taking % again maps the target into [0, 360).
        float stop = ((-index * sweep) % 360f + 360f) % 360f;
        // current may be negative (the caller's % keeps sign); this still gives a forward distance
        // in [0, 360). If the slice is already at the top, it is 0 and only the full turns remain.
        float forward = ((stop - current) % 360f + 360f) % 360f;
        // For example, with 8 slices (sweep 45) and index 2, stop is 270. From current 100 with 3
        // rounds this gives 100 + 1080 + 170 = 1350, and 1350 mod 360 = 270. A negative rounds
        // counts as 0.
        return current + Math.max(0, rounds) * 360f + forward;
    }

    private void notifySelected(int index, Object payload) {
        // With no listener the result is dropped.
        if (luckyRoundItemSelectedListener != null) {
            luckyRoundItemSelectedListener.LuckyRoundItemSelected(index, payload);
        }
    }

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index, Object object);
    }

    /**
     * The rotating disc: background picture and slices, drawn in a centred square.
     */
    private static class WheelView extends View {

        private final List<LuckyItem> items = new ArrayList<>();
        private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final RectF wheelRect = new RectF();
        private final RectF iconRect = new RectF();
        private Bitmap backgroundBitmap;

        WheelView(Context context) {
            super(context);
            slicePaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    context.getResources().getDisplayMetrics()));
            textPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        }

        void setItems(List<LuckyItem> newItems) {
            // Copies the items, so later changes to the caller's list do not show until setItems
            // is called again. Null clears the wheel.
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            invalidate();
        }

        int getItemCount() {
            return items.size();
        }

        void setBackgroundBitmap(Bitmap bitmap) {
            backgroundBitmap = bitmap;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The wheel is a circle in a square as large as the smaller content side. For example,
            // a 600 by 800 view with no padding gets radius 300 centred at (300, 400).
            float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
            // Before layout the size is 0 and nothing is drawn.
            if (size <= 0) {
                return;
            }
            float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            float radius = size / 2f;
            wheelRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

            if (backgroundBitmap != null) {
                // The picture is scaled into the wheel square and drawn even when there are no
                // slices.
                canvas.drawBitmap(backgroundBitmap, null, wheelRect, bitmapPaint);
            }

            int count = items.size();
            if (count == 0) {
                return;
            }
            float sweep = 360f / count;
            for (int i = 0; i < count; i++) {
                LuckyItem item = items.get(i);
                // Canvas angles start at 3 o'clock; -90 is the top. Slice i is centred on
                // -90 + i * sweep.
                float centre = -90f + i * sweep;
                // A colour of 0 (fully transparent) skips the fill, so the background picture
                // shows through that slice.
                if (item.color != 0) {
                    slicePaint.setColor(item.color);
                    // Starts half a sweep before the centre. For example, with 4 slices slice 0
                    // spans -135 to -45.
                    canvas.drawArc(wheelRect, centre - sweep / 2f, sweep, true, slicePaint);
                }

                // Draws the icon and text upright along the slice's middle line.
                canvas.save();
                // Turning by centre + 90 puts the slice's middle line straight up from (cx, cy).
                // The text and icon can then be drawn at fixed upward distances.
                canvas.rotate(centre + 90f, cx, cy);
                if (item.text != null) {
                    // The text baseline sits 0.78 of the radius from the centre, near the rim.
                    // With radius 300 that is 234 px.
                    canvas.drawText(item.text, cx, cy - radius * 0.78f, textPaint);
                }
                if (item.icon != null) {
                    // The icon is a square 0.24 of the radius wide, centred 0.55 of the radius
                    // out. With radius 300 it is 72 px, centred 165 px from the centre.
                    float half = radius * 0.12f;
                    float iconCy = cy - radius * 0.55f;
                    iconRect.set(cx - half, iconCy - half, cx + half, iconCy + half);
                    canvas.drawBitmap(item.icon, null, iconRect, bitmapPaint);
                }
                // Pairs with save() above, so each slice starts from the unrotated canvas.
                canvas.restore();
            }
        }
    }
}
