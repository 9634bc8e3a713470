/*
 * Stand-in for Google Mobile Ads, which is not served to this build: only the members the app
 * calls. It never serves an ad; a load reports failure to the listener where there is one.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";
    /** The failure a load reports: no ad to show. */
    static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {}

    public static final class Builder {
        /**
         * Unlike the library, this drops the id.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
