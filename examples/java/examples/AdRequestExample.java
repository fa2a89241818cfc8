/*
 * Runs a publisher app's ad requests end to end under Robolectric. A local HTTP server answers
 * from a data folder, and the logic manager is pointed at its URL. One sender then issues two ad
 * requests, a log report and a plain GET. The device side (ANDROID_ID, location grant, provider
 * and last location) is set before the manager is built. Answers reach the listener on the queue's
 * own thread, so the test polls the server's request count before it cleans up and stops the
 * server.
 */
package examples;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import adserver.AdServer;

import com.ai.t.network.NetworkError;
import com.ai.t.network.RequestListener;
import com.ai.t.network.Response;
import com.garleno.ai.sdk.AdType;
import com.garleno.ai.sdk.logic.GarleNoLogicManager;
import com.garleno.ai.sdk.logic.model.LogReport;
import com.garleno.ai.sdk.logic.model.ShownAds;
import com.garleno.ai.sdk.net.AdRequestSender;
import com.garleno.ai.sdk.net.model.AdItem;
import com.garleno.ai.sdk.net.model.ProductItem;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A publisher app's ad requests against the ad server stand-in serving a data folder
 * (examples/data/garleno, or the folder named by -Dgarleno.data). The server prints each request
 * with its body; the listener prints what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestExample {

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(new File(System.getProperty("garleno.data", "examples/data/garleno")));
		Application app = RuntimeEnvironment.getApplication();
		// The device's part: its ANDROID_ID, and a last known location the app may read.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Only coarse location is granted, which covers the network provider whose last location
		// is set below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(19.07);
		fix.setLongitude(72.87);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider must also be enabled: a lookup over enabled providers only, like
		// MyLocation's getProviders(true), would skip a disabled one and find no location.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// The last argument sends every request from this manager to the local server instead of a
		// remote host.
		GarleNoLogicManager manager = new GarleNoLogicManager(app, "pub-42", "Ludo", server.url());
		AdRequestSender sender = new AdRequestSender(manager);
		RequestListener<ProductItem<? extends AdItem>> listener = new RequestListener<ProductItem<? extends AdItem>>() {
			@Override
			public boolean onResponse(Response<ProductItem<? extends AdItem>> response) {
				// Prints the request type beside the body, so each printed answer can be paired
				// with the call that caused it.
				System.out.println("listener: request " + response.getRequest().getRequestType() + " got " + response.getBody());
				return true;
			}

			@Override
			public boolean onError(NetworkError error) {
				System.out.println("listener: " + error);
				return true;
			}
		};
		// A card request that reports two ads already shown, then a rewarded-video request with no
		// shown list at all (null).
		sender.sendAds(listener, new ShownAds(Arrays.asList("card-7", "card-9")), AdType.CARD);
		sender.sendAds(listener, null, AdType.REWARDED_VIDEO);
		sender.sendLogEvents(new LogReport.LogEvent("impression", "card-101"), new LogReport.LogEvent("click", "card-101"));
		// With the two ad requests and the log report, this plain GET makes the four requests the
		// loop below waits for.
		sender.sendGetRequest(server.url() + "/click?ad=card-101");
		// The queue works off the caller's thread: wait for the four requests before cleanup.
		for (int i = 0; i < 100 && server.requests().size() < 4; i++) {
			// At most 100 polls of 50 ms, about 5 s; the loop ends early once four requests are
			// logged, and a timeout does not fail the test.
			Thread.sleep(50);
		}
		// Extra wait after the fourth request arrives, giving its answer time to reach the
		// listener before cleanup.
		Thread.sleep(200);
		sender.cleanup();
		server.stop();
	}
}
