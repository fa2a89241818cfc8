package com.garlalin.watchandengagesdk.utils;

/**
 * The fetch library's DeviceUtils, under the name this SDK uses.
 */
public class DeviceUtils extends com.garlalin.fetch.util.DeviceUtils {
}
