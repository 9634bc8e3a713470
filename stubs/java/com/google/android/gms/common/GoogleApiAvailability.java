/*
 * Stand-in for Google Play services' GoogleApiAvailability, which is not served to this build:
 * only the member the app reads.
 */
package com.google.android.gms.common;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 9080000;
}
