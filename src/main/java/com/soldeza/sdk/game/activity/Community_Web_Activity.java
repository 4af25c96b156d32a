/*
 * Loads the address from getUrl into the layout's WebView with JavaScript on and closes on
 * finish_bt; subclasses only override getUrl.
 */
package com.soldeza.sdk.game.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;

/**
 * Shows Constants.community_URL in a WebView; finish_bt closes it. Its subclasses show another
 * address.
 */
public class Community_Web_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_webview_layout);
        WebView web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        web.setWebViewClient(new WebViewClient());
        // getUrl runs during onCreate, so an override may read the intent but not fields that a
        // subclass sets later.
        web.loadUrl(getUrl());
        findViewById(R.id.finish_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected String getUrl() {
        return Constants.community_URL;
    }
}
