/*
 * Thin static wrapper over the Bugly CrashReport library. Call initSDK once at startup, then
 * postException sends caller-built error reports through it.
 */
package com.evvilio.madherogo;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyAgent {
    public static void initSDK(Context context, String appid){
        // The application context is passed so the SDK does not keep a reference to the given
        // Activity.
        CrashReport.initCrashReport(context.getApplicationContext(), appid, false);
    }

    public static void postException(int category, String errorType, String errorMessage, String stackTrace) {
        // This shorter form just forwards to the full version with no extra key-value data.
        BuglyAgent.postException(category, errorType, errorMessage, stackTrace, null);
    }

    public static void postException(int category, String errorType, String errorMessage, String stackTrace, Map<String, String> extraInfo) {
        CrashReport.postException(category, errorType, errorMessage, stackTrace, extraInfo);
    }
}
