/*
 * Shows the user's certification web page in a WebView and, when it is closed, carries the login
 * flow on. The intent extras supply the user id and type, an optional token and an optional quick
 * flag. The close button calls TfyUtil.loginSuccess when a token is present and opens
 * KsloginActivity when quick is set, then finishes this Activity and calls YiJitanchung.onfinish.
 */
package com.soldeza.sdk.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.MyLog;
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.web.AppConfigUse;

public class Anti_Addiction_Web_Activity extends BaseActivity {
	WebView web;
	
	String user_id;
	String user_type;

	String quick = "";
	String token = "";
	String name = "";
	String is_bind_mobile = "";
	
	ImageView finish_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreements_layout);
		
		user_id = getIntent().getStringExtra("userid");
		user_type = getIntent().getStringExtra("user_type");

		quick = getIntent().getStringExtra("quick");
		// The token is read from the "token1" extra; a missing extra yields null, which the click
		// handler checks for.
		token = getIntent().getStringExtra("token1");
		name = getIntent().getStringExtra("name");
		is_bind_mobile = getIntent().getStringExtra("is_bind_mobile");

		initView();
	}

	private void initView() {
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(false);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web.getSettings().setLoadWithOverviewMode(true);
		// With user_id 42 and user_type 1 this loads
		// certify/index.php?userid=42&user_type=1&gameid= followed by TFYAPPSDKGameID; the values
		// are appended without URL encoding.
		web.loadUrl(AppConfigUse.sCommonUrl
				+ "certify/index.php?userid=" + user_id+"&user_type="+ user_type+"&gameid="+Constants.TFYAPPSDKGameID);

		finish_bt = (ImageView) findViewById(R.id.finish_bt);
		finish_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent();
				// Both checks can pass: loginSuccess fills the intent first, and the same intent
				// then gets name and KsloginActivity as its target.
				if (token != null && !token.equals("")) {
					MyLog.e("--token--", token);
					TfyUtil.loginSuccess(Anti_Addiction_Web_Activity.this, intent, user_id, token,is_bind_mobile,Constants.Loginid,Constants.is_kid_banned,"phone");
				}
				if (quick != null && !quick.equals("")) {
					intent.putExtra("name", name);
					intent.setClass(Anti_Addiction_Web_Activity.this, KsloginActivity.class);
					startActivity(intent);
				}
				Anti_Addiction_Web_Activity.this.finish();
				YiJitanchung.onfinish();
			}
		});
	}
}
