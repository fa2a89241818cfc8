/*
 * Holds what the SDK's components share for one publisher app: its id and name, the ad server URL,
 * a logger and a DeviceInfo. DeviceInfo reads most values from the device on every call. Two
 * values are kept instead: the install id, stored in SharedPreferences, and the location fix that
 * requestLocation's callback stores. Location reads need a fine or coarse location permission;
 * without one, getBestLocation returns null and requestLocation does nothing. If requestLocation
 * is called first, its fix later competes with the providers' last known fix in getBestLocation.
 */
package com.garleno.ai.sdk.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.garlalin.fetch.util.DeviceUtils;
import com.garlalin.fetch.util.MyLocation;

import java.util.UUID;

/**
 * What the SDK's components share: the publisher app, the ad server and the device.
 */
public class GarleNoLogicManager {

    private final String publisherAppId;
    private final String publisherAppName;
    private final String serverUrl;
    private final Logger logger = new Logger();
    private final DeviceInfo deviceInfo;

    public GarleNoLogicManager(Context context, String publisherAppId, String publisherAppName, String serverUrl) {
        this.publisherAppId = publisherAppId;
        this.publisherAppName = publisherAppName;
        this.serverUrl = serverUrl;
        // Only the application context is kept, so a DeviceInfo that lives as long as this manager
        // never holds on to an Activity passed in by the caller.
        this.deviceInfo = new DeviceInfo(context.getApplicationContext());
    }

    public String getPublisherAppId() {
        return publisherAppId;
    }

    public String getPublisherAppName() {
        return publisherAppName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public Logger getLogger() {
        return logger;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static class Logger {
        public void log(String tag, String msg) {
            Log.i(tag, msg);
        }
    }

    /**
     * The device, as read from it.
     */
    public static class DeviceInfo {
        public static final int TYPE_PHONE = 1;
        public static final int TYPE_TABLET = 2;

        private final Context context;
        private Location requestedLocation;

        DeviceInfo(Context context) {
            this.context = context;
        }

        public String getDeviceId() {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        public int getDeviceType() {
            // Asks the fetch library whether the device is a tablet; every other device is
            // reported as TYPE_PHONE.
            return DeviceUtils.isTablet(context) ? TYPE_TABLET : TYPE_PHONE;
        }

        /**
         * No advertising-id provider is part of this app, so there is none to read.
         */
        public String getAdvertisingId() {
            return null;
        }

        /**
         * Without an advertising id, nothing can be tracked across apps.
         */
        public String getLimitAdTracking() {
            // getAdvertisingId always returns null, so this always returns the string "true".
            return String.valueOf(getAdvertisingId() == null);
        }

        public String getDeviceModel() {
            return Build.MODEL;
        }

        public String getDeviceVersion() {
            return Build.VERSION.RELEASE;
        }

        /**
         * Made on the first call after the app is installed, then kept.
         */
        public String getInstallId() {
            // The store name and key are fixed, so every DeviceInfo in the app reads the same id;
            // once app data is cleared, the next call makes a new one.
            SharedPreferences store = context.getSharedPreferences("com.garleno.ai.sdk", Context.MODE_PRIVATE);
            String installId = store.getString("installId", null);
            if (installId == null) {
                installId = UUID.randomUUID().toString();
                // apply writes to disk in the background, but the in-memory preferences are
                // updated at once, so the next call reads the same id.
                store.edit().putString("installId", installId).apply();
            }
            return installId;
        }

        private boolean mayLocate() {
            // Either permission is enough; with neither, both location methods back out before
            // touching MyLocation.
            return context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * The newest fix known: the providers' last known ones and the one requestLocation got;
         * null without a location permission or a fix.
         */
        public synchronized Location getBestLocation() {
            if (!mayLocate()) {
                return null;
            }
            Location last = MyLocation.getLastKnownLocation(context);
            // The newer fix wins, and a tie goes to the requested one. Example: requested time
            // 1000 and last known time 900 gives the requested fix; with no last known fix, any
            // requested fix is returned.
            if (requestedLocation != null && (last == null || requestedLocation.getTime() >= last.getTime())) {
                return requestedLocation;
            }
            return last;
        }

        /**
         * Asks for the device's location once, for later requests.
         */
        public void requestLocation() {
            if (!mayLocate()) {
                return;
            }
            // The answer comes later through the callback; until it arrives, getBestLocation uses
            // only the last known fix. Each call starts a new request.
            new MyLocation().getLocation(context, new MyLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // Locks the same monitor as the synchronized getBestLocation, so this write
                    // never interleaves with that method's read and comparison.
                    synchronized (DeviceInfo.this) {
                        requestedLocation = location;
                    }
                }
            });
        }
    }
}
