/*
 * Opens the page named by the "redirectUrl" extra in a JavaScript-enabled WebView, first showing
 * that URL in a toast. It sets BeginPayActivity.isLati once loading has started, and the close
 * icon just finishes the screen.
 */
package com.soldeza.sdk.game.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;

public class Lati_Pay_Activity extends BaseActivity {
    WebView web;
    String redirectUrl = "";
    ImageView finish_bt;
    boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_webview_layout);
        redirectUrl = getIntent().getStringExtra("redirectUrl");
        Toast.makeText(getApplicationContext(),redirectUrl,Toast.LENGTH_SHORT).show();
        initView();
    }

    private void initView() {
        finish_bt = (ImageView) findViewById(R.id.finish_bt);
        finish_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView web = (WebView) findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);

        //设置字符编码
        settings.setDefaultTextEncodingName("UTF-8");

        //允许JavaScript打开新的窗口
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        web.setWebViewClient(new WebViewClient());

        //加载您希望加载的网站
        web.loadUrl(redirectUrl);
        // Set right after loadUrl starts, not when the page finishes, so it is true even if
        // loading fails.
        BeginPayActivity.isLati=true;
    }
}
