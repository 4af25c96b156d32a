/*
 * Second step of phone sign-up: shows the number passed in the "phone" extra, lets the user
 * request an SMS code, and submits the number plus that code to the register endpoint. Both
 * requests are signed POST forms sent through the shared Volley queue, and both use the progress
 * dialog mDlg, which every response path dismisses. A successful registration stores the returned
 * ids and token in static Constants fields and in preferences. It then either opens real-name
 * verification or completes login, and in both cases closes this screen and the phone login
 * screen.
 */
package com.soldeza.sdk.game.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * [设置验证码]
 * [准备获取验证码的UI]
 * [注册接口]
 */

public class Phone_Register_Activity extends BaseActivity {
	ImageView back_image,finsh_image;
	TextView tips_text,get_code, xieyi;
	CheckBox check;
	EditText code_input;
	Button next_button;
	/**
	 * Number being registered, filled from the "phone" intent extra in onCreate and sent as
	 * "mobile" by both requests.
	 */
	String phone="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register_start_layout);

		TfyUtil.setSdk_Logo(this);
		TfyUtil.getInstance(this).setWindow(this,0.9,0.55);
		// getStringExtra returns null when the extra is absent, so the header text set in initView
		// would end with "null".
		phone=getIntent().getStringExtra("phone");

		initView();
	}

	/**
	 * [初始化]
	 */
	private void initView() {
		back_image=(ImageView)findViewById(R.id.back_image);
		finsh_image=(ImageView)findViewById(R.id.finsh_image);
		// The close icon is shown here and lets the user leave sign-up for YiJitanchung instead of
		// stepping back.
		finsh_image.setVisibility(View.VISIBLE);
		// The verification code is typed into the view with id phone_input, and startRegister
		// reads it as "yzm".
		code_input=(EditText)findViewById(R.id.phone_input);
		next_button=(Button)findViewById(R.id.next_button);
		tips_text=(TextView)findViewById(R.id.tips_text);
		tips_text.setText(getString(R.string.registering_phone)+phone);
		get_code=(TextView)findViewById(R.id.get_code);
		check=(CheckBox)findViewById(R.id.check);
		xieyi=(TextView)findViewById(R.id.xieyi);

		get_code.setOnClickListener(onClickListener);
		back_image.setOnClickListener(onClickListener);
		finsh_image.setOnClickListener(onClickListener);
		next_button.setOnClickListener(onClickListener);
		xieyi.setOnClickListener(onClickListener);
	}

	/**
	 * [开启倒计时]
	 */
	private void start_time() {
		// The timer runs for 60 s and ticks each second, and the label shows whole seconds left by
		// integer division, e.g. 45999 ms left gives 45 followed by the get_code_later text.
		CountDownTimer cdt=new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				get_code.setText((millisUntilFinished/1000)+getString(R.string.get_code_later));
				// Removing the listener on every tick blocks new code requests while counting, and
				// onFinish restores the shared listener and the normal background.
				get_code.setOnClickListener(null);
				get_code.setBackgroundResource(R.drawable.button_short_light);
			}

			@Override
			public void onFinish() {
				get_code.setText(getString(R.string.get_code_again));
				get_code.setOnClickListener(onClickListener);
				get_code.setBackgroundResource(R.drawable.button_short);
			}
		};
		cdt.start();
	}

	/**
	 * [点击事件]
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			if (v.getId()==R.id.back_image){
				finish();
			}else if (v.getId()==R.id.finsh_image){
				intent.setClass(Phone_Register_Activity.this, YiJitanchung.class);
				startActivity(intent);
				Phone_Register_Activity.this.finish();
				// Closing the phone login screen as well means back navigation does not return
				// into the sign-up flow.
				Phone_Login_Activity.onfinish();
			}else if (v.getId()==R.id.next_button){
				// The checkbox is tested before the code, so with an empty code and an unchecked
				// box only the go_to_check toast appears.
				if (code_input.getText().toString().equals("")==false&&check.isChecked()==true){
					startRegister();
				}else if (check.isChecked()==false){
					ToastHelper.toast(getApplicationContext(), getString(R.string.go_to_check));
				}else if (code_input.getText().toString().equals("")==true){
					ToastHelper.toast(getApplicationContext(), getString(R.string.set_code));
				}
			}else if (v.getId()==R.id.get_code){
				// The countdown starts at once and does not wait for the request, so the button
				// stays locked for 60 s even if sending fails.
				getcode();
				start_time();
			}else if (v.getId()==R.id.xieyi){
				// The shared Constants.user_URL is set before the web view screen is started.
				Constants.user_URL = "https://agreements.example/agreement/3";
				intent.setClass(Phone_Register_Activity.this, User_WebView_Activity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * [准备获取验证码访问]
	 */
	private void getcode() {
		// Shown before queueing, and dismissed in both the success and error listeners.
		mDlg.show();
		String url = AppConfigUse.sCommonUrl + "check_yzm.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.e("------code------->", response);
						// Dismissing before parsing means a malformed body still clears the
						// dialog; parse errors are only printed.
						mDlg.dismiss();
						try {
							JSONObject jObj = new JSONObject(response);
							String state_value = jObj.getString("status");
							// Only "success" and "fail" give feedback, and any other status leaves
							// the user with no message.
							if (state_value.equals("success")) {
								ToastHelper.toast(getApplicationContext(), getString(R.string.look_code));
							}
							if (state_value.equals("fail")){
								String hints = jObj.getString("msg");
								ToastHelper.toast(getApplicationContext(), hints + "");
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

				Map<String, String> map = new HashMap<>();
				map.put("mobile", phone);
				map.put("tfyuuid", Constants.TFYuuid);
				map.put("logintime", TfyUtil.logintime());
				map.put("agent", Constants.TFYAPPSDKAgent);
				map.put("deviceType", "android");
				// The sign is an MD5 of the other fields formatted with SignKey, so it must be
				// added only after the map is otherwise complete.
				String sign = EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey));
				map.put("sign", sign);
				return map;
			}
		};

		// Tagging with the activity lets the queue group these requests by this screen.
		stringRequest.setTag(this);
		TfyUtil.getHttp().add(stringRequest);
	}

	/**
	 * [手机号注册准备访问]
	 */
	private void startRegister() {
		mDlg.show();
		String url = AppConfigUse.sCommonUrl + "mobile_reg.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.e("------register------->", response);
						mDlg.dismiss();
						try {
							JSONObject jObj = new JSONObject(response);
							String state_value = jObj.getString("status");
							// "msg" is read before the status check, so a response without it
							// throws and skips all handling, including success.
							String hints = jObj.getString("msg");
							if (state_value.equals("success")) {
								// These static values are what the non-certify branch passes to
								// TfyUtil.loginSuccess.
								Constants.TFYuserid = jObj.getString("userid");
								Constants.TFYToken = jObj.getString("token");
								Constants.IS_Bind_mobile = jObj.getString("is_bind_mobile");
								Constants.Loginid = jObj.getString("loginid");
								Constants.is_kid_banned = jObj.getString("is_kid_banned");
								ToastHelper.toast(getApplicationContext(), hints + "");

								// commit writes synchronously, so the name and type are saved
								// before the next screen starts.
								SharedPreferences.Editor editor = getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE).edit();
								editor.putString("tfy_name", jObj.getString("username"));
								editor.putString("tfy_type", jObj.getString("user_type"));
								editor.commit();

								TfyUtil.saveSPMember(jObj.getString("username"), "null", jObj.getString("user_type"));
								Intent intent = new Intent();
								// When is_certify is "1", verification comes first.
								// RealName_Activity reads "userid" and "is_bind_mobile" but not
								// "token1", so its own loginSuccess call is not reached from this
								// path.
								if (jObj.getString("is_certify").equals("1")){
									intent.setClass(Phone_Register_Activity.this, RealName_Activity.class);
									intent.putExtra("userid", jObj.getString("userid"));
									intent.putExtra("user_type", jObj.getString("user_type"));
									intent.putExtra("is_bind_mobile", jObj.getString("is_bind_mobile"));
									startActivity(intent);
								}else {
									TfyUtil.loginSuccess(Phone_Register_Activity.this, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned, "phone");
									Constants.TFYBJ=1;
								}
								// Both branches end here: this screen and the phone login screen
								// are closed whether verification or login follows.
								Phone_Register_Activity.this.finish();
								Phone_Login_Activity.onfinish();
							}
							if (state_value.equals("fail")){
								ToastHelper.toast(getApplicationContext(), hints + "");
								// Constants.TFYBJ is set to 2 on failure and to 1 only on the
								// direct-login branch.
								Constants.TFYBJ=2;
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
				Map<String, String> map = new HashMap<>();
				map.put("mobile",phone);
				// The code is read when Volley builds the request body, not when the button was
				// pressed.
				map.put("yzm",code_input.getText().toString());
				map.put("agent", Constants.TFYAPPSDKAgent);
				map.put("gameid", Constants.TFYAPPSDKGameID);
				map.put("deviceType", "android");
				map.put("appid", Constants.TFYAPPSDKAppID);
				map.put("tfyuuid", Constants.TFYuuid);
				map.put("logintime", TfyUtil.logintime());
				String sign = EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey));
				map.put("sign", sign);
				return map;
			}
		};
		stringRequest.setTag(this);
		TfyUtil.getHttp().add(stringRequest);
	}

}
