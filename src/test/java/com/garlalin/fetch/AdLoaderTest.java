/*
 * Robolectric tests of AdLoader against a local AdServer. The server serves the example data from
 * a temporary folder and records each request's URI, user agent and cookie. A test builds a loader
 * for one served file, calls fetchAd, then checks several results: what reached the server, the ad
 * id stored in SharedPreferences, the downloaded media, the format properties and the tracker
 * lists. Some tests first rewrite a served file with ExampleData.variant, or set the link speed, a
 * location fix or a publisher cap.
 */
package com.garlalin.fetch;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import adserver.AdServer;

import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.RequesterFactory;
import com.garlalin.fetch.request.filler.DemandAggregator;
import com.garlalin.fetch.request.filler.ZFillerHookDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import testsupport.ExampleData;
import testsupport.Statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies Android framework classes and their shadows, which the tests use to fake
 * connectivity, location and permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private AdServer server;

	/** The example's data, copied so that a test can add files of another shape. */
	@Before
	public void serveExampleData() throws Exception {
		// Run before each test on the loader, requester, database and aggregator classes; it runs
		// again mid-test where a second loader must be built.
		Statics.fresh(AdLoader.class, AdRequester.class, SQLHelper.class, DemandAggregator.class);
		app = RuntimeEnvironment.getApplication();
		ExampleData.copy("fetch", folder.getRoot());
		// The server reads from the copied folder, so files written there by ExampleData.variant
		// are served like the originals.
		server = new AdServer(folder.getRoot());
	}

	@After
	public void stopServer() {
		// Stops the server after each test, whatever the outcome, so the next test gets a fresh
		// one.
		server.stop();
	}

	private AdLoader loader(String file) {
		// The URL ends in "r=" because the loader appends a value there; the first test checks
		// that the URI starts with "?r=0.". Passing false and null means no filler and no hook,
		// unlike the filler test.
		return AdLoader.getInstance(server.url() + "/" + file + "?r=", app, false, null);
	}

	private int adId() {
		// Returns 0 when no ad id is stored, which is what the test without an ad expects.
		return app.getSharedPreferences("com.garlalin.fetch", 0).getInt("AdId", 0);
	}

	/**
	 * Reports the given downstream bandwidth on the active network, which is the link speed the
	 * loader compares against media bitrates.
	 */
	private void linkSpeed(int kbps) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).setLinkDownstreamBandwidthKbps(kbps);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
	}

	/**
	 * A wrapper tag leads to a second request for the wrapped VAST. The media file is downloaded
	 * and the ad stored, with trackers from both documents merged.
	 */
	@Test
	public void wrapperLeadsToAStoredDownloadedAd() {
		AdLoader loader = loader("wrapper.xml");
		loader.fetchAd();

		AdServer.Hit tag = server.requests().get(0);
		// The tag request carries a URL-encoded extra parameter after the random value; the check
		// matches it only in its encoded form.
		assertTrue(tag.uri, tag.uri.startsWith("/wrapper.xml?r=0.") && tag.uri.contains("&tmy=1%26ct%3Dmnf%3A"));
		assertTrue(tag.uri.contains("osn%3AAndroid%5E"));
		assertTrue(tag.userAgent.endsWith("ZAdRW; 1.0.0"));
		// On this first request, before the server has set any cookie, only this cookie is sent.
		assertEquals("ZCBC=1", tag.cookie);
		assertEquals("/vast.xml?app=com.nordedex.chicmic.ludo", server.requests().get(1).uri);

		assertTrue(loader.isAdAvailable());
		assertEquals(4711, adId());
		assertTrue(loader.getMediaPath().endsWith("ad-1500.mp4") && new File(loader.getMediaPath()).isFile());
		assertEquals(server.url() + "/landing?ad=4711", loader.getClickUrl());
		assertEquals("What colour were the sneakers?", loader.getFormatPropValue(FormatAttribute.QUESTION));
		assertEquals("Blue", loader.getFormatPropValue(FormatAttribute.ANSWER));
		assertEquals(server.url() + "/media/companion.png", loader.getFormatPropValue(FormatAttribute.COMPANION_HOST));
		assertEquals(server.url() + "/landing/companion?ad=4711", loader.getFormatPropValue(FormatAttribute.COMP_CLICK_THROUGH));
		assertTrue(new File(loader.getFormatPropValue(FormatAttribute.COMPANION_CACHE)).isFile());

		// One START occurrence yields the start URL from the wrapper and the one from the inline
		// ad.
		loader.trackerHasOccurred(4711, Tracker.START);
		List<String> starts = loader.fetchOccurredEvents();
		assertTrue(starts.contains(server.url() + "/track/wrapper-start") && starts.contains(server.url() + "/track/start"));
	}

	@Test
	public void markedTrackersFireWithTheServersCookieThenExpire() throws Exception {
		AdLoader loader = loader("vast.xml");
		loader.fetchAd();
		loader.trackerHasOccurred(adId(), Tracker.IMPRESSION_URL);
		loader.trackerHasOccurred(adId(), Tracker.COMPLETE);
		assertEquals("[" + server.url() + "/track/impression?ad=4711]", loader.fetchImpressionTrackers().toString());
		assertEquals("[" + server.url() + "/track/complete]", loader.fetchOccurredEvents().toString());

		int before = server.requests().size();
		for (String url : loader.fetchImpressionTrackers()) {
			loader.fireTracker(app, url);
		}
		for (String url : loader.fetchOccurredEvents()) {
			loader.fireTracker(app, url);
		}
		List<AdServer.Hit> fired = server.requests().subList(before, server.requests().size());
		assertEquals(2, fired.size());
		// The first fired tracker carries the uid cookie that the server set during fetchAd,
		// alongside the initial one.
		assertEquals("ZCBC=1; uid=1", fired.get(0).cookie);
		assertEquals("/track/complete", fired.get(1).uri);
		assertTrue(loader.fetchImpressionTrackers().isEmpty() && loader.fetchOccurredEvents().isEmpty());

		String media = loader.getMediaPath();
		// The short sleep leaves time between fetch and clear, so the ad counts as expired under a
		// limit of 0.
		Thread.sleep(5);
		loader.clearExpiredAds(0);
		assertFalse(new File(media).exists());
		assertNull(loader.getMediaPath());
	}

	@Test
	public void everyExpiredAdIsCleared() throws Exception {
		// Copies vast.xml to other.xml with 4711 replaced by 4712, so the second fetch stores a
		// second, distinct ad.
		ExampleData.variant(folder.getRoot(), "vast.xml", "other.xml", "4711", "4712");
		loader("vast.xml").fetchAd();
		// Reset again so that the next getInstance builds a loader for other.xml, while the first
		// ad stays in the database.
		Statics.fresh(AdLoader.class, AdRequester.class);
		AdLoader loader = loader("other.xml");
		loader.fetchAd();
		Thread.sleep(5);
		loader.clearExpiredAds(0);
		SQLiteDatabase db = SQLHelper.getInstance(app).getReadableDatabase();
		// Both ads' rows and all their tracker rows must be gone, not just the current loader's.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "ad_data"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "event_tracker"));
	}

	@Test
	public void tagRequestWithNoCookieYetStartsOne() throws Exception {
		// Calls the requester directly with null as the second argument; the request still carries
		// the starting cookie, and the raw VAST body comes back under "Response".
		JSONObject answer = RequesterFactory.getRequester(server.url()).processRequest(server.url() + "/vast.xml", null);
		assertEquals("ZCBC=1", server.requests().get(0).cookie);
		assertTrue(answer.getString("Response").contains("<Ad id=\"4711\">"));
	}

	@Test
	public void noAdWithFillerAllowedLoadsAndShowsThePartner() {
		List<String> hook = new ArrayList<>();
		// Filler is allowed here and a hook records each callback, so the order in which show
		// calls them can be checked.
		AdLoader loader = AdLoader.getInstance(server.url() + "/noad.xml?r=", app, true, new ZFillerHookDelegate() {
			@Override
			public void setOnAdLoadedCallback() {
				hook.add("loaded");
			}

			@Override
			public void setOnAdOpenedCallback() {
				hook.add("opened");
			}

			@Override
			public void setOnVideoEndedCallback() {
				hook.add("video ended");
			}

			@Override
			public void setOnAdClosedCallback() {
				hook.add("closed");
			}
		});
		loader.fetchAd();
		assertFalse(loader.isAdAvailable());
		// noad.xml holds no ad, so nothing is stored and the filler answers instead.
		assertTrue(loader.isFilled());
		loader.show();
		assertEquals("[loaded, opened, video ended, closed]", hook.toString());
	}

	@Test
	public void noAdWithoutFillerLeavesNothingAvailable() {
		AdLoader loader = loader("noad.xml");
		loader.fetchAd();
		assertFalse(loader.isAdAvailable());
		assertFalse(loader.isFilled());
		// Without a filler, an empty answer leaves no stored ad id.
		assertEquals(0, adId());
	}

	@Test
	public void knownLocationIsSentWithTheNextRequest() {
		// Grants fine location and gives GPS a last known fix, so the loader can read a location
		// before it sends the tag request.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.97);
		fix.setLongitude(77.59);
		fix.setTime(1700000000000L);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		loader("vast.xml").fetchAd();
		assertEquals("12.97", app.getSharedPreferences("com.garlalin.fetch", 0).getString("latitude", ""));
		// The fix is stored as latitude "12.97" and sent in the tag URI in encoded form.
		assertTrue(server.requests().get(0).uri.contains("lat%3A12.97%5Elong%3A77.59%5E"));
	}

	@Test
	public void mediaIsChosenBelowTheLinkSpeedElseTheLowestBitrate() {
		AdLoader loader = loader("vast.xml");
		// At 1000 kbps, the 800 file is the one under the link speed and 1500 is above it. At 200
		// kbps no file is under it, so the lowest, 300, is chosen.
		linkSpeed(1000);
		loader.fetchAd();
		assertTrue(loader.getMediaPath().endsWith("ad-800.mp4"));
		linkSpeed(200);
		loader.fetchAd();
		assertTrue(loader.getMediaPath().endsWith("ad-300.mp4"));
		// Refetching at a lower speed changes only the media; the companion stays the same.
		assertEquals(server.url() + "/media/companion.png", loader.getFormatPropValue(FormatAttribute.COMPANION_HOST));
	}

	@Test
	public void mediaWithoutBitrateAndEmptyTrackersKeepTheAd() throws Exception {
		// Removes the 1500 file's bitrate attribute and empties the click and pause tracker URLs.
		// The ad must still be stored, and a RESUME tracker must still fire.
		ExampleData.variant(folder.getRoot(), "vast.xml", "sparse.xml", " bitrate=\"1500\"", "");
		ExampleData.variant(folder.getRoot(), "sparse.xml", "sparse.xml", "{{server}}/track/click", "");
		ExampleData.variant(folder.getRoot(), "sparse.xml", "sparse.xml", "{{server}}/track/pause", "");
		AdLoader loader = loader("sparse.xml");
		loader.fetchAd();
		assertTrue(loader.isAdAvailable());
		assertTrue(loader.getMediaPath().endsWith("ad-800.mp4"));
		loader.trackerHasOccurred(4711, Tracker.RESUME);
		assertEquals("[" + server.url() + "/track/resume]", loader.fetchOccurredEvents().toString());
	}

	@Test
	public void zeroFrequencyCapFallsBackToThePublishersDeviceCap() throws Exception {
		// The publisher's device cap is stored as 5, and fcv is rewritten from 2 to 0, so the
		// stored hit counter must take the cap instead.
		app.getSharedPreferences("com.garlalin.preference.publisher", 0).edit().putInt("deviceCap", 5).commit();
		ExampleData.variant(folder.getRoot(), "vast.xml", "fcv0.xml", "<fcv>2</fcv>", "<fcv>0</fcv>");
		loader("fcv0.xml").fetchAd();
		try (android.database.Cursor cap = SQLHelper.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT hit_counter FROM ad_data WHERE ad_id = 4711", null)) {
			assertTrue(cap.moveToFirst());
			assertEquals(5, cap.getInt(0));
		}
	}
}
