/*
 * Implements every ZFillerHook callback as an empty method, so a subclass overrides only the
 * notifications it needs and ignores the rest.
 */
package com.garlalin.fetch.request.filler;

public class ZFillerHookDelegate implements ZFillerHook {
    @Override
    public void setOnAdLoadedCallback() {

    }

    @Override
    public void setOnAdClickedCallback() {

    }

    @Override
    public void setOnAdClosedCallback() {

    }

    @Override
    public void setOnAdErrorCallback() {

    }

    @Override
    public void setOnAdOpenedCallback() {

    }

    @Override
    public void setOnVideoEndedCallback() {

    }
}
