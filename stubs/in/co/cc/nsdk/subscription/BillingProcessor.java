package in.co.cc.nsdk.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service, which is not rebuilt. It answers unpaid: nothing
 * is owned and a subscription ends in onBillingError. Only a test's own call to recordPurchase
 * makes a product owned (kept in the app's preferences).
 */
public class BillingProcessor {

	public static final int PURCHASE_STATE_NOT_PURCHASED = -1;
	public static final int PURCHASE_STATE_PURCHASED = 0;
	public static final int BILLING_ERROR_NOT_PAID = 3;

	private static final String TAG = "BillingProcessor";
	private static final String STORE = "billing.stand-in";

	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	private final Context context;
	private final IBillingHandler handler;
	private boolean initialized = false;

	private BillingProcessor(Context context, IBillingHandler handler) {
		this.context = context.getApplicationContext();
		this.handler = handler;
	}

	public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		return new BillingProcessor(context, handler);
	}

	/**
	 * For tests only: records that the user bought the product.
	 */
	public static void recordPurchase(Context context, String productId) {
		context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
				.putLong(productId, System.currentTimeMillis()).commit();
	}

	private SharedPreferences purchases() {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	public void initialize() {
		initialized = true;
		handler.onBillingInitialized();
	}

	public void release() {
		initialized = false;
		Log.i(TAG, "released");
	}

	public boolean isSubscriptionUpdateSupported() {
		return initialized;
	}

	public boolean subscribe(Activity activity, String productId) {
		if (isSubscribed(productId)) {
			handler.onProductPurchased(productId, new TransactionDetails(productId, purchases().getLong(productId, 0)));
			return true;
		}
		handler.onBillingError(BILLING_ERROR_NOT_PAID, new IllegalStateException("no payment for " + productId));
		return false;
	}

	public boolean isSubscribed(String productId) {
		return purchases().contains(productId);
	}

	public List<String> listOwnedSubscriptions() {
		return new ArrayList<>(purchases().getAll().keySet());
	}

	public SkuDetails getSubscriptionListingDetails(String productId) {
		return new SkuDetails(productId);
	}

	public int getSubscriptionPurchaseState(String productId) {
		return isSubscribed(productId) ? PURCHASE_STATE_PURCHASED : PURCHASE_STATE_NOT_PURCHASED;
	}

	/**
	 * No store screen is ever opened, so no result is the store's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
