/*
 * Runs the account-password login dialog. The username and password are checked for being
 * non-empty, then posted with a signed parameter map to the server's login.php. A "success" reply
 * either opens Anti_TipActivity, when is_kid_banned is "1", or goes to loginSuccesss.
 * loginSuccesss re-reads the stored reply, saves the session into Constants and the login
 * preferences, and then hands off to real-name certification or to TfyUtil.loginSuccess. The
 * static activity field lets onfinish close this screen from other screens.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.json.JSONTokener;

public class Login1Activity extends BaseActivity implements View.OnClickListener {
	private EditText mEtName;
	private EditText mEtPwd;
	ImageView btn_finish;
	/**
	 * Holds the most recently created instance, set in onCreate; onfinish finishes it if it is
	 * non-null.
	 */
	static Activity activity;
	/**
	 * Bundle key for the user id in this screen's result; loginSuccesss, loginSuccess and
	 * onActivityResult all use it.
	 */
	public static String sTagBundleKeyStr = "sTagBundleKeyStr";
	/**
	 * Raw body of the last login reply, written in onResponse before parsing; loginSuccesss parses
	 * this field rather than taking a parameter, so it must be set first.
	 */
	public static String json ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_login1);
		activity = this;

		//设置SDK Logo
		TfyUtil.setSdk_Logo(this);
		//设置窗口宽高.
		TfyUtil.getInstance(activity).setWindow(activity, 0.9, 0.55);
		mEtName = (EditText) findViewById(R.id.et_login_username);
		mEtPwd = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.btn_login_port1).setOnClickListener(this);
		btn_finish = (ImageView) findViewById(R.id.finsh_image);
		// Both this close image and back_image simply finish the screen.
		btn_finish.setVisibility(View.VISIBLE);
		btn_finish.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
			finish();
		} else if (v.getId() == R.id.btn_login_port1) {
			clickBtnLogin();
		} else if (v.getId() == R.id.finsh_image) {
			finish();

		}
	}

	private void clickBtnLogin() {

		// The name is checked first, so when both fields are empty only the username prompt is
		// shown.
		final String name = mEtName.getText().toString();
		final String pwd = mEtPwd.getText().toString();
		if (StringUtil.isEmptyOrNull(name)) {
			ToastHelper.toast(this.getApplication(), this.getString(R.string.set_username));
		} else if (StringUtil.isEmptyOrNull(pwd)) {
			ToastHelper.toast(this.getApplication(), this.getString(R.string.set_passwd));
		} else {
			String url = AppConfigUse.sCommonUrl + "login.php";
			// The progress dialog is dismissed in both the response and the error listener, so
			// every request outcome closes it.
			mDlg.show();
			StringRequest jr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					MyLog.e("------login------->", response);
					json = response;
					mDlg.dismiss();
					try {
						JSONObject jobj = new JSONObject(response);
						// A reply missing status or msg throws here; the catch below swallows it
						// and nothing else happens.
						String status = jobj.getString("status");
						String msg = jobj.getString("msg");
						// Statuses other than "fail" and "success" are ignored without feedback.
						if (status.equals("fail")) {
							ToastHelper.toast(Login1Activity.this.getApplication(), "" + msg);
						}
						if (status.equals("success")) {
							Intent intent = new Intent();
							// On this kid-ban branch the session is not stored, no result is set
							// and this screen stays open under the tip screen.
							if (jobj.has("is_kid_banned") && jobj.getString("is_kid_banned").equals("1")) {// 防沉迷登录提醒
								intent.setClass(Login1Activity.this, Anti_TipActivity.class);
								startActivity(intent);
							} else {
								ToastHelper.toast(Login1Activity.this.getApplication(), "" + msg);
								loginSuccesss();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
					mDlg.dismiss();

				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> param = new HashMap<String, String>();
					param.put("username", name);
					param.put("password", pwd);
					param.put("gameid", Constants.TFYAPPSDKGameID);
					param.put("appid", Constants.TFYAPPSDKAppID);
					param.put("agent", Constants.TFYAPPSDKAgent);
					param.put("deviceType", "android");
					param.put("anid", Constants.XF_androidID);
					param.put("imei", Constants.XF_imeiID);
					param.put("oaid", Constants.XF_oaidID);
					param.put("tfyuuid", Constants.TFYuuid);
					param.put("logintime", TfyUtil.logintime());
					String urlParams = TfyUtil.formatUrlMap(param, Constants.SignKey);// 将参数进行拼接
					String sign = EncryptUtil.encodeByMD5(urlParams);// 用MD5对拼接好的参数加密
					param.put("sign", sign);// 将加密后的参数添加进去

					return param;

				}

			};

			jr.setTag(this);

			TfyUtil.getHttp().add(jr);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Any key missing from the stored reply makes getString throw before finish(); the catch
	 * swallows it, leaving this screen open.
	 */
	private void loginSuccesss() {
		JSONTokener tokener = new JSONTokener(json);
		try {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			JSONObject jobj = (JSONObject) tokener.nextValue();
			Constants.TFYuserid = jobj.getString("userid");
			Constants.TFYToken = jobj.getString("token");
			Constants.IS_Bind_mobile = jobj.getString("is_bind_mobile");
			Constants.Loginid = jobj.getString("loginid");
			Constants.is_kid_banned = jobj.getString("is_kid_banned");
			// Manage_Activity reads tfy_name back from this same preferences file.
			SharedPreferences sp = getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("tfy_name", jobj.getString("username"));
			edit.putString("tfy_pwd", EncryptUtil.seal(jobj.getString("password")));
			edit.putString("tfy_type", jobj.getString("user_type"));
			// commit() writes synchronously, so the saved name is readable as soon as this
			// returns.
			edit.commit();
			b.putString(sTagBundleKeyStr, Constants.TFYuserid);
			TfyUtil.saveSPMember(jobj.getString("username"), jobj.getString("password"), jobj.getString("user_type"));
			intent.putExtras(b);
			// The result is set before the branch, so the caller receives the user id whichever
			// path follows.
			setResult(Activity.RESULT_OK, intent);
			// When is_certify is "1" the same intent, already carrying the result bundle, is
			// retargeted to RealName_Activity with extra account fields.
			if (jobj.getString("is_certify").equals("1")) {
				intent.setClass(this, RealName_Activity.class);
				intent.putExtra("userid", jobj.getString("userid"));
				intent.putExtra("user_type", jobj.getString("user_type"));
				intent.putExtra("is_bind_mobile", jobj.getString("is_bind_mobile"));
				startActivity(intent);
			} else {
				// Only the non-certify path sets TFYBJ and reports the login through
				// TfyUtil.loginSuccess.
				Constants.TFYBJ=1;
				TfyUtil.loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned, "account");
			}

			// Runs on both branches, closing the login dialog once the next step is started.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns only a user id to the caller, with no parsing or storage; it is used for the
	 * registration result.
	 */
	private void loginSuccess(String user_id) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString(sTagBundleKeyStr, user_id);
		intent.putExtras(b);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result carrying Register1Activity's request code and a non-null extras bundle
		// is acted on; anything else is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == Register1Activity.sTagRegisterInfo) {
				if (data != null) {
					Bundle b = data.getExtras();
					if (b != null) {
						loginSuccess(b.getString(sTagBundleKeyStr));
					}
				}
			}
		}
	}
	/**
	 * Static so other screens can close the login dialog without a reference; it is a no-op before
	 * any instance is created.
	 */
	public static void onfinish() {

		if (activity != null) {
			activity.finish();

		}

	}

}
