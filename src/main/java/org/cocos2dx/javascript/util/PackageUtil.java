/*
 * Reads facts about this app and device through the given context: the MAC address the Wi-Fi
 * connection info reports, a string from this app's manifest meta-data, its version code and its
 * package name.
 */
package org.cocos2dx.javascript.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

public class PackageUtil {
    public static String getTerminalSign(Context context) {
        // Taking WifiManager from the application context avoids tying the service to an activity
        // context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public static String getConfigString(Context context, String key) throws PackageManager.NameNotFoundException {
        // A key absent from the meta-data gives "" instead of null.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key, "");
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
