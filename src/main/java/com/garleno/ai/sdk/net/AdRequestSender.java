/*
 * Builds network requests for ads and event logs and puts them on the shared RequestQueue. sendAds
 * fills a ProductRequestItem with publisher and device data and, when known, a location from the
 * logic manager, and posts it to "ads"; sendLogEvents posts a LogReport to "log"; sendGetRequest
 * fetches the URL it is given. Every request passes through sendRequest, which installs this
 * object as interceptor and fills in the server URL when none was set. Each request carries a
 * numeric type id, which onResponse switches on.
 */
package com.garleno.ai.sdk.net;

import android.location.Location;

import com.ai.t.network.NetworkError;
import com.ai.t.network.Request;
import com.ai.t.network.RequestListener;
import com.ai.t.network.RequestQueue;
import com.ai.t.network.Response;
import com.garleno.ai.sdk.AdType;
import com.garleno.ai.sdk.GarleNo;
import com.garleno.ai.sdk.logic.LogicComponent;
import com.garleno.ai.sdk.logic.GarleNoLogicManager;
import com.garleno.ai.sdk.logic.model.LogReport;
import com.garleno.ai.sdk.logic.model.ShownAds;
import com.garleno.ai.sdk.net.model.AdItem;
import com.garleno.ai.sdk.net.model.ProductItem;
import com.garleno.ai.sdk.net.model.ProductRequestItem;

import java.util.Arrays;

public class AdRequestSender extends LogicComponent implements RequestListener{
    private static final String logTag = AdRequestSender.class.getSimpleName();

    public AdRequestSender(GarleNoLogicManager logicManager) {
        super(logicManager);
    }

    /**
     * All values are read from the logic manager's device info at call time, so each request
     * reflects the current advertising id and limit-ad-tracking value.
     */
    private ProductRequestItem buildProductRequest(AdType adType, ShownAds adsCount) {
        String publisherAppId = getGarleNoLogicManager().getPublisherAppId();
        String publisherAppName = getGarleNoLogicManager().getPublisherAppName();
        String deviceId = getGarleNoLogicManager().getDeviceInfo().getDeviceId();
        String deviceType = String.valueOf(getGarleNoLogicManager().getDeviceInfo().getDeviceType());

        String deviceADID = getGarleNoLogicManager().getDeviceInfo().getAdvertisingId();
        String deviceLAT = getGarleNoLogicManager().getDeviceInfo().getLimitAdTracking();

        // A missing advertising id is sent as an empty string rather than null.
        if(deviceADID == null) {
            deviceADID = "";
        }
        String deviceModel = getGarleNoLogicManager().getDeviceInfo().getDeviceModel();
        String deviceVersion = getGarleNoLogicManager().getDeviceInfo().getDeviceVersion();

        ProductRequestItem.Device device = new ProductRequestItem.Device(deviceId, "android", deviceType, deviceADID,
                deviceLAT, deviceModel, deviceVersion);
        // The ad type name fills two PublisherApp fields; e.g. REWARDED_VIDEO gives
        // "rewardedVideo" for both.
        ProductRequestItem.PublisherApp publisherApp = new ProductRequestItem.PublisherApp(publisherAppId,
                publisherAppName, getAdTypeName(adType), getAdTypeName(adType), GarleNo.getVersionStr());

        ProductRequestItem productRequestItem = new ProductRequestItem(publisherApp, device, adsCount);

        Location bestLocation = getGarleNoLogicManager().getDeviceInfo().getBestLocation();

        if(bestLocation !=  null) {
            double lat = bestLocation.getLatitude();
            double lng = bestLocation.getLongitude();

            ProductRequestItem.GeoLocation geoLocation = new ProductRequestItem.GeoLocation(lat, lng);

            productRequestItem.setGeoLocation(geoLocation);
        } else {
            // Without a known location this request goes out with no geo data and a location
            // update is asked for, so a later request may include it.
            getGarleNoLogicManager().getDeviceInfo().requestLocation();
        }


        return productRequestItem;
    }

