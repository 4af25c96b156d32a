/*
 * Runs password recovery for an account that already has a bound phone. The intent supplies the
 * real number, a display form of it and the account fields. Because the number is already known,
 * the user only requests a code and types it in. The code request goes to the same endpoint as the
 * unbound-phone screen. The verify call goes to find_pwd_hasbind.php, and a "success" reply opens
 * Find_Passwd_Activity. A 60-second countdown locks the get-code control after each request.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.EncryptUtil;
import com.soldeza.sdk.game.util.MyLog;
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.util.ToastHelper;
import com.soldeza.sdk.game.web.AppConfigUse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Search_Passwd_Binded_Phone_Activity extends BaseActivity {


	ImageView back_image, finsh_image;
	TextView tips_text,get_code;
	EditText code_input;
	Button next_button;
	/**
	 * phone is what the server receives as "mobile"; fakemobile is only shown in the tips text;
	 * the other three come from the intent and are sent with the verify request.
	 */
	String phone,fakemobile,username,userid,usertype;

	static Activity activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_passwd_binded_phone_layout);

		phone = getIntent().getStringExtra("phone");
		fakemobile = getIntent().getStringExtra("fakemobile");
		username = getIntent().getStringExtra("username");
		userid = getIntent().getStringExtra("userid");
		usertype = getIntent().getStringExtra("user_type");
		activity = this;
		TfyUtil.getInstance(this).setWindow(activity, 0.9, 0.55);


		initView();
	}

	private void initView() {
		tips_text = (TextView) findViewById(R.id.tips_text);
		tips_text.setText(getString(R.string.binged_phone) +fakemobile );

		back_image = (ImageView) findViewById(R.id.img_back);
		finsh_image = (ImageView) findViewById(R.id.img_close);
		finsh_image.setVisibility(View.VISIBLE);

		code_input = (EditText) findViewById(R.id.code_input);
		next_button = (Button) findViewById(R.id.next_button);

		get_code = (TextView) findViewById(R.id.get_code);
		// Enabled from the start because no phone input is needed here.
		get_code.setOnClickListener(onClickListener);



		back_image.setOnClickListener(onClickListener);
		finsh_image.setOnClickListener(onClickListener);

		next_button.setOnClickListener(onClickListener);

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_back) {

				finish();
			} else if (v.getId() == R.id.img_close) {
				finish();
			} else if (v.getId() == R.id.next_button) {
				// Untrimmed, so a code of only spaces is submitted.
				if (code_input.getText().toString().equals("")) {
					ToastHelper.toast(getApplicationContext(), getString(R.string.set_code));
					return;
				} else
					getdata();

			} else if (v.getId() == R.id.get_code) {
				// The countdown starts right after queueing, whatever the server answers.
				getcode();
				start_time();
			}
		}
	};

	private void start_time() {
		new CountDownTimer(60 * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				get_code.setText((millisUntilFinished / 1000) + getString(R.string.get_code_later));
				get_code.setOnClickListener(null);
				get_code.setBackgroundResource(R.drawable.button_short_light);
			}

			public void onFinish() {
				// Always re-enables the control, since there is no input whose content could block
				// it.
				get_code.setText(getString(R.string.get_code_again));
				get_code.setOnClickListener(onClickListener);
				get_code.setBackgroundResource(R.drawable.button_short);
			}
		}.start();
	}

	private void getcode() {
		mDlg.show();
		String uri = AppConfigUse.sCommonUrl + "check_yzm.php";
		StringRequest request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyLog.e("------code------->", s);
				String status;
				String msg;
				mDlg.dismiss();
				try {
					JSONObject result = new JSONObject(s);
					status = result.getString("status");
					// Only "success" and "fail" are acted on; a reply missing "status" throws, and
					// the exception is only logged.
					if (status.equals("success")) {

						ToastHelper.toast(getApplicationContext(), getString(R.string.look_code));
					}
					if (status.equals("fail")) {
						msg = result.getString("msg");
						ToastHelper.toast(getApplicationContext(), "" + msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
				mDlg.dismiss();

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Sends the bound number from the intent, not anything typed, so the code goes to
				// the phone already on the account.
				params.put("mobile", phone);
				params.put("tfyuuid", Constants.TFYuuid);
				params.put("logintime", TfyUtil.logintime());
				params.put("agent", Constants.TFYAPPSDKAgent);
				params.put("deviceType", "android");
				String sign = EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey));
				params.put("sign", sign);
				return params;
			}
		};

		request.setTag(this);
		TfyUtil.getHttp().add(request);
	}

	private void getdata() {
		mDlg.show();
		String uri = AppConfigUse.sCommonUrl + "find_pwd_hasbind.php";
		StringRequest request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyLog.e("------binded------->", s);
				String status;
				String msg;
				mDlg.dismiss();
				try {
					JSONObject result = new JSONObject(s);
					status = result.getString("status");
					if (status.equals("success")) {

						Intent intent = new Intent();
						intent.putExtra("username",result.getString("username"));
						intent.putExtra("userid",userid);
						// The username forwarded is taken from the server reply; userid comes from
						// the intent.
						intent.setClass(Search_Passwd_Binded_Phone_Activity.this, Find_Passwd_Activity.class);
						startActivity(intent);

					}
					if (status.equals("fail")) {
						msg = result.getString("msg");
						ToastHelper.toast(getApplicationContext(), "" + msg);

					}
				} catch (Exception e) {
					// A parse failure is only logged: no toast is shown, and the dialog was
					// already dismissed above.
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
				mDlg.dismiss();

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Unlike the unbound-phone verify request, this form carries no gameid.
				params.put("mobile", phone);
				params.put("userid", userid);
				params.put("username", username);
				params.put("user_type", usertype);
				params.put("yzm", code_input.getText().toString());
				params.put("tfyuuid", Constants.TFYuuid);
				params.put("logintime", TfyUtil.logintime());
				params.put("agent", Constants.TFYAPPSDKAgent);
				params.put("deviceType", "android");
				String sign = EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey));
				params.put("sign", sign);
				return params;
			}
		};

		request.setTag(this);
		TfyUtil.getHttp().add(request);
	}

	/**
	 * Finishes the last created instance, if there is one.
	 */
	public  static void onfinish(){
		if(activity != null){
			activity.finish();
		}
	}

}
