/*
 * Returns a new Vast parser for every response without looking at its content, passing the context
 * along.
 */
package com.garlalin.fetch.parse;

import android.content.Context;

/**
 * Picks the parser for a response. Every response this SDK fetches is VAST.
 */
public class ParserFactory
{
	public static ZParser getParser(Context context, String response)
	{
		return new Vast(context, response);
	}
}
