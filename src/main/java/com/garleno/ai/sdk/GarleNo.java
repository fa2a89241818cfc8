/*
 * A holder that cannot be instantiated, giving out the fixed SDK version string through
 * getVersionStr.
 */
package com.garleno.ai.sdk;

/**
 * The SDK itself, and the version it reports to the ad server.
 */
public class GarleNo {

    private static final String VERSION = "1.0.0";

    private GarleNo() {
    }

    public static String getVersionStr() {
        return VERSION;
    }
}
