/*
 * Checks that the app's Application and its game Activity start the SDK and pass lifecycle events
 * to analytics, all observed through Robolectric's captured log. Robolectric creates the
 * manifest's NordedexUnityApplication before each test, so its startup has already run when a test
 * body begins. The last test swaps in a ViewUtil shadow that redirects two resource lookups, so
 * the same startup reads both switches as off.
 */
package in.co.cc.nsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import in.co.cc.nsdk.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Collects the messages logged under one tag, in the order they were logged; the list is empty
	 * if there are none.
	 */
	static List<String> log(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void applicationStartsTheSdkFromItsResources() throws Exception {
		// Robolectric built this application from the manifest, so the values below come from the
		// app's resources.
		assertTrue(RuntimeEnvironment.getApplication() instanceof NordedexUnityApplication);
		assertEquals("true", NordedexUnityApplication.adgyde_enable);
		assertTrue(log("PAgent").contains("init appKey=YOUR_ADGYDE_APP_KEY channel=YOUR_ADGYDE_CHANNEL"));
		assertTrue(log("FlurryAgent").contains("init key=YOUR_FLURRY_APP_KEY"));
		assertEquals("YOUR_APP_SECRET", NAZARASDK.appSecret);
		assertEquals("YOUR_FIREBASE_NAME", NAZARASDK.config.getJSONArray("analytics").getJSONObject(2).getString("key"));
		assertFalse(NAZARASDK.config.getJSONArray("analytics").getJSONObject(1).getBoolean("enable"));
		assertEquals(4, NAZARASDK.Logger.getLogLevel());
		assertEquals("1.00", NAZARASDK.App.version);
		assertEquals("https://gateway.example/api/v1", NAZARASDK.URL.baseURL);
	}

	@Test
	public void gameLifecycleReachesTheSdkAndItsAnalytics() {
		ActivityController<NordedexUnityActivity> game = Robolectric.buildActivity(NordedexUnityActivity.class);
		game.create().start().resume();
		Intent request = new Intent("com.example.PICK");
		// The result is delivered through the shadow, which calls onActivityResult with request
		// code 7.
		game.get().startActivityForResult(request, 7);
		shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, null);
		game.get().onRequestPermissionsResult(3, new String[] { "p" }, new int[] { 0 });
		game.get().onBackPressed();
		// A back press doesn't finish the game.
		assertFalse(game.get().isFinishing());
		game.pause().stop().destroy();

		List<String> flurry = log("FlurryAgent");
		// Drops whatever was logged before this activity's session began, so positions count from
		// onStartSession.
		flurry = flurry.subList(flurry.indexOf("onStartSession NordedexUnityActivity"), flurry.size());
		assertEquals("logEvent NSDK_onResume {activity=NordedexUnityActivity}", flurry.get(1));
		assertTrue(flurry.get(2).startsWith("logEvent NSDK_onActivityResult"));
		// A resultCode of -1 is Activity.RESULT_OK.
		assertTrue(flurry.get(2).contains("requestCode=7") && flurry.get(2).contains("resultCode=-1"));
		assertTrue(flurry.get(3).startsWith("logEvent NSDK_onRequestPermissionsResult"));
		assertEquals("logEvent NSDK_onPause {activity=NordedexUnityActivity}", flurry.get(4));
		assertEquals("onEndSession NordedexUnityActivity", flurry.get(5));
		// Six entries: session start, resume, result, permissions, pause and session end; the back
		// press logged nothing under this tag.
		assertEquals(6, flurry.size());
		assertTrue(log("NSDK").contains("Flurry analytics ended"));
	}

	/** Reads the switches as off: each name is looked up as a resource that holds "false". */
	@Implements(ViewUtil.class)
	public static class SwitchesOffViewUtil {
		@Implementation
		public static int getResId(Context context, String name, String type) {
			// Only the two switch names are redirected; every other name is looked up unchanged.
			String read = name.equals("flurry_enable") ? "td_enable" : name.equals("adgyde_enable") ? "adgyde_debug" : name;
			return context.getResources().getIdentifier(read, type, context.getPackageName());
		}
	}

	@Test
	@Config(shadows = SwitchesOffViewUtil.class, instrumentedPackages = "in.co.cc.nsdk.utils")
	public void switchesOffLeaveAgentAndFlurryUninitialised() {
		assertEquals("false", NordedexUnityApplication.adgyde_enable);
		assertTrue(log("PAgent").isEmpty());
		// The tag may still carry other lines, but never the init line.
		assertFalse(log("FlurryAgent").contains("init key=YOUR_FLURRY_APP_KEY"));
		assertEquals("YOUR_APP_SECRET", NAZARASDK.appSecret);
	}
}
