// Stand-in for the Reyun SolarEngine analytics SDK (not served by any registry): keeps its
// configuration, logs every event it is given and hands out one visitor id.
package com.reyun.solar.engine;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class SolarEngineManager {
    private static final String TAG = "SolarEngine";
    private static final SolarEngineManager INSTANCE = new SolarEngineManager();

    private Context context;
    private String appId;
    private String channel;
    private SolarEngineConfig config;
    private String visitorId;

    public static SolarEngineManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores its arguments and logs them; unlike the real SDK, nothing ever calls the
     * config's attribution listener.
     */
    public synchronized void initialize(Context context, String appId, String channel, SolarEngineConfig config) {
        this.context = context;
        this.appId = appId;
        this.channel = channel;
        this.config = config;
        Log.i(TAG, "initialize appId=" + appId + " channel=" + channel
                + " debug=" + (config != null && config.debugModel));
    }

    /**
     * A random UUID, made once on first call, unless setVisitorID set one.
     */
    public synchronized String getVisitorID() {
        if (visitorId == null) {
            visitorId = UUID.randomUUID().toString();
        }
        return visitorId;
    }

    public synchronized void setVisitorID(String visitorID) {
        visitorId = visitorID;
        Log.i(TAG, "setVisitorID " + visitorID);
    }

    /**
     * This and the other track methods only log, whereas the real SDK uploads these events.
     */
    public void trackAppLogin(String loginType, String status, JSONObject customProperties) {
        Log.i(TAG, "trackAppLogin type=" + loginType + " status=" + status + " props=" + customProperties);
    }

    public void trackAppRegister(String registerType, String status, JSONObject customProperties) {
        Log.i(TAG, "trackAppRegister type=" + registerType + " status=" + status + " props=" + customProperties);
    }

    /** Order event. */
    public void track(String orderId, double payAmount, String currency, String payType, String status,
                      JSONObject customProperties) {
        Log.i(TAG, "track order orderId=" + orderId + " amount=" + payAmount + " currency=" + currency
                + " payType=" + payType + " status=" + status + " props=" + customProperties);
    }

    /** Purchase event. */
    public void track(String orderId, double payAmount, String currency, String payType, String productId,
                      String productName, int productNum, int payStatus, String failReason,
                      JSONObject customProperties) {
        Log.i(TAG, "track purchase orderId=" + orderId + " amount=" + payAmount + " currency=" + currency
                + " payType=" + payType + " productId=" + productId + " productName=" + productName
                + " productNum=" + productNum + " payStatus=" + payStatus + " reason=" + failReason
                + " props=" + customProperties);
    }
}
