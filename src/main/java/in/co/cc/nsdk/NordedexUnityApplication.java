/*
 * Application subclass that reads string resources through ViewUtil.getResId and uses them to
 * start AdGyde, build a JSON configuration and initialise NAZARASDK. AdGyde setup is wrapped in
 * its own try block, so a failure there is printed and startup continues. The later lookups, the
 * JSON assembly and NAZARASDK.init are not guarded, so an exception from any of them escapes
 * onCreate. After init, the app version and base URL are set.
 */
package in.co.cc.nsdk;

import android.adgyde.com.agdygetest.PAgent;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import in.co.cc.nsdk.analytics.FlurryAnalyticsManager;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

public class NordedexUnityApplication extends Application {

	private Context mContext = null;

	/**
	 * This is public and static, and stays null until onCreate reads the resource.
	 */
	public static String adgyde_enable = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// This is called before NAZARASDK.init, so it applies to logging that happens before
		// analytics start.
		FlurryAnalyticsManager.enableLogBeforeInit(true);
		try {
			adgyde_enable = getResources().getString(ViewUtil.getResId(mContext, "adgyde_enable", "string"));
			String adgyde_appKey = getResources().getString(ViewUtil.getResId(mContext, "adgyde_appKey", "string"));
			String adgyde_channel = getResources().getString(ViewUtil.getResId(mContext, "adgyde_channel", "string"));
			String adgyde_debug = getResources().getString(ViewUtil.getResId(mContext, "adgyde_debug", "string"));
			// Only the exact string "true" enables AdGyde; "TRUE" or "yes" leaves it off.
			if (adgyde_enable.equals("true")) {
				PAgent.init(this, adgyde_appKey, adgyde_channel);
				Log.e("Pepper", "adgyde_appKey " + adgyde_appKey);
				PAgent.flush();
				// Debug mode follows the same rule: it is on only for the exact string "true".
				PAgent.setDebugEnabled(adgyde_debug.equals("true"));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// These lookups sit outside the try, so a failure here propagates out of onCreate.
		String flurry_enable = getResources().getString(ViewUtil.getResId(mContext, "flurry_enable", "string"));
		String flurry_app_key = getResources().getString(ViewUtil.getResId(mContext, "flurry_app_key", "string"));
		String td_enable = getResources().getString(ViewUtil.getResId(mContext, "td_enable", "string"));
		String td_key = getResources().getString(ViewUtil.getResId(mContext, "td_key", "string"));
		String td_db_name = getResources().getString(ViewUtil.getResId(mContext, "td_db_name", "string"));
		String td_table_name = getResources().getString(ViewUtil.getResId(mContext, "td_table_name", "string"));
		String nsdk_events = getResources().getString(ViewUtil.getResId(mContext, "nsdk_events", "string"));
		String game_events = getResources().getString(ViewUtil.getResId(mContext, "game_events", "string"));
		String firebase_name = getResources().getString(ViewUtil.getResId(mContext, "firebase_name", "string"));

		// The resource values are spliced in without escaping. flurry_enable, td_enable,
		// nsdk_events, game_events and firebase_name go in unquoted, so each must already be a
		// JSON literal: for example true or false, and firebase_name must carry its own quotes.
		// Quoted values such as flurry_app_key break the JSON if they contain a double quote.
		String config = "{" +
				"\"packetzoom\":{" +
				"\"enable\":false," +
				"\"key\":\"xyz\"," +
				"\"key2\":\"xyza\"" +
				"}," +
				"\"google\":{" +
				"\"enable\":true," +
				"\"client_id\":\"client_id\"," +
				"\"client_secret\":\"client_secret\"," +
				"\"redirect_uri\":\"https://developers.google.com\"," +
				"\"scope\":\"https://www.googleapis.com\"" +
				"}," +
				"\"analytics\":[{" +
				"\"name\":\"FLURRY\"," +
				"\"enable\":"+flurry_enable+"," +
				"\"key\":\""+flurry_app_key+"\"" +
				"},{" +
				"\"name\":\"TREASUREDATA\"," +
				"\"enable\":"+td_enable+"," +
				"\"databaseName\":\""+td_db_name+"\"," +
				"\"tableName\":\""+td_table_name+"\"," +
				"\"key\":\""+td_key+"\"," +
				"\"nsdk_events\":"+nsdk_events+"," +
				"\"game_events\":"+game_events+"" +
				"},{" +
				"\"name\": \"FIREBASE\"," +
				"\"enable\": true," +
				"\"key\": "+firebase_name+"," +
				" \"nsdk_events\": true," +
				" \"game_events\": true" +
				"}]," +
				"\"ad\":{" +
				"\"incentive\":[{" +
				"\"name\":\"sequential\"," +
				"\"sequential\":true," +
				"\"enable\":true," +
				"\"cache_top_priority\":true," +
				"\"retry_video\":4," +
				"\"retry_interstitial\":4" +
				"}]" +
				"}," +
				"\"push\":[{" +
				"\"name\":\"gcm\"," +
				"\"enable\":true," +
				"\"sender_id\":\"YOUR_GCM_SENDER_ID\"," +
				"\"server_key\":\"YOUR_GCM_SERVER_KEY\"" +
				"}]," +
				"\"game\":{" +
				"}," +
				"\"leaderboard\":[" +
				"]" +
				"}";

		NAZARASDK.Logger.setLogLevel(Log.INFO);
		HashMap<String, String> arguments = new HashMap<>();
		String app_secret = getResources().getString(ViewUtil.getResId(mContext, "app_secret", "string"));
		Log.e("NSDK","====== Application app_secret loaded");
		// The SDK reads these two keys from the map: the app secret header value and the initial
		// config JSON.
		arguments.put("x-nordedex-app-secret-key", app_secret);
		arguments.put("AppConfig_INITIAL_CONFIG", config);
		// The map must be complete before this call; the App and URL calls below run only after
		// init has been handed the config.
		NAZARASDK.init(this, arguments);

		NAZARASDK.App.updateVersion("1.00");
		NAZARASDK.URL.changeBaseURL("https://gateway.example/api/v1");
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed here, before onCreate, so classes in secondary dex files can be
		// loaded when onCreate references them.
		MultiDex.install(this);
	}
}
