package com.garlalin.fetch.parse;

import com.garlalin.fetch.request.filler.ZFillerHook;

/**
 * This class represents an interface for parsing responses from the server.
 *
 */

public interface ZParser
{ 
	/**
	 * Indicates parser to parse the response as received by ZAdRequester and
	 * return parsed result.
	 * @param doPrefetch : Do ad prefetching
	 * @param depth : Tracks the depth the response is parsed. Depth 0 means original response. Depth > 0 means wrapper response
	 * @param hook : An instance of ZFillerHook that returns the result of whether there are any filler demand to be parsed
	 * @return boolean value that signifies, whether the SDK was able to successfully parse the response.
	 */
    public boolean parse(boolean doPrefetch, int depth, ZFillerHook hook) throws Exception;
}
