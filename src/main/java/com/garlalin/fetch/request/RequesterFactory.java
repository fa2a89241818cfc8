/*
 * Hands out a new VastTypeRequester on every call; the tag argument is ignored.
 */
package com.garlalin.fetch.request;

/**
 * Picks the requester for a tag. Every tag this SDK fetches is a VAST tag over HTTP.
 */
public class RequesterFactory
{
	public static ZAdRequester getRequester(String tag)
	{
		return new VastTypeRequester();
	}
}
