/*
 * Contract for a demand source: load an ad, show it, report readiness.
 */
package com.garlalin.fetch.request.filler;

public interface ZPartner {
    void load();
    void show();
    boolean isAdLoaded();
}
