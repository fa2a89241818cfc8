package com.garlalin.fetch.request.filler;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the appnext demand partner: the ad network is not rebuilt. Loading always
 * succeeds; showing plays through at once. Each step is reported through the hook it is given.
 */
public class AppnextPartner implements ZPartner {

    private final ZFillerHook hook;
    private boolean loaded = false;

    public AppnextPartner(Context context, ZFillerHook hook) {
        this.hook = hook == null ? new ZFillerHookDelegate() : hook;
    }

    @Override
    public void load() {
        loaded = true;
        Log.i("AppnextPartner", "ad loaded");
        hook.setOnAdLoadedCallback();
    }

    @Override
    public void show() {
        if (!loaded) {
            hook.setOnAdErrorCallback();
            return;
        }
        loaded = false;
        Log.i("AppnextPartner", "ad shown");
        hook.setOnAdOpenedCallback();
        hook.setOnVideoEndedCallback();
        hook.setOnAdClosedCallback();
    }

    @Override
    public boolean isAdLoaded() {
        return loaded;
    }
}
