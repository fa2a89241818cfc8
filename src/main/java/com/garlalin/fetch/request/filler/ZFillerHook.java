/*
 * Callback contract with six no-argument notifications for ad load, click, close, error, open and
 * video end.
 */
package com.garlalin.fetch.request.filler;

public interface ZFillerHook {
    void setOnAdLoadedCallback();
    void setOnAdClickedCallback();
    void setOnAdClosedCallback();
    void setOnAdErrorCallback();
    void setOnAdOpenedCallback();
    void setOnVideoEndedCallback();
}
