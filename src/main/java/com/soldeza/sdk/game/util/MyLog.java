/*
 * Logs errors only while sDebugMode is true; it starts false, so nothing is logged by default.
 */
package com.soldeza.sdk.game.util;

import android.util.Log;

public class MyLog {
    public static boolean sDebugMode;

    public static void e(String tag, String msg) {
        if (sDebugMode) {
            Log.e(tag, msg);
        }
    }
}
