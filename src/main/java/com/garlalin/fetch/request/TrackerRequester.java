/*
 * Fires a tracker URL with a GET request that carries the shared user agent and the cookie kept in
 * the "com.garlalin.fetch" preferences. Any Set-Cookie headers are merged back into that stored
 * cookie. On a status below 300, the URL is passed to SQLHelper.isTracked. All failures are logged
 * and swallowed.
 */
package com.garlalin.fetch.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.util.CookieHandler;
import com.garlalin.fetch.util.UserAgent;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This is the main class controlling the request of a trackers
 *
 */

public class TrackerRequester
{
	/**
	 * This is static requester class for trackers
	 * @param context : copy of context passed by controller
	 * @param tagURL : Tag url needed for requesting
	 */
	public static void requester(Context context,String tagURL)
	{

		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		SharedPreferences.Editor localStoreUpdater = localStore.edit();
		String useragent = null;


		useragent = UserAgent.getZedoUserAgent();
		String zCkName = "Cookie";
		String zCkValue = "";
		Log.d("Fetcher/TrackerRequester", "User agent is: " + useragent);
		HttpGet zget = new HttpGet();

		//set user agent
		zget.setHeader("User-Agent", useragent);

		//get cookie from preferences
		if(localStore.contains("Cookie"))
		{
			// A stored cookie is reused even if it is empty, and a new one is initialized only
			// when the key is absent.
			zCkValue = localStore.getString("Cookie", "");

		}
		else
		{
			zCkValue = CookieHandler.initializeCookie();
		}

		Log.d("Fetcher/TrackerRequester", "Cookie is: " + zCkValue);

		SQLHelper sqlHelper = SQLHelper.getInstance(context);

		try {

			zget.setURI(new URI(tagURL.trim()));
			zget.setHeader(zCkName.trim(), zCkValue.trim());
			Log.d("Fetcher/TrackerRequester", "Cookie String = " + zCkValue);
			HttpResponse zResponse = new DefaultHttpClient().execute(zget);

			if (zResponse != null) 
			{
				Log.d("Fetcher/TrackerRequester", "Response received");
			}

			Header [] headers = zResponse.getHeaders("Set-Cookie");

			// Reloads the stored cookie so the merge builds on the persisted value, and with no
			// stored key the freshly initialized cookie is merged instead.
			if(localStore.contains("Cookie"))
			{
				zCkValue = localStore.getString("Cookie", "");
			}

			zCkValue = CookieHandler.mergeReqRespCookies(headers, zCkValue);
			// The merged cookie is saved before the status check, so responses of 300 or more
			// still update it.
			localStoreUpdater.putString("Cookie", zCkValue);
			localStoreUpdater.apply();

			int zResponseCode = zResponse.getStatusLine().getStatusCode();
			Log.d("Fetcher/TrackerRequester", "Response Received: " + zResponseCode);

			// Codes of 300 and up, redirects included, are thrown to the catch below, so isTracked
			// is reached only on success.
			if (zResponseCode >= 300) 
			{
				throw new Exception("Error from ZEDO Server (Tracker). Response Code is :" + zResponseCode);
			}

			Log.i("Fetcher/TrackerRequester","Url fired:" +  tagURL);
			sqlHelper.isTracked(tagURL);

		} catch (Exception ex) {
			// Bad URIs, network errors and failed statuses all end here, and the caller gets no
			// signal.
			Log.i("Fetcher/TrackerRequester", "Exception in Requester(Tracker): " + ex.getMessage());
		}	
	}

}
