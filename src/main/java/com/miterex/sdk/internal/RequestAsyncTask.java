/*
 * Runs a MiteRexReq off the main thread and reports the outcome to an OnRequestResponse listener.
 * onPreExecute resets the network flag and can show the activity's progress dialog. doInBackground
 * sends the request and parses the reply, and onPostExecute hides the dialog and makes one
 * listener call. The networkError and throwable fields carry the background outcome to that
 * main-thread step. Error code 3001 means a network failure, 3000 a missing result or a thrown
 * exception; otherwise the response's own return code is passed on.
 */
package com.miterex.sdk.internal;

import android.app.Activity;
import android.os.AsyncTask;

import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.MiteRexReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.MiteRexRes;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

/**
 * Runs one request in the background and turns the JSON response into an R built through R's
 * (String) constructor. R must be a MiteRexRes subtype, because the result is cast to it when the
 * task finishes. The request is taken as an Object: callers that hold the task as a raw type pass
 * it in an Object[].
 */
public class RequestAsyncTask<R> extends AsyncTask<Object, Void, R> {

    private BaseActivity activity;
    private OnRequestResponse listener;
    private boolean showLoading = true;
    private Class<R> modelClass;
    private Throwable throwable;
    private boolean networkError = false;

    public RequestAsyncTask(Activity activity, Class<R> modelClass, OnRequestResponse listener) {
        this.modelClass = modelClass;
        this.listener = listener;
        // The activity must be a BaseActivity or this cast throws ClassCastException; its string
        // resources supply the error messages.
        this.activity = (BaseActivity) activity;
    }

    /**
     * Takes effect only if set before execute, because onPreExecute reads it.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setOnRequestResponse(OnRequestResponse listener) {
        this.listener = listener;
    }

    @Override
    protected R doInBackground(Object... params) {
        R res = null;
        try {
            // Only the first parameter is used, and it must be a MiteRexReq.
            MiteRexReq req = (MiteRexReq) params[0];
            String result = NetworkManager.getInstance().syncReq(req);
            // The ERROR_NETWORK sentinel sets the flag and leaves res null, so no parsing happens.
            if (result.equals(Constant.ERROR_NETWORK)) {
                networkError = true;
            } else {
                if (result != null && !Utils.isEmpty(result)) {
                    MiteRexSDKDebug.log(this, "Response:" + result);
                }
                res = this.parseResponse(result, modelClass);
            }
        } catch (Exception e) {
            throwable = e;
            MiteRexSDKDebug.logExeption(e);
        }
        return res;

    }

    // builds the response model through its (String) constructor
    private <R> R parseResponse(String result, Class<R> type) throws IllegalAccessException,
            InstantiationException, JSONException, NoSuchMethodException, InvocationTargetException {

        Class<?>[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;
        // getConstructor finds only public constructors; a model without a public (String) one
        // throws NoSuchMethodException, which doInBackground stores in throwable.
        Constructor<R> constructor = type.getConstructor(parameterTypes);
        return constructor.newInstance(result);
    }

    @Override
    protected void onPreExecute() {
        preNetwork();
    }

    @Override
    protected void onPostExecute(R r) {
        finishNetWork(r);
    }

    private void preNetwork() {
        networkError = false;
        if (activity != null && showLoading) {
            activity.showProgressDialog(false);
        }
    }


    private void finishNetWork(R res) {
        try {
            // Same condition as preNetwork, so the dialog is dismissed only if it was shown.
            if (activity != null && showLoading) {
                activity.dismissProgressDialog();
            }
            if (networkError) {
                listener.onError(new ErrorRes<>(3001, activity.getString(com.miterex.sdk.R.string.check_your_network), null));
            } else {
                if (res != null && throwable == null) {
                    MiteRexRes miteRexRes = (MiteRexRes) res;
                    if (miteRexRes != null && miteRexRes.isSuccess()) {
                        listener.onSuccess(res);
                    } else {
                        // A parsed reply that is not a success still reaches onError, with its own
                        // code and message and the response object.
                        listener.onError(new ErrorRes<>(miteRexRes.getReturnCode(), miteRexRes.getReturnMessage(), miteRexRes));
                    }
                } else {
                    listener.onError(new ErrorRes<>(3000, activity.getString(com.miterex.sdk.R.string.internal_error), null));
                }

            }
        } catch (Exception exp) {
            // Any exception here, including one thrown by the listener, is only printed.
            exp.printStackTrace();
        }

    }

    public interface OnRequestResponse<R> {

        void onSuccess(R res);

        void onError(ErrorRes errorRes);
    }

}
