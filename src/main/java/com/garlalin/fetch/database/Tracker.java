/*
 * Lists the ad event trackers the SDK records, each with the short key saved for it, so stored
 * rows are matched by key rather than by constant name or ordinal. ANSWERS_ATTEMPT and
 * CORRECT_ANSWERS cover the answer screen's submits.
 */
package com.garlalin.fetch.database;

/**
 * The event trackers of a VAST ad. Each constant carries the short lowercase key stored in the
 * event_key column (and written into SQL as a literal).
 */
public enum Tracker
{
	IMPRESSION_URL("imp"),
	IMPRESSION_TRACK_URL("imptrack"),
	CLICK_TRACKING("click"),
	ERRORS("errors"),
	CREATIVE_VIEW("creativeview"),
	START("start"),
	FIRST_QUARTILE("firstquartile"),
	MID_POINT("midpoint"),
	THIRD_QUARTILE("thirdquartile"),
	COMPLETE("complete"),
	TEN_SECONDS_PROGRESS("progress10"),
	FIFTEEN_SECONDS_PROGRESS("progress15"),
	TWENTY_SECONDS_PROGRESS("progress20"),
	THIRTY_SECONDS_PROGRESS("progress30"),
	MUTE("mute"),
	UNMUTE("unmute"),
	PAUSE("pause"),
	RESUME("resume"),
	REWIND("rewind"),
	FULL_SCREEN("fullscreen"),
	EXPAND("expand"),
	COLLAPSE("collapse"),
	ACCEPT_INVITATION("acceptinvitation"),
	CLOSE("close"),
	BASE_CLOSE("baseclose"),
	BASE_VIEW("baseview"),
	ANSWERS_ATTEMPT("ansattempt"),
	CORRECT_ANSWERS("corrans");

	/**
	 * Every key is lowercase letters and digits only, which keeps it valid inside a quoted SQL
	 * literal; a new key must keep to the same.
	 */
	private final String key;

	Tracker(String key)
	{
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
