/*
 * Reports the active connection for targeting and media choice: whether it is up, Wi-Fi or mobile,
 * which mobile generation, the operator, and the downstream speed. Each call asks the system
 * services afresh. No active network reads as not connected, 'Unknown' or -1 rather than an error.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's connection, as the ad request's targeting and the media choice read it.
 */
public class NetworkUtil {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; every caller below checks for that before reading
        // it.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Must be both connected and Wi-Fi; a Wi-Fi network still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Only TYPE_MOBILE counts; other types such as Ethernet give false here and in
        // isConnectedWifi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The generation of the mobile network in use: "2G", "3G", "4G", "5G", or "Unknown".
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // No active network maps to NETWORK_TYPE_UNKNOWN and so to 'Unknown'; on Wi-Fi the subtype
        // is usually 0, which is unknown too.
        switch (info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any subtype not listed, including ones added to the platform later, gives 'Unknown'.
            default:
                return "Unknown";
        }
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null only when the telephony service is absent; a device with no SIM can still return an
        // empty name.
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    /**
     * MCC and MNC of the network, such as "310260".
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The first three digits are the MCC and the rest the MNC: '310260' is MCC 310 with MNC
        // 260.
        return tm == null ? null : tm.getNetworkOperator();
    }

    /**
     * The downstream bandwidth of the active network in kbps, the unit of VAST bitrates, or -1
     * when it is unknown.
     */
    public static int getLinkSpeed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetwork returns null, and the capabilities are then null
        // as well.
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        int kbps = capabilities == null ? 0 : capabilities.getLinkDownstreamBandwidthKbps();
        // Zero (not reported) and null capabilities both map to -1, so any positive value is a
        // real estimate: 5000 stays 5000.
        return kbps > 0 ? kbps : -1;
    }
}
