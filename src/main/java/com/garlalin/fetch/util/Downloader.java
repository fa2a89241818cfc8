/*
 * Saves a URL's body into the app's files folder under its last path segment. The absolute path is
 * recorded only after a full copy succeeds. Any failure (a blank URL, a status of 300 or more, or
 * an exception) logs and returns false, leaving the earlier path as it was.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the app's files folder, under the last segment of the URL's path.
 */
public class Downloader {

    private final Context context;
    /**
     * Null until the first successful download; after a later failure it still holds the last good
     * path.
     */
    private String downloadPath = null;

    public Downloader(Context context) {
        this.context = context;
    }

    /**
     * @return true when the whole file was saved; getDownloadPath() then gives its path.
     */
    public boolean downloadFile(String url) {
        // A null or blank URL fails at once, without opening a connection.
        if (url == null || url.trim().length() == 0) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
            connection.setRequestProperty("User-Agent", UserAgent.getZedoUserAgent());
            try {
                // HttpURLConnection follows same-protocol redirects itself, so a 3xx here is one
                // it did not follow and counts as failure, like any error status.
                if (connection.getResponseCode() >= 300) {
                    Log.i("Fetcher/Downloader", "Download failed - " + connection.getResponseCode() + " - " + url);
                    return false;
                }
                String name = Uri.parse(url.trim()).getLastPathSegment();
                // A URL with no path segment saves as 'download'; FileOutputStream truncates an
                // existing file, so two URLs ending in the same segment share one file.
                File file = new File(context.getFilesDir(), name == null ? "download" : name);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Both streams close even if the copy throws; the path is then not set, though
                    // the partly written file stays on disk.
                    out.close();
                    in.close();
                }
                downloadPath = file.getAbsolutePath();
                return true;
            } finally {
                // Disconnects on every path, after success, a bad status or an exception.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.i("Fetcher/Downloader", "Download failed - " + e.getMessage() + " - " + url);
            return false;
        }
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
