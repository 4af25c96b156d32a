/*
 * Moves the account's bound phone number to a new one in two server steps. The get-code button is
 * enabled only while the phone field has non-blank text. Tapping it posts the number to
 * check_yzm.php to request a verification code and starts a 60-second countdown that keeps the
 * button disabled. Confirm posts the user id, auth token, new number and code to
 * setBindMobile.php. On success it broadcasts Constants.LOGIN_OUT, sets Constants.TFYBJ to 2, and
 * closes this screen and Manage_Activity. A static reference to the latest instance lets other
 * screens close it through onfinish; onDestroy clears that reference and cancels the timer.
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

public class BoundNewPhone_Activity extends BaseActivity {
	ImageView back_image, finsh_image;
	EditText phone_input, code_input;
	Button next_button;
	TextView get_code;
	/**
	 * Holds the most recently created instance so the static onfinish can close it from other
	 * screens; onDestroy clears it only when it still points at the dying instance.
	 */
	static Activity activity;
	String username, userid, usertype;
	CountDownTimer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_newphone);
		username = this.getIntent().getStringExtra("username");
		userid = this.getIntent().getStringExtra("userid");
		usertype = this.getIntent().getStringExtra("user_type");
		activity = this;
		TfyUtil.getInstance(this).setWindow(BoundNewPhone_Activity.this,0.9,0.55);
		initView();
	}
	/** 初始化布局 */
	private void initView() {
		back_image = (ImageView) findViewById(R.id.img_back);
		finsh_image = (ImageView) findViewById(R.id.img_close);
		finsh_image.setVisibility(View.VISIBLE);
		phone_input = (EditText) findViewById(R.id.new_phone);
		code_input = (EditText) findViewById(R.id.new_code_input);
		next_button = (Button) findViewById(R.id.new_phone_queren);
		get_code = (TextView)findViewById(R.id.get_code);
		// The code button starts disabled, with no listener and the light background, until the
		// TextWatcher sees text in the phone field.
		get_code.setOnClickListener(null);
		get_code.setBackgroundResource(R.drawable.button_short_light);
		back_image.setOnClickListener(onClickListener);
		finsh_image.setOnClickListener(onClickListener);
		next_button.setOnClickListener(onClickListener);
		phone_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means a field holding only spaces, such as "   ", keeps the button
				// disabled.
				if (phone_input.getText().toString().trim().length() > 0) {
					get_code.setOnClickListener(onClickListener);
					get_code.setBackgroundResource(R.drawable.button_short
							);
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
			// Same close behaviour as the other account screens: back ends only this one, while
			// close also finishes Manage_Activity, AccountVerify_Activity and
			// PhoneVerify_Activity.
			if (v.getId() == R.id.img_back) {
				finish();
			} else if (v.getId() == R.id.img_close) {
						finish();
						Manage_Activity.onfinish();
						AccountVerify_Activity.onfinish();
						PhoneVerify_Activity.onfinish();
			} else if (v.getId() == R.id.new_phone_queren) {
				// These checks compare with "" exactly, so only fully empty fields are rejected
				// here; the phone field is checked before the code field.
				if (phone_input.getText().toString().equals("")) {
					ToastHelper.toast(getApplicationContext(),
							getString(R.string.please_enter_your_phonenumber));
				} else if (code_input.getText().toString().equals("")) {
					ToastHelper.toast(getApplicationContext(),
							getString(R.string.set_code));
				} else {
					boundNewPhone();
				}
			} else if (v.getId() == R.id.get_code) {
				if (phone_input.getText().toString().equals("")) {
					ToastHelper.toast(getApplicationContext(),
							getString(R.string.please_enter_your_phonenumber));
				} else {
					// The countdown starts together with the request and does not wait for the
					// reply, so the button stays locked for 60 seconds even if sending the code
					// fails.
					getcode();
					start_time();
				}
			}

		}
	};
	private void start_time() {
		// Runs for 60000 ms with a tick every 1000 ms; a tick at 42500 ms left shows "42" followed
		// by the get_code_later text.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				get_code.setText(millisUntilFinished / 1000
						+ getString(R.string.get_code_later));
				// Each tick disables the button again because the TextWatcher would otherwise
				// re-enable it when the user edits the phone field during the countdown.
				get_code.setOnClickListener(null);
				get_code.setBackgroundResource(R.drawable.button_short_light);
			}
			@Override
			public void onFinish() {
				// When the countdown ends, the button is re-enabled only if the phone field is
				// non-empty (untrimmed here), and its label switches to get_code_again; otherwise
				// it shows get_code and stays disabled.
				if (phone_input.getText().toString().length() > 0) {
					get_code.setText(getString(R.string.get_code_again));
					get_code.setOnClickListener(onClickListener);
					get_code.setBackgroundResource(R.drawable.button_short
							);
				} else {
					get_code.setText(getString(R.string.get_code));
					get_code.setOnClickListener(null);
					get_code.setBackgroundResource(R.drawable.button_short_light);
				}
			}
		}.start();
	}
	private void getcode() {
		mDlg.show();
		String url = AppConfigUse.sCommonUrl + "check_yzm.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.e("------code------->", response);
						mDlg.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							// A reply without "status" throws into the catch and shows
							// content_fail; "msg" is read only on fail, so a success reply needs
							// no msg.
							String status=object.getString("status");
							if(status.equals("success")){
								ToastHelper.toast(getApplicationContext(), getString(R.string.look_code));			
							}
							if(status.equals("fail")){
								String msg=object.getString("msg");
								ToastHelper.toast(getApplicationContext(), ""+msg);
							}				
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT)
								.show();
						mDlg.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone_input.getText().toString());
				map.put("tfyuuid", Constants.TFYuuid);
				map.put("logintime", TfyUtil.logintime());
				map.put("agent", Constants.TFYAPPSDKAgent);
				map.put("deviceType", "android");
				// As in the other request, the signature covers only the entries put before this
				// line.
				map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
				return map;
			}
		};
		stringRequest.setTag(this);
		TfyUtil.getHttp().add(stringRequest);
	}
	
