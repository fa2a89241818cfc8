/*
 * Wraps one shared BillingProcessor behind a lazily created singleton, for subscribing to one
 * fixed product ID. initGoogleSubscription must run first, because the other methods that use bp
 * (except releaseSubscription) call it with no null check. subscribeBilling stores the listener
 * that the purchase handler later calls, so it must be called before a purchase is reported.
 * handleActivityResult passes the purchase flow's activity result back to the processor, and
 * releaseSubscription frees it.
 */
package in.co.cc.nsdk.subscription;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class SubscriptionBillingBase {

    private static final String TAG = "GOOGLE_SUBSCRIPTION_BILLING";
    public static final String SUBSCRIPTION_ID = "demo_infinite_weekly";
    public static final String IN_APP_PURCHASE_LICENSE = "YOUR_LICENSE_KEY"; //Your In-App Billing, License Key.

    /**
     * One instance shared by every caller; it keeps the Activity passed on its first creation.
     */
    private static SubscriptionBillingBase sInstance     = null;
    private String strProductId;
    private TransactionDetails transactionDetails;
    private BillingProcessor bp;
    private Activity mContext;
    private SubscriptionCallback mListener;

    private SubscriptionBillingBase(Activity context) {
        this.mContext = context;
    }

    private void checkGoogleSubscription() {

    }

    /**
     * Synchronized so that concurrent first calls create just one instance; later calls ignore
     * their context argument and return the instance tied to the first Activity.
     */
    public static synchronized SubscriptionBillingBase getInstance(Activity context) {
        if (sInstance == null) {
            sInstance = new SubscriptionBillingBase(context);
        }
        return sInstance;
    }


    public void initGoogleSubscription() {
        // The handler callbacks only log, except onProductPurchased, which passes the purchase to
        // the listener set by subscribeBilling.
        bp = BillingProcessor.newBillingProcessor(mContext, IN_APP_PURCHASE_LICENSE, new BillingProcessor.IBillingHandler() {

            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                mListener.onResponse(productId, details);
                Log.e(TAG, "onProductPurchased() called with: productId = [" + productId + "], details = [" + details.toString() + "]");

            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.e(TAG, "onPurchaseHistoryRestored() called");


                // Logs each owned subscription SKU that the processor reports after the restore.
                for(String sku : bp.listOwnedSubscriptions())
                    Log.d(TAG, "Owned Subscription: " + sku);


            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.e(TAG, "onBillingError() called with: errorCode = [" + errorCode + "], error = [" + error + "]");
            }

            @Override
            public void onBillingInitialized() {
                Log.e(TAG, "onBillingInitialized() called");
            }
        });

        // Starts the billing connection; its outcome arrives through the handler callbacks above.
        bp.initialize();

    }

    public boolean isSubscriptionSupported() {

        return bp.isSubscriptionUpdateSupported();

    }

    public void subscribeBilling(SubscriptionCallback listener) {
        // The listener is stored before the purchase flow starts so that onProductPurchased can
        // reach it.
        this.mListener = listener;
        bp.subscribe(mContext, SUBSCRIPTION_ID);
    }


    public boolean checkIsUserSubscribed() {
        return bp.isSubscribed(SUBSCRIPTION_ID);
    }

    public String getSubscriptionDetails() {
        SkuDetails subs= bp.getSubscriptionListingDetails(SUBSCRIPTION_ID);

        return subs.toString();
    }

    public void releaseSubscription(){
        // The null check lets this be called before initGoogleSubscription, in which case it does
        // nothing.
        if (bp != null) {
            bp.release();
        }
    }

    /**
     * Meant for the Activity's onActivityResult; returns whether the processor handled the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return bp.handleActivityResult(requestCode, resultCode, data);
    }

    public int getSubscriptionState() {
        return bp.getSubscriptionPurchaseState(SUBSCRIPTION_ID);
    }

    /**
     * @description This method is used to get the Device Id. It returns the Android ID of the device,
     * or an empty string if it cannot be read.
     */
    public String getDeviceId() {
        String androidDeviceId = "";
        try {
            androidDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return androidDeviceId;
    }

    private void subscribeToGoogle() {

    }

    /**
     * Nested callback used by subscribeBilling; it is a different type from the top-level
     * SubscriptionCallback interface in the same package.
     */
    public interface SubscriptionCallback {
        void onResponse(String productId, TransactionDetails details);
    }

}
