/*
 * Implementations take the tag URL and the cookie to send, and return both the merged cookie and
 * the body in one JSON object.
 */
package com.garlalin.fetch.request;

import org.json.JSONObject;

/**
 * Downloads a tag. The result holds the merged "Cookie" and the "Response" text.
 */
public interface ZAdRequester
{
	public JSONObject processRequest(String url, String cookie) throws Exception;
}
