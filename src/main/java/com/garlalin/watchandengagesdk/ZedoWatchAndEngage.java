/*
 * Public static entry point of the SDK. initialize downloads the publisher JSON on a background
 * task, stores it through PreferenceLoader when it has changed, marks the SDK as initialized and
 * starts WEService. loadAd and showAd then send the CycleRequestor and showAd actions to that
 * service. The on* methods forward service and ad events to the single static AdBehavior listener
 * and do nothing while none is set.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.garlalin.watchandengagesdk.listener.AdBehavior;

import org.json.JSONObject;

public final class ZedoWatchAndEngage {
	  	
  /**
   * Shared by all callers. A later initialize with a non-null listener replaces it, and a null
   * listener keeps the current one.
   */
  private static AdBehavior adBehaviorDelegate;   

  /**
   * A null or empty URL only logs a message: no download runs and isInitialized is left unchanged.
   */
  public static void initialize(final String pubPrefJSONUrl, final AdBehavior listener, final Context context) {		
	  
	  if(pubPrefJSONUrl != null && pubPrefJSONUrl.length() > 0) {			 
		  
		  if(listener != null){
			  adBehaviorDelegate = listener;			  
		  }
		  
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			  new jsonRequester(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pubPrefJSONUrl);    
	      }else{
	    	  new jsonRequester(context).execute(pubPrefJSONUrl);
	      }
	  } else {		  
		  Log.i("ZWE_SDK","Please provide valid JSON URL");
	  }
  }
  
  /**
   * False until a jsonRequester finishes with a downloaded JSON object.
   */
  public static boolean isInitialized() {
	    return DefaultManager.isInitialized;
  }
  
  /**
   * Holds the result of the latest ad request cycle.
   */
  public static boolean isAdAvailable() {
		return DefaultManager.isAdAvailable;
  }
  
  /**
   * Returns at once; the outcome arrives later through onAdLoaded or onError.
   */
  public static void loadAd(Context context) {
	  Intent intent = new Intent(context, WEService.class);
	  intent.setAction("CycleRequestor");
	  context.startService(intent);
  }
  
  public static void showAd(Context context) {
	  Intent intent = new Intent(context, WEService.class);
	  intent.setAction("showAd");
	  context.startService(intent);  
  }
    
  /**
   * Downloads the publisher JSON with a GET request in the background, then starts WEService.
   */
  private static class jsonRequester extends AsyncTask<String,Void,Void> {
	  Context jsonRequesterContext;
	  private jsonRequester(Context context){
		 jsonRequesterContext = context;
	  }
	  
	  @Override
	  protected Void doInBackground(String... params) {
	    JSONObject json = null;
		try{
		  String jsonURL = params[0];           
	      JSONParser jParser = new JSONParser();
	      json = jParser.makeHttpRequest(jsonURL,"GET",jsonRequesterContext);
	    }catch(Exception e){
		  DefaultManager.isInitialized = false;
		  Log.e("ZWE_SDK" ,"Exception in jsonRequester - " + e.toString());
	    }
		if(json != null){
			boolean state = false;            
	        SharedPreferences preferenceFile;
	        preferenceFile = jsonRequesterContext.getSharedPreferences("ZWE", Context.MODE_PRIVATE);
            // When isDateEqual is true, the stored preferences are kept; otherwise they are
            // rewritten from the new JSON.
            state = preferenceFile.getBoolean("isDateEqual", false);
	        if(state){
	          Log.i("ZWE_SDK", "JSON File unaltered");
	        }else {
	          Log.i("ZWE_SDK", "JSON File altered");                 
	          PreferenceLoader.setPreferences(json,jsonRequesterContext);
	        }           
	        // This intent has no action, so WEService only runs its setup and handles no request.
	        Intent intent = new Intent(jsonRequesterContext, WEService.class);
	        jsonRequesterContext.startService(intent);
	      }else{
	    	  Log.i("ZWE_SDK", "JSON File not downloaded - abandoning request");      
	      }
		  // Reached on every path: isInitialized ends false after a failed download or an
		  // exception.
		  DefaultManager.isInitialized = (json != null);
	      return null;
	    }    
   }
  
  /**
   * Each callback runs on the caller's thread; WEService's cycleRequester calls onAdLoaded and
   * onError from its background thread.
   */
  public static void onAdLoaded() {	  	    
	    if(adBehaviorDelegate != null) {
	      Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdLoaded callback" );
	      adBehaviorDelegate.onAdLoaded();
	    }
  }

  public static void onAdOpened() {
	    if(adBehaviorDelegate != null) {
	      Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdOpened callback" );
	      adBehaviorDelegate.onAdOpened();
	    }
 }
  
  public static void onVideoStarted() {    
	    if(adBehaviorDelegate != null) {
	      Log.i("ZWE_SDK", "ZedoWatchAndEngage - onVideoStarted callback" );
	      adBehaviorDelegate.onVideoStarted();
	    } 
  }
  
  public static void onAdClicked() {    
	    if(adBehaviorDelegate != null) {
	      Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdClicked callback" );
	      adBehaviorDelegate.onAdClicked();
	    } 
  }
  
  public static void onAdLeftApplication() {    
	    if(adBehaviorDelegate != null) {
	      Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdLeftApplication callback" );
	      adBehaviorDelegate.onAdLeftApplication();
	    } 
  }
  
  public static void onRewarded() {    
	    if(adBehaviorDelegate != null) {
	      Log.i("ZWE_SDK", "ZedoWatchAndEngage - onRewarded callback" );
	      adBehaviorDelegate.onRewarded();
	    } 
  }
  
  public static void onAdClosed() {    
	    if(adBehaviorDelegate != null) {
	      Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdClosed callback" );
	      adBehaviorDelegate.onAdClosed();
	    } 
  }
  
  public static void onError() {    
	    if(adBehaviorDelegate != null) {
	      Log.i("ZWE_SDK", "ZedoWatchAndEngage - onError callback" );
	      adBehaviorDelegate.onError();
	    } 
	   
  }  
}
