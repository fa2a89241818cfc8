/*
 * Runs the SDK's background work as a started service driven by intent actions. When the service
 * is created, it schedules a repeating one-minute alarm that sends FireUrl back to itself, saves
 * buffer defaults and asks for a location. A CycleRequestor intent applies the daily watch count
 * and device cap, then runs cycleRequester in the background to fetch an ad and report the result
 * through ZedoWatchAndEngage callbacks. A showAd intent counts and displays a loaded ad or opens
 * the filler activity, and FireUrl sends tracker URLs through EventTrigger tasks. The service and
 * its tasks share state through static DefaultManager fields and the ZWE preferences, mainly
 * isCycleRequestorRunning and the complete flag.
 */
package com.garlalin.watchandengagesdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garlalin.fetch.AdLoader;
import com.garlalin.watchandengagesdk.activity.WatchAndEngageActivity;
import com.garlalin.watchandengagesdk.utils.MyLocation;
import com.garlalin.watchandengagesdk.utils.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class WEService extends Service {
	
	/**
	 * Passed as the varargs array to executeOnExecutor; cycleRequester ignores its parameters.
	 */
	private static Void[] voidParams = null;
	/**
	 * Replaced on every onStartCommand call, and cycleRequester reads it from its background
	 * thread, so a running cycle uses the loader of the latest command.
	 */
	private com.garlalin.fetch.AdLoader adLoader = null;
	AlarmManager alarmManager;
	/**
	 * Static, so the preference setup in onStartCommand runs once per process, even if the service
	 * is destroyed and created again.
	 */
	static boolean run=false;
		
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {		
		// Started-only service: binding is not supported, and callers use startService.
		return null;
	}
	
	/**
	 * Outside an IPC call, checkCallingOrSelfPermission checks this app's own grant, so the result
	 * is true when the app holds the permission.
	 */
	public static boolean isPermissionGranted(final Context context, final String androidPermission)
	{
		return context.checkCallingOrSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onCreate() {		
		super.onCreate();					
		// The alarm fires 2 seconds after creation and then every 60000 ms, delivering FireUrl to
		// onStartCommand. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
		// each creation replaces the schedule instead of adding another. RTC alarms do not wake
		// the device, so ticks during sleep wait until it wakes.
		alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);		
		Intent intent1 = new Intent(getApplicationContext(), WEService.class);
		intent1.setAction("FireUrl");
		PendingIntent pendingIntentForTrigger = PendingIntent.getService(getApplicationContext(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);	
		alarmManager.setRepeating(AlarmManager.RTC , System.currentTimeMillis()+2000, 1000*60, pendingIntentForTrigger);
			
		SharedPreferences localStoreReqPref;
		SharedPreferences.Editor localStoreUpdaterReqPref;
		// Writes the default WifiBuffer and DataBuffer values on every creation, overwriting
		// earlier values in this file; commit writes synchronously.
		localStoreReqPref = getApplicationContext().getSharedPreferences("com.garlalin.preference.request", Context.MODE_PRIVATE);
		localStoreUpdaterReqPref = localStoreReqPref.edit();
		localStoreUpdaterReqPref.putInt("WifiBuffer", DefaultManager.WifiBuffer);
		localStoreUpdaterReqPref.putInt("DataBuffer", DefaultManager.DataBuffer);	
		localStoreUpdaterReqPref.commit();

		try {  			         
			// Either coarse or fine location is enough. Without both, no location is requested and
			// only a log line is written.
			if (isPermissionGranted(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) || isPermissionGranted(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
				MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {				
					@Override
					public void gotLocation(Location location) {					
						// A null location is ignored, so the stored location keeps its previous
						// value.
						if (location!= null) {
							//Got the location!		          
							Log.d("ZWE_SDK", "LAT "+ location.getLatitude() + ", LON "+ location.getLongitude());
							Log.d("ZWE_SDK", "Location time "+ location.getTime());
							DefaultManager.setCurrentLocation(getApplicationContext(),location);						
						}
					}
				};		
				MyLocation myLocation = new MyLocation();
				myLocation.getLocation(WEService.this, locationResult);					  
			} else {
				Log.d("ZWE_SDK", "No permission to access location apis"); 
			}	  
		} catch (Exception e) {
			// Any failure while requesting location is logged and does not stop the service from
			// starting.
			Log.i("ZWE_SDK", "Location Fetching --> Failed: "+ e.getMessage());
		}
	}	
	
	@SuppressWarnings({ "unchecked", "unchecked" })
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {				
		try
		{
			if (!run) {
				run=true;			
				DefaultManager.applicationContext = getApplicationContext();
				PreferenceLoader.initPreferences(getApplicationContext());   
				Log.d("ZWE_SDK", "Run WE executed - TRUE");            
			}		   
		}
		catch(Exception ex){
		  // If setup throws, preferences are loaded again here; run may already be true, so the
		  // block above will not retry later.
		  Log.i("ZWE_SDK", "WEService Class: Problem with Context. Fixing it!" + ex.getMessage());
		  PreferenceLoader.initPreferences(getApplicationContext());
		}		
		
		adLoader = com.garlalin.fetch.AdLoader.getInstance(DefaultManager.tagURL, getApplicationContext(),false,null);
		
		// Because the service returns START_STICKY, the system can restart it with a null intent,
		// which this check skips.
		if (intent != null && intent.getAction()!=null) {
			Log.i("ZWE_SDK", "intent.getAction() = " + intent.getAction());
			if ( intent.getAction().equalsIgnoreCase("CycleRequestor")) {
				DefaultManager.isAdLoading = true;			
				DefaultManager.isAdLoaded = false;
						
				// Recomputes DefaultManager.epochTime for the current day before the request
				// cycle.
				calc_epoch();			
				
				SharedPreferences preferenceFile;                   
				SharedPreferences localStorePubPref;
				preferenceFile = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
				localStorePubPref = getApplicationContext().getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);  
				// complete stays false until a cycleRequester finishes or the cap path below sets
				// it. So the first cycle skips the cap check and takes the else-if branch.
				boolean completed = preferenceFile.getBoolean("complete",false);
				Log.d("ZWE_SDK","WEService - Before Stats, completed = " + completed);
				Log.d("ZWE_SDK","WEService - Current Time " + System.currentTimeMillis() / 1000/ 60 + " mins");          
				SharedPreferences.Editor edit = preferenceFile.edit();   
				String storedDate = preferenceFile.getString("date",DefaultManager.dateToday);       
				// Formatted in the device's default time zone, while calc_epoch uses US/Eastern.
				String lastDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());      
				// A new calendar day resets the watch counter to 0, both stored and in memory, and
				// records the day.
				if(!storedDate.equalsIgnoreCase(lastDate)){
					edit.putInt("adWatchCounter",0);					    	
					edit.putString("date",lastDate);
					edit.apply();
					DefaultManager.adWatchCounter = 0;
				}
				// Read after the reset above, so on a new day this is 0.
				int totalPlayed = preferenceFile.getInt("adWatchCounter",DefaultManager.adWatchCounter);
				int deviceCap = localStorePubPref.getInt("deviceCap", DefaultManager.deviceCap);
		
				// Only one cycle runs at a time: isCycleRequestorRunning is set on the main thread
				// before a task starts and cleared at the end of cycleRequester.
				if((completed) && (!DefaultManager.isCycleRequestorRunning)) { 
					boolean showAd = false;
					Log.d("ZWE_SDK","Total Played = " + totalPlayed + " : DefaultManager.deviceCap = " + DefaultManager.deviceCap);			
					// A cap of -1 means no limit, so showAd stays false and an ad is fetched.
					// Otherwise showAd becomes true once the count reaches the cap: with cap 3, a
					// count of 3 skips fetching and a count of 2 fetches.
					if(deviceCap != -1){
						if(totalPlayed >= deviceCap)
							showAd = true;
						else
							showAd = false;
					}
					
					if(showAd){			
						edit.putBoolean("complete",true);
						edit.apply();
						
						// Cap reached: nothing is fetched and no callback fires; the ad is marked
						// as loaded and monitoring is paused.
						DefaultManager.resetVAST(getApplicationContext());             
						DefaultManager.pauseMonitor = true;
						DefaultManager.isAdLoading = false;
		                DefaultManager.isAdLoaded = true;
					}else{
						Log.d("ZWE_SDK","Receiver_Class_WEService - c2: totalPlayed < VastEntries ");
						Log.d("ZWE_SDK","NetworkUtil.isConnected(getApplicationContext()) = " + NetworkUtil.isConnected(getApplicationContext()));
						// Without a connection nothing is fetched and no callback fires for this
						// request.
						if(NetworkUtil.isConnected(getApplicationContext())){
						    if(NetworkUtil.isConnectedWifi(getApplicationContext())){
						      // ConnectionType is 1 for WiFi and 2 for every other connected
						      // network.
						      DefaultManager.ConnectionType =  1; //WAN WiFi
						    }
						    else if(NetworkUtil.isConnectedMobile(getApplicationContext())) {
						      DefaultManager.ConnectionType = 2; //Cellular
						    }else {
						      DefaultManager.ConnectionType = 2; //Default to Cellular
						    }
						    // Set before the task starts, so a second CycleRequestor that arrives
						    // before doInBackground runs still sees a cycle in progress.
						    DefaultManager.isCycleRequestorRunning = true;
						    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						    	// From Honeycomb on, plain execute runs tasks one at a time on a
						    	// shared serial executor. The thread pool lets the cycle run
						    	// alongside tracker tasks.
						    	new cycleRequester(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, voidParams);
						    }else{
						    	new cycleRequester(getApplicationContext()).execute();
						    }	    
					    }          
						Log.d("ZWE_SDK"," returning -- 1");
					}
				}else if(!DefaultManager.isCycleRequestorRunning){
					// Reached when no cycle has completed yet (complete is false). This path makes
					// no cap check and clears cached ads using adMediaExpiryDuration before
					// fetching.
					Log.d("ZWE_SDK","(!DefaultManager.monitorRunning)");
					//Clearing Ads Whose Expiry Time exceeded
					adLoader.clearExpiredAds(DefaultManager.adMediaExpiryDuration);					
					
					Log.d("ZWE_SDK","NetworkUtil.isConnected(getApplicationContext()) = " + NetworkUtil.isConnected(getApplicationContext()));
					if(NetworkUtil.isConnected(getApplicationContext())){
						if(NetworkUtil.isConnectedWifi(getApplicationContext())){
							DefaultManager.ConnectionType =  1; //WAN WiFi
						}
						else if(NetworkUtil.isConnectedMobile(getApplicationContext())){
						    DefaultManager.ConnectionType = 2; //Cellular
						}else {
						    DefaultManager.ConnectionType = 2; //Default to Cellular
						}
						DefaultManager.isCycleRequestorRunning = true;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							 new cycleRequester(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, voidParams);
						}else{
							 new cycleRequester(getApplicationContext()).execute();
						}	    
					}		        
				}else {
					Log.d("ZWE_SDK","WEService - Cycle Requester already running");
				}
			}
			
			// The counter goes up before the cap check and so counts this ad: it is shown while the
			// counter is within the cap. Example: with cap 3, the third call makes the counter 3 and
			// shows the ad; the fourth shows nothing.
			if(intent.getAction().equalsIgnoreCase("showAd")) {
				alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
				// Acts only when the loader reports an ad; otherwise the request is logged and
				// dropped.
				if(adLoader.isAdAvailable()){ 
					DefaultManager.isAdLoaded = true;
					Log.d("ZWE_SDK","WEService - showAd");   
					SharedPreferences preferenceFile;
					SharedPreferences localStorePubPref;
					preferenceFile = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
					localStorePubPref = getApplicationContext().getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE); 
					SharedPreferences.Editor edit = preferenceFile.edit();        
					edit.putInt("adWatchCounter",++DefaultManager.adWatchCounter);
					edit.apply();
					Log.d("ZWE_SDK","WEService - showAd - adWatchCounter = " + DefaultManager.adWatchCounter);
					
					// apply updates the in-memory preferences at once, so this read returns the
					// value just written.
					int totalPlayed = preferenceFile.getInt("adWatchCounter",DefaultManager.adWatchCounter);
					int deviceCap = localStorePubPref.getInt("deviceCap", DefaultManager.deviceCap);
		       
					boolean showAd = false;
					Log.d("ZWE_SDK","Total Played = " + totalPlayed + " : DefaultManager.deviceCap = " + DefaultManager.deviceCap);			
					if(deviceCap != -1){
						if(totalPlayed > deviceCap)
							showAd = true;
						else
							showAd = false;
					}
		       
					if(showAd == false) {
						adLoader.show();	
			
						if(adLoader.isFilled())
						{
							// Do Nothing
						}
						// IN CASE THE AD IS EMPTY, WE REDIRECT THE VIEW TO THE FILLER ACTIVITY
						else 
						{
							Intent activityIntent = new Intent();
							activityIntent.setClass(getApplicationContext(), WatchAndEngageActivity.class);
							activityIntent.setAction(WatchAndEngageActivity.class.getName());
							// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
							// context. EXCLUDE_FROM_RECENTS keeps the activity out of the
							// recent-apps list.
							activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							getApplicationContext().startActivity(activityIntent);
						}
					}else{
						Log.i("ZWE_SDK","Not showing ad as Device Cap achieved for the day - adWatchCounter = " 
						+ DefaultManager.adWatchCounter +" - deviceCap = " + deviceCap);
					}
				}
				else {
					Log.i("ZWE_SDK","WEService - showAd returning as ad not loaded");
				}
			}
			// Sent by the one-minute alarm. Impression trackers take priority: when any exist,
			// they are the only URLs fired on this tick, and other events wait for a later tick.
			if (intent.getAction().equalsIgnoreCase("FireUrl")) {
				boolean absEv=false;
				int size;
				ArrayList<String> mArrayList =adLoader.fetchImpressionTrackers();
				size=mArrayList.size();
				
				if(size==0)
					Log.i("ZWE_SDK", "WEService - Fire URL - No Impression Tracker URLs to fire");
				else {
					Log.i("ZWE_SDK", "WEService - Fire URL - Count of Impression Tracker URLs to fire - "+ size);
					absEv=true;
					fireTrackers(mArrayList);
				}
				if(!absEv) {
					mArrayList=adLoader.fetchOccurredEvents();
					size=mArrayList.size();
					if(size==0)
						Log.i("ZWE_SDK", "WEService - Fire URL - No URLs to fire");
					else {
						Log.i("ZWE_SDK", "WEService - Fire URL - Count of URLs to fire - "+ size);
						Log.d("ZWE_SDK", "WEService - DefaultManager.urlFireState = " + DefaultManager.urlFireState + " : DefaultManager.isCycleRequestorRunning = " + DefaultManager.isCycleRequestorRunning);
						// Event URLs fire only while urlFireState allows it and no ad request
						// cycle is running; otherwise nothing is fired on this tick.
						if(DefaultManager.urlFireState && (!DefaultManager.isCycleRequestorRunning)){
							fireTrackers(mArrayList);
						}
					}
				}
				else
					Log.i("ZWE_SDK", "WEService - Fire URL - Other Trackers to be picked in next iteration as only Impression Tracker URLs to be fired in this iteration");
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which keeps the
		// alarm-driven work going.
		return START_STICKY;
	}
	
	/**
	 * Starts one EventTrigger task per URL. Connectivity is checked before each URL, so URLs
	 * reached while offline are skipped on this call.
	 */
	private void fireTrackers(ArrayList<String> mArrayList){
		for (int i = 0;i < mArrayList.size();i++) {		
			Log.d("ZWE_SDK","fireTrackers - NetworkUtil.isConnected(getApplicationContext()) = " + NetworkUtil.isConnected(getApplicationContext()));
			if(NetworkUtil.isConnected(getApplicationContext())){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					Log.d("ZWE_SDK","fireTrackers - " + mArrayList.size());
					EventTrigger evt = new EventTrigger(getApplicationContext());
					evt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mArrayList.get(i));
				}else{
					EventTrigger evt = new EventTrigger(getApplicationContext());
					evt.execute(mArrayList.get(i));
				}				
			}else{
				Log.d("ZWE_SDK","Fire URL - No Data Connection");
			}
		}// call Http request to fire the url
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fires one tracker URL off the main thread through an AdLoader built with the tag URL and a
	 * FillerHandler.
	 */
	class EventTrigger extends AsyncTask<String,Void,Void> {
	    Context eventUrlContext;
	    public EventTrigger(Context context){
		    this.eventUrlContext = context;	    
	    }
	    @Override
	    protected Void doInBackground(String... params) {       
	    	Thread.currentThread().setName("Event Trigger");
	    	// Only the first parameter is used, because fireTrackers passes one URL per task.
	    	String trackerUrl = params[0];
	    	AdLoader.getInstance(DefaultManager.tagURL, eventUrlContext,true,new FillerHandler(WEService.this.getApplicationContext())).fireTracker(WEService.this.getApplicationContext(), trackerUrl);
	    	return null;
		}	
	}
	
	/**
	 * Fetches an ad on a background thread, then records the outcome in DefaultManager and the
	 * complete flag. It reports the result through ZedoWatchAndEngage callbacks, which therefore
	 * run on this worker thread.
	 */
	public class cycleRequester extends AsyncTask<Void, Void, Void>{

	    Context cycleContext ; 
	    public cycleRequester(Context context){
	      cycleContext = context;      
	    }

	    @Override
	    protected Void doInBackground(Void... params) {   
	      // Marks the cycle as running (onStartCommand has already marked it before starting this
	      // task), which keeps onStartCommand from starting another cycle and from firing event URLs
	      // meanwhile.
	      DefaultManager.isCycleRequestorRunning = true;
	      Log.d("ZWE_SDK","DefaultManager.VASTEntryCounter = " + DefaultManager.VASTEntryCounter);
	      Log.d("ZWE_SDK","DefaultManager.deviceCap = " + DefaultManager.deviceCap);       
	      Log.d("ZWE_SDK","DefaultManager.excptn = " + DefaultManager.excptn);  
	      
	      boolean showAd = false;      
	      // This check compares VASTEntryCounter with the cap: with cap 5 and a counter of 5, no
	      // fetch happens, and -1 again means no cap. A set excptn flag also skips the fetch.
	      if(DefaultManager.deviceCap != -1){
	        if(DefaultManager.VASTEntryCounter >= DefaultManager.deviceCap)
	          showAd = true;
	        else
	          showAd = false;
	      }
	      
	      if((showAd == false) && (DefaultManager.excptn == false)) {
	    	  
	    	  if(adLoader!=null){
	    		
	    		  adLoader.fetchAd();					 
				  // The loader's availability is read after fetchAd returns and copied into
				  // DefaultManager.
				  DefaultManager.isAdAvailable = adLoader.isAdAvailable();				
			      if (adLoader.isAdAvailable()) {	
			    	  // AdId is 0 for a filled ad or no ad. Otherwise it is read from the
			    	  // "com.garlalin.fetch" preferences.
			    	  if (adLoader.isFilled()){
			    		  DefaultManager.AdId = 0;
			          }
			    	  else {    
			    		  SharedPreferences localStoreFetchPref = cycleContext.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);	
			    		  DefaultManager.AdId = localStoreFetchPref.getInt("AdId", 0);					  
			          }					
		          }
		          else{
		        	  DefaultManager.AdId = 0;
		          }
		      }	    	
	      }
	      Log.i("ZWE_SDK", "WE Service has completed its work");

	      // Runs whether or not a fetch happened. Setting complete to true sends later
	      // CycleRequestor calls through the cap check, and clearing isCycleRequestorRunning lets
	      // new cycles and event URL firing resume.
	      SharedPreferences preferenceFile = cycleContext.getSharedPreferences("ZWE", Context.MODE_PRIVATE);
	      SharedPreferences.Editor edit;
	      edit = preferenceFile.edit();
	      edit.putBoolean("complete",true);
	      edit.commit();   
	      DefaultManager.isCycleRequestorRunning = false;
	      DefaultManager.isAdLoading = false;
	      // When the fetch was skipped, isAdAvailable keeps its value from an earlier cycle, and
	      // the callback reflects that value.
	      if(DefaultManager.isAdAvailable){
	    	  DefaultManager.Vast_srv = true;
	    	  DefaultManager.isAdLoaded = true;
	    	  ZedoWatchAndEngage.onAdLoaded();	          
          }else{
        	  DefaultManager.Vast_srv = false;
        	  DefaultManager.isAdLoaded = false;
        	  ZedoWatchAndEngage.onError();
          }	      
	      // Cleared so the next cycle tries a fetch again.
	      DefaultManager.excptn = false;
	      return null;
	    }    
	  }
	
	/**
	 * Sets DefaultManager.epochTime to the minutes from midnight on 01/01/2007 to midnight today,
	 * both in US/Eastern. Formatting the current time and parsing it back drops the time of day.
	 * Example: on 02/01/2007 (dd/MM/yyyy), 31 days give 31 × 1440 = 44640.
	 */
	@SuppressLint("SimpleDateFormat")
	private static void calc_epoch() {		
		SimpleDateFormat zdf = new SimpleDateFormat("dd/MM/yyyy");		
		Calendar current = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));	
		zdf.setTimeZone(current.getTimeZone());

		String epochStart = "01/01/2007";
	
		Date epochStartDate = null;
		Date today = null;
		try {
			epochStartDate = zdf.parse(epochStart);		
			today=zdf.parse(zdf.format(current.getTime()));
		} catch (Exception ex) {
            Log.i("ZWE_SDK","Exception is calculating epoch - " + ex.getMessage());
		}

		DefaultManager.epochTime = (today.getTime() - epochStartDate.getTime()) / 1000 / 60;		
	}
}
