package com.garlalin.watchandengagesdk.utils;

/**
 * The fetch library's NetworkUtil, under the name this SDK uses.
 */
public class NetworkUtil extends com.garlalin.fetch.util.NetworkUtil {
}
