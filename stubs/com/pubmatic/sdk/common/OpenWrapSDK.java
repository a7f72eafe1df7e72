/*
 * Stand-in for the PubMatic OpenWrap ad SDK, which is not served here; it reports only the version
 * of the SDK that the build links, and this build links none.
 */
package com.pubmatic.sdk.common;

public class OpenWrapSDK {

    private static final String VERSION = "0.0.0-stub";

    public static String getVersion() {
        return VERSION;
    }
}
