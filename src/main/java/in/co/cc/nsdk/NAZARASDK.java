/*
 * The app's static front door. init stores the Application, the secret and the parsed config, then
 * starts Flurry for every enabled FLURRY entry in the config's analytics array. After that, the
 * activity's lifecycle, result and permission callbacks become Flurry events carrying small string
 * maps. FlurryAnalyticsManager drops these events unless Flurry was started, and onDestroy stops
 * that. The nested classes hold the log level that NLog reads, the app version and the base URL.
 */
package in.co.cc.nsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import in.co.cc.nsdk.analytics.FlurryAnalyticsManager;
import in.co.cc.nsdk.utils.NLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point as the app calls it: init with the app secret and the initial config,
 * then lifecycle calls from the game activity, reported to the enabled analytics.
 */
public class NAZARASDK {

	static Application application;
	static String appSecret;
	static JSONObject config;

	public static void init(Application app, HashMap<String, String> arguments) {
		application = app;
		appSecret = arguments.get("x-nordedex-app-secret-key");
		try {
			// If the text is not a JSON object, the config is left empty, so init still finishes
			// and simply starts no analytics.
			config = new JSONObject(arguments.get("AppConfig_INITIAL_CONFIG"));
		} catch (JSONException e) {
			NLog.i("NAZARASDK init - config not readable: " + e.getMessage());
			config = new JSONObject();
		}
		JSONArray analytics = config.optJSONArray("analytics");
		// The null check is in the loop condition, so a config without "analytics" skips the loop
		// entirely.
		for (int i = 0; analytics != null && i < analytics.length(); i++) {
			JSONObject entry = analytics.optJSONObject(i);
			// An entry counts only when its name is exactly "FLURRY" and enable is true;
			// optBoolean gives false when the key is missing. Each matching entry calls init again
			// with its own key.
			if (entry != null && "FLURRY".equals(entry.optString("name")) && entry.optBoolean("enable")) {
				FlurryAnalyticsManager.init(app, entry.optString("key"));
			}
		}
		NLog.i("NAZARASDK initialised");
	}

	public static void onResume(Activity activity) {
		FlurryAnalyticsManager.logSdkEvent("onResume", event("activity", activity.getClass().getSimpleName()));
	}

	public static void onPause(Activity activity) {
		FlurryAnalyticsManager.logSdkEvent("onPause", event("activity", activity.getClass().getSimpleName()));
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// event returns a mutable HashMap so more keys can be added. Example: requestCode 7 and
		// resultCode -1 give {requestCode=7, resultCode=-1}.
		Map<String, String> params = event("requestCode", String.valueOf(requestCode));
		params.put("resultCode", String.valueOf(resultCode));
		FlurryAnalyticsManager.logSdkEvent("onActivityResult", params);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Map<String, String> params = event("requestCode", String.valueOf(requestCode));
		// Arrays.toString gives "[a, b]" for an array and "null" for a null array.
		params.put("permissions", Arrays.toString(permissions));
		params.put("grantResults", Arrays.toString(grantResults));
		FlurryAnalyticsManager.logSdkEvent("onRequestPermissionsResult", params);
	}

	public static void onDestroy() {
		FlurryAnalyticsManager.release();
	}

	private static Map<String, String> event(String key, String value) {
		Map<String, String> params = new HashMap<>();
		params.put(key, value);
		return params;
	}

	public static class Logger {
		/**
		 * Defaults to INFO, so NLog.i lines show until the level is set above INFO.
		 */
		private static int logLevel = Log.INFO;

		/**
		 * An android.util.Log level: SDK lines below it are not shown.
		 */
		public static void setLogLevel(int level) {
			logLevel = level;
		}

		public static int getLogLevel() {
			return logLevel;
		}
	}

	public static class App {
		static String version;

		public static void updateVersion(String appVersion) {
			version = appVersion;
			NLog.i("App version " + appVersion);
		}
	}

	public static class URL {
		static String baseURL;

		public static void changeBaseURL(String url) {
			baseURL = url;
			NLog.i("Base URL " + url);
		}
	}

	public static class Analytics {
		public static void startSession(Activity activity) {
			FlurryAnalyticsManager.startSession(activity);
		}

		public static void stopSession(Activity activity) {
			FlurryAnalyticsManager.endSession(activity);
		}
	}
}
