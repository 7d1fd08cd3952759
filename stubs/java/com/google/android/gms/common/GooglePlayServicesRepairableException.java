// Stand-in for Google Play services (com.google.android.gms:play-services-basement): Play
// services needs an update or repair by the user.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
