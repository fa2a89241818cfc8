/*
 * Drives the watch-and-engage SDK end to end under Robolectric against a local AdServer that
 * serves a copied example folder. Each test resets the SDK classes' statics so it starts like a
 * new process, then calls initialize, load and show in that order, and works the activity that
 * show starts. The listener records every callback by a short name, in order, so one string
 * comparison checks the whole sequence. Tracking is checked two ways: through the events
 * AdLoader's database reports as occurred, and through the URIs the server received.
 */
package com.garlalin.watchandengagesdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import adserver.AdServer;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.filler.DemandAggregator;
import com.garlalin.watchandengagesdk.activity.WatchAndEngageActivity;
import com.garlalin.watchandengagesdk.listener.AdBehaviorDelegate;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.ExampleData;
import testsupport.Host;
import testsupport.Statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchAndEngageTest {

	/**
	 * Each test gets its own copy of the example data, so a variant file written by one test never
	 * shows up in another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private AdServer server;
	/**
	 * A concurrent list, because load() polls its size through Host.await while the SDK adds to
	 * it.
	 */
	private final List<String> callbacks = new CopyOnWriteArrayList<>();
	private final AdBehaviorDelegate listener = new AdBehaviorDelegate() {
		@Override
		public void onAdLoaded() {
			callbacks.add("loaded");
		}

		@Override
		public void onAdOpened() {
			callbacks.add("opened");
		}

		@Override
		public void onVideoStarted() {
			callbacks.add("videoStarted");
		}

		@Override
		public void onAdClicked() {
			callbacks.add("clicked");
		}

		@Override
		public void onAdLeftApplication() {
			callbacks.add("leftApplication");
		}

		@Override
		public void onRewarded() {
			callbacks.add("rewarded");
		}

		@Override
		public void onAdClosed() {
			callbacks.add("closed");
		}

		@Override
		public void onError() {
			callbacks.add("error");
		}
	};

	@Before
	public void newProcessAndServer() throws IOException {
		// Non-final statics of these classes go back to their first-seen values, so singletons and
		// flags such as DefaultManager.isActivityOn start empty in every test; a class left off
		// this list would carry its state into the next test.
		Statics.fresh(AdLoader.class, AdRequester.class, SQLHelper.class, DemandAggregator.class, DefaultManager.class,
				WEService.class, ZedoWatchAndEngage.class);
		app = RuntimeEnvironment.getApplication();
		// The server serves the copy rather than examples/data/we itself, so variant() can add
		// files beside the originals.
		server = new AdServer(ExampleData.copy("we", folder.getRoot()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void initialize(String publisherJson) throws Exception {
		// The publisher JSON is fetched by name from the local server, e.g. server.url() +
		// "/publisher.json".
		ZedoWatchAndEngage.initialize(server.url() + "/" + publisherJson, listener, app);
		// Waits for the flag and for all three DefaultManager paths, so no test starts while any
		// of them is still empty; Host.await gives up silently after about ten seconds, and the
		// failure then shows in later assertions.
		Host.await(() -> ZedoWatchAndEngage.isInitialized() && !DefaultManager.fontFilePath.isEmpty()
				&& !DefaultManager.submitIconPath.isEmpty() && !DefaultManager.replayIconPath.isEmpty());
	}

	private void load() throws Exception {
		// Counting from the current size lets load() run twice in one test, as the daily cap test
		// does; it returns on the first new callback, whether "loaded" or "error".
		int before = callbacks.size();
		ZedoWatchAndEngage.loadAd(app);
		// loadAd only records the service start under Robolectric, so the service has to be
		// created and handed its intent here before any callback can come.
		Host.runStartedServices(app);
		Host.await(() -> callbacks.size() > before);
	}

	/** showAd, then the screen it starts, if any, past the publisher's text. */
	private ActivityController<WatchAndEngageActivity> show() throws Exception {
		ZedoWatchAndEngage.showAd(app);
		Host.runStartedServices(app);
		// A null intent means showAd started no screen, as happens before any load, after a failed
		// load or once the cap is reached; show() then returns null.
		Intent screen = shadowOf(app).getNextStartedActivity();
		if (screen == null) {
			return null;
		}
		ActivityController<WatchAndEngageActivity> controller = Robolectric.buildActivity(WatchAndEngageActivity.class, screen).setup();
		// Advances the main looper by messageTimer seconds (3 with publisher.json), so the screen
		// is past its opening text before the test touches the video.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DefaultManager.messageTimer));
		return controller;
	}

	private static View view(ActivityController<WatchAndEngageActivity> screen, String tag) {
		// Looks views up by tag; a tag the screen doesn't set gives null, and the caller then
		// fails with a NullPointerException.
		return screen.get().getWindow().getDecorView().findViewWithTag(tag);
	}

	/** The device plays the 30 s video to its end. */
	private static void watch(ActivityController<WatchAndEngageActivity> screen) {
		// The shadow VideoView never advances on its own, so the loop seeks one second at a time
		// and idles the looper a second per step; code polling the position sees 1 s, 2 s ... 30 s
		// and so crosses the quartiles at 7.5, 15 and 22.5 s. Completion is then fired by hand
		// with a null player.
		VideoView video = (VideoView) view(screen, "video");
		shadowOf(video).setDuration(30000);
		for (int second = 1; second <= 30; second++) {
			video.seekTo(second * 1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		shadowOf(video).getOnCompletionListener().onCompletion(null);
	}

	/**
	 * How the answer is judged belongs to the activity; the tests show that "  RED " counts as
	 * correct.
	 */
	private static void answer(ActivityController<WatchAndEngageActivity> screen, String answer) {
		((EditText) view(screen, "answer")).setText(answer);
		view(screen, "submit").performClick();
	}

	private List<String> occurred() {
		// Reads the fired tracker URLs through AdLoader's shared instance and keeps only what
		// follows the last slash, so ".../track/impression?ad=5150" becomes "impression?ad=5150".
		List<String> urls = AdLoader.getInstance(null, app, false, null).fetchOccurredEvents();
		urls.replaceAll(url -> url.substring(url.lastIndexOf('/') + 1));
		return urls;
	}

	/**
	 * Lists the server's request URIs from index from onward, so a test can look only at the
	 * traffic after a mark it took.
	 */
	private List<String> uris(int from) {
		List<String> uris = new java.util.ArrayList<>();
		for (AdServer.Hit hit : server.requests().subList(from, server.requests().size())) {
			uris.add(hit.uri);
		}
		return uris;
	}

	@Test
	public void initializeAppliesTheSettingsAndStartsTheService() throws Exception {
		// An empty URL must fail without any request to the server; the 200 ms sleep gives a
		// background attempt time to show up.
		ZedoWatchAndEngage.initialize("", listener, app);
		Thread.sleep(200);
		assertFalse(ZedoWatchAndEngage.isInitialized());
		assertTrue(server.requests().isEmpty());

		// AdServer answers a missing file with 200 and an empty body, and that response must also
		// leave the SDK uninitialized.
		ZedoWatchAndEngage.initialize(server.url() + "/missing.json", listener, app);
		Host.await(() -> !server.requests().isEmpty());
		Thread.sleep(300);
		assertFalse(ZedoWatchAndEngage.isInitialized());

		initialize("publisher.json");
		assertTrue(ZedoWatchAndEngage.isInitialized());
		// peek leaves the recorded service start in place; this test never runs the service.
		assertEquals(WEService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		// These values come from publisher.json as served.
		assertEquals(3, DefaultManager.messageTimer);
		assertEquals("Watch the video and answer the question to win 50 coins",
				app.getSharedPreferences("ZWE", 0).getString("publisherText", ""));
		assertEquals(3, app.getSharedPreferences("com.garlalin.preference.publisher", 0).getInt("deviceCap", 0));
		String font = app.getSharedPreferences("ZWE", 0).getString("fontFilePath", "");
		// The font must be a real file of more than 1000 bytes, not just a path.
		assertTrue(font.endsWith("ProximaNova-Light.otf") && new File(font).length() > 1000);
		assertTrue(new File(DefaultManager.submitIconPath).isFile() && new File(DefaultManager.replayIconPath).isFile());
	}

	@Test
	public void loadAdLoadsTheVastAd() throws Exception {
		initialize("publisher.json");
		load();
		assertEquals("[loaded]", callbacks.toString());
		assertTrue(ZedoWatchAndEngage.isAdAvailable());
		assertEquals(5150, DefaultManager.AdId);
	}

	@Test
	public void loadAdOnATagWithNoAdGivesAnError() throws Exception {
		// noad.json is publisher.json with "/vast.xml" replaced by "/noad.xml", so its tag leads
		// to a response with no ad.
		ExampleData.variant(folder.getRoot(), "publisher.json", "noad.json", "/vast.xml", "/noad.xml");
		initialize("noad.json");
		load();
		assertEquals("[error]", callbacks.toString());
		assertFalse(ZedoWatchAndEngage.isAdAvailable());
		assertNull(show());
	}

	@Test
	public void showWatchAnswerAndCloseMarkTheirTrackers() throws Exception {
		initialize("publisher.json");
		// Before load there is no ad, so showAd starts no screen.
		assertNull(show());
		load();
		ActivityController<WatchAndEngageActivity> screen = show();
		assertTrue(DefaultManager.isActivityOn);
		// The pause and resume cycle gives the pause and resume trackers checked at the end.
		screen.pause().resume();
		// Clicking the video starts an ACTION_VIEW intent, which accounts for the clicked and
		// leftApplication callbacks.
		view(screen, "video").performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		watch(screen);
		assertEquals("What colour was the bicycle?", ((TextView) view(screen, "question")).getText().toString());
		// A wrong answer records answerAttempt but not correctAnswer.
		answer(screen, "blue");
		assertTrue(occurred().contains("answerAttempt") && !occurred().contains("correctAnswer"));
		// Replay plays the video again, hence the second videoStarted and the rewind tracker.
		view(screen, "replay").performClick();
		watch(screen);
		answer(screen, "  RED ");
		view(screen, "close").performClick();
		assertTrue(screen.get().isFinishing());
		// The activity is driven all the way to destroy before isActivityOn is checked.
		screen.pause().stop().destroy();
		assertFalse(DefaultManager.isActivityOn);

		assertEquals("[loaded, opened, videoStarted, clicked, leftApplication, videoStarted, rewarded, closed]", callbacks.toString());
		assertTrue(occurred().containsAll(List.of("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
				"complete", "progress10", "progress20", "pause", "resume", "click", "rewind", "baseView", "correctAnswer",
				"close", "baseClose")));
		// The shown ad leaves exactly one impression tracker stored in the database.
		assertEquals(1, AdLoader.getInstance(null, app, false, null).fetchImpressionTrackers().size());
	}

	@Test
	public void maxAttemptsOfWrongAnswersCloseTheScreen() throws Exception {
		initialize("publisher.json");
		load();
		ActivityController<WatchAndEngageActivity> screen = show();
		watch(screen);
		// With publisher.json, two wrong answers leave the screen open and the third closes it;
		// there is no rewarded callback.
		answer(screen, "blue");
		answer(screen, "green");
		assertFalse(screen.get().isFinishing());
		answer(screen, "yellow");
		assertTrue(screen.get().isFinishing());
		assertEquals("[loaded, opened, videoStarted, closed]", callbacks.toString());
	}

	@Test
	public void dailyCapHoldsAcrossLoadsOfTheSameDay() throws Exception {
		initialize("publisher.json");
		load();
		// Two shows from one load and a third after reloading make three views, as the counter
		// confirms; with deviceCap 3 the fourth is refused. The counter lives in the ZWE
		// preferences, so a reload doesn't reset it.
		assertTrue(show() != null);
		assertTrue(show() != null);
		load();
		assertTrue(show() != null);
		assertEquals(3, app.getSharedPreferences("ZWE", 0).getInt("adWatchCounter", 0));
		assertNull(show());
	}

	@Test
	public void trackerAlarmFiresImpressionsBeforeOtherEvents() throws Exception {
		initialize("publisher.json");
		load();
		show();
		// Marks the request count so that only what the alarms send is inspected.
		int before = server.requests().size();
		Host.fireNextAlarm(app);
		Host.await(() -> server.requests().size() > before);
		// The sleep leaves time for any extra request to arrive, which would then break the exact
		// list comparison.
		Thread.sleep(300);
		assertEquals(List.of("/track/impression?ad=5150"), uris(before));
		Host.fireNextAlarm(app);
		Host.await(() -> server.requests().size() > before + 2);
		Thread.sleep(300);
		// Skips the impression request at index before, so this list holds only what the second
		// alarm sent, and the impression must not be sent again.
		List<String> later = uris(before + 1);
		assertTrue(later.toString(), later.containsAll(List.of("/track/creativeView", "/track/start")));
		assertFalse(later.contains("/track/impression?ad=5150"));
	}
}
