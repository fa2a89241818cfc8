/*
 * Plays a watch-and-answer session end to end under Robolectric. It initialises from a publisher
 * JSON on a local server and waits for the asset downloads. It then loads and shows an ad, plays a
 * 30 second video, submits a wrong answer and then the right one, closes the screen, and fires the
 * tracker alarm twice. A dynamic proxy implements the listener and records each callback name in a
 * static list, which the test both waits on and prints at the end. Robolectric records started
 * services and alarms without running them, so the test runs them itself after each step that may
 * start one.
 */
package examples;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import adserver.AdServer;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.filler.DemandAggregator;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.WEService;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.activity.WatchAndEngageActivity;
import com.garlalin.watchandengagesdk.listener.AdBehavior;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.Host;
import testsupport.Statics;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part and the host's: Watch & Engage initialised from the ad server stand-in serving a
 * data folder (examples/data/we, or the folder named by -Dwe.data), an ad loaded and shown, the
 * video watched, a wrong answer, the right one, the screen closed, then the tracker alarm twice.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchAndEngageExample {

	/**
	 * Static so the proxy's handler lambda can append to it; its order is the order the callbacks
	 * arrived.
	 */
	static final List<String> callbacks = new ArrayList<>();

	/**
	 * Answers every AdBehavior method the same way: records and prints its name, ignoring the
	 * arguments.
	 */
	static AdBehavior printingListener() {
		return (AdBehavior) java.lang.reflect.Proxy.newProxyInstance(AdBehavior.class.getClassLoader(),
				new Class<?>[] { AdBehavior.class }, (proxy, method, args) -> {
					callbacks.add(method.getName());
					System.out.println("listener: " + method.getName());
					return null;
				});
	}

	@Test
	public void run() throws Exception {
		// Resets every class the session touches, including the loader chain the activity reaches
		// through AdLoader.getInstance.
		Statics.fresh(AdLoader.class, AdRequester.class, SQLHelper.class, DemandAggregator.class, DefaultManager.class,
				WEService.class, ZedoWatchAndEngage.class);
		Application app = RuntimeEnvironment.getApplication();
		AdServer server = new AdServer(new File(System.getProperty("we.data", "examples/data/we")));
		try {
			ZedoWatchAndEngage.initialize(server.url() + "/publisher.json", printingListener(), app);
			// Waits for init and all three asset paths, because the activity reads the font and
			// both icon paths when it builds its views.
			Host.await(() -> ZedoWatchAndEngage.isInitialized() && !DefaultManager.fontFilePath.isEmpty()
					&& !DefaultManager.submitIconPath.isEmpty() && !DefaultManager.replayIconPath.isEmpty());
			Host.runStartedServices(app);
			System.out.println("isInitialized: " + ZedoWatchAndEngage.isInitialized() + ", font: " + DefaultManager.fontFilePath);

			ZedoWatchAndEngage.loadAd(app);
			Host.runStartedServices(app);
			// Either callback ends the wait, so an error still lets the run go on to print
			// isAdAvailable.
			Host.await(() -> callbacks.contains("onAdLoaded") || callbacks.contains("onError"));
			System.out.println("isAdAvailable: " + ZedoWatchAndEngage.isAdAvailable());

			ZedoWatchAndEngage.showAd(app);
			Host.runStartedServices(app);
			// Robolectric records the intent showAd started instead of launching it; building the
			// activity from it keeps its extras.
			Intent screen = shadowOf(app).getNextStartedActivity();
			ActivityController<WatchAndEngageActivity> controller = Robolectric.buildActivity(WatchAndEngageActivity.class, screen).setup();
			View decor = controller.get().getWindow().getDecorView();
			System.out.println("screen shows: " + ((android.widget.TextView) decor.findViewWithTag("publisherText")).getText());

			// The device's part: the video plays for 30 seconds, then ends.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DefaultManager.messageTimer));
			VideoView video = decor.findViewWithTag("video");
			// Robolectric's video view has no duration of its own; 30000 ms lets the quartile
			// checks compare positions against it.
			shadowOf(video).setDuration(30000);
			// Steps the position a second at a time and idles the looper each time. The 250 ms
			// progress task thus sees every point from 1 s to 30 s, crossing each quartile and the
			// 10, 15, 20 and 30 s marks.
			for (int second = 1; second <= 30; second++) {
				video.seekTo(second * 1000);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			// Calls the completion listener directly, as the player would at the end; the activity
			// then shows the question screen.
			shadowOf(video).getOnCompletionListener().onCompletion(null);
			System.out.println("question: " + ((android.widget.TextView) decor.findViewWithTag("question")).getText());
			for (String button : new String[] { "submit", "replay", "close" }) {
				System.out.println("button " + button + ": " + ((android.widget.TextView) decor.findViewWithTag(button)).getText());
			}

			EditText answer = decor.findViewWithTag("answer");
			// 'blue' is the wrong try; the padded '  red ' then checks that submit trims spaces
			// and ignores case.
			answer.setText("blue");
			decor.findViewWithTag("submit").performClick();
			answer.setText("  red ");
			decor.findViewWithTag("submit").performClick();
			// A right answer leaves the screen open until close is clicked; with maxAttemptCounter
			// 1 the wrong answer would already have closed it.
			decor.findViewWithTag("close").performClick();
			controller.pause().stop().destroy();

			for (int tick = 1; tick <= 2; tick++) {
				System.out.println("FireUrl alarm " + tick);
				// Fires the next scheduled alarm; the one-second sleep gives any background
				// sending it starts time to finish before the next tick.
				Host.fireNextAlarm(app);
				Thread.sleep(1000);
			}
			System.out.println("callbacks: " + callbacks);
		} finally {
			server.stop();
		}
	}
}
