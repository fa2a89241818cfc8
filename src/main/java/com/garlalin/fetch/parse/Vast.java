/*
 * Turns one VAST XML string into stored ad state. A single pull-parser pass writes each recognised
 * tracking URL to the database under the ad id, and collects the click, companion, cap, question
 * and answer fields plus candidate media files grouped by type and bitrate. When the response
 * holds an ad or a wrapper, or this is a nested level, one media file is chosen against the link
 * speed, the ad row is inserted or updated, and a wrapper's tag URI is handed to AdRequester for
 * the next level. The finally block downloads the companion and media files for a non-wrapper ad,
 * clears trackers when nothing is available, may start filler demand, and records the outcome in
 * the "com.garlalin.fetch" preferences. Levels share state only through those preferences:
 * "wrapperAdId" carries the ad id down, and "mediaFileUrl" carries the chosen file, or its local
 * download path, back up.
 */
package com.garlalin.fetch.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.filler.DemandAggregator;
import com.garlalin.fetch.request.filler.ZFillerHook;
import com.garlalin.fetch.util.Downloader;
import com.garlalin.fetch.util.NetworkUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses one VAST response. It stores event trackers and ad fields through SQLHelper, picks one
 * media file, follows wrapper tags through AdRequester and downloads the creative. The result is
 * also left in the "com.garlalin.fetch" preferences.
 */
public class Vast implements ZParser{

	/**
	 * Source of the database helper, the preferences, the network check and the package name that
	 * replaces the ad tag placeholder.
	 */
	private Context context = null;

	/**
	 * The raw VAST document, read by parse through a StringReader.
	 */
	private String response = null;

	/**
	 * Only stores its arguments; nothing is parsed until parse is called.
	 */
	public Vast(Context cycleContext, String resp) {

		context = cycleContext;
		response = resp;

	}

