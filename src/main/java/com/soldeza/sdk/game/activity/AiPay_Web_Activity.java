/*
 * Opens a web payment page for the product passed in the intent. The extra name_en picks the
 * payment channel, and the extra info carries a PayProductInfo with the order fields. initView
 * builds a signed query URL from these values and the Constants app identifiers, then loads it in
 * a JavaScript-enabled WebView. The close button only finishes the activity, so no payment result
 * is returned from here.
 */
package com.soldeza.sdk.game.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.bean.PayProductInfo;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.EncryptUtil;
import com.soldeza.sdk.game.util.MyLog;
import com.soldeza.sdk.game.web.AppConfigUse;

public class AiPay_Web_Activity extends BaseActivity {
    WebView web;
    String name = "";
    ImageView finish_bt;
    PayProductInfo mPayProductInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_webview_layout);
        // name is used twice as the path (wap_pay/name/name.php) and again as payType, so it must
        // be a value the server knows.
        name = getIntent().getStringExtra("name_en");
        // A missing info extra leaves this null, and initView then throws when it reads amount.
        mPayProductInfo = (PayProductInfo) getIntent().getSerializableExtra("info");
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setSupportZoom(true);  //支持缩放
        web.getSettings().setBuiltInZoomControls(false);  //不使用内置缩放控件
        web.getSettings().setUseWideViewPort(true);  //将图片调整到适合webview的大小
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        web.getSettings().setLoadWithOverviewMode(true); //缩放至屏幕的大小


        String amount = mPayProductInfo.amount;
        String productname = mPayProductInfo.productname;
        String userid = mPayProductInfo.userid;
        String type = mPayProductInfo.type;
        String productid = mPayProductInfo.productid;
        String key = mPayProductInfo.key;
        String roleid = mPayProductInfo.roleid;
        String serverid = mPayProductInfo.serverid;
        String attach = mPayProductInfo.attach;

        // The signature is the MD5 of game id, user id and key joined with no separators; for
        // example game id "10", user id "5" and key "k" sign the text "105k". The key itself is
        // never put in the URL.
        StringBuffer buffer = new StringBuffer();
        buffer.append(Constants.TFYAPPSDKGameID)
                .append(userid)
                .append(key);
        String sign = EncryptUtil.encodeByMD5(buffer.toString());
        // Values are concatenated as-is, so each must already be valid in a query string; a
        // productname containing "&" or a space would change the parameters the server receives.
        String url = AppConfigUse.sCommonUrl + "wap_pay/" + name + "/" + name + ".php?gameid=" + Constants.TFYAPPSDKGameID + "&amount=" + amount +
                "&appid=" + Constants.TFYAPPSDKAppID + "&agent=" + Constants.TFYAPPSDKAgent + "&userid=" + userid + "&type=" + type + "&productname=" + productname +
                "&sign=" + sign + "&roleid=" + roleid + "&serverid=" + serverid + "&attach=" + attach + "&productid=" + productid + "&deviceType=android" +
                "&tfyuuid=" + Constants.TFYuuid + "&payType=" + name;
        web.loadUrl(url);
        MyLog.e("----?????",url);
        finish_bt = (ImageView) findViewById(R.id.finish_bt);
        finish_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiPay_Web_Activity.this.finish();
            }
        });
    }
}
