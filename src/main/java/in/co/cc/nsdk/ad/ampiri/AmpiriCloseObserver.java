/*
 * Single-method listener that is told, with no arguments, when an interstitial closes.
 */
package in.co.cc.nsdk.ad.ampiri;

public interface AmpiriCloseObserver {

	void onInterstitialClosed();
}
