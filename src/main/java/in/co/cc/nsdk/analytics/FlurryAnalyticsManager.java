/*
 * A static wrapper over FlurryAgent with an initialized flag: init sets it, release clears it, and
 * session and event calls pass through only while it is set.
 */
package in.co.cc.nsdk.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import in.co.cc.nsdk.utils.NLog;

import java.util.Map;

/**
 * Flurry as the SDK uses it: initialised once with the key from the app config; sessions and
 * events reach Flurry only while it is initialised.
 */
public class FlurryAnalyticsManager {

	private static boolean logBeforeInit = false;
	private static boolean initialized = false;

	/**
	 * Kept until Flurry is initialised, which applies it as Flurry's log switch.
	 */
	public static void enableLogBeforeInit(boolean enable) {
		logBeforeInit = enable;
	}

	public static void init(Context context, String key) {
		// The log switch is set before FlurryAgent.init, using whatever enableLogBeforeInit
		// stored, which is false by default.
		FlurryAgent.setLogEnabled(logBeforeInit);
		FlurryAgent.init(context, key);
		initialized = true;
		NLog.i("Flurry initialised");
	}

	public static void startSession(Context context) {
		if (initialized) {
			FlurryAgent.onStartSession(context);
		}
	}

	public static void endSession(Context context) {
		if (initialized) {
			FlurryAgent.onEndSession(context);
		}
	}

	public static void logSdkEvent(String event, Map<String, String> params) {
		if (initialized) {
			// Every name gets the "NSDK_" prefix, so "onPause" is logged as "NSDK_onPause".
			FlurryAgent.logEvent("NSDK_" + event, params);
		}
	}

	/**
	 * Ends the SDK's use of Flurry: later sessions and events are not sent.
	 */
	public static void release() {
		// Only the flag is cleared; calling init again sets it back.
		if (initialized) {
			initialized = false;
			NLog.i("Flurry analytics ended");
		}
	}
}
