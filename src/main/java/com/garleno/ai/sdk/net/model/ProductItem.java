/*
 * A generic list of ads; the Ads subclass fixes the type argument to AdItem, so a single class
 * object names the concrete shape.
 */
package com.garleno.ai.sdk.net.model;

import java.util.List;

/**
 * The ads of one answer of the ad server.
 */
public class ProductItem<T extends AdItem> {
    public List<T> ads;

    /** Ads read as plain AdItems. */
    public static class Ads extends ProductItem<AdItem> {
    }

    @Override
    public String toString() {
        return "ProductItem{ads=" + ads + "}";
    }
}
