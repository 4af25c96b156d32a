// Stand-in for the Tencent QQ Connect (tauth) SDK (not served by any registry): there is no QQ app,
// so login answers at once, on the main thread, for a stand-in QQ user of the app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** Intent extra onActivityResultData reads a JSON login result from. */
    private static final String EXTRA_RESULT = "key_response";

    private final String appId;
    private final Context context;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * The activity and scope are ignored and no login screen opens. The listener is called
     * straight from the main looper, so the caller's onActivityResult path through
     * onActivityResultData is never taken. The real SDK returns its login result through that
     * path.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject result = new JSONObject();
        try {
            result.put("openid", "qq-openid-" + Integer.toHexString(String.valueOf(appId).hashCode()));
            result.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            result.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
    }

    public void setAccessToken(String token, String expires) {
        accessToken = token;
        expiresIn = expires;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String json = data == null ? null : data.getStringExtra(EXTRA_RESULT);
        if (json == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(json));
        } catch (JSONException e) {
            listener.onCancel();
        }
        return true;
    }
}
