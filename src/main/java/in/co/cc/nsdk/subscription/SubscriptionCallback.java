package in.co.cc.nsdk.subscription;

/**
 * @description Marker interface for subscription callbacks.
 */

public interface SubscriptionCallback {

}
