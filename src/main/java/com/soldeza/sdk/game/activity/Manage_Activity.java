/*
 * Shows the account management dialog. onCreate reads the cached username from the login
 * preferences and posts a signed getMemberInfo request. The response fills the account, phone,
 * password, real-name and ID-card rows, and it records userAccount and phoneNumber along with
 * copies in Constants. The click listener uses those fields and the current button labels to set
 * Constants.manage_type and choose which verification or binding screen to start. userInfo runs
 * before init, which is safe because Volley delivers the response on the main thread only after
 * onCreate has returned and the views have been bound.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.soldeza.sdk.game.util.StringUtil;
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.util.ToastHelper;
import com.soldeza.sdk.game.web.AppConfigUse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Manage_Activity extends BaseActivity {
	ImageView finsh_image, img_mobileUnique;
	TextView text_account, btn_account, btn_phone, btn_password, text_phone, text_password, text_name, text_card,btn_delete_account;
	Button btn_chanage_account;
	/**
	 * Set only when the member reply contains username; it stays null otherwise, and the click
	 * handler treats that as no account.
	 */
	String userAccount;
	/**
	 * Set only when the reply contains showMobile; the phone and password actions need it to be
	 * non-empty.
	 */
	String phoneNumber;
	/**
	 * Fallback display name from the tfy_name preference that Login1Activity writes; it stays ""
	 * if none has been saved.
	 */
	String username = "";
	static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage);
		//初始化用户名.
		SharedPreferences sp = getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE);
		username = sp.getString("tfy_name", "");
		//设置窗口宽高.
		TfyUtil.getInstance(this).setWindow(this, 0.9, 0.55);
		activity = this;
		userInfo();
		init();
	}

	public void userInfo() {
		String url = AppConfigUse.sCommonUrl + "getMemberInfo";
		StringRequest jr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				MyLog.e("------userinfo------->", response);
				try {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");
					String msg = json.getString("msg");
					if (status.equals("success")) {
						// Three cases: a server username is shown with the modify label; otherwise
						// the cached name is shown with the bind label; otherwise the placeholder
						// text is shown with the bind label.
						if (json.has("username")) {
							text_account.setText(json.getString("username"));
							btn_account.setText("修改");
							userAccount = json.getString("username");
							Constants.curAccount = json.getString("username");
						} else if (!username.equals("")) {
							text_account.setText(username);
							btn_account.setText("去绑定");
						} else {
							text_account.setText("无");
							btn_account.setText("去绑定");
						}
						if (json.has("showMobile")) {
							// realMobile is kept for later checks and Constants, while showMobile
							// is only displayed.
							phoneNumber = json.getString("realMobile");
							text_phone.setText(json.getString("showMobile"));
							btn_phone.setText("换绑");
							Constants.curPhone = json.getString("realMobile");
							Constants.curPhoneShow = json.getString("showMobile");
							// The warning icon is hidden only when mobileUnique is exactly the
							// string "true"; any other value, or no key, shows it.
							if (json.has("mobileUnique") && json.getString("mobileUnique").equals("true")) {
								img_mobileUnique.setVisibility(View.GONE);
							} else {
								img_mobileUnique.setVisibility(View.VISIBLE);
							}
						} else {
							text_phone.setText("未绑定");
							btn_phone.setText("去绑定");
							// With no phone the password button is hidden, because both password
							// actions below need phoneNumber.
							btn_password.setVisibility(View.GONE);
							img_mobileUnique.setVisibility(View.GONE);
						}
						// org.json getBoolean accepts either a JSON boolean or the strings "true"
						// and "false"; any other value throws, and the rows after it are then
						// skipped.
						if (json.has("password") && json.getBoolean("password")) {
							text_password.setText("已设置");
							btn_password.setText("修改");
						} else {
							text_password.setText("未设置");
							btn_password.setText("去设置");
						}
						if (json.has("realname")) {
							text_name.setText(json.getString("realname"));
						} else {
							text_name.setText("无");
						}
						if (json.has("idcard")) {
							text_card.setText(json.getString("idcard"));
						} else {
							text_card.setText("无");
						}


					} else if (status.equals("fail")) {
						Toast.makeText(Manage_Activity.this, msg, Toast.LENGTH_SHORT).show();
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(Manage_Activity.this, getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
				mDlg.dismiss();
				// A network error also closes the screen, because the rows would otherwise keep
				// their layout defaults.
				finish();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", Constants.TFYuserid);

				param.put("token", Constants.TFYToken);
				param.put("agent", Constants.TFYAPPSDKAgent);
				param.put("deviceType", "android");
				param.put("appid", Constants.TFYAPPSDKAppID);
				param.put("tfyuuid", Constants.TFYuuid);
				param.put("logintime", TfyUtil.logintime());
				String urlParams = TfyUtil.formatUrlMap(param, Constants.SignKey);// 将参数进行拼接
				String sign = EncryptUtil.encodeByMD5(urlParams);// 用MD5对拼接好的参数加密
				param.put("sign", sign);// 将加密后的参数添加进去

				return param;
			}
		};

		// The request is tagged with the static instance, which is this screen at that point.
		jr.setTag(activity);
		TfyUtil.getHttp().add(jr);
	}

	public void init() {
		img_mobileUnique = (ImageView) findViewById(R.id.img_mobileUnique);
		img_mobileUnique.setOnClickListener(onClickListener);
		finsh_image = (ImageView) findViewById(R.id.img_close);
		finsh_image.setVisibility(View.VISIBLE);
		text_account = (TextView) findViewById(R.id.text_account);
		text_phone = (TextView) findViewById(R.id.text_phone);
		text_password = (TextView) findViewById(R.id.text_password);
		text_name = (TextView) findViewById(R.id.text_name);
		text_card = (TextView) findViewById(R.id.text_card);
		btn_account = (TextView) findViewById(R.id.btn_account);
		btn_phone = (TextView) findViewById(R.id.btn_phone);
		btn_password = (TextView) findViewById(R.id.btn_password);
		btn_delete_account = (TextView) findViewById(R.id.btn_delete_account);
		finsh_image.setOnClickListener(onClickListener);
		btn_delete_account.setOnClickListener(onClickListener);
		btn_account.setOnClickListener(onClickListener);
		btn_phone.setOnClickListener(onClickListener);
		btn_password.setOnClickListener(onClickListener);
		btn_chanage_account =  (Button) findViewById(R.id.btn_chanage_account);
		btn_chanage_account.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (v.getId() == R.id.img_close) {
				onfinish();
			} else if (v.getId() == R.id.img_mobileUnique) {

				ToastHelper.toast(getApplication(), getString(R.string.mobileUnique_tip));

			} else if (v.getId() == R.id.btn_account) {
				// The branch is chosen by comparing the label text with the same literal that
				// userInfo sets, so the labels here and there must stay identical.
				if (btn_account.getText().equals("去绑定")) {
					// Phone verification is preferred, then account verification; with neither,
					// BdzhActivity starts directly.
					Constants.manage_type = "bind_account";
					if (!StringUtil.isEmptyOrNull(phoneNumber)) {
						intent.setClass(Manage_Activity.this, PhoneVerify_Activity.class);
						startActivity(intent);
					} else if (!StringUtil.isEmptyOrNull(userAccount)) {
						intent.setClass(Manage_Activity.this, AccountVerify_Activity.class);
						startActivity(intent);
					} else {
						intent.setClass(Manage_Activity.this, BdzhActivity.class);
						startActivity(intent);
					}
				} else {
					// For a change with neither phone nor account, manage_type is still set but no
					// screen starts.
					Constants.manage_type = "change_account";
					if (!StringUtil.isEmptyOrNull(phoneNumber)) {
						intent.setClass(Manage_Activity.this, PhoneVerify_Activity.class);
						startActivity(intent);
					} else if (!StringUtil.isEmptyOrNull(userAccount)) {
						intent.setClass(Manage_Activity.this, AccountVerify_Activity.class);
						startActivity(intent);
					}
				}
			} else if (v.getId() == R.id.btn_phone) {
				if (btn_phone.getText().equals("去绑定")) {
					Constants.manage_type = "bind_phone";
					// Binding a phone goes through account verification when an account exists;
					// otherwise BoundNewPhone_Activity starts directly.
					if (!StringUtil.isEmptyOrNull(userAccount)) {
						intent.setClass(Manage_Activity.this, AccountVerify_Activity.class);
						startActivity(intent);
					} else {
						intent.setClass(Manage_Activity.this, BoundNewPhone_Activity.class);
						startActivity(intent);
					}
				} else {
					Constants.manage_type = "change_phone";
					// Changing a phone starts nothing unless a real mobile number was received.
					if (!StringUtil.isEmptyOrNull(phoneNumber)) {
						intent.setClass(Manage_Activity.this, PhoneVerify_Activity.class);
						startActivity(intent);
					}
				}
			} else if (v.getId() == R.id.btn_password) {
				if (btn_password.getText().equals("去设置")) {
					Constants.manage_type = "bind_password";
					// Both password actions start PhoneVerify_Activity only when a phone is known.
					if (!StringUtil.isEmptyOrNull(phoneNumber)) {
						intent.setClass(Manage_Activity.this, PhoneVerify_Activity.class);
						startActivity(intent);
					}
				} else {
					Constants.manage_type = "change_password";
					if (!StringUtil.isEmptyOrNull(phoneNumber)) {
						intent.setClass(Manage_Activity.this, PhoneVerify_Activity.class);
						startActivity(intent);
					}
				}
			} else if (v.getId() == R.id.btn_chanage_account) {
				intent.setClass(Manage_Activity.this, QhzhActivity.class);
				startActivity(intent);
			}else if (v.getId() == R.id.btn_delete_account) {
				intent.setClass(Manage_Activity.this, Delete_AccountTitleActivity.class);
				startActivity(intent);
			}
		}

	};

	/**
	 * Static so other screens can close this dialog; it is a no-op if none has been created.
	 */
	public static void onfinish() {

		if (activity != null) {
			activity.finish();
		}

	}
}
