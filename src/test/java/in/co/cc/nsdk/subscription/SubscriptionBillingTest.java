/*
 * Tests SubscriptionBillingBase's subscription flow on a Robolectric game activity, with
 * BillingProcessor as the billing backend. Before each test the singleton held in sInstance is
 * cleared by reflection, so getInstance builds a new one for that test's activity. Outcomes are
 * read from the GOOGLE_SUBSCRIPTION_BILLING log tag and from the product ids the purchase listener
 * records.
 */
package in.co.cc.nsdk.subscription;

import android.provider.Settings;

import in.co.cc.nsdk.NordedexUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionBillingTest {

	private NordedexUnityActivity game;
	private final List<String> answers = new ArrayList<>();

	@Before
	public void gameWithoutBilling() throws Exception {
		// Without this reset the singleton would keep the previous test's activity and state.
		Field instance = SubscriptionBillingBase.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		game = Robolectric.buildActivity(NordedexUnityActivity.class).setup().get();
	}

	private String billingLog() {
		StringBuilder lines = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GOOGLE_SUBSCRIPTION_BILLING")) {
			lines.append(item.msg).append('\n');
		}
		return lines.toString();
	}

	@Test
	public void unpaidUserIsNotSubscribedAndSubscribingFails() {
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		SubscriptionBillingBase billing = SubscriptionBillingBase.getInstance(game);
		billing.releaseSubscription();
		billing.initGoogleSubscription();
		assertTrue(billingLog().contains("onBillingInitialized() called"));
		assertFalse(billing.checkIsUserSubscribed());
		assertEquals(BillingProcessor.PURCHASE_STATE_NOT_PURCHASED, billing.getSubscriptionState());
		assertTrue(billing.getSubscriptionDetails().contains("demo_infinite_weekly"));
		// With nothing purchased, subscribing logs an error and never calls the listener.
		billing.subscribeBilling((productId, details) -> answers.add(productId));
		assertTrue(billingLog().contains("onBillingError() called"));
		assertTrue(answers.isEmpty());
		assertEquals("9774d56d682e549c", billing.getDeviceId());
		billing.releaseSubscription();
	}

	@Test
	public void recordedPurchaseReachesTheListener() {
		// The purchase is stored before the billing instance exists, so initialization finds it
		// and subscribing reports it right away, before the assertion runs.
		BillingProcessor.recordPurchase(game, SubscriptionBillingBase.SUBSCRIPTION_ID);
		SubscriptionBillingBase billing = SubscriptionBillingBase.getInstance(game);
		billing.initGoogleSubscription();
		billing.subscribeBilling((productId, details) -> answers.add(productId + " " + details.productId));
		// Both productId and details.productId are demo_infinite_weekly.
		assertEquals("[demo_infinite_weekly demo_infinite_weekly]", answers.toString());
		assertTrue(billing.checkIsUserSubscribed());
	}
}
