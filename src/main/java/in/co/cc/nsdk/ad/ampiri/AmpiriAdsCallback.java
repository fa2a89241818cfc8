/*
 * Callback contract for ad events covering request sent, load, show, skip enabled, open, click,
 * close and error. Each method is passed a string-to-string map named callbackUserData.
 */
package in.co.cc.nsdk.ad.ampiri;

import java.util.HashMap;

public interface AmpiriAdsCallback {

	void OnAdLoaded(HashMap<String, String> callbackUserData);

	void OnAdError(HashMap<String, String> callbackUserData);
	
	void OnAdClosed(HashMap<String, String> callbackUserData);

	void onShowAd(HashMap<String, String> callbackUserData);
	
	void onSkipEnable(HashMap<String, String> callbackUserData);	

	void OnAdOpened(HashMap<String, String> callbackUserData);

	void OnAdClicked(HashMap<String, String> callbackUserData);

	void onAdRequestSend(HashMap<String, String> callbackUserData);
}
