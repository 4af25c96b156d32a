/*
 * Shows the page at Constants.user_URL in a WebView with JavaScript and a wide viewport enabled.
 * Links stay inside this view. The close button and the static onfinish() both finish the most
 * recently created instance.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;

public class User_WebView_Activity extends BaseActivity {

	/**
	 * Set in onCreate so onfinish() can reach the current screen statically.
	 */
	static Activity activity;
	ImageView finish_bt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_webview_layout);
		activity =this;

		initView();
	}

	private void initView() {
		WebView webView =(WebView)findViewById(R.id.web);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
		settings.setUseWideViewPort(true);// 启用宽视口
		webView.loadUrl(Constants.user_URL);
		//这里覆盖WebViewClient方法，就不会调系统的浏览器了，点击后的链接在本页面加载
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true after loading the URL here keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);

				return true;
			}
		});

		finish_bt = (ImageView) findViewById(R.id.finish_bt);
		finish_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Routes through the static helper, which finishes the stored instance rather than
				// calling finish() on this one directly.
				onfinish();
			}
		});


	}

	public static void onfinish(){
		if(activity != null){
			activity.finish();
		}
	}
}
