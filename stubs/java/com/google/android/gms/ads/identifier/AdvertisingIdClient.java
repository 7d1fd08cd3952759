// Stand-in for Google Play services ads identifier (com.google.android.gms:play-services-ads-identifier):
// the device's advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    /** The id every stand-in device reports. */
    public static final String STAND_IN_ID = "00000000-0000-0000-0000-000000000000";

    /** Never throws here; the exceptions are those of a device without working Play services. */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Allowed on the main thread here; Play services throws there.
        return new Info(STAND_IN_ID);
    }

    public static final class Info {

        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
