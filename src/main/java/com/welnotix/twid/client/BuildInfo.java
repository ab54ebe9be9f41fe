package com.welnotix.twid.client;

/**
 * Version of this TWID SDK, sent in the user agent ("TWID/<version>").
 */
public final class BuildInfo {
    private static final String VERSION = "3.5.4.1";

    public static String getVersion() {
        return VERSION;
    }
}
