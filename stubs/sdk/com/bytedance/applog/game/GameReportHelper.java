// Stand-in for the ByteDance/Ocean Engine AppLog SDK (not served by any registry): game events,
// each one logged.
package com.bytedance.applog.game;

import android.util.Log;

/**
 * Each method only logs its event, whereas the real helper reports it through AppLog to the ad
 * platform.
 */
public class GameReportHelper {
    private static final String TAG = "AppLog";

    public static void onEventLogin(String method, boolean isSuccess) {
        Log.i(TAG, "onEventLogin method=" + method + " success=" + isSuccess);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(TAG, "onEventRegister method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "onEventPurchase type=" + contentType + " name=" + contentName + " id=" + contentId
                + " number=" + contentNumber + " channel=" + paymentChannel + " currency=" + currency
                + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}
