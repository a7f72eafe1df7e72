/*
 * Stand-in for the TaurusX ad SDK, which is not served here; it reports only the version of the
 * SDK that the build links, and this build links none.
 */
package com.taurusx.tax.api;

public class TaurusXAds {

    private static final String SDK_VERSION = "0.0.0-stub";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
