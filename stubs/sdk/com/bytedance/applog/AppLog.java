// Stand-in for the ByteDance/Ocean Engine AppLog SDK (not served by any registry): keeps its
// configuration and logs it.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";

    private static Context context;
    private static InitConfig config;
    private static boolean encryptAndCompress;

    /**
     * Only stores and logs the config, whereas the real SDK starts event collection and upload
     * here.
     */
    public static synchronized void init(Context context, InitConfig config) {
        AppLog.context = context;
        AppLog.config = config;
        Log.i(TAG, "init appId=" + config.appId + " channel=" + config.channel + " uriConfig=" + config.uriConfig
                + " imeiEnable=" + config.imeiEnable + " autoTrack=" + config.autoTrackEnabled
                + " logEnable=" + config.logEnable + " enablePlay=" + config.enablePlay
                + " encryptAndCompress=" + encryptAndCompress);
    }

    public static synchronized void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }
}
