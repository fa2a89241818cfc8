/*
 * Maps each format attribute constant to its lowercase string key, which getAttribute returns.
 */
package com.garlalin.fetch.database;

public enum FormatAttribute
{
	COMPANION_HOST("companion_host"),
	COMP_CLICK_THROUGH("comp_click_through"),
	COMPANION_CACHE("companion_cache"),
	QUESTION("question"),
	ANSWER("answer");
	
	private final String attr;
	
	FormatAttribute(String attrib)
	{
		this.attr =attrib;
	}
	
	public String getAttribute() {
		return attr;
	}
}
