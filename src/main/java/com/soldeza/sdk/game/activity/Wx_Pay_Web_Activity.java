/*
 * A web screen whose finish always broadcasts WX_PAY_SUCCESS, whether or not the page was paid.
 */
package com.soldeza.sdk.game.activity;

import android.content.Intent;

import com.soldeza.sdk.game.util.Constants;

/**
 * Shows the WeChat H5 pay page (extra wx_pay_url, for the extras userid and orderid). Closing it
 * broadcasts WX_PAY_SUCCESS, so the pay screen checks the order with notify.php.
 */
public class Wx_Pay_Web_Activity extends Community_Web_Activity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("wx_pay_url");
    }

    /**
     * The parent's finish_bt and the default back key both end here, so every way of closing
     * triggers the order check.
     */
    @Override
    public void finish() {
        Intent intent = new Intent(Constants.WX_PAY_SUCCESS);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        super.finish();
    }
}
