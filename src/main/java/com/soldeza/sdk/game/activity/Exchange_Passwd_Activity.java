/*
 * Lets a user set a new password for the account tied to a phone number by posting it to
 * find_pwd_new.php. onCreate reads the phone and user id from the intent and the stored login name
 * from shared preferences. next_button rejects empty input; otherwise getdata sends a signed
 * Volley POST. On success the code clears stored login data when it belongs to the changed
 * account, broadcasts LOGIN_OUT, opens YiJitanchung, hides the float menu and calls onfinish on
 * the related login and password-recovery activities.
 */
package com.soldeza.sdk.game.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.soldeza.sdk.game.floatview.FloatMenuManager;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.EncryptUtil;
import com.soldeza.sdk.game.util.MyLog;
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.util.ToastHelper;
import com.soldeza.sdk.game.web.AppConfigUse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//修改密码页面
public class Exchange_Passwd_Activity extends BaseActivity {
	TextView tips_text;
	ImageView back_image;
	ImageView finsh_image;

	EditText passwd_input;

	Button next_button;

	String phone;
	String userid;

	String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exchange_passwd_layout);
		TfyUtil.setSdk_Logo(Exchange_Passwd_Activity.this);
		TfyUtil.getInstance(Exchange_Passwd_Activity.this).setWindow(this, 0.8, 0.5);

		phone = getIntent().getStringExtra("username");
		userid = getIntent().getStringExtra("userid");
		SharedPreferences pre1 = getSharedPreferences(Constants.TFYLoginshuju, MODE_PRIVATE);
		// name is "" when no login is stored, and in that case getParams leaves the uesrname field
		// out of the request.
		name = pre1.getString("tfy_name", "");
		initView();
	}
	private void initView() {
		tips_text = (TextView) findViewById(R.id.tips_text);
		tips_text.setText(getString(R.string.xiugai_name) + phone + getString(R.string.xiugai_name_ii));
		back_image = (ImageView) findViewById(R.id.back_image);
		finsh_image = (ImageView) findViewById(R.id.finsh_image);
		finsh_image.setVisibility(View.VISIBLE);

		// The new password is typed into the view whose id is phone_input.
		passwd_input = (EditText) findViewById(R.id.phone_input);
		next_button = (Button) findViewById(R.id.next_button);

		back_image.setOnClickListener(onClickListener);
		finsh_image.setOnClickListener(onClickListener);
		next_button.setOnClickListener(onClickListener);
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_image) {
				Exchange_Passwd_Activity.this.finish();
			} else if (v.getId() == R.id.finsh_image) {
				Exchange_Passwd_Activity.this.finish();

			} else if (v.getId() == R.id.next_button) {
				// Only an empty field is rejected; any other text is sent as typed.
				if (passwd_input.getText().toString().equals("")) {
					ToastHelper.toast(getApplicationContext(), getString(R.string.set_new_passwd));

				} else {
					getdata();
				}
			}
		}
	};
	private void getdata() {
		// mDlg stays visible until one of the two Volley listeners dismisses it.
		mDlg.show();
		String url = AppConfigUse.sCommonUrl + "find_pwd_new.php";
		// Captured when the request is built, so edits made after the tap do not change what
		// getParams sends.
		final String new_pass = passwd_input.getText().toString();
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						MyLog.e("------exchange_passwd------->", response);
						// The dialog is dismissed before parsing, so it still closes when a JSON
						// error is caught below.
						mDlg.dismiss();
						try {
							JSONObject jb = new JSONObject(response);
							String status = jb.getString("status");
							String msg = jb.getString("msg");
							if (status.equals("success")) {
								SharedPreferences pre = getSharedPreferences(Constants.TFYLoginshuju,MODE_PRIVATE);
								// Preferences are cleared only when the stored tfy_name equals the
								// username the server returns; a reply without username throws
								// JSONException and skips the rest of the success path.
								if(pre.getString("tfy_name", "").equals(jb.getString("username"))){
									//判断是否当前登陆的账号，如果是则清除该账号下信息
									SharedPreferences.Editor edit = pre.edit();
									edit.clear();
									edit.commit();
								}

								ToastHelper.toast(getApplicationContext(),  msg + "");
								Intent intent = new Intent();
								// The same Intent first carries LOGIN_OUT as a broadcast, which
								// PlatformHelper.BReceiver turns into platfChangeAccount, and
								// then, with its class set, starts YiJitanchung.
								intent.setAction(Constants.LOGIN_OUT); // 发送登出广播
								sendBroadcast(intent);
								intent.setClass(Exchange_Passwd_Activity.this,
										YiJitanchung.class);
								startActivity(intent);
								FloatMenuManager.getInstance().hideFloatingView();
								Exchange_Passwd_Activity.this.finish();
								Login1Activity.onfinish();
								Search_Passwd_Activity.onfinish();
								Search_Passwd_Bind_Phone_Activity.onfinish();
								Search_Passwd_Binded_Phone_Activity.onfinish();
							}
							// A status other than success or fail only dismisses the dialog, with
							// no toast.
							if (status.equals("fail")) {
								ToastHelper.toast(getApplicationContext(), msg + "");

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors show a generic failure toast, because the
						// server's msg is not available here.
						Toast.makeText(getApplicationContext(),
								getString(R.string.content_fail),
								Toast.LENGTH_SHORT).show();
						mDlg.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				String deviceType = "android";
				Map<String, String> map = new HashMap<String, String>();

				map.put("mobile", phone);
				map.put("userid", userid);
				map.put("new_pass", new_pass);
				// The uesrname field, and therefore its part of the signature, is present only
				// when a stored name exists.
				if(!name.equals("")){
					map.put("uesrname", name);
				}
				map.put("tfyuuid", Constants.TFYuuid);
				map.put("logintime", TfyUtil.logintime() + "");
				map.put("agent", Constants.TFYAPPSDKAgent);
				map.put("deviceType", deviceType);
				// The sign covers every field put so far, combined with SignKey by formatUrlMap
				// and then hashed with MD5. sign itself is added afterwards, so it is not part of
				// its own input, and any field added after this line would not be signed.
				String sign = EncryptUtil.encodeByMD5(TfyUtil
						.formatUrlMap(map, Constants.SignKey));
				map.put("sign", sign);
				return map;
			}
		};
		// Tagging the request with this Activity lets the queue cancel it by that tag.
		request.setTag(this);
		TfyUtil.getHttp().add(request);
	}

}
