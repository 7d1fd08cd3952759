package com.miterex.sdk.model.res;

/**
 * A failed request: 3001 for a network failure, 3000 for an internal failure, otherwise the
 * server's returnCode. body is the failed response when there is one, else null.
 */
public class ErrorRes<T> {
    private int code;
    private String errMsg;
    private T body;

    /**
     * body is stored as given and may be null, so callers must check it before use.
     */
    public ErrorRes(int code, String errMsg, T body) {
        this.code = code;
        this.errMsg = errMsg;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getBody() {
        return body;
    }
}
