/*
 * Handles the install referrer broadcast by handing its work to AppUtils.runCallbackInBackground.
 * When the channel is fixed, the callback stops before the referrer is read. Otherwise it parses
 * the referrer query and, for an acceptable source, caches the five UTM fields together with the
 * Google Play install source constant. Any exception is logged instead of escaping the callback.
 */
package com.miterex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.Utils;

import java.util.Locale;
import java.util.Map;

public class InstallListener extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        AppUtils.runCallbackInBackground(new Callback() {
            @Override
            public void call() {
                try {

                    if (AppUtils.isFixedChannel()) {
                        MiteRexSDKDebug.logMessage("channel fixed = true");
                        return;
                    } else {

                        Bundle extras = intent.getExtras();
                        String referrerString = extras.getString("referrer");
                        if (!Utils.isEmpty(referrerString)) {
                            MiteRexSDKDebug.log(this, "Install Referrer : " + referrerString);
                            // Map.get returns null for a key that is absent, so any of the five
                            // values below may be null.
                            Map<String, String> s_params = Utils.getHashMapFromQuery(referrerString);
                            String campaignSource = s_params.get("utm_source");
                            String campaignMedium = s_params.get("utm_medium");
                            String campaignTerm = s_params.get("utm_term");
                            String campaignContent = s_params.get("utm_content");
                            String campaignName = s_params.get("utm_campaign");

                            // Only a non-empty source that does not contain "not set" in any
                            // letter case is accepted. For example, "(not set)" and "Not Set" are
                            // skipped and nothing is cached, while "google" passes and all five
                            // fields are stored as read, nulls included. Lowercasing with
                            // Locale.ENGLISH keeps the comparison free of locale-specific case
                            // rules.
                            if (!Utils.isEmpty(campaignSource) && !campaignSource.toLowerCase(Locale.ENGLISH).contains("not set")) {
                                // store the campaign parameters
                                    MiteRexSDKDebug.logMessage("google : " + campaignSource);
                                    CacheUtils.setInstallSource(Constant.CURRENT_UTM_SOURCE.GOOGLE_PLAY);
                                    CacheUtils.setUTMMedium(campaignMedium);
                                    CacheUtils.setUTMCampaign(campaignName);
                                    CacheUtils.setUtmSource(campaignSource);
                                    CacheUtils.setUTMTerm(campaignTerm);
                                    CacheUtils.setUTMContent(campaignContent);

                            }
                        }
                    }
                } catch (Exception exp) {


                    MiteRexSDKDebug.logExeption(exp);
                }

            }
        });

    }


}
