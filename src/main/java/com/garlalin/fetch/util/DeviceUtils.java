/*
 * Reads build and screen facts about the device as plain strings and a tablet flag for ad
 * targeting and the user agent.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Facts about the device, as the ad request's targeting and the user agent send them.
 */
public class DeviceUtils {

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getBuildNumber() {
        return Build.ID;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSdkVersion() {
        // SDK_INT as text, for example "33", beside the release string getAndroidVersion returns.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        // Size classes are ordered small, normal, large, xlarge, so comparing against LARGE counts
        // both large and xlarge; the mask drops the other bits sharing screenLayout.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
