package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's MultiDex: on Android 5 and later the runtime loads every
 * dex file itself, so installing has nothing to do.
 */
public final class MultiDex {

	/**
	 * Empty, unlike the support library's install, which loads the extra dex files before Android
	 * 5.
	 */
	public static void install(Context context) {
	}
}