//换绑手机
	public void boundNewPhone(){
		mDlg.show();
		String url = AppConfigUse.sCommonUrl + "setBindMobile.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.e("------updateBindMobile------->", response);
						mDlg.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							String status=object.getString("status");
							if(status.equals("success")){
								Toast.makeText(BoundNewPhone_Activity.this, "换绑成功，请重新登录！",Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setAction(Constants.LOGIN_OUT);
								// Other components listening for the LOGIN_OUT action are notified
								// to log out, because the user must sign in again after the number
								// changes.
								BoundNewPhone_Activity.this.sendBroadcast(intent);
								Constants.TFYBJ=2;
								finish();
								Manage_Activity.onfinish();
							}else if(status.equals("fail")){
								String msg=object.getString("msg");
								Toast.makeText(BoundNewPhone_Activity.this, msg,Toast.LENGTH_SHORT).show();
								
							}	
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error also closes the screen, unlike a failed code request, so
						// the user has to reopen it to retry.
						Toast.makeText(BoundNewPhone_Activity.this, getString(R.string.content_fail),
								Toast.LENGTH_SHORT).show();
						mDlg.dismiss();
						finish();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", Constants.TFYuserid);
				map.put("authToken", Constants.manage_authToken);
				map.put("bindMobile", phone_input.getText().toString());
				map.put("code", code_input.getText().toString());
				map.put("agent", Constants.TFYAPPSDKAgent);
				map.put("gameid", Constants.TFYAPPSDKGameID);
				map.put("deviceType", "android");
				map.put("appid", Constants.TFYAPPSDKAppID);
				map.put("tfyuuid", Constants.TFYuuid);
				map.put("logintime", TfyUtil.logintime());
				map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
				return map;
			}
		};
		stringRequest.setTag(activity);
		TfyUtil.getHttp().add(stringRequest);
	}
	/**
	 * Does nothing when no instance is recorded, for example after onDestroy has cleared the
	 * reference.
	 */
	public static void onfinish(){
		if(activity!=null) {
			activity.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from updating views of a destroyed activity; timer
		// is null if the code button was never used.
		if (timer != null) {
			timer.cancel();
		}
		if (activity == this) {
			activity = null;
		}
	}

}
