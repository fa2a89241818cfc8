/*
 * Tests AdRequestSender against a local AdServer serving examples/data/garleno, for publisher
 * "pub-42" and app "Ludo" set up through GarleNoLogicManager. Every request goes out
 * asynchronously: the listener puts each response or error on a blocking queue, which
 * nextResponse() waits on, while hit() polls the server's list of received requests. Because every
 * test gets a new server, the first request a test sends is always index 0. Assertions cover both
 * the parsed ads handed to the listener and the JSON body the server received.
 */
package com.garleno.ai.sdk.net;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import adserver.AdServer;

import com.ai.t.network.NetworkError;
import com.ai.t.network.Request;
import com.ai.t.network.RequestListener;
import com.ai.t.network.Response;
import com.garleno.ai.sdk.AdType;
import com.garleno.ai.sdk.logic.GarleNoLogicManager;
import com.garleno.ai.sdk.logic.model.LogReport;
import com.garleno.ai.sdk.logic.model.ShownAds;
import com.garleno.ai.sdk.net.model.AdItem;
import com.garleno.ai.sdk.net.model.ProductItem;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdRequestSenderTest {

	private Application app;
	private AdServer server;
	private AdRequestSender sender;
	/**
	 * Responses and errors share one queue, so an unexpected error makes nextResponse fail with
	 * the error's text as its message.
	 */
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
	private final RequestListener<ProductItem<? extends AdItem>> listener = new RequestListener<ProductItem<? extends AdItem>>() {
		@Override
		public boolean onResponse(Response<ProductItem<? extends AdItem>> response) {
			received.add(response);
			return true;
		}

		@Override
		public boolean onError(NetworkError error) {
			received.add(error);
			return true;
		}
	};

	@Before
	public void publisherAppOnTheExampleServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The device id is set before any request, so the id sent in bodies is known in advance.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		server = new AdServer(new File("examples/data/garleno"));
		sender = new AdRequestSender(new GarleNoLogicManager(app, "pub-42", "Ludo", server.url()));
	}

	@After
	public void cleanup() {
		sender.cleanup();
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private Response<ProductItem<? extends AdItem>> nextResponse() throws Exception {
		// Waits at most ten seconds; on timeout next is null and the assertion fails with the
		// message "null".
		Object next = received.poll(10, TimeUnit.SECONDS);
		assertTrue(String.valueOf(next), next instanceof Response);
		return (Response<ProductItem<? extends AdItem>>) next;
	}

	private AdServer.Hit hit(int request) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, for the request with that index; if
		// it never arrives, get() throws IndexOutOfBoundsException.
		for (int i = 0; i < 100 && server.requests().size() <= request; i++) {
			Thread.sleep(50);
		}
		return server.requests().get(request);
	}

	private JSONObject body(int request) throws Exception {
		// Only for requests that carry a JSON body; an empty body makes JSONObject throw.
		return new JSONObject(hit(request).body);
	}

	@Test
	public void adsRequestDescribesAppAndDeviceAndGetsTheAds() throws Exception {
		// With fine location granted and a GPS fix set, the body gains a geoLocation with lat
		// 19.07.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(19.07);
		fix.setLongitude(72.87);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		sender.sendAds(listener, new ShownAds(Arrays.asList("card-7")), AdType.CARD);
		Response<ProductItem<? extends AdItem>> response = nextResponse();
		// Each ad type maps to its own request type: CARD 101, VIDEO 102, REWARDED_VIDEO 103.
		assertEquals(101, response.getRequest().getRequestType());
		assertEquals("card-101", response.getBody().ads.get(0).id);
		assertEquals("video-202", response.getBody().ads.get(1).id);

		assertEquals("POST", server.requests().get(0).method);
		assertEquals("/ads", server.requests().get(0).uri);
		JSONObject body = body(0);
		JSONObject app = body.getJSONObject("publisherApp");
		// A CARD request still names interstitialAd as both adType and adUnit.
		assertEquals("pub-42 Ludo interstitialAd interstitialAd 1.0.0", app.getString("id") + " " + app.getString("name") + " "
				+ app.getString("adType") + " " + app.getString("adUnit") + " " + app.getString("sdkVersion"));
		JSONObject device = body.getJSONObject("device");
		assertEquals("9774d56d682e549c", device.getString("id"));
		assertEquals("android", device.getString("os"));
		// In this setup the advertising id is sent as an empty string.
		assertEquals("", device.getString("advertisingId"));
		assertEquals("card-7", body.getJSONObject("shownAds").getJSONArray("ids").getString(0));
		assertEquals(19.07, body.getJSONObject("geoLocation").getDouble("lat"), 1e-9);
	}

	@Test
	public void otherTypesAreNamedAndNumberedAndMayHaveNoShownAds() throws Exception {
		// null shown ads are accepted; the body then has no shownAds key, and without the location
		// permission no geoLocation either.
		sender.sendAds(listener, null, AdType.VIDEO);
		assertEquals(102, nextResponse().getRequest().getRequestType());
		sender.sendAds(listener, null, AdType.REWARDED_VIDEO);
		assertEquals(103, nextResponse().getRequest().getRequestType());
		// Awaiting each response before the next send keeps the order fixed: index 0 is the VIDEO
		// request and index 1 the REWARDED_VIDEO one.
		assertEquals("interstitialVideo", body(0).getJSONObject("publisherApp").getString("adType"));
		assertEquals("rewardedVideo", body(1).getJSONObject("publisherApp").getString("adType"));
		assertFalse(body(1).has("shownAds"));
		assertFalse(body(1).has("geoLocation"));
	}

	@Test
	public void unreachableServerEndsInAnError() throws Exception {
		// With the server stopped the connection fails; the 20 s wait leaves room for any retries
		// before the error arrives.
		server.stop();
		sender.sendAds(listener, null, AdType.CARD);
		assertTrue(received.poll(20, TimeUnit.SECONDS) instanceof NetworkError);
	}

	@Test
	public void logEventsArePostedWithAppAndDevice() throws Exception {
		// Both events go in one POST, and their order is kept in the events array.
		sender.sendLogEvents(new LogReport.LogEvent("impression", "card-101"), new LogReport.LogEvent("click", "card-101"));
		JSONObject body = body(0);
		assertEquals("POST /log", hit(0).method + " " + hit(0).uri);
		assertEquals("pub-42 android 9774d56d682e549c 1 1.0.0", body.getString("appId") + " " + body.getString("os") + " "
				+ body.getString("deviceId") + " " + body.getString("deviceType") + " " + body.getString("sdkVersion"));
		// installId is generated, so the test checks only that it is not empty.
		assertFalse(body.getString("installId").isEmpty());
		assertEquals("click", body.getJSONArray("events").getJSONObject(1).getString("event"));
	}

	@Test
	public void getRequestGoesToExactlyTheUrl() throws Exception {
		// The URL is used exactly as given, query included, with no base URL put in front.
		sender.sendGetRequest(server.url() + "/click?ad=card-101");
		assertEquals("GET /click?ad=card-101", hit(0).method + " " + hit(0).uri);
	}

	@Test
	public void requestWithItsOwnBaseUrlKeepsIt() throws Exception {
		AdServer other = new AdServer(new File("examples/data/garleno"));
		try {
			// A request carrying its own base URL goes to that server, with path "ads" arriving as
			// "/ads", and the sender's default server gets nothing.
			Request request = new Request.Builder().setMethod("GET").setPath("ads").setListener(listener).build();
			request.setBaseUrl(other.url());
			sender.sendRequest(request);
			nextResponse();
			assertEquals("/ads", other.requests().get(0).uri);
			assertTrue(server.requests().isEmpty());
		} finally {
			other.stop();
		}
	}
}
