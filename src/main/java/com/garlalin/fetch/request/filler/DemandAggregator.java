package com.garlalin.fetch.request.filler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds one instance per process. Building it records "appnext" as demandPartner in the
 * "com.garlalin.fetch" preferences.
 */
public class DemandAggregator {
    private static DemandAggregator instance = null;
    private Context context = null;
    private ZFillerHook zFillerHook = null;
    private DemandAggregator(Context cntxt, ZFillerHook zFillHook){
        this.context = cntxt;
        this.zFillerHook = zFillHook;
        SharedPreferences localStore = this.context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
        SharedPreferences.Editor localStoreUpdater = localStore.edit();
        localStoreUpdater.putString("demandPartner","appnext");
        localStoreUpdater.apply();
    }

    /**
     * Double-checked locking builds the instance once. Later calls get that first instance and
     * their arguments are ignored.
     */
    public static DemandAggregator getInstance(Context cntxt, ZFillerHook zFillerHook){
        if(instance == null) {
            synchronized (DemandAggregator.class) {
                if (instance == null)
                    instance = new DemandAggregator(cntxt,zFillerHook);
            }
        }
        return instance;
    }

    public void load(){

    }

    public void show(){

    }

    public boolean isAdLoaded() {
        return false;
    }
}