    private static String getAdTypeName(AdType adType) {
        // Only CARD, REWARDED_VIDEO and VIDEO are mapped; any other AdType returns null.
        String type = null;
        switch (adType) {
            case CARD:
                type = "interstitialAd";
                break;
            case REWARDED_VIDEO:
                type = "rewardedVideo";
                break;
            case VIDEO:
                type = "interstitialVideo";
                break;
        }
        return type;
    }

    private static int getAdTypeId(AdType adType) {
        // Type ids: CARD 101, VIDEO 102, REWARDED_VIDEO 103, and -1 for any other type; they share
        // one number space with 105 for GET requests and 106 for logs, which onResponse switches
        // on.
        int productId = -1;

        switch (adType) {
            case CARD:
                productId = 101;
                break;
            case REWARDED_VIDEO:
                productId = 103;
                break;
            case VIDEO:
                productId = 102;
                break;
        }
        return productId;
    }

    public void sendAds(RequestListener<ProductItem<? extends AdItem>> callBack, ShownAds shownAds, AdType adType) {
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.setMethod("POST");
        requestBuilder.setPath("ads");

        requestBuilder.setResponseClass(adType.getProductClass());
        requestBuilder.setRequestType(getAdTypeId(adType));
        // The request library is given a retry count of 3.
        requestBuilder.setRetryCount(3);
        requestBuilder.addHeader("Content-Type", "application/json");
        // A null shownAds is logged as empty text and still passed into the request body.
        getGarleNoLogicManager().getLogger().log(logTag, "Shown "+adType.name()+" Ads sent to server : " + (shownAds != null ? shownAds.toString() : ""));
        requestBuilder.setBody(buildProductRequest(adType, shownAds));
        requestBuilder.setListener(callBack);
        Request request = requestBuilder.build();
        sendRequest(request);

    }

    public void sendRequest(Request request) {
        request.setInterceptor(this);
        // The base URL is filled only when the request has none, so a request built with its own
        // base URL keeps it.
        if(request.getBaseUrl() == null) {
            request.setBaseUrl(getGarleNoLogicManager().getServerUrl());
        }
        RequestQueue.getInstance().add(request);
    }

    public void sendGetRequest(String path) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.setMethod("GET");
        // The argument goes in as the URL and the path is null, unlike sendAds and sendLogEvents,
        // which use a relative path on the server URL.
        requestBuilder.setUrl(path);
        requestBuilder.setPath(null);
        requestBuilder.setRequestType(105);
        Request request = requestBuilder.build();
        sendRequest(request);
    }

    public void sendLogEvents(LogReport.LogEvent ...logEventsModels) {
        LogReport logModel = new LogReport();
        logModel.setAppId(getGarleNoLogicManager().getPublisherAppId());
        logModel.setOs("android");
        logModel.setInstallId(getGarleNoLogicManager().getDeviceInfo().getInstallId());
        logModel.setDeviceId(getGarleNoLogicManager().getDeviceInfo().getDeviceId());
        logModel.setDeviceType(getGarleNoLogicManager().getDeviceInfo().getDeviceType() + "");
        logModel.setDeviceVersion(getGarleNoLogicManager().getDeviceInfo().getDeviceVersion());
        logModel.setSdkVersion(GarleNo.getVersionStr());
        // Arrays.asList wraps the varargs array as a fixed-size list; calling with no events sends
        // an empty list.
        logModel.setEvents(Arrays.asList(logEventsModels));
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.setMethod("POST");
        requestBuilder.setPath("log");
        requestBuilder.setRequestType(106);
        requestBuilder.setBody(logModel);
        requestBuilder.addHeader("Content-Type", "application/json");
        Request request = requestBuilder.build();
        sendRequest(request);
    }

    @Override
    public boolean onResponse(Response response) {
        // Switches on the type id set by the builder; only 101 (CARD) has a case, and false is
        // returned for every request.
        switch (response.getRequest().getRequestType()) {
            case 101: {
                ProductItem<? extends AdItem> productItem = (ProductItem<? extends AdItem>) response.getBody();
            }
        }
        return false;
    }

    @Override
    public boolean onError(NetworkError error) {
        // Returns false for every failure.
        return false;
    }

    @Override
    public void cleanup() {
        // The parent cleanup runs first, then the process-wide queue reached through
        // RequestQueue.getInstance() is shut down.
        super.cleanup();
        RequestQueue.shutdown();
    }
}
