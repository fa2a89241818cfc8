package com.garlalin.fetch.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garlalin.fetch.parse.ParserFactory;
import com.garlalin.fetch.parse.ZParser;
import com.garlalin.fetch.request.filler.ZFillerHook;
import com.garlalin.fetch.util.DeviceUtils;
import com.garlalin.fetch.util.NetworkUtil;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * This is the main class controlling the request/parsing of a tag. When the SDK is initialized,
 * it will create AdRequester instance which will internally create the ZAdRequester class specific 
 * to the type of the tag url.
 *
 */

public class AdRequester
{
	private static final String CT_MNF = "mnf";
	private static final String CT_MDN = "mdn";
	private static final String CT_MDU = "mdu";
	private static final String CT_TYPE = "typ";
	private static final String CT_CON = "con";
	private static final String CT_OSN = "osn";
	private static final String CT_VSN = "vsn";
	private static final String CT_OSV = "osv";
	private static final String CT_LATITUDE = "lat";
	private static final String CT_LONGITUDE = "long";
	private static final String CT_COUNTRY = "cn";
	private static final String CT_CARRIER_NAME = "crn";
	private static final String CT_LANGUAGE = "lng";
	private static final String CT_MCC = "mcc";
	private static final String CT_MNC = "mnc";
	
	private static final String CT_IFA = "ifa";
	private static final String CT_REGION = "rgn";
	private static final String CT_CITY = "cty";

	/**
	 * One shared instance. The context, tag and debug flag from the first getInstance() call stay
	 * fixed, and later arguments are ignored.
	 */
	private static volatile AdRequester instance = null;

	private static final int LIMIT_DEPTH_WRAPPER = -1; 

	private String tag = null;
	private String wrapperTag = null;

	private Context context = null;

	private boolean flagTMY = false;

	private String cookie = null;
	/**
	 * Nesting level of wrapper requests. setWrapperTag adds one and resetTag removes one, never
	 * going below zero. It is passed to the parser, where 0 means the original response.
	 */
	private int depth = 0;

	/**
	 * When true, request() fetches wrapperTag exactly as given, without the random number, tmy or
	 * ct parts that buildTag() adds.
	 */
	private boolean resetFlag = false;

	/**
	 * Constructor accepts the tag (ad-url) and flag indicating the use of TMY.
	 * @param tagURL : Tag url used for fetching ad
	 * @param isDebug : Debug mode for fetching test ad (true)
	 */
	private AdRequester(Context cntxt, String tagURL, boolean isDebug)
	{
		tag = tagURL;
		this.context = cntxt;
		flagTMY = isDebug;
		//reset the wrapperRequest preference
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		SharedPreferences.Editor localStoreUpdater = localStore.edit();
		localStoreUpdater.remove("wrapperRequest");
		localStoreUpdater.apply();
	}

	/**
	 * Singleton constructor
	 * @param cntxt : Context
	 * @param tagURL : tag url
	 * @param isDebug : Debug mode for fetching test ad (true)
	 * @return : AdRequester instance is returned
	 */
	public static AdRequester getInstance(Context cntxt, String tagURL, boolean isDebug)
	{
		if (null == instance)
		{
			synchronized (AdRequester.class)
			{
				// Checked again inside the lock so that two threads racing on the first call build
				// only one instance.
				if (null == instance)
				{
					instance = new AdRequester(cntxt, tagURL, isDebug);
				}
			}
		}
		return instance;
	}

