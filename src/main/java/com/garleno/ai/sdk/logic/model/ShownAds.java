/*
 * Wraps the list of shown ad ids; toString prints them the way the list does, for example "[a1,
 * a2]", or "null".
 */
package com.garleno.ai.sdk.logic.model;

import java.util.List;

/**
 * The ids of the ads already shown, so that the ad server can pick others.
 */
public class ShownAds {
    private final List<String> ids;

    public ShownAds(List<String> ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        return String.valueOf(ids);
    }
}
