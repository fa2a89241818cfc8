/*
 * Starts the game activity under Robolectric and walks it through its lifecycle. It goes through
 * create, start and resume, an activity result for request code 7, a permission result and a back
 * press, then pause, stop and destroy.
 */
package examples;

import android.app.Activity;
import android.content.Intent;

import in.co.cc.nsdk.NordedexUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric, as the host, creates NordedexUnityApplication from the manifest,
 * then takes the game activity through its lifecycle. Run with -Drobolectric.logging=stdout to
 * see the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() {
		ActivityController<NordedexUnityActivity> game = Robolectric.buildActivity(NordedexUnityActivity.class);
		game.create().start().resume();
		Intent request = new Intent("com.example.PICK");
		game.get().startActivityForResult(request, 7);
		// Robolectric matches this intent to the request started above, so the activity's
		// onActivityResult sees request code 7 with RESULT_OK and no data.
		shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, null);
		// Request code 3 with grant result 0, which is PackageManager.PERMISSION_GRANTED.
		game.get().onRequestPermissionsResult(3, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, new int[] { 0 });
		game.get().onBackPressed();
		game.pause().stop().destroy();
	}
}
