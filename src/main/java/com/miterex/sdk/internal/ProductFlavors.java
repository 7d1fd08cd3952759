/*
 * Lists the three backend environments, each with the base URL that setEnv copies into
 * MITEREX_DOMAIN.
 */
package com.miterex.sdk.internal;

public enum  ProductFlavors {
    PRODUCTION("https://api.platform.example/"),
    STAGING("https://api-staging.platform.example/"),
    DEVELOPMENT("https://api-dev.platform.example/");

    String url;

    ProductFlavors(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
