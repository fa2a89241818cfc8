/*
 * Reacts to the end of a video by showing a toast and starting WatchAndEngageActivity; every other
 * hook callback keeps the empty inherited behaviour.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garlalin.fetch.request.filler.ZFillerHookDelegate;
import com.garlalin.watchandengagesdk.activity.WatchAndEngageActivity;

public class FillerHandler extends ZFillerHookDelegate {

    private Context context = null;

    public FillerHandler(Context cntxt){
        context = cntxt;
    }

    @Override
    public void setOnVideoEndedCallback() {
        Toast.makeText(context,"Video has ended",Toast.LENGTH_LONG).show();
        Intent activityIntent = new Intent();
        activityIntent.setClass(context, WatchAndEngageActivity.class);
        activityIntent.setAction(WatchAndEngageActivity.class.getName());
        // NEW_TASK is required when the stored context is not an Activity; EXCLUDE_FROM_RECENTS
        // keeps the screen out of the recent-apps list.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(activityIntent);
    }
}
