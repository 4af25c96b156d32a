/*
 * Runs password recovery for an account with no bound phone: the user types a phone number, asks
 * for a verification code, then submits the number and code. The caller's intent supplies the
 * account's username, userid and user_type. Both server calls build a signed POST form and go
 * through the shared Volley queue; only a "success" reply to the verify call moves on, opening
 * Find_Passwd_Activity. The get-code control is enabled only while the phone field has text. A
 * 60-second countdown after each code request keeps it disabled.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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

public class Search_Passwd_Bind_Phone_Activity extends BaseActivity {


	ImageView back_image, finsh_image;
	EditText phone_input, code_input;
	Button next_button;
	TextView get_code;

	/**
	 * Copied from the launching intent's "username", "userid" and "user_type" extras and sent
	 * unchanged with the verify request; each is null if its extra was not supplied.
	 */
	String username;
	String userid;
	String usertype;

	/**
	 * Holds the most recently created instance so the static onfinish() can close this screen
	 * without a reference to it.
	 */
	static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_passwd_bind_phone_layout);

		username = getIntent().getStringExtra("username");
		userid = getIntent().getStringExtra("userid");
		usertype = getIntent().getStringExtra("user_type");
		activity = this;
		TfyUtil.getInstance(this).setWindow(activity, 0.9, 0.55);

		initView();
	}

	private void initView() {
		back_image = (ImageView) findViewById(R.id.img_back);
		finsh_image = (ImageView) findViewById(R.id.img_close);
		finsh_image.setVisibility(View.VISIBLE);

		phone_input = (EditText) findViewById(R.id.phone_input);
		code_input = (EditText) findViewById(R.id.code_input);
		next_button = (Button) findViewById(R.id.next_button);

		get_code = (TextView) findViewById(R.id.get_code);
		// The get-code control starts disabled (no listener, light background) because the phone
		// field is empty; the text watcher below enables it.
		get_code.setOnClickListener(null);
		get_code.setBackgroundResource(R.drawable.button_short_light);


		back_image.setOnClickListener(onClickListener);
		finsh_image.setOnClickListener(onClickListener);

		next_button.setOnClickListener(onClickListener);

		phone_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2,
										  int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2,
									  int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// 仅当输入了手机号时才能获取验证码
				if (phone_input.getText().toString().trim().length() > 0) {
					get_code.setOnClickListener(onClickListener);
					get_code.setBackgroundResource(R.drawable.button_short);
				} else {
					get_code.setOnClickListener(null);
					get_code.setBackgroundResource(R.drawable.button_short_light);
				}

			}
		});

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_back) {

				finish();
			} else if (v.getId() == R.id.img_close) {
				finish();
			} else if (v.getId() == R.id.next_button) {
				// These checks are not trimmed, so a field holding only spaces passes and is
				// submitted as is.
				if (phone_input.getText().toString().equals("")) {
					ToastHelper.toast(getApplicationContext(), getString(R.string.set_phone_number));
					return;
				} else if (code_input.getText().toString().equals("")) {
					ToastHelper.toast(getApplicationContext(), getString(R.string.set_code));
					return;
				} else if(!(phone_input.getText().toString().equals("")) && !(code_input.getText().toString().equals("")) ){
					getdata();
				}

			} else if (v.getId() == R.id.get_code) {
				if (phone_input.getText().toString().equals("")) {
					ToastHelper.toast(getApplicationContext(), getString(R.string.set_phone_number));
					return;
				}else{
					// The countdown starts as soon as the request is queued, not when the server
					// answers, so the control stays locked for 60 seconds even if the request
					// fails.
					getcode();
					start_time();
				}

			}
		}
	};

	private void start_time() {
		// Runs for 60000 ms with a tick every 1000 ms; a tick with 45000 ms left shows "45"
		// followed by the get_code_later text.
		new CountDownTimer(60 * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				get_code.setText((millisUntilFinished / 1000) + getString(R.string.get_code_later));
				// The listener is cleared on every tick, so if typing re-enables the control
				// during the countdown, that lasts at most until the next tick.
				get_code.setOnClickListener(null);
				get_code.setBackgroundResource(R.drawable.button_short_light);
			}

			public void onFinish() {
				// Uses the untrimmed length, unlike the text watcher, so a field of spaces
				// re-enables the control here.
				if (phone_input.getText().toString().length() > 0) {
					get_code.setText(getString(R.string.get_code_again));
					get_code.setOnClickListener(onClickListener);
					get_code.setBackgroundResource(R.drawable.button_short);
				} else {
					get_code.setText(getString(R.string.get_code));
					get_code.setOnClickListener(null);
					get_code.setBackgroundResource(R.drawable.button_short_light);

				}
			}
		}.start();
	}

	private void getcode() {
		// The progress dialog is dismissed in both the response and the error callback, so every
		// finished request closes it.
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
					// Only "success" and "fail" produce a message; any other status is silent. A
					// reply without "status" throws, and that exception is only logged.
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
				// Volley calls getParams when it builds the request body, so the phone text is
				// read at send time, not at click time.
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phone_input.getText().toString());
				params.put("tfyuuid", Constants.TFYuuid);
				params.put("logintime", TfyUtil.logintime());
				params.put("agent", Constants.TFYAPPSDKAgent);
				params.put("deviceType", "android");
				// The signature is computed over every parameter and the sign key before "sign"
				// itself is added, so it does not cover itself.
				String sign = EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey));
				params.put("sign", sign);
				return params;
			}
		};

		// Tagging with this activity lets the queue cancel this screen's requests as a group
		// through cancelAll(tag).
		request.setTag(this);
		TfyUtil.getHttp().add(request);
	}

	private void getdata() {
		mDlg.show();
		String uri = AppConfigUse.sCommonUrl + "find_pwd_nobind.php";
		StringRequest request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyLog.e("------bind------->", s);
				String status;
				String msg;
				mDlg.dismiss();
				try {
					JSONObject result = new JSONObject(s);
					status = result.getString("status");
					if (status.equals("success")) {

						Intent intent = new Intent();
						// The username passed on comes from the server reply, not from the intent
						// field; userid is forwarded from the intent.
						intent.putExtra("username",result.getString("username"));
						intent.putExtra("userid",userid);
						intent.setClass(Search_Passwd_Bind_Phone_Activity.this, Find_Passwd_Activity.class);
						startActivity(intent);

					}
					if (status.equals("fail")) {
						msg = result.getString("msg");
						ToastHelper.toast(getApplicationContext(), "" + msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that cannot be parsed also shows the generic failure toast here,
					// while getcode only logs it.
					Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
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
				params.put("mobile", phone_input.getText().toString());
				params.put("userid", userid);
				params.put("username", username);
				params.put("user_type", usertype);
				// The code is read from the input at send time; gameid is sent only in this
				// request, not in getcode.
				params.put("yzm", code_input.getText().toString());
				params.put("gameid", Constants.TFYAPPSDKGameID);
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
	 * Finishes whichever instance last ran onCreate; does nothing if none has been created.
	 */
	public  static void onfinish(){
		if(activity != null){
			activity.finish();
		}
	}
}
