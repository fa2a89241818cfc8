package com.garleno.ai.sdk;

/**
 * The SDK itself: one instance per process, and the version it reports to the ad server.
 */
public class GarleNo {

    private static final String VERSION = "1.0.0";

    private static GarleNo instance;

    private GarleNo() {
    }

    public static synchronized GarleNo getInstance() {
        if (instance == null) {
            instance = new GarleNo();
        }
        return instance;
    }

    public static String getVersionStr() {
        return VERSION;
    }
}
