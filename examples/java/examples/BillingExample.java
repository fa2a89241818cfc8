/*
 * Calls the subscription billing singleton on a fully started game activity, in order. The order
 * is: release before init, init, the four queries, subscribe with a printing listener, an activity
 * result, the device id, and a final release. Each return value is printed, so a run shows what
 * billing answered at every step.
 */
package examples;

import android.provider.Settings;

import in.co.cc.nsdk.NordedexUnityActivity;
import in.co.cc.nsdk.subscription.SubscriptionBillingBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's part on its activity: subscription billing from init to release, against the
 * billing stand-in (which answers unpaid). Each answer is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {

	@Test
	public void run() {
		// setup() runs the whole start-up lifecycle, so the activity is resumed and visible before
		// billing is given it.
		NordedexUnityActivity game = Robolectric.buildActivity(NordedexUnityActivity.class).setup().get();
		// The device's part: its ANDROID_ID.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		SubscriptionBillingBase billing = SubscriptionBillingBase.getInstance(game);
		// If releasing before init threw, the test would stop here; the run shows it passing as a
		// no-op.
		billing.releaseSubscription();
		System.out.println("releaseSubscription before init: nothing to release");
		billing.initGoogleSubscription();
		System.out.println("isSubscriptionSupported: " + billing.isSubscriptionSupported());
		System.out.println("checkIsUserSubscribed: " + billing.checkIsUserSubscribed());
		System.out.println("getSubscriptionDetails: " + billing.getSubscriptionDetails());
		System.out.println("getSubscriptionState: " + billing.getSubscriptionState());
		billing.subscribeBilling((productId, details) -> System.out.println("listener: " + productId + " " + details));
		// Request code 1001 and result -1 (Activity.RESULT_OK) with no data intent; the returned
		// value is printed as is.
		System.out.println("handleActivityResult: " + billing.handleActivityResult(1001, -1, null));
		System.out.println("getDeviceId: " + billing.getDeviceId());
		billing.releaseSubscription();
		System.out.println("releaseSubscription: done");
	}
}
