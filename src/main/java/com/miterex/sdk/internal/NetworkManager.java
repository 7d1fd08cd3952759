package com.miterex.sdk.internal;

import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.MiteRexReq;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests to the MiteRex server. Each request's query is already URL-encoded, so it goes
 * out unchanged as a form-urlencoded POST body to the request's domain.
 */
public class NetworkManager {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static NetworkManager instance;

    /**
     * One client is shared by all requests, so connections and threads are reused.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Blocks until the response arrives, so it must run off the main thread. Returns the
     * response body, or Constant.ERROR_NETWORK when the request fails; never null.
     */
    public String syncReq(MiteRexReq req) {
        try {
            String url = req.getDomain();
            String query = req.getQuery();
            MiteRexSDKDebug.log(this, "Request: " + url + " " + query);
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(FORM, query.getBytes(StandardCharsets.UTF_8)))
                    .build();
            // HTTP error statuses are not treated as failures; their body is returned like any
            // other.
            Response response = client.newCall(request).execute();
            try {
                return response.body().string();
            } finally {
                // Closing returns the connection to the client's pool, even when reading fails.
                response.close();
            }
        } catch (Exception e) {
            MiteRexSDKDebug.logExeption(e);
            // Every failure, a bad url included, becomes this value, so callers must check for it.
            return Constant.ERROR_NETWORK;
        }
    }
}
