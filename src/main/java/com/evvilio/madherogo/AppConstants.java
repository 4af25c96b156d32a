/*
 * Holds the AliAppID and Wechat_App_ID compile-time string constants, which are inlined into every
 * class that reads them.
 */
package com.evvilio.madherogo;

public class AppConstants {
    public final static String AliAppID = "YOUR_ALI_APP_ID";

    public final static String Wechat_App_ID = "YOUR_WECHAT_APP_ID";
}
