/*
 * Gets one device location. The newest cached location among enabled providers goes to the
 * callback at once. Without one, a listener is registered on every enabled provider; it takes the
 * first new location and unregisters. Callers must already hold a location permission, since the
 * lint check is suppressed here.
 */
package com.garlalin.fetch.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the device's location once: the newest last known fix of the enabled providers, else the
 * first new fix of one of them. The caller checks the location permission first.
 */
public class MyLocation {

    /**
     * Called from the caller's thread for a cached location, or on the main thread for a new one;
     * never called if no location ever arrives.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * The newest last known fix of the enabled providers, or null.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers count, and the latest getTime wins: a network reading at t=2000
        // beats a GPS reading at t=1000.
        for (String provider : lm.getProviders(true)) {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        return best;
    }

    @SuppressLint("MissingPermission")
    public void getLocation(Context context, final LocationResult result) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A cached location ends the call at once, with no listener registered.
        Location best = getLastKnownLocation(context);
        if (best != null) {
            result.gotLocation(best);
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // removeUpdates unregisters the listener from every provider, so the first reading
                // from any of them ends the search.
                lm.removeUpdates(this);
                result.gotLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : lm.getProviders(true)) {
            // Zero minimum time and distance ask for the first reading as soon as possible;
            // delivery on the main looper lets getLocation be called from a thread without one.
            lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
    }
}
