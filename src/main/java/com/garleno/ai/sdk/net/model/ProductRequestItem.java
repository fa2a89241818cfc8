/*
 * The request body is built from three parts given to the constructor: the publisher app, the
 * device and the shown ads. An optional location can be added afterwards. Every field is private
 * and there are no getters, so the object is only filled and handed on as a whole. The nested
 * types are plain value holders, each set completely in its own constructor.
 */
package com.garleno.ai.sdk.net.model;

import com.garleno.ai.sdk.logic.model.ShownAds;

/**
 * The body of an ad request: who asks (publisher app), on what (device), what was already shown,
 * and where, when known.
 */
public class ProductRequestItem {
    private final PublisherApp publisherApp;
    private final Device device;
    private final ShownAds shownAds;
    /**
     * Not final, unlike the other parts: it stays null unless setGeoLocation is called, for
     * example when no location fix is known.
     */
    private GeoLocation geoLocation;

    public ProductRequestItem(PublisherApp publisherApp, Device device, ShownAds shownAds) {
        this.publisherApp = publisherApp;
        this.device = device;
        this.shownAds = shownAds;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    public static class PublisherApp {
        private final String id;
        private final String name;
        /**
         * The ad type and ad unit are plain strings here, not the AdType enum.
         */
        private final String adType;
        private final String adUnit;
        private final String sdkVersion;

        public PublisherApp(String id, String name, String adType, String adUnit, String sdkVersion) {
            this.id = id;
            this.name = name;
            this.adType = adType;
            this.adUnit = adUnit;
            this.sdkVersion = sdkVersion;
        }
    }

    public static class Device {
        private final String id;
        private final String os;
        private final String type;
        private final String advertisingId;
        /**
         * A string, such as the "true" or "false" that DeviceInfo.getLimitAdTracking returns.
         */
        private final String limitAdTracking;
        private final String model;
        private final String version;

        public Device(String id, String os, String type, String advertisingId, String limitAdTracking, String model,
                String version) {
            this.id = id;
            this.os = os;
            this.type = type;
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
            this.model = model;
            this.version = version;
        }
    }

    public static class GeoLocation {
        private final double lat;
        private final double lng;

        public GeoLocation(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
