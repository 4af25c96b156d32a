// Stand-in for the Reyun SolarEngine analytics SDK (not served by any registry): attribution callback.
package com.reyun.solar.engine;

import org.json.JSONObject;

public interface OnAttributionListener {
    void onAttributionSuccess(JSONObject result);

    void onAttributionFail(int errorCode);
}
