package com.garlalin.watchandengagesdk.listener;

/**
 * Every method is a no-op, so a subclass overrides only the events it cares about.
 */
public abstract class AdBehaviorDelegate implements AdBehavior {
  @Override
  public void onAdLoaded() {
    // do nothing
  }

  public void onAdOpened() {
    // do nothing
  }

  public void onVideoStarted() {
    // do nothing
  }

  public void onAdClicked() {
    // do nothing
  }

  public void onAdLeftApplication() {
    // do nothing
  }

  public void onRewarded() {
    // do nothing
  }

  @Override
  public void onAdClosed() {
    // do nothing
  }

  @Override
  public void onError() {
    // do nothing
  }
}
