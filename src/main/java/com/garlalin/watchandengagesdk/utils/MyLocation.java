package com.garlalin.watchandengagesdk.utils;

/**
 * The fetch library's MyLocation, under the name this SDK uses.
 */
public class MyLocation extends com.garlalin.fetch.util.MyLocation {
}
