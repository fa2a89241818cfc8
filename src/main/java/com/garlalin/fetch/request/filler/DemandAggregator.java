package com.garlalin.fetch.request.filler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds one instance per process. Building it records "appnext" as demandPartner in the
 * "com.garlalin.fetch" preferences.
 */
public class DemandAggregator {
    private static volatile DemandAggregator instance = null;
    private Context context = null;
    private ZFillerHook zFillerHook = null;
    private ZPartner partner = null;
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

    /**
     * The demand partner is "appnext", the one recorded at construction; it reports through the
     * hook given to getInstance.
     */
    public void load(){
        if (partner == null) {
            partner = new AppnextPartner(context, zFillerHook);
        }
        partner.load();
    }

    public void show(){
        if (partner != null) {
            partner.show();
        }
    }

    public boolean isAdLoaded() {
        return partner != null && partner.isAdLoaded();
    }
}
