/*
 * Holds process-wide SDK state as mutable static fields: server-supplied settings with built-in
 * defaults, location, downloaded asset paths and runtime flags. PreferenceLoader overwrites these
 * fields from JSON or from stored preferences. setCurrentLocation writes location both to the
 * fields and to the "ZWE" preferences, and setDownloadPath records local file paths by key. No
 * field is synchronized or volatile.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.garlalin.watchandengagesdk.utils.DeviceUtils;

import java.util.Dictionary;
import java.util.Hashtable;

public class DefaultManager {


    public static final String WELogTag = "ZWE_SDK";
    /**
     * Name of the preference file that setCurrentLocation and PreferenceLoader use for most
     * settings.
     */
    public static final String SHARED_PREF_SCOPE = "ZWE";
	public static Context applicationContext;
    public static double jsonVersion = 1.0;
    public static boolean isWEEnabled = true;
	public static boolean isInitialized = false;
    public static boolean isAdLoaded = false;
    public static boolean isAdLoading = false;

    public static boolean isAdAvailable = false;
    /**
     * Built-in ad tag URL; PreferenceLoader.setPreferences replaces it with adParams.tagUrl, which
     * becomes empty when that key is absent.
     */
    public static String tagURL = "http://xp1.adserver.example/jsc/xp2/fns.vast?n=2722&c=99&d=15&s=0&v=vast2&z=";
    public static int startTime = 0;
    public static int endTime = 24;
    /**
     * -1 is the default when no DeviceCap has been received; this value is stored in the separate
     * publisher preference file, not in "ZWE".
     */
    public static int deviceCap = -1;
    public static String publisherText = "To Win Reward, Watch Video And Answer The Question";
    public static int messageTimer = 10;
    public static String fontFileLink = "http://c13.adserver.example/font/ProximaNova-Light.otf";

    //Icon Paths
    public static String replayIcon = "http://c14.adserver.example/jsc/images/zplayer/inarticle-Replay-Btn.png";
    public static String submitIcon = "http://c14.adserver.example/jsc/images/zplayer/inarticle-Play-Btn.png";

    public static String layoutBackgroundColor = "#BF000000";

    public static String qTextColor = "#4E4F50";

    public static String aTextColor = "#2E7161";

    public static int maxAttemptCounter = 3;

    public static int adWatchCounter = 0;
    public static String dateToday = "";
    public static String latitude = "";
    public static String longitude = "";
    public static String locationTime = "";
    public static String replayIconPath = "";
    public static String submitIconPath = "";
    public static String fontFilePath = "";

    public static boolean isActivityOn = false;
    public static boolean isCycleRequestorRunning = false;
    public static boolean urlFireState = true;
    public static boolean trackingNonLinear = false;
    public static boolean trackingNonLinearWrapper = false;

    /**
     * 1000*60*60*24*3 = 259,200,000 ms is evaluated in int arithmetic before widening to long. It
     * stays below Integer.MAX_VALUE (2,147,483,647), but a day count above 24 would overflow
     * before the widening.
     */
    static long adMediaExpiryDuration = 1000 * 60 * 60 * 24 * 3; //3 days.

    public static boolean pauseMonitor = false;

    public static int AdId = 0;
    /**
     * Hashtable-backed, so it accepts neither null keys nor null values.
     */
    public static Dictionary<String, String> TVs = new Hashtable<>();

    public static long epochTime = 0;

    public static String ckvar1 = "ZCBC=1";
    public static String capStr1 = "";
    public static String capStr2 = "";
    public static String cookieValue = "";

    public static int WifiBuffer = 64 * 1024;
    public static int DataBuffer = 8 * 1024;
    public static int ConnectionType = 1;

    public static boolean resetVAST(Context applicationContext) {
        return false;
    }

    public static int VASTEntryCounter = 0;

    public static boolean excptn = false;

    public static boolean Vast_srv = false;

    /**
     * Stores latitude, longitude and fix time as strings, both in the static fields and in "ZWE"
     * under key_latitude, key_longitude and key_loc_time, the keys initPreferences reads back.
     */
    public static void setCurrentLocation(Context context, Location location) {

        final SharedPreferences resetter = context.getSharedPreferences(
                SHARED_PREF_SCOPE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = resetter.edit();

        edit.putString("key_latitude", String.valueOf(location.getLatitude()));
        DefaultManager.latitude = String.valueOf(location.getLatitude());
        edit.putString("key_longitude", String.valueOf(location.getLongitude()));
        DefaultManager.longitude = String.valueOf(location.getLongitude());
        edit.putString("key_loc_time", String.valueOf(location.getTime()));
        DefaultManager.locationTime = String.valueOf(location.getTime());

        // commit writes synchronously on the calling thread, unlike the apply calls in
        // PreferenceLoader.
        edit.commit();
    }

    /**
     * Only the three keys passed by PreferenceLoader.downloadAssets are recognised; any other key
     * changes nothing, and a null key throws NullPointerException from the String switch. The path
     * is kept only in memory here.
     */
    public static final void setDownloadPath(String key,String path) {
        switch (key) {
            case "replayIconPath":
                replayIconPath = path;
                break;
            case "submitIconPath":
                submitIconPath = path;
                break;
            case "fontFilePath":
                fontFilePath = path;
                break;
        }

    }

    /**
     * Fetches a standardized user agent
     */
    public static final String getZedoUserAgent() {
        // Same template as the fetch module's user agent except for the ZWatchAndEngageRW token;
        // the model name fills the second and fourth placeholders.
        final String userAgent = "Mozilla/5.0 (Linux; Android %s; %s %s/%s) ZWatchAndEngageRW; 1.0.0";
        return String.format(userAgent, DeviceUtils.getAndroidVersion(), DeviceUtils.getModelName(), DeviceUtils.getBuildNumber(), DeviceUtils.getModelName());
    }
}
