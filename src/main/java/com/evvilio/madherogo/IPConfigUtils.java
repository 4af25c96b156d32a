/*
 * Reads the device's Wi-Fi MAC address through the WifiManager of a stored Activity; setContext
 * must run before getMacAddr, because the Activity field starts as null.
 */
package com.evvilio.madherogo;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class IPConfigUtils {
    private static Activity _context = null;

    public static void setContext(Activity context) {
        _context = context;
    }

    public static String getMacAddr() {
        WifiInfo wifiInfo = ((WifiManager)_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String macAddr = wifiInfo.getMacAddress();
        // A null address is returned to the caller unchanged; only the log line differs between
        // the two branches.
        if(macAddr == null) {
            Log.e("get mac address failed","0000");
        } else {
            Log.e("get mac address:",macAddr);
        }
        return macAddr;
    }
}
