/*
 * Loads one bitmap by URL for a single listener: a hit in the inherited memory cache is reported
 * at once on the calling thread, while a miss is fetched through getBitmap in a background task,
 * cached when it succeeds, and then reported as a finish or an error.
 */
package com.miterex.sdk.internal.lazyload;

import android.content.Context;
import android.graphics.Bitmap;

import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.AsynCallback;

public class SingleImageLoader extends ImageLoader {
	/**
	 * Read when each callback fires, so a load already in flight reports to whatever listener is
	 * set by then.
	 */
	private LoadImageListener loadImageListener ;
	
	public void setLoadImageListener(
			LoadImageListener loadImageListener) {
		this.loadImageListener = loadImageListener;
	}

	public SingleImageLoader(Context context) {
		super(context);
	}

	/**
	 * The listener must be set first: it is called before its null check, and inside the
	 * background callbacks without one. onPrepareLoadingImage runs once, before the cache lookup.
	 */
	public void loadImageByUrl(String url) {
		loadImageListener.onPrepareLoadingImage();
		
		Bitmap bitmapImage = memoryCache.get(url);
		if (bitmapImage != null && loadImageListener != null) {
			loadImageListener.onFinishLoadingImage(bitmapImage);
		}else {
			
			AppUtils.runAsyncCallbackInBackground(new AsynCallback() {
				
				private Bitmap bm ;
				@Override
				public void onPreExecute() {
				}
				
				@Override
				public void doInBackground() {
					// A null from getBitmap leaves the cache untouched, so the next call for this
					// URL tries getBitmap again.
					bm= getBitmap(url);
					if (bm!=null) {
						memoryCache.put(url, bm);
					}
				}
				
				@Override
				public void onPostExecute() {
					if (bm!=null) {
						loadImageListener.onFinishLoadingImage(bm);
					} else {
						loadImageListener.onErrorLoadingImage();
					}
				}
			}) ;
			
			
		}
	}
	
	public interface LoadImageListener{
		public void onFinishLoadingImage(Bitmap bm);
		public void onPrepareLoadingImage();
		public void onErrorLoadingImage();
	}
}
