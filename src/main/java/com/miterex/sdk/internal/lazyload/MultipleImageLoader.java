package com.miterex.sdk.internal.lazyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into many ImageViews, e.g. list rows. The url being shown is kept as the view's
 * tag, so a recycled row that was given another url meanwhile does not get the old image.
 */
public class MultipleImageLoader extends ImageLoader {
    /**
     * At most four downloads run at once; the rest wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Results are posted here because views may only be touched on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private int corner = 0;

    public MultipleImageLoader(Context context) {
        super(context);
    }

    /** Corner radius in dp for the images displayed from now on; 0 keeps them square. */
    public void setCorner(int corner) {
        this.corner = corner;
    }

    /** Shows the image for url in imageView, from the cache or after a download. */
    public void DisplayImage(final String url, final ImageView imageView) {
        // The tag is set first, so an earlier pending download for this view finds another url and
        // is dropped.
        imageView.setTag(url);
        // Converts dp to px, e.g. 8 dp at density 2.0 gives a 16 px radius.
        final int radius = (int) (corner * context.getResources().getDisplayMetrics().density);
        // The radius is part of the key, so square and rounded copies of one url are cached
        // separately.
        final String key = radius + "|" + url;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // clear what a recycled view showed before
        imageView.setImageDrawable(null);
        if (url == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmap(url);
                if (bitmap != null && radius > 0) {
                    bitmap = roundCorners(bitmap, radius);
                }
                final Bitmap result = bitmap;
                // A failed download is null and put ignores it, so the next call tries again.
                memoryCache.put(key, result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is checked at delivery, on the main thread, because the view may
                        // have been given another url meanwhile.
                        if (result != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap roundCorners(Bitmap source, int radius) {
        // ARGB_8888 keeps the corners outside the rounded rectangle transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
