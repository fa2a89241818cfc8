/*
 * Callback contract for ad lifecycle events, from load and open through video start, click,
 * leaving the app, reward and close, plus errors, all taking no arguments.
 */
package com.garlalin.watchandengagesdk.listener;

public interface AdBehavior {
  void onAdLoaded();
  void onAdOpened();
  void onVideoStarted();
  void onAdClicked();
  void onAdLeftApplication();
  void onRewarded();
  void onAdClosed();
  void onError();
}
