/*
 * Makes a blocking HTTP request with the given method and the SDK's user agent, and parses the
 * whole body as one JSON object. A status of 300 or more becomes an IOException. The connection
 * and the stream are closed on every path, so callers only handle the two exceptions.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON object over HTTP.
 */
public class JSONParser {

	/**
	 * @return the JSON object the URL answers with
	 * @throws IOException when the server cannot be read or answers with an error status
	 * @throws JSONException when the answer is not a JSON object
	 */
	public JSONObject makeHttpRequest(String url, String method, Context context) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setRequestProperty("User-Agent", DefaultManager.getZedoUserAgent());
			// HttpURLConnection follows same-protocol redirects itself, so a 3xx here is one it
			// did not follow and is treated as an error.
			if (connection.getResponseCode() >= 300) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, n);
				}
				// The body is decoded as UTF-8 whatever charset the server declares; an array or
				// non-object text throws JSONException.
				return new JSONObject(bytes.toString("UTF-8"));
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
