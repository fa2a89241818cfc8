/*
 * Moves SDK settings between a server JSON object, the static fields of DefaultManager and two
 * preference files, "ZWE" and "com.garlalin.preference.publisher". setPreferences updates each
 * field from the JSON and stages the same value for storage. It then applies both editors and
 * starts downloads of the font and icon URLs, which it may just have changed. initPreferences goes
 * the other way, loading every stored value back into DefaultManager with the field's current
 * value as fallback, and marks the SDK initialized. The preference keys written here must match
 * the ones initPreferences reads, so renaming only one side silently drops that setting.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works on the parsing and storing.
 */
public class PreferenceLoader {

    //Parses Json and then stores data into preferences.
    public static void setPreferences(JSONObject jsonObject, Context context) {

        // Fields are assigned before the editors are applied. A JSONException part way through,
        // for example from a missing adParams or wePageParams object, leaves the earlier fields
        // changed in memory while nothing is persisted and no download starts.
        try {

            SharedPreferences preferenceFile = context.getSharedPreferences(DefaultManager.SHARED_PREF_SCOPE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferenceFile.edit();
            SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
            SharedPreferences.Editor localStoreUpdaterPubPref = localStorePubPref.edit();

            //first store the version.
            DefaultManager.jsonVersion = jsonObject.optDouble("parserVersion", 1.0);

            // Stored as a string, which initPreferences parses back with Double.parseDouble.
            edit.putString("parserVersion", String.valueOf(DefaultManager.jsonVersion));

            //master switch.
            DefaultManager.isWEEnabled = jsonObject.optBoolean("isWEEnabled", false);
            // The JSON fallback of false differs from DefaultManager's built-in true, so a payload
            // without isWEEnabled disables the switch; the value is stored as a string.
            edit.putString("isWEEnabled", String.valueOf(DefaultManager.isWEEnabled));

            // getJSONObject throws JSONException when adParams is missing, which skips every
            // remaining step, including the apply calls.
            JSONObject adParams = jsonObject.getJSONObject("adParams");

            // The JSON key tagUrl is stored under the preference key tagURL, the one
            // initPreferences reads.
            DefaultManager.tagURL = adParams.optString("tagUrl", "");
            edit.putString("tagURL", DefaultManager.tagURL);

            // Numeric fields may arrive as strings or numbers: getString turns 6 into "6" for
            // parseInt. A value like "6.5" throws NumberFormatException, which the JSONException
            // handler does not catch.
            if (!adParams.isNull("startTime")) {
                DefaultManager.startTime = Integer.parseInt(adParams.getString("startTime"));
                edit.putInt("startTime", DefaultManager.startTime);
            }

            if (!adParams.isNull("endTime")) {
                DefaultManager.endTime = Integer.parseInt(adParams.getString("endTime"));
                edit.putInt("endTime", DefaultManager.endTime);
            }

            // DeviceCap goes to the publisher preference file, not "ZWE", and initPreferences
            // reads it from there under deviceCap.
            if (!adParams.isNull("DeviceCap")) {
                DefaultManager.deviceCap = Integer.parseInt(adParams.getString("DeviceCap"));
                localStoreUpdaterPubPref.putInt("deviceCap", DefaultManager.deviceCap);
            }

            JSONObject weParams = jsonObject.getJSONObject("wePageParams");
            if (weParams != null) {
                if (!weParams.isNull("publisherText")) {
                    DefaultManager.publisherText = weParams.getString("publisherText");
                    edit.putString("publisherText", DefaultManager.publisherText);
                }

                // getInt accepts a number or a numeric string; the JSON key MessageTimer is stored
                // as messageTimer.
                if (!weParams.isNull("MessageTimer")) {
                    DefaultManager.messageTimer = weParams.getInt("MessageTimer");
                    edit.putInt("messageTimer", DefaultManager.messageTimer);
                }

                if (!weParams.isNull("fontFileLink")) {
                    DefaultManager.fontFileLink = weParams.getString("fontFileLink");
                    edit.putString("fontFileLink", DefaultManager.fontFileLink);
                }

                if (!weParams.isNull("replayIcon")) {
                    DefaultManager.replayIcon = weParams.getString("replayIcon");
                    edit.putString("replayIcon", DefaultManager.replayIcon);
                }

                if (!weParams.isNull("submitIcon")) {
                    DefaultManager.submitIcon = weParams.getString("submitIcon");
                    edit.putString("submitIcon", DefaultManager.submitIcon);
                }

                if(!weParams.isNull("layoutBackgroundColor")){
                    DefaultManager.layoutBackgroundColor = weParams.getString("layoutBackgroundColor");
                    edit.putString("layoutBackgroundColor",DefaultManager.layoutBackgroundColor);
                }

                if(!weParams.isNull("qTextColor")){
                    DefaultManager.qTextColor = weParams.getString("qTextColor");
                    edit.putString("qTextColor",DefaultManager.qTextColor);
                }

                if(!weParams.isNull("aTextColor")){
                    DefaultManager.aTextColor = weParams.getString("aTextColor");
                    edit.putString("aTextColor",DefaultManager.aTextColor);
                }

                // Unlike MessageTimer, this value goes through getString and parseInt, so the
                // NumberFormatException case above applies here too.
                if(!weParams.isNull("maxAttemptCounter")){
                    DefaultManager.maxAttemptCounter = Integer.parseInt(weParams.getString("maxAttemptCounter"));
                    edit.putInt("maxAttemptCounter",DefaultManager.maxAttemptCounter);
                }
            }
            // Both editors are applied before the downloads start. apply makes the values visible
            // to later reads of these preference files at once and writes them to disk in the
            // background.
            edit.apply();
            localStoreUpdaterPubPref.apply();
            downloadAssets(context);

        } catch (JSONException e) {
            // Only JSONException is handled; the stack trace is printed and the method returns
            // without retrying.
            e.printStackTrace();
        }
    }

    /**
     * Each read falls back to the field's current value, so a key that was never stored keeps
     * DefaultManager's built-in default; for example, with no startTime stored it stays 0.
     */
    public static void initPreferences(Context context) {
        SharedPreferences preferenceFile = context.getSharedPreferences(DefaultManager.SHARED_PREF_SCOPE, Context.MODE_PRIVATE);
        SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);


        // parserVersion, isWEEnabled and VASTEntryCounter are stored as strings, so they are read
        // with getString and then parsed.
        DefaultManager.jsonVersion = Double.parseDouble(preferenceFile.getString("parserVersion", String.valueOf(DefaultManager.jsonVersion)));

        DefaultManager.isWEEnabled = Boolean.parseBoolean(preferenceFile.getString("isWEEnabled", String.valueOf(DefaultManager.isWEEnabled)));

        DefaultManager.tagURL = preferenceFile.getString("tagURL", DefaultManager.tagURL);

        DefaultManager.startTime = preferenceFile.getInt("startTime", DefaultManager.startTime);

        DefaultManager.endTime = preferenceFile.getInt("endTime", DefaultManager.endTime);

        // Read from the publisher file, where setPreferences writes deviceCap.
        DefaultManager.deviceCap = localStorePubPref.getInt("deviceCap", DefaultManager.deviceCap);

        DefaultManager.publisherText = preferenceFile.getString("publisherText", DefaultManager.publisherText);

        DefaultManager.messageTimer = preferenceFile.getInt("messageTimer", DefaultManager.messageTimer);

        DefaultManager.replayIcon = preferenceFile.getString("replayIcon", DefaultManager.replayIcon);

        // setPreferences does not write the *Path keys, so these fields stay empty strings until a
        // value is stored under them.
        DefaultManager.replayIconPath = preferenceFile.getString("replayIconPath",DefaultManager.replayIconPath);

        DefaultManager.submitIcon = preferenceFile.getString("submitIcon", DefaultManager.submitIcon);

        DefaultManager.submitIconPath = preferenceFile.getString("submitIconPath",DefaultManager.submitIconPath);

        DefaultManager.fontFileLink = preferenceFile.getString("fontFileLink", DefaultManager.fontFileLink);

        DefaultManager.fontFilePath = preferenceFile.getString("fontFilePath",DefaultManager.fontFilePath);

        DefaultManager.layoutBackgroundColor = preferenceFile.getString("layoutBackgroundColor",DefaultManager.layoutBackgroundColor);

        DefaultManager.qTextColor = preferenceFile.getString("qTextColor",DefaultManager.qTextColor);

        DefaultManager.aTextColor = preferenceFile.getString("aTextColor",DefaultManager.aTextColor);

        DefaultManager.maxAttemptCounter = preferenceFile.getInt("maxAttemptCounter",DefaultManager.maxAttemptCounter);

        // These location keys match those written by DefaultManager.setCurrentLocation.
        DefaultManager.longitude = preferenceFile.getString("key_longitude",DefaultManager.longitude);

        DefaultManager.latitude = preferenceFile.getString("key_latitude",DefaultManager.latitude);

        DefaultManager.locationTime = preferenceFile.getString("key_loc_time",DefaultManager.locationTime);

        DefaultManager.VASTEntryCounter = Integer.parseInt(preferenceFile.getString("VASTEntryCounter", String.valueOf(DefaultManager.VASTEntryCounter)));

        DefaultManager.cookieValue = preferenceFile.getString("Cookie", DefaultManager.cookieValue);

        // Set last, so isInitialized becomes true only after every field above has been loaded
        // without an exception.
        DefaultManager.isInitialized = true;


    }

    //Initiates the download of Media via the Asynctask internal Downloader
    private static void downloadAssets(Context context) {
        // Each asset gets its own task, given the URL and the DefaultManager path key; these are
        // the same keys setDownloadPath accepts. From Honeycomb on, plain execute() runs tasks one
        // at a time on a shared serial executor, so THREAD_POOL_EXECUTOR lets the three downloads
        // run in parallel. Older releases only have execute().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context,DefaultManager.fontFileLink,"fontFilePath");
            mediaDownloadRequester.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context,DefaultManager.fontFileLink,"fontFilePath");
            mediaDownloadRequester.execute();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context,DefaultManager.replayIcon,"replayIconPath");
            mediaDownloadRequester.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context,DefaultManager.replayIcon,"replayIconPath");
            mediaDownloadRequester.execute();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context,DefaultManager.submitIcon,"submitIconPath");
            mediaDownloadRequester.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context,DefaultManager.submitIcon,"submitIconPath");
            mediaDownloadRequester.execute();
        }
    }



}
