package com.miterex.sdk.internal.lazyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the image loaders: a memory cache of bitmaps by url, and a blocking download.
 */
public class ImageLoader {
    /**
     * In milliseconds and used for both connect and read, so a stalled server can hold a worker
     * for up to 30 s in each phase.
     */
    private static final int TIMEOUT = 30000;

    protected final Context context;
    protected final MemoryCache memoryCache = new MemoryCache();

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Downloads and decodes the image. Blocks, so it must run off the main thread. Returns null
     * for an empty url or on any failure.
     */
    public Bitmap getBitmap(String url) {
        if (Utils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            InputStream inputStream = connection.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, and the caller gets
                // that null.
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            // a missing image is not fatal
            MiteRexSDKDebug.error(this, "Could not load image " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Bitmaps by url, limited to an eighth of the heap; the least recently used go first. Null keys
     * and values are ignored.
     */
    public static class MemoryCache {
        private final LruCache<String, Bitmap> cache =
                new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // Entries are weighed in bytes to match the byte budget above.
                        return bitmap.getByteCount();
                    }
                };

        public Bitmap get(String url) {
            return url == null ? null : cache.get(url);
        }

        public void put(String url, Bitmap bitmap) {
            if (url != null && bitmap != null) {
                cache.put(url, bitmap);
            }
        }
    }
}
