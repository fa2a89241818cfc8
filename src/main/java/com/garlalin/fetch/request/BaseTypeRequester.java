package com.garlalin.fetch.request;

import android.util.Log;

import com.garlalin.fetch.util.CookieHandler;
import com.garlalin.fetch.util.UserAgent;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Base Class for adrequester handlers
 * The adrequester handlers implement the http download of ad and parsing it
 *
 */

abstract class BaseTypeRequester implements ZAdRequester
{
	
	String userAgent = null;


	/**
	 * Constructor which initializes the user agent.
	 */
	BaseTypeRequester()
	{
		// The user agent is read once, when the requester is constructed.
		this.userAgent = UserAgent.getZedoUserAgent();
	}

	/**
	 * Download ad content to process
	 * @param requestUrl : Tag URL
	 * @param : cookie string - if it is empty, a new cookie will be initialized for the request.
	 * @return JSONObject : The JSONObject contain Cookie and Response key value pairs. The response will be the String containing the entire ad download as is
	 * @throws Exception : Some network error or server error. The error rethrown here from ZAdRequester will be seen by AdRequester.
	 */
	@Override
	public JSONObject processRequest(String requestUrl, String cookie)
			throws Exception {

		// A null requestUrl returns this empty object, so AdRequester finds no Cookie or Response
		// and returns false.
		JSONObject jsonObject = new JSONObject();


		if(null != requestUrl)
		{
			Log.d("Fetcher/BaseTypeRequester", "User agent is: " + this.userAgent);
			HttpGet zget = new HttpGet();

			//set user agent
			zget.setHeader("User-Agent", this.userAgent);

			// A null or blank cookie is replaced with a newly initialized one. A non-empty cookie is
			// sent unchanged.
			if((null == cookie) || (cookie.trim().length() == 0))
			{
				cookie = CookieHandler.initializeCookie();
			}
			Log.d("Fetcher/BaseTypeRequester", "Cookie is: " + cookie);

			Log.d("Fetcher/BaseTypeRequester", "Requestor URL is - " + requestUrl);
			zget.setURI(new URI(requestUrl.trim()));
			zget.setHeader("Cookie", cookie.trim());
			Log.d("Fetcher/BaseTypeRequester", "Cookie String = " + cookie);
			HttpResponse zResponse = new DefaultHttpClient().execute(zget);

			if (zResponse != null) 
			{
				Log.d("Fetcher/BaseTypeRequester", "Response received");
			}

			// The merged cookie is added before the status check. A status of 300 or more throws,
			// so the caller never receives it.
			cookie = CookieHandler.mergeReqRespCookies(zResponse.getHeaders("Set-Cookie"), cookie);
			jsonObject.put("Cookie", cookie);
			int zResponseCode = zResponse.getStatusLine().getStatusCode();
			Log.d("Fetcher/BaseTypeRequester", "Response Received: " + zResponseCode);

			// Every status from 300 upward is treated as an error, redirects included.
			if (zResponseCode >= 300) 
			{
				throw new Exception("Error from ZEDO Server. Response Code is :" + zResponseCode);
			}
			HttpEntity entity = zResponse.getEntity();
			String response = EntityUtils.toString(entity);
			
			jsonObject.put("Response", response);
			Log.d("Fetcher/BaseTypeRequester", "Response is: " + response);

		}else {
			Log.i("Fetcher/BaseTypeRequester", "requestUrl is: " + requestUrl);
		}

		return jsonObject;
	}
}
