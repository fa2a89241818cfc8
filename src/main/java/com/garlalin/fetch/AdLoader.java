/*
 * Keeps one shared loader that starts a location lookup when it is created and, on each fetchAd,
 * resets the ad state held in the "com.garlalin.fetch" preferences, clears event trackers and
 * hands the request to AdRequester. Most getters read the current AdId from those preferences and
 * pass it to SQLHelper to look up the media path, click URL and format properties, or to mark the
 * ad played, so they depend on the state fetchAd resets. Demand-partner ads are shown through
 * DemandAggregator, and clearExpiredAds removes old media files together with their database rows.
 */
package com.garlalin.fetch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.TrackerRequester;
import com.garlalin.fetch.request.filler.DemandAggregator;
import com.garlalin.fetch.request.filler.ZFillerHook;
import com.garlalin.fetch.util.MyLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder for ad fetching. State shared between calls lives in the "com.garlalin.fetch"
 * preferences under the keys isAdLoading, isAdAvailable, AdId, isDemandPartnerAd and
 * demandPartner.
 */
public class AdLoader {

    /**
     * AdLoader can be initialized and fetch function can be called
     * to start fetching advertisements from server.
     * Show functions can be invoked to show the advertisements on the devices.
     */
    ///////////////////////////////////////////////////////////////
    /// Attributes
    ///////////////////////////////////////////////////////////////
    private static volatile AdLoader instance = null;

    private String tag = null;
    private Context context = null;
    private SQLHelper sqlHelper = null;
    private AdRequester adRequester = null;
    /**
     * Passed with fillerHook to every AdRequester.request call; both are fixed when the singleton
     * is built.
     */
    private boolean fillExternalDemand = false;
    private ZFillerHook fillerHook = null;

    ///////////////////////////////////////////////////////////////
    /// Constructor
    ///////////////////////////////////////////////////////////////
    private AdLoader(String tagURL, Context cntxt, boolean allowFillerDemand, ZFillerHook zFillerHook) {
        tag = tagURL;
        context = cntxt;
        // The lookup runs before the SQL helper and requester are set up and needs only the
        // context; its result is written later, from the callback, into the same preferences file
        // that holds the ad state.
        initializeLocation(cntxt);
        sqlHelper = SQLHelper.getInstance(cntxt);
        adRequester = AdRequester.getInstance(cntxt, tagURL, true);
        fillExternalDemand = allowFillerDemand;
        fillerHook = zFillerHook;
    }

    ///////////////////////////////////////////////////////////////
    /// Getters
    ///////////////////////////////////////////////////////////////
    /**
     * getter method for fetching singleton instances of AdLoader
     *
     * @param cntxt context
     * @param tag   vast tag
     * @return returns instance of AdLoader
     */
    public static AdLoader getInstance(String tag, Context cntxt, boolean allowFillerDemand, ZFillerHook zFillerHook) {
        // Double-checked locking on the volatile field: only the first caller's tag, context,
        // filler flag and hook are used, and later calls get the existing instance with their
        // arguments ignored.
        if (instance == null) {
            synchronized (AdLoader.class) {
                if (instance == null) {
                    instance = new AdLoader(tag, cntxt, allowFillerDemand, zFillerHook);
                }
            }
        }
        return instance;
    }

    public void fetchAd() {

        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        SharedPreferences.Editor localStoreUpdater = localStore.edit();

        // Resets the shared state before the new request: loading on, nothing available, AdId back
        // to 0 (the default every AdId-based getter falls back to), and the demand-partner flags
        // removed so isFilled and show read false.
        localStoreUpdater.putBoolean("isAdLoading", true);
        localStoreUpdater.putBoolean("isAdAvailable", false);
        localStoreUpdater.putInt("AdId", 0);
        localStoreUpdater.remove("isDemandPartnerAd");
        localStoreUpdater.remove("demandPartner");
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // isAdLoading reads true right after this call returns.
        localStoreUpdater.apply();

        sqlHelper.clearEventTrackers();

        adRequester.request(fillExternalDemand, fillerHook);
    }

    public boolean isAdLoading() {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        // Defaults to false when no fetch has written the key yet; isAdAvailable below behaves the
        // same way.
        return localStore.getBoolean("isAdLoading", false);
    }

    public boolean isAdAvailable() {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        return localStore.getBoolean("isAdAvailable", false);
    }

