package android.adgyde.com.agdygetest;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the attribution and analytics agent: the service is not rebuilt; this logs what
 * it is given.
 */
public class PAgent {

	private static final String TAG = "PAgent";

	public static void init(Application application, String appKey, String channel) {
		Log.i(TAG, "init appKey=" + appKey + " channel=" + channel);
	}

	public static void flush() {
		Log.i(TAG, "flush");
	}

	public static void setDebugEnabled(boolean enabled) {
		Log.i(TAG, "setDebugEnabled " + enabled);
	}
}
