package com.miterex.sdk;

/**
 * Version of this SDK build, sent to the server with the device info.
 */
public class SDKVersion {
    /**
     * The server receives this exact string; change it with each release.
     */
    public static final String BUILD_VERSION_CODE = "2.2.0";
}
