/*
 * Builds a user-agent string by formatting the Android version, model name, build number and the
 * model name again into a fixed template.
 */
package com.garlalin.fetch.util;

public class UserAgent {

    /**
     * Fetches a standardized user agent
     */
    public static final String getZedoUserAgent() {
        final String userAgent = "Mozilla/5.0 (Linux; Android %s; %s %s/%s) ZAdRW; 1.0.0";
        return String.format(userAgent, DeviceUtils.getAndroidVersion(), DeviceUtils.getModelName(), DeviceUtils.getBuildNumber(), DeviceUtils.getModelName());
    }

}