    private void initializeLocation(final Context context) {

        try {
            // Either coarse or fine permission is enough; with neither, no lookup runs and no
            // latitude or longitude keys are written, and any exception from the lookup is logged
            // rather than thrown out of the constructor.
            if (isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION") || isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")) {
                MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                    @Override
                    public void gotLocation(Location location) {

                        // A null result is dropped, leaving any previously stored location in
                        // place.
                        if (location != null) {
                            Log.d("Fetcher/AdLoader", "LAT: " + location.getLatitude() + ", LON: " + location.getLongitude());
                            Log.d("Fetcher/AdLoader", "Location time: " + location.getTime());
                            persistLocation(context, location);
                        }
                    }
                };
                MyLocation myLocation = new MyLocation();
                myLocation.getLocation(context, locationResult);
            } else {
                Log.d("Fetcher/AdLoader", "No permission to access location apis");
            }
        } catch (Exception e) {
            Log.e("Fetcher/AdLoader", "Location Fetching --> Failed: ", e);
        }

    }

    private boolean isPermissionGranted(Context context, String androidPermission) {
        // checkCallingOrSelfPermission also counts permissions held by this process itself, so it
        // reports whether the app holds the permission when no other process is calling in.
        int res = context.checkCallingOrSelfPermission(androidPermission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Persist the given location in the preferences.
     *
     * @param context context
     * @param location Location object
     */
    private static void persistLocation(Context context, Location location) {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        SharedPreferences.Editor localStoreUpdater = localStore.edit();
        // Values are stored as strings, e.g. a latitude of 12.5 becomes "12.5" and the time
        // becomes its epoch milliseconds as text, so readers must parse them back.
        localStoreUpdater.putString("latitude", String.valueOf(location.getLatitude()));
        localStoreUpdater.putString("longitude", String.valueOf(location.getLongitude()));
        localStoreUpdater.putString("loc_time", String.valueOf(location.getTime()));
        localStoreUpdater.apply();
    }

    public void trackerHasOccurred(int adid, Tracker tracker) {
        // Uses the ad id passed by the caller, not the AdId stored in preferences.
        sqlHelper.hasOccurred(adid, tracker.getKey());
    }

    public void fireTracker(Context context, String url) {
        TrackerRequester.requester(context, url);
    }

    public String getMediaPath() {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        // When AdId is unset, or has just been reset by fetchAd, this and the other AdId-based
        // lookups ask SQLHelper for ad id 0.
        return sqlHelper.getMediaPath(localStore.getInt("AdId", 0));
    }

    public boolean isFilled() {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        return localStore.getBoolean("isDemandPartnerAd", false);
    }

    public void show() {

        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);

        // Only demand-partner ads are shown here; when the flag is absent or false, show returns
        // without doing anything.
        boolean isFilled = localStore.getBoolean("isDemandPartnerAd", false);

        if(isFilled) {
            // The aggregator is obtained with the same filler hook given at construction.
            DemandAggregator demandAggregator = DemandAggregator.getInstance(context, fillerHook);
            Log.i("Fetcher/AdLoader", "DemandAggregator showing ad");
            demandAggregator.show();
        }

    }

    public String getClickUrl() {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        return sqlHelper.getClickURL(localStore.getInt("AdId", 0));
    }

    public String getFormatPropValue(FormatAttribute attrib) {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        return sqlHelper.getFormatPropValue(localStore.getInt("AdId", 0), attrib.getAttribute());
    }

    public ArrayList<String> fetchImpressionTrackers() {
        return sqlHelper.fetchImpressionTrackers();
    }

    public ArrayList<String> fetchOccurredEvents() {
        return sqlHelper.fetchOccurredEvents();
    }

    public void played() {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        sqlHelper.played(localStore.getInt("AdId", 0));
    }

    public void clearExpiredAds(long expiryInMilliSeconds) {
        // Maps each expired ad id to its media file path; a null path skips the file delete but
        // still has its database rows removed.
        SparseArray<String> expiredAdsPaths = sqlHelper.getExpiredAds(expiryInMilliSeconds);

        Log.d("Fetcher/AdLoader", "expiredAds.size() = " + expiredAdsPaths.size());
        List<String> adIdList = new ArrayList<String>();
        try {
            //expired media path
            for (int i = 0; i < expiredAdsPaths.size(); i++) {
                int adId = expiredAdsPaths.keyAt(i);
                String mediaFilePath = expiredAdsPaths.get(adId);
                adIdList.add(String.valueOf(adId));
                Log.d("Fetcher/AdLoader", "Deleting media file - " + mediaFilePath);
                if (mediaFilePath != null) {
                    File delFile = new File(mediaFilePath);
                    // The delete result is not checked, so a file that could not be removed still
                    // has its records cleared below.
                    delFile.delete();
                    Log.d("Fetcher/AdLoader", "Media file deleted - " + mediaFilePath);
                }
            }
            //adId list
            if (adIdList.size() > 0) {
                sqlHelper.clearEventTrackers(adIdList.toArray(new String[0]));
                Log.d("Fetcher/AdLoader", "DAO.clearEventTrackers = " + adIdList.size());
                sqlHelper.clearVASTRecords(adIdList.toArray(new String[0]));
                Log.d("Fetcher/AdLoader", "DAO.clearVASTRecords = " + adIdList.size());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
