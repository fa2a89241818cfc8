package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: the service is not rebuilt; this logs what it is given.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void setLogEnabled(boolean enabled) {
		Log.i(TAG, "setLogEnabled " + enabled);
	}

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init key=" + apiKey);
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	/**
	 * Only logs and returns nothing, unlike Flurry's agent, which records the event for its
	 * service and returns a status.
	 */
	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "logEvent " + eventId + " " + parameters);
	}
}
