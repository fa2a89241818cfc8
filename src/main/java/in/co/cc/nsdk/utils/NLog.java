/*
 * Writes info lines under the single tag "NSDK", but only when the level held by NAZARASDK.Logger
 * allows it.
 */
package in.co.cc.nsdk.utils;

import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;

/**
 * The SDK's log: one tag, filtered by the level set through NAZARASDK.Logger.setLogLevel.
 */
public class NLog {

	private static final String TAG = "NSDK";

	public static void i(String message) {
		// Example: Log.INFO is 4. A level of Log.WARN (5) hides these lines, while Log.DEBUG (3)
		// shows them.
		if (Log.INFO >= NAZARASDK.Logger.getLogLevel()) {
			Log.i(TAG, message);
		}
	}
}