	/**
	 * @return whether the ad was loaded successfully or not
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean parse(boolean allowFillerDemand, int depth, ZFillerHook zFillerHook) throws Exception {

		SQLHelper sqlHelper = SQLHelper.getInstance(context);

		// Set from isNewEntry once parsing ends; true picks the insert path with depth, false
		// picks the update path.
		boolean shouldDownload = false;

		int mediaIndex = 0;
		String mediaFileUrl = null;
		int adId = 0;
		boolean isAdAvailable = false;
		boolean trackingNonLinear = false;
		String clickUrl = null;
		String companionAdUrl = null;
		String companionClickThrough = null;
		int adCap = 0;
		String question = null;
		String answer = null;
		// Becomes true only when the insert or update reports success; the finally block treats
		// false as no ad and skips every download.
		boolean parserJob = false;
		boolean isWrapper = false;
		String wrapperTag = null;

		// Keys are lower-cased MIME types, and each value maps bitrate to URL in ascending bitrate
		// order. A second MediaFile with the same type and bitrate replaces the first one's URL.
		HashMap<String, TreeMap<Integer, String>> fileTypeMap = new HashMap<String, TreeMap<Integer, String>>();

		SharedPreferences localStore = null;

		try {

			// Compared with the MediaFile bitrates in the first selection pass; a value of -1
			// lifts the limit so the highest bitrate is taken.
			int linkSpeed = NetworkUtil.getLinkSpeed(context);

			Log.i("Fetcher/Vast", "linkSpeed : " + linkSpeed);

			// Order here is preference order: selection tries mp4, then 3gpp, then webm, and
			// MediaFile types outside this list are dropped while parsing.
			List<String> supportedFileTypes = new ArrayList<String>();
			supportedFileTypes.add("video/mp4");
			supportedFileTypes.add("video/3gpp");
			supportedFileTypes.add("video/webm");

			XmlPullParserFactory zVPF = XmlPullParserFactory.newInstance();
			XmlPullParser zVP = zVPF.newPullParser();
			zVP.setInput(new StringReader(response));

			int zVPE;

			zVPE = zVP.getEventType();

			// At a nested level the Ad tag is ignored, so the outer ad id saved in "wrapperAdId"
			// is reused and every tracker from the wrapped response lands under the same id, with
			// depth telling the levels apart. A missing or zero value leaves adId at 0.
			if (depth > 0) {
				localStore = context.getSharedPreferences("com.garlalin.fetch",Context.MODE_PRIVATE);
				int tmpAdId = localStore.getInt("wrapperAdId", 0);
				if (tmpAdId != 0) {
					adId = tmpAdId;
				}
			}

			Log.d("Fetcher/Vast", "Start parsing - adId = " + adId);
			Log.d("Fetcher/Vast", "Start parsing - depth = " + depth);

			// getName is non-null on start and end tags, and every block below tests the same
			// current event in turn. A block that calls next moves the parser, so later blocks see
			// the event it stopped on, and the next at the bottom steps past that. Blocks reading
			// element text take one next onto the text and a second onto the closing tag.
			while (zVPE != XmlPullParser.END_DOCUMENT) {

				if (zVP.getName() != null) {
					{
						// Matches start and end tags and is never reset, so once any NonLinearAds
						// element appears, later Impression, MediaFile and most Tracking tags are
						// ignored for the rest of the document.
						if (zVP.getName().equals("NonLinearAds")) {
							trackingNonLinear = true;
						}
					}
					{
						// Only the outermost level takes an id. The first attribute must be an
						// integer string, or NumberFormatException ends parsing in the catch
						// block. The id is saved as "wrapperAdId" for nested levels, and the two
						// next calls step past the Ad start tag and the event after it.
						if (zVP.getName().equalsIgnoreCase("Ad")
								&& zVP.getEventType() == XmlPullParser.START_TAG
								&& depth == 0) {
							String event = zVP.getAttributeValue(0);
							adId = Integer.parseInt(event);
							localStore = context.getSharedPreferences("com.garlalin.fetch",Context.MODE_PRIVATE);
							SharedPreferences.Editor localStoreUpdater = localStore.edit();
							localStoreUpdater.putInt("wrapperAdId", adId);
							localStoreUpdater.apply();
							zVP.next();
							zVP.next();
						}
					}
					{
						// The placeholder is replaced with this app's package name. Setting
						// isWrapper sends the URL to AdRequester after parsing and skips downloads
						// at this level; with several tags the last URL wins.
						if (zVP.getName().equalsIgnoreCase("VASTAdTagURI")) {
							zVP.next();

							String vastAdTagURI = zVP.getText().trim();
							if (vastAdTagURI.contains("%25zzappname%25")) {//to replace %25zzappname%25 with the actual package name 
								vastAdTagURI = vastAdTagURI.replace("%25zzappname%25",context.getPackageName());
							}
							wrapperTag = vastAdTagURI;
							isWrapper = true;
							zVP.next();
						}
					}
					{
						// The last ClickThrough wins. An element with no text leaves getText
						// returning null, so trim throws and parsing ends in the catch block.
						if (zVP.getName().equalsIgnoreCase("clickthrough")) {
							zVP.next();
							clickUrl = zVP.getText().trim();
							zVP.next();

						}
					}
					{
						// A first attribute of "IMP" stores the text as IMPRESSION_URL with "IMP"
						// as its type; any other first attribute stores it as IMPRESSION_TRACK_URL
						// with that value as type; no attributes store IMPRESSION_TRACK_URL with
						// an empty type. An element with no text stores nothing.
						if (zVP.getName().equalsIgnoreCase("Impression")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							if (zVP.getAttributeCount() > 0) {
								String impType = zVP.getAttributeValue(0);
								if (impType.equals("IMP")) {
									zVP.next();
									if (zVP.getText() != null) {
										String impressionUrl = zVP.getText().trim();
										sqlHelper.addingEventTrackersToDB(adId,Tracker.IMPRESSION_URL.getKey(),depth, impType, impressionUrl);
										zVP.next();
									}
								} else {
									zVP.next();
									if (zVP.getText() != null) {
										String impressionTuuidUrl = zVP.getText().trim();
										sqlHelper.addingEventTrackersToDB(adId,Tracker.IMPRESSION_TRACK_URL.getKey(), depth, impType,impressionTuuidUrl);
										zVP.next();
									}
								}
							} else {
								zVP.next();
								if(zVP.getText() != null){
									String impressionTrackUrl = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.IMPRESSION_TRACK_URL.getKey(), depth, "",impressionTrackUrl);
									zVP.next();
								}
							} 
						}
					}
					{
						// Not gated by trackingNonLinear, so click trackers after a NonLinearAds
						// element are stored as well.
						if (zVP.getName().equalsIgnoreCase("ClickTracking")) {
							zVP.next();
							if (zVP.getText() != null) {
								String clickTracking = zVP.getText().trim();
								sqlHelper.addingEventTrackersToDB(adId,Tracker.CLICK_TRACKING.getKey(), depth, "", clickTracking);
								zVP.next();
							}
						}
					}
					{
						// The attribute scan stops at an unsupported type and marks the file
						// skipped, but the element's text is still stepped over. Example:
						// type="video/MP4" bitrate="800" is kept under "video/mp4" with key 800,
						// while a Flash type is dropped. A non-numeric bitrate throws
						// NumberFormatException.
						if (zVP.getName().equalsIgnoreCase("mediafile")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {

							String fileType = null;
							String bitRate = null;
							boolean isMediaLinkSkipped = false;

							int attribCount = zVP.getAttributeCount();
							
							Log.d("Fetcher/Vast", "mediafile attribCount : " + attribCount);
							
							for (int attribIndex = 0; attribIndex < attribCount; attribIndex++) {
								String attribName = zVP.getAttributeName(attribIndex);
								if (attribName.equalsIgnoreCase("type")) {
									fileType = zVP.getAttributeValue(attribIndex);
									if (!supportedFileTypes.contains(fileType.toLowerCase())) {
										isMediaLinkSkipped = true;
										break;
									}
								}
								else if (attribName.equalsIgnoreCase("bitrate")) {
									bitRate = zVP.getAttributeValue(attribIndex);
								}
							}

							zVP.next();
							if(!isMediaLinkSkipped){
								String mediaFilePath = zVP.getText().trim();
								// A MediaFile with no type attribute throws here, through
								// toLowerCase, and parsing ends in the catch block. One with no
								// bitrate attribute is kept under bitrate 0, below any given one.
								if (!fileTypeMap.containsKey(fileType.toLowerCase())) {
									fileTypeMap.put(fileType.toLowerCase(),new TreeMap<Integer, String>());
								}

								TreeMap<Integer, String> bitRateMap = fileTypeMap.get(fileType.toLowerCase());
								bitRateMap.put(bitRate == null ? 0 : Integer.parseInt(bitRate),mediaFilePath);

								Log.d("Fetcher/Vast", "MediaFile : "+ mediaFilePath);
							}

							zVP.next();
						}
					}
					{
						// In every Tracking block the first attribute is the event name, compared
						// case-sensitively, and a Tracking tag with no attributes throws here,
						// ending parsing in the catch block. Once one block advances the parser,
						// the later blocks fail their start-tag test and do nothing for that tag.
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("Errors")) {
								zVP.next();
								if (zVP.getText() != null) {
									String errors = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.ERRORS.getKey(), depth, "", errors);
									zVP.next();
								}
							}
						}
					}
					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							// The second attribute is taken as the offset, and only the exact
							// strings for 10, 15, 20 and 30 seconds are stored. Example:
							// offset="00:00:15.000" is stored as FIFTEEN_SECONDS_PROGRESS, while
							// "00:00:05.000" is stepped over without storing.
							String event = zVP.getAttributeValue(0);
							if (event.equals("progress")) {
								if (zVP.getAttributeValue(1).equals("00:00:10.000")) {
									zVP.next();
									if (zVP.getText() != null) {
										String progress10 = zVP.getText().trim();
										sqlHelper.addingEventTrackersToDB(adId,Tracker.TEN_SECONDS_PROGRESS.getKey(), depth,"", progress10);
										zVP.next();
									}
								} else if (zVP.getAttributeValue(1).equals("00:00:15.000")) {
									zVP.next();
									if (zVP.getText() != null) {
										String progress15 = zVP.getText().trim();
										sqlHelper.addingEventTrackersToDB(adId,Tracker.FIFTEEN_SECONDS_PROGRESS.getKey(),depth, "", progress15);
										zVP.next();
									}
								} else if (zVP.getAttributeValue(1).equals("00:00:20.000")) {
									zVP.next();
									if (zVP.getText() != null) {
										String progress20 = zVP.getText().trim();
										sqlHelper.addingEventTrackersToDB(adId,Tracker.TWENTY_SECONDS_PROGRESS.getKey(),depth, "", progress20);
										zVP.next();
									}
								} else if (zVP.getAttributeValue(1).equals("00:00:30.000")) {
									zVP.next();
									if (zVP.getText() != null) {
										String progress30 = zVP.getText().trim();
										sqlHelper.addingEventTrackersToDB(adId,Tracker.THIRTY_SECONDS_PROGRESS.getKey(),depth, "", progress30);
										zVP.next();
									}
								} else {
									zVP.next();
									if (zVP.getText() != null) {
										zVP.next();
									}
								}
							}

						}
					}
					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("close")) {
								zVP.next();
								if (zVP.getText() != null) {
									String close = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.CLOSE.getKey(), depth, "", close);
									zVP.next();
								}
							}
						}

					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("acceptInvitation")) {
								zVP.next();
								if (zVP.getText() != null) {
									String acceptInvitation = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.ACCEPT_INVITATION.getKey(), depth, "", acceptInvitation);
									zVP.next();
								}
							}
						}

					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("collapse")) {
								zVP.next();
								if (zVP.getText() != null) {
									String collapse = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.COLLAPSE.getKey(), depth, "", collapse);
									zVP.next();
								}
							}
						}

					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("expand")) {
								zVP.next();
								if (zVP.getText() != null) {
									String expand = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.EXPAND.getKey(), depth, "", expand);
									zVP.next();
								}
							}
						}

					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("fullscreen")) {
								zVP.next();
								if (zVP.getText() != null) {
									String fullscreen = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.FULL_SCREEN.getKey(), depth, "", fullscreen);
									zVP.next();
								}
							}
						}

					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("resume")) {
								zVP.next();
								if (zVP.getText() != null) {
									String resume = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.RESUME.getKey(), depth, "", resume);
									zVP.next();
								}
							}
						}

					}
					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("rewind")) {
								zVP.next();
								if (zVP.getText() != null) {
									String rewind = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.REWIND.getKey(), depth, "", rewind);
									zVP.next();
								}
							}
						}

					}
					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("pause")) {
								zVP.next();
								if (zVP.getText() != null) {
									String pause = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.PAUSE.getKey(), depth, "", pause);
									zVP.next();
								}
							}
						}

					}
					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("unmute")) {
								zVP.next();
								if (zVP.getText() != null) {
									String unmute = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.UNMUTE.getKey(), depth, "", unmute);
									zVP.next();
								}
							}
						}

					}
					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("mute")) {
								zVP.next();
								if (zVP.getText() != null) {
									String mute = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.MUTE.getKey(), depth, "", mute);
									zVP.next();
								}
							}
						}

					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("midpoint")) {
								zVP.next();
								if (zVP.getText() != null) {
									String midpointUrl = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.MID_POINT.getKey(), depth, "", midpointUrl);
									zVP.next();
								}
							}
						}
					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("firstQuartile")) {
								zVP.next();
								if (zVP.getText() != null) {
									String firstQuartileUrl = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.FIRST_QUARTILE.getKey(), depth, "", firstQuartileUrl);
									zVP.next();
								}
							}
						}
					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("thirdQuartile")) {
								zVP.next();
								if (zVP.getText() != null) {
									String thirdQuartileUrl = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.THIRD_QUARTILE.getKey(), depth, "", thirdQuartileUrl);
									zVP.next();
								}
							}
						}
					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("complete")) {
								zVP.next();
								if (zVP.getText() != null) {
									String completeUrl = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.COMPLETE.getKey(), depth, "", completeUrl);
									zVP.next();
								}
							}
						}
					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("start")) {
								zVP.next();
								if (zVP.getText() != null) {
									String startUrl = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.START.getKey(), depth, "", startUrl);
									zVP.next();
								}
							}
						}
					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& !trackingNonLinear
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String event = zVP.getAttributeValue(0);
							if (event.equals("creativeView")) {
								zVP.next();
								if (zVP.getText() != null) {
									String creativeView = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.CREATIVE_VIEW.getKey(), depth, "", creativeView);
									zVP.next();
								}
							}
						}
					}

					{
						// The last StaticResource wins. Any non-empty value makes the finally
						// block require a successful companion download before the ad counts as
						// available.
						if (zVP.getName().equalsIgnoreCase("StaticResource")) {
							zVP.next();
							companionAdUrl = zVP.getText().trim();
							Log.d("Fetcher/Vast", "Companion Ad URL : "
									+ companionAdUrl);
							zVP.next();
						}
					}

					{
						// Saved with the ad row only; nothing is downloaded for it.
						if (zVP.getName().equalsIgnoreCase("CompanionClickThrough")) {
							zVP.next();
							companionClickThrough = zVP.getText().trim();
							Log.d("Fetcher/Vast", "Companion Click through : "
									+ companionClickThrough);
							zVP.next();
						}
					}

					{
						if (zVP.getName().equalsIgnoreCase("fcv")) {
							zVP.next();
							adCap = Integer.parseInt(zVP.getText().trim());
							// A cap of 0 in the response falls back to the publisher's "deviceCap"
							// preference, which itself defaults to 0. The cap is stored under the
							// current adId, so this relies on the Ad tag coming first.
							if (adCap == 0) {
								localStore = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
								adCap = localStore.getInt("deviceCap", 0);
								// frequency cap
							}
							sqlHelper.setTrackCount(adId, adCap);
							zVP.next();
						}
					}

					{
						// The element's text is itself an XML fragment, parsed by a second pull
						// parser only when, after trimming, it starts with "<AdProperties>".
						// Question and answer are kept for the ad row, and a later CP_AD_META
						// replaces earlier values.
						if (zVP.getName().equalsIgnoreCase("CP_AD_META")) {
							zVP.next();
							String qaNode = zVP.getText().trim();
							if(qaNode != null && qaNode.length() > 0 && qaNode.startsWith("<AdProperties>")){
								XmlPullParserFactory zQAPF = XmlPullParserFactory.newInstance();
								XmlPullParser zQAP = zQAPF.newPullParser();
								zQAP.setInput(new StringReader(qaNode));
								int zQAPE = zQAP.getEventType();
								while(zQAPE != XmlPullParser.END_DOCUMENT){
									if(zQAP.getName() != null){
										{
											// Same read pattern as the outer loop: one next onto
											// the text, one onto the closing tag.
											if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_QUESTION")) {
												zQAP.next();
												question = zQAP.getText().trim();
												zQAP.next();
											}
										}
										
										{
											if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER")) {
												zQAP.next();
												answer = zQAP.getText().trim();
												zQAP.next();
											}
										}
									}
									zQAPE = zQAP.next();
								}
							}
							zVP.next();
						}
					}

					{
						// These four Tracking blocks skip the trackingNonLinear test, so
						// BaseClose, BaseView, ANSATTEMPT and CORRANS trackers are stored even
						// after a NonLinearAds element.
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String trackingEvent = zVP.getAttributeValue(0);
							if (trackingEvent.equals("BaseClose")) {
								zVP.next();
								if (zVP.getText() != null) {
									String baseClose = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.BASE_CLOSE.getKey(), depth, "", baseClose);
									zVP.next();
								}
							}
						}
					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String trackingEvent = zVP.getAttributeValue(0);
							if (trackingEvent.equals("BaseView")) {
								zVP.next();
								if (zVP.getText() != null) {
									String baseView = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.BASE_VIEW.getKey(), depth, "", baseView);
									zVP.next();
								}
							}
						}
					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String trackingEvent = zVP.getAttributeValue(0);
							if (trackingEvent.equals("ANSATTEMPT")) {
								zVP.next();
								if (zVP.getText() != null) {
									String answersAttempt = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.ANSWERS_ATTEMPT.getKey(), depth, "", answersAttempt);
									zVP.next();
								}
							}
						}
					}

					{
						if (zVP.getName().equalsIgnoreCase("Tracking")
								&& zVP.getEventType() == XmlPullParser.START_TAG) {
							String trackingEvent = zVP.getAttributeValue(0);
							if (trackingEvent.equals("CORRANS")) {
								zVP.next();
								if (zVP.getText() != null) {
									String correctAnswers = zVP.getText().trim();
									sqlHelper.addingEventTrackersToDB(adId,Tracker.CORRECT_ANSWERS.getKey(), depth, "", correctAnswers);
									zVP.next();
								}
							}
						}
					}
				}
				zVPE = zVP.next();
			}

			// An outermost response with no Ad id and no wrapper skips storing, media choice and
			// the wrapper request; parserJob stays false, so the finally block reports no ad.
			if ((adId == 0) && (depth == 0) && !isWrapper) {
				// no ad in the response, nothing to store
			} else {

				// With adId 0, as at a nested level without "wrapperAdId", shouldDownload stays
				// false and the update path is taken.
				if (adId != 0) {
					shouldDownload = sqlHelper.isNewEntry(adId, depth);
				}

				boolean isMediaFileSelected = false;
				// First pass: for each type in preference order, bitrates are walked from highest
				// to lowest, taking the first below linkSpeed with a non-blank URL. Example: mp4
				// at 300, 800 and 1500 with linkSpeed 1000 skips 1500 and picks 800. If mp4 has
				// only 1500 and webm has 500, webm 500 is picked.
				for (int typeIndex = 0; typeIndex < supportedFileTypes.size(); typeIndex++) {
					if (fileTypeMap.containsKey(supportedFileTypes.get(typeIndex))) {
						TreeMap<Integer, String> bitRateMap = fileTypeMap.get(supportedFileTypes.get(typeIndex));
						Set<Integer> bitRates = bitRateMap.keySet();
						Integer[] bitRatesArray = bitRates.toArray(new Integer[bitRates.size()]);
						for (int bitRateIndex = bitRatesArray.length - 1; bitRateIndex >= 0; bitRateIndex--) {
							if(linkSpeed == -1 || bitRatesArray[bitRateIndex].intValue() < linkSpeed){
								String tmpFileUrl = bitRateMap.get(bitRatesArray[bitRateIndex]);
								if(tmpFileUrl != null && tmpFileUrl.trim().length() > 0){
									mediaFileUrl = tmpFileUrl;
									isMediaFileSelected = true;

									Log.i("Fetcher/Vast","Choosing - mediaFileType = "+supportedFileTypes.get(typeIndex)+" : bitRate = "+bitRatesArray[bitRateIndex]);

									break;
								}
							}
						}
						if(isMediaFileSelected){
							break;
						}
					}
				}

				// Fallback when every bitrate is at or above linkSpeed: the lowest bitrate of the
				// first preferred type present. Example: mp4 at 300 and 800 with linkSpeed 200
				// picks 300.
				if (!isMediaFileSelected) {
					for (int typeIndex = 0; typeIndex < supportedFileTypes.size(); typeIndex++) {
						if (fileTypeMap.containsKey(supportedFileTypes.get(typeIndex))) {
							TreeMap<Integer, String> bitRateMap = fileTypeMap.get(supportedFileTypes.get(typeIndex));
							Object[] bitRatesArray = bitRateMap.keySet().toArray();
							for (int bitRateIndex = 0; bitRateIndex < bitRatesArray.length; bitRateIndex++) {
								String tmpFileUrl = bitRateMap.get(bitRatesArray[bitRateIndex]);
								if(tmpFileUrl != null && tmpFileUrl.trim().length() > 0){
									mediaFileUrl = tmpFileUrl;
									isMediaFileSelected = true;

									Log.i("Fetcher/Vast", "Choosing - mediaFileType = "+supportedFileTypes.get(typeIndex)+" : bitRate = "+bitRatesArray[bitRateIndex]);

									break;
								}
							}
							if(isMediaFileSelected){
								break;
							}
							
						}
					}
				}

				// Written even when no file was chosen. At a nested level this is the value the
				// calling level reads back after its request, unless the finally block replaces it
				// with a local path.
				localStore = context.getSharedPreferences("com.garlalin.fetch",Context.MODE_PRIVATE);
				SharedPreferences.Editor localStoreUpdaterFileSel = localStore.edit();
				localStoreUpdaterFileSel.putString("mediaFileUrl",mediaFileUrl);
				localStoreUpdaterFileSel.apply();

				Log.d("Fetcher/Vast", "After parsing - adId = " + adId);
				Log.d("Fetcher/Vast", "After parsing - isWrapper = "+ isWrapper);
				Log.d("Fetcher/Vast", "After parsing - depth = " + depth);
				Log.d("Fetcher/Vast", "After parsing - shouldDownload = "+ shouldDownload);
				Log.i("Fetcher/Vast", "After parsing - mediaFileUrl = "+ mediaFileUrl);

				parserJob = false;

				// The insert path also records depth; the update path does not take it.
				if (shouldDownload) {
					parserJob = sqlHelper.parserToDB(adId, mediaFileUrl,
							clickUrl, adCap, companionAdUrl,
							companionClickThrough, question, answer, depth);
				}
				else {
					parserJob = sqlHelper.updateParser(adId, mediaFileUrl,
							clickUrl, adCap, companionAdUrl,
							companionClickThrough, question, answer);
				}

				Log.d("Fetcher/Vast", "After DB updation - adId = " + adId);
				Log.d("Fetcher/Vast", "After DB updation - question = " + question);
				Log.d("Fetcher/Vast", "After DB updation - answer = " + answer);

				// The ad counts as available only when the nested request returns true and
				// "mediaFileUrl" read back afterwards is non-empty; the tag is reset whatever the
				// outcome.
				if (isWrapper) {
					localStore = context.getSharedPreferences("com.garlalin.fetch",Context.MODE_PRIVATE);
					AdRequester adRequester = AdRequester.getInstance(context,wrapperTag, false);
					adRequester.setWrapperTag(wrapperTag);
					if (adRequester.request(false, zFillerHook)) {
						isAdAvailable = true;
						mediaFileUrl = localStore.getString("mediaFileUrl", "");
						if (mediaFileUrl.length() == 0) {
							isAdAvailable = false;
						}
					}
					else {
						isAdAvailable = false;
					}
					adRequester.resetTag();
				}

				Log.d("Fetcher/Vast","After Wrapper execution - isAdAvailable = "+ isAdAvailable);

			}

		} catch (Exception vastE) {
			// Variables keep the values they held when the exception came; if it came before the
			// insert or update, parserJob is false and no download happens.
			Log.i("Fetcher/Vast", "Exception in Vast Parser Class: "+ vastE.getMessage());
			vastE.printStackTrace();

		} finally {
			// The following if statement is executed, only when the parser job
			// has been executed previously.
			// So, the Ad contents have to be verified and hosted on the device
			if (parserJob) {

				Log.i("Fetcher/Vast", "adId = " + adId);
				Log.i("Fetcher/Vast","DefaultManager.companionAdUrl = "+ companionAdUrl);
				Log.i("Fetcher/Vast", "mediaFileUrl = " + mediaFileUrl);
				Log.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);

				// Reached only after a successful insert or update; a wrapper's availability was
				// already settled by its nested request, so downloads run only for a non-wrapper
				// ad.
				Downloader downloader = new Downloader(context);

				if (!isWrapper) {
					// An ad without a companion counts as available so far. With a companion,
					// isAdAvailable is still false here, so the companion download must succeed
					// and its path is stored before the media file is tried.
					if (companionAdUrl == null || companionAdUrl.length() == 0) {
						isAdAvailable = true;
					}

					//HTML Companion ad might not be there for some ads
					Log.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);
					if (!isAdAvailable
							&& downloader.downloadFile(companionAdUrl)) {
						sqlHelper.companionURLPathToDB(downloader.getDownloadPath(),adId);
						isAdAvailable = true;
					} else if (!isAdAvailable) {
						Log.i("Fetcher/Vast", companionAdUrl+ " not downloaded");
						isAdAvailable = false;
					}

					//At least one media file link should be there for the ad to be available
					Log.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);
					// Without a chosen media file the ad is never available, even when the
					// companion downloaded.
					if (mediaFileUrl == null || mediaFileUrl.length() == 0) {
						isAdAvailable = false;
					}

					Log.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);
					// On success the local path is stored for the ad and replaces the remote URL
					// under "mediaFileUrl", which is what a calling wrapper level reads back.
					if (isAdAvailable
							&& downloader.downloadFile(mediaFileUrl)) {
						Log.i("Fetcher/Vast", mediaFileUrl + " downloaded");
						sqlHelper.downloaderToDB(downloader.getDownloadPath(),adId);

						localStore = context.getSharedPreferences("com.garlalin.fetch",Context.MODE_PRIVATE);
						SharedPreferences.Editor localStoreUpdater = localStore.edit();
						localStoreUpdater.putString("mediaFileUrl",downloader.getDownloadPath());
						localStoreUpdater.apply();

					} else {
						Log.i("Fetcher/Vast", mediaFileUrl + " not downloaded");
						Log.i("Fetcher/Vast", "Ad not available");
						isAdAvailable = false;
					}

					Log.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);
				}

			} else {
				isAdAvailable = false;
			}

			// Removes every tracker stored under this id, including those from nested levels that
			// shared it. adId is reset so 0 is published as "AdId"; ids of 0 or below are not
			// cleared.
			if(!isAdAvailable && adId > 0){
				Log.i("Fetcher/Vast", "Ad not available - clearing inserted trackers");
				sqlHelper.clearEventTrackers(new String[] { String.valueOf(adId) });
				adId = 0;
			}

			// Filler demand starts only when the caller allows it, and the flag marks that the
			// next ad comes from a demand partner.
			if (!isAdAvailable && allowFillerDemand) {
				DemandAggregator demandAggregator = DemandAggregator.getInstance(context, zFillerHook);
				Log.i("Fetcher/Vast", "DemandAggregator loading ad");
				demandAggregator.load();

				//Here we are storing that a filler demand partner ad is loading in shared preferences.
				localStore = context.getSharedPreferences("com.garlalin.fetch",Context.MODE_PRIVATE);
				SharedPreferences.Editor localStoreUpdater = localStore.edit();
				localStoreUpdater.putBoolean("isDemandPartnerAd", true); 
				localStoreUpdater.apply();
			}

			// Runs on every path through parse, so "isAdLoading" is cleared and the latest outcome
			// published even after an exception.
			localStore = context.getSharedPreferences("com.garlalin.fetch",Context.MODE_PRIVATE);
			SharedPreferences.Editor localStoreUpdater = localStore.edit();
			localStoreUpdater.putBoolean("isAdLoading", false);
			localStoreUpdater.putBoolean("isAdAvailable", isAdAvailable); 
			localStoreUpdater.putInt("AdId", adId); 

			localStoreUpdater.apply();

			// Resets the shared requester again here, since the reset inside the try block is
			// skipped when its request throws.
			if(isWrapper){
				AdRequester.getInstance(context,"", false).resetTag();
			}

			Log.i("Fetcher/Vast", "ParseResponse - adId = " + adId);
			Log.i("Fetcher/Vast", "ParseResponse - question = " + question);
			Log.i("Fetcher/Vast", "ParseResponse - answer = " + answer);

			// Returning from finally discards any exception still pending from the try or catch
			// block, so callers get a boolean even then; only an exception raised inside this
			// finally block escapes.
			return isAdAvailable;
		}
	}
}
