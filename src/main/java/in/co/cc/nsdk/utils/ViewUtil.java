/*
 * Looks up resource ids by name at run time within the app's own package.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;

public class ViewUtil {

	/**
	 * The id of the resource with this name and type in the app's own package, or 0 if there is none.
	 */
	public static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