	/**
	 * This request fetches the ad and performs the parsing operation, so all required prefetching 
	 * can be performed before triggering of ad. 
	 * @param doPrefetch : Do ad prefetching (companions etc).
	 * @param hook : instance to ZFillerHook which informs controller whether there is filler demand to be looked for, after this tag is consumed.
	 * @return : Indicates controller - SDK was able to process the tag get the data, in some state or the other. (There is no data to be processed for the tag, the parser will return false also to indicate controller)
	 */
	public boolean request(boolean doPrefetch, ZFillerHook hook)
	{
		boolean retValue = false;
		String requestURL = null;

		boolean depthAnalyzer = true;

		if(depthAnalyzer)
		{
			// The requester type always comes from the base tag, even when a wrapper URL is
			// fetched.
			ZAdRequester zAdRequester = RequesterFactory.getRequester(tag);

			try 
			{
				requestURL = (resetFlag ? this.wrapperTag : buildTag());

				JSONObject jsonObject = zAdRequester.processRequest(requestURL, getCookie());
				
				if(null != jsonObject)
				{
					// The cookie is stored so that getCookie() and TrackerRequester send it with
					// later requests.
					if(!jsonObject.isNull("Cookie"))
					{
						SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
						SharedPreferences.Editor localStoreUpdater = localStore.edit();
						localStoreUpdater.putString("Cookie", jsonObject.getString("Cookie"));
						localStoreUpdater.apply();
					}

					if(!jsonObject.isNull("Response"))
					{

						ZParser zParser = ParserFactory.getParser(context, jsonObject.getString("Response"));
						// A parse failure is logged and leaves the result false. Network, URL or
						// JSON failures reach the outer catch and also return false.
						try {
							retValue = zParser.parse(doPrefetch, depth, hook);
						}
						catch (Exception e) {
							Log.e("Fetcher/AdRequester", "Error in parsing response - " + e.getMessage());
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.e("Fetcher/AdRequester", "Error in requesting tag url - " + e.getMessage());
			}
		}
		return retValue;
	}

	/**
	 * Internal APIs to fetch cookie created during previous requests
	 * @param : none
	 * @return String : Cookie value is returned
	 */
	private String getCookie(){
		// Empty when nothing is stored, which makes BaseTypeRequester initialize a fresh cookie.
		String retCookieVal = "";
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);

		if(localStore.contains("Cookie"))
		{
			retCookieVal = localStore.getString("Cookie", "");
		}

		return retCookieVal;
	}

	/**
	 * Sets the next wrapper tag url. Will be used for internal processing and must not be used as such.
	 * @param tag
	 */
	public void setWrapperTag(String tag)
	{
		this.wrapperTag = tag;
		// The next request() uses this URL until resetTag() is called.
		this.resetFlag = true;

		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		SharedPreferences.Editor localStoreUpdater = localStore.edit();

		this.depth++;

		localStoreUpdater.putBoolean("isWrapperRequest", true);
		localStoreUpdater.apply();

	}

	/**
	 * Resets the flag.
	 */
	public void resetTag()
	{
		this.wrapperTag = null;
		// The next request() goes back to building the URL from the base tag.
		this.resetFlag = false;

		if (this.depth > 0) {
			this.depth--;
		}
	}

	/**
	 * Builds the URL for the requested tag.
	 * @return
	 */
	private String buildTag()
	{
		// The random double, such as 0.4821, follows tag with no separator. Then come the optional
		// "&tmy=1" and the encoded ct block. That block's leading "&ct=" is encoded too, so it is
		// sent as "%26ct%3D".
		return (tag + Math.random() + getTMYTag() + URLEncoder.encode(getCTTag()));
	}

	/**
	 * This method returns the TMY tag based on boolean set during the construction.
	 * @return
	 */
	private String getTMYTag()
	{
		String ret = "";

		if(flagTMY)
		{
			ret = "&tmy=1";
		}
		return ret;
	}

	/**
	 * Builds the contextual target tag information. 
	 * @return
	 */
	private String getCTTag()
	{

		// Builds "key:value^" pairs, such as "mnf:...^typ:Tablet^osn:Android^". The con, lat/long,
		// crn and mcc/mnc entries are left out when their values are unavailable.
		StringBuilder stringBuilder = new StringBuilder();

		//append mnf
		stringBuilder.append(CT_MNF).append(":").append(DeviceUtils.getManufacturer()).append("^");

		//append mdn
		stringBuilder.append(CT_MDN).append(":").append(DeviceUtils.getModelName()).append("^");
		
		// mdu repeats the model name already sent as mdn.
		stringBuilder.append(CT_MDU).append(":").append(DeviceUtils.getModelName()).append("^");

		//append typ
		String type = null;
		if(DeviceUtils.isTablet(context))
		{
			type = "Tablet";
		}
		else
		{
			type = "SmartPhone";
		}

		stringBuilder.append(CT_TYPE).append(":").append(type).append("^");

		//con
		if(NetworkUtil.isConnectedMobile(context)){

			// Mobile is checked first, so it wins when both mobile and wifi report connected. If
			// neither is connected, no con entry is added.
			stringBuilder.append(CT_CON).append(":").append(NetworkUtil.getNetworkClass(context)).append("^");
		}
		else if (NetworkUtil.isConnectedWifi(context))
		{
			stringBuilder.append(CT_CON).append(":wifi^");
		}

		//osn
		stringBuilder.append(CT_OSN).append(":Android^");

		//vsn
		stringBuilder.append(CT_VSN).append(":").append(DeviceUtils.getAndroidVersion()).append("^");

		//osv
		stringBuilder.append(CT_OSV).append(":").append(DeviceUtils.getSdkVersion()).append("^");

		//lat, long
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		String lat = localStore.getString("latitude", "");
		String lon = localStore.getString("longitude", "");

		// Both coordinates are needed. If either one is empty, both are omitted.
		if( (!TextUtils.isEmpty(lat)) && (!TextUtils.isEmpty(lon)))
		{
			stringBuilder.append(CT_LATITUDE).append(":").append(lat).append("^");
			stringBuilder.append(CT_LONGITUDE).append(":").append(lon).append("^");
		}

		//country
		stringBuilder.append(CT_COUNTRY).append(":").append(context.getResources().getConfiguration().locale.getCountry()).append("^");
		
		// mcc and mnc are only sent when the operator name is non-empty.
		if(!TextUtils.isEmpty(NetworkUtil.getNetworkOperatorName(context))){
			
			//carrier name
			stringBuilder.append(CT_CARRIER_NAME).append(":").append(NetworkUtil.getNetworkOperatorName(context)).append("^");
			
			String networkOperator = NetworkUtil.getNetworkOperator(context);
			// The first three characters become mcc and the rest mnc, so "310260" gives mcc:310
			// and mnc:260. A value shorter than three characters throws, and request() returns
			// false.
			if(!TextUtils.isEmpty(networkOperator)){
				//mcc
				stringBuilder.append(CT_MCC).append(":").append(networkOperator.substring(0,3)).append("^");
				//mnc
				stringBuilder.append(CT_MNC).append(":").append(networkOperator.substring(3)).append("^");
			}
		}
		//lng
		stringBuilder.append(CT_LANGUAGE).append(":").append(Locale.getDefault().getLanguage()).append("^"); 

		return "&ct="+ stringBuilder.toString();
	}

}
