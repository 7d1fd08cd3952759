/*
 * Resolves string resources through a weakly held context, falling back to the SDK application
 * context once the held one has been collected.
 */
package com.miterex.sdk.internal.storage;

import android.content.Context;

import com.miterex.sdk.MiteRexSdkApplication;

import java.lang.ref.WeakReference;

public class MessageStorage {
	private static volatile MessageStorage instance = null;
	private WeakReference weakReference;

	private Context getContext() {

		Context context = (Context) weakReference.get();

		if (context == null) {
			context = MiteRexSdkApplication.getMiteRexAppContext();
			weakReference = new WeakReference(context);
		}
		return context;
	}

	MessageStorage(){}

	public static MessageStorage getInstance() {
		if (instance == null) {
			synchronized (MessageStorage.class) {
				if (instance == null) {
					instance = new MessageStorage();
				}
			}
		}


		return instance;
	}

	/**
	 * Must run before any lookup, since getContext dereferences weakReference without a null
	 * check.
	 */
	public void initialize(Context context) {
		weakReference = new WeakReference(context);
	}

	public String getString(int resourceID) {

		return getContext().getString(resourceID);
	}

	public String getStringFormat(int resourceID, Object... messages) {
		// For example, a resource "%d items" with argument 3 yields "3 items".
		return String.format(getContext().getString(resourceID), messages);
	}
}
