package com.evvilio.madherogo.wxapi;

import com.soldeza.sdk.game.wxbaseactivity.TfyBaseWXEntryActivity;

// WeChat calls back into <package>.wxapi.WXEntryActivity
public class WXEntryActivity extends TfyBaseWXEntryActivity {
}
