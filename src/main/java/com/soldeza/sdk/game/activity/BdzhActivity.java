/*
 * Shows a dialog-sized screen where the user types a username and password. The confirm button
 * checks that neither field is empty, then posts both to the setUsernamePassword.php endpoint
 * through the shared Volley queue, together with the stored user id, auth token, app identifiers
 * and an MD5 signature. On success the screen returns RESULT_OK to its caller and closes itself
 * and Manage_Activity. The close icon instead ends this screen and the other account screens
 * through their static onfinish methods. The base-class dialog mDlg stays shown from request start
 * until either response listener runs.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class BdzhActivity  extends BaseActivity{
	/**
	 * View and input fields are filled in find(), so they are null until onCreate has run it.
	 */
	ImageView finsh_image,back_image;
	EditText name,pass;
	Activity activity;
	Button queren;
	String username="";
	/**
	 * Copied from the inputs at click time and read later by getParams when Volley builds the
	 * request body.
	 */
	String bind_name;
	String bind_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_bdzh);
			SharedPreferences shared =getSharedPreferences(Constants.getLoginDataKey(),
					Context.MODE_PRIVATE);
			username = shared.getString("tfy_name", "");
			activity = this;

			TfyUtil.getInstance(this).setWindow(BdzhActivity.this,0.9,0.55);
	
		find();
	}
	public void find(){
		back_image = (ImageView)findViewById(R.id.img_back);
		name=(EditText)findViewById(R.id.et_zhbd_username);
		pass=(EditText)findViewById(R.id.et_zhbd_password);
		queren=(Button)findViewById(R.id.btn_bdzh_queren);
		finsh_image =(ImageView)findViewById(R.id.img_close);
		finsh_image.setVisibility(View.VISIBLE);
		finsh_image.setOnClickListener(onClickListener);
		back_image.setOnClickListener(onClickListener);
		queren.setOnClickListener(onClickListener);
	}
	/**
	 * Back closes only this screen; close also calls onfinish on three other screens, so one tap
	 * ends the whole account flow.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
				if(v.getId()==R.id. img_back){
					finish();
				}else if(v.getId()==R.id.img_close){
							finish();
							Manage_Activity.onfinish();
							AccountVerify_Activity.onfinish();
							PhoneVerify_Activity.onfinish();
				}else if(v.getId()==R.id.btn_bdzh_queren){
					bind_name=name.getText().toString();
					bind_pass=pass.getText().toString();
					// The username is checked first, so when both fields are empty only the
					// set_username toast appears.
					if(StringUtil.isEmptyOrNull(bind_name)){
						ToastHelper.toast(getApplication(), getString(R.string.set_username));
					}else if(StringUtil.isEmptyOrNull(bind_pass)){
						ToastHelper.toast(getApplication(), getString(R.string.set_passwd));
					}else{

						bindAccount();
					}
				}
			
		}	
		
	};
	//绑定账号
	protected void bindAccount() {
		mDlg.show();
		String url = AppConfigUse.sCommonUrl + "setUsernamePassword.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.e("------绑定账号------->", response);
						mDlg.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							// getString throws if "status" or "msg" is missing, and the catch shows
							// content_fail. A status other than "success" or "fail" is ignored
							// silently.
							String status=object.getString("status");
							String msg=object.getString("msg");
							// The toast shows the server's msg text; loginSuccess sets the result
							// and finishes before Manage_Activity is closed.
							if(status.equals("success")){
								ToastHelper.toast(getApplication(), ""+msg);
								MyLog.e("status", "status json="+msg);
								loginSuccess();
								finish();
								Manage_Activity.onfinish();
							}
							if(status.equals("fail")){
								ToastHelper.toast(getApplication(), ""+msg);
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
				map.put("username",bind_name);
				map.put("password",bind_pass);
				map.put("userId", Constants.TFYuserid);
				map.put("authToken", Constants.manage_authToken);
				map.put("appid", Constants.TFYAPPSDKAppID);
				map.put("agent", Constants.TFYAPPSDKAgent);
				map.put("gameid", Constants.TFYAPPSDKGameID);
				map.put("deviceType", "android");
				map.put("tfyuuid", Constants.TFYuuid);
				map.put("logintime", TfyUtil.logintime());
				// The signature is built from the map as filled so far, so any parameter put after
				// this line is not passed into formatUrlMap.
				map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
				return map;
			}
		};
		// Tagging with the activity lets queued requests be found by tag, for example with
		// Volley's cancelAll.
		stringRequest.setTag(activity);
		TfyUtil.getHttp().add(stringRequest);
	}
	/**
	 * Sends RESULT_OK with an empty bundle, which reaches the caller only if this screen was
	 * started for a result.
	 */
	private void loginSuccess(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		BdzhActivity.this.setResult(RESULT_OK, intent);
		finish();
	}


	}
