/*
 * Three stages runAsyncCallbackInBackground calls: before, on a pool thread, then on the main
 * thread.
 */
package com.miterex.sdk.utils;

public interface AsynCallback {
	void onPreExecute();
	void doInBackground();
	void onPostExecute();
}
