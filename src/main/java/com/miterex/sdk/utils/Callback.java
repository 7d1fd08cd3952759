/*
 * Declares one no-argument, no-result method, call, for passing an action as an object.
 */
package com.miterex.sdk.utils;

public interface Callback {
    void call();
}
