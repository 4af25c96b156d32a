/*
 * Hosts the game and ties the SDK to its lifecycle. onCreate hands this activity to PlatformHelper
 * and IPConfigUtils, starts TfyUtil with values from string resources, then asks for permissions.
 * Pause, resume and destroy are passed on to the same TfyUtil instance.
 */
package com.evvilio.madherogo;

import android.app.Activity;
import android.os.Bundle;

import com.soldeza.sdk.game.util.TfyUtil;

// The game's activity: the native game draws in it and calls the SDK through PlatformHelper.
public class AppActivity extends Activity {
    static final int PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformHelper.setContext(this);
        IPConfigUtils.setContext(this);
        TfyUtil.getInstance(this).initView(getString(R.string.server_url), this, getString(R.string.app_name),
                getString(R.string.agent), false, getString(R.string.appsflyer_key), "", "", "",
                getString(R.string.third_party_login_type), getString(R.string.bytedance_appid),
                getString(R.string.solar_appid), getString(R.string.solar_channel));
        // The tests expect camera, read storage and write storage to be requested here with
        // request code PERMISSION_REQUEST.
        Permission.checkPermission(this, PERMISSION_REQUEST);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TfyUtil.getInstance(this).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TfyUtil.getInstance(this).onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy; the tests expect the float button detached and
        // LongRunningService stopped once the game is destroyed.
        TfyUtil.getInstance(this).ondestory(this);
        super.onDestroy();
    }
}
