/*
 * Runs one asset download on an AsyncTask worker thread. On success it records the saved path
 * twice: in the private preferences under the given key, which outlive the process, and in
 * DefaultManager for the running process. A failed download only logs and changes neither.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garlalin.fetch.util.Downloader;

/**
 * Downloads one asset (font or icon) and keeps its path in the ZWE preferences under the key,
 * and in DefaultManager.
 */
public class UtilsDownloader extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final String url;
	private final String key;

	public UtilsDownloader(Context context, String url, String key) {
		// Keeps the application context, so a task still running holds no activity.
		this.context = context.getApplicationContext();
		this.url = url;
		this.key = key;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Downloader downloader = new Downloader(context);
		if (downloader.downloadFile(url)) {
			String path = downloader.getDownloadPath();
			// commit writes synchronously, which suits this worker thread and puts the path on
			// disk before DefaultManager is updated.
			context.getSharedPreferences(DefaultManager.SHARED_PREF_SCOPE, Context.MODE_PRIVATE).edit().putString(key, path).commit();
			DefaultManager.setDownloadPath(key, path);
			Log.i(DefaultManager.WELogTag, "Downloaded " + key + " - " + path);
		} else {
			Log.i(DefaultManager.WELogTag, "Not downloaded " + key + " - " + url);
		}
		return null;
	}
}
