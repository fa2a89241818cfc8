/*
 * Drives the fetch SDK's loader twice against a local HTTP server. First comes a wrapper tag that
 * leads to an inline ad; its media path, click URL, every format attribute and its trackers are
 * printed, then fired. Next, with the SDK's static state reset as for a new process, a tag with no
 * ad is loaded with filler demand allowed and a hook that prints its callbacks. The server is
 * stopped in finally, so a failing step does not leave it running.
 */
package examples;

import android.content.Context;

import adserver.AdServer;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.filler.DemandAggregator;
import com.garlalin.fetch.request.filler.ZFillerHookDelegate;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Statics;

/**
 * Drives AdLoader as a caller would, against the ad server stand-in serving a data folder
 * (examples/data/fetch, or the folder named by -Dfetch.data): a wrapper tag that leads to an
 * inline ad, its trackers fired, then a second run (a new app process) with filler demand allowed
 * on a tag with no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchExample {

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(new File(System.getProperty("fetch.data", "examples/data/fetch")));
		Context app = RuntimeEnvironment.getApplication();
		// Resets these classes' static state so the run starts as a fresh process would;
		// getInstance would otherwise return the loader built earlier.
		Statics.fresh(AdLoader.class, AdRequester.class, SQLHelper.class, DemandAggregator.class);
		try {
			// false and null: no filler demand and no filler hook, unlike the second run below.
			AdLoader loader = AdLoader.getInstance(server.url() + "/wrapper.xml?r=", app, false, null);
			loader.fetchAd();
			// Reads the ad id from the loader's preferences file; the default 0 shows when none
			// was stored.
			int adId = app.getSharedPreferences("com.garlalin.fetch", 0).getInt("AdId", 0);
			System.out.println("isAdAvailable: " + loader.isAdAvailable() + ", AdId: " + adId);
			System.out.println("getMediaPath: " + loader.getMediaPath());
			System.out.println("getClickUrl: " + loader.getClickUrl());
			for (FormatAttribute attribute : FormatAttribute.values()) {
				System.out.println("getFormatPropValue(" + attribute + "): " + loader.getFormatPropValue(attribute));
			}
			// Marks three events for that ad, so the two fetch calls below return URLs waiting to
			// be fired.
			loader.trackerHasOccurred(adId, Tracker.IMPRESSION_URL);
			loader.trackerHasOccurred(adId, Tracker.START);
			loader.trackerHasOccurred(adId, Tracker.COMPLETE);
			// Impression URLs are fired apart from the other occurred events; the final print
			// shows whether firing removed them from the lists.
			for (String url : loader.fetchImpressionTrackers()) {
				System.out.println("fireTracker (impression): " + url);
				loader.fireTracker(app, url);
			}
			for (String url : loader.fetchOccurredEvents()) {
				System.out.println("fireTracker: " + url);
				loader.fireTracker(app, url);
			}
			System.out.println("left to fire: " + loader.fetchImpressionTrackers() + " " + loader.fetchOccurredEvents());

			Statics.fresh(AdLoader.class, AdRequester.class, SQLHelper.class, DemandAggregator.class);
			// true allows filler demand; each hook method only prints, so the output shows which
			// of them the loader calls and in what order.
			loader = AdLoader.getInstance(server.url() + "/noad.xml?r=", app, true, new ZFillerHookDelegate() {
				@Override
				public void setOnAdLoadedCallback() {
					System.out.println("filler hook: loaded");
				}

				@Override
				public void setOnAdOpenedCallback() {
					System.out.println("filler hook: opened");
				}

				@Override
				public void setOnVideoEndedCallback() {
					System.out.println("filler hook: video ended");
				}

				@Override
				public void setOnAdClosedCallback() {
					System.out.println("filler hook: closed");
				}
			});
			loader.fetchAd();
			System.out.println("isAdAvailable: " + loader.isAdAvailable() + ", isFilled: " + loader.isFilled());
			// Called whatever isAdAvailable returned, so the run also covers showing with only
			// filler or nothing loaded.
			loader.show();
		} finally {
			server.stop();
		}
	}
}
