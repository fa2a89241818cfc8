/*
 * Names the three ad kinds the SDK offers; every kind reads the server's answer as the same
 * ProductItem.Ads list of ads.
 */
package com.garleno.ai.sdk;

import com.garleno.ai.sdk.net.model.AdItem;
import com.garleno.ai.sdk.net.model.ProductItem;

public enum AdType {
    CARD,
    VIDEO,
    REWARDED_VIDEO;

    /**
     * The class the ad server's "ads" response is read as; every type gets a list of ads.
     */
    public Class<? extends ProductItem<? extends AdItem>> getProductClass() {
        return ProductItem.Ads.class;
    }
}
