/*
 * Receives the answer WeChat returns for a pay request and turns a paid one into a broadcast
 * limited to this app, showing nothing on screen.
 */
package com.evvilio.madherogo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.TfyUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

// WeChat hands its answer to a pay request to <package>.wxapi.WXPayEntryActivity. A paid one
// sends WX_PAY_SUCCESS, on which the pay screen checks the order with notify.php.
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TfyUtil.wxapi gets the launching intent with this activity as handler, and the activity
        // finishes right away because it has no layout.
        TfyUtil.wxapi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a pay response with ERR_OK is broadcast; a cancelled or failed payment, or any
        // other response type, sends nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent(Constants.WX_PAY_SUCCESS).setPackage(getPackageName()));
        }
    }
}
