/*
 * Logs in a registered phone number with an SMS code. The number arrives as the "phone" extra.
 * get_code asks the server to send a code and locks that button for 60 seconds, and next_button
 * posts the number, the code and the device identifiers to the login endpoint. On success the
 * returned user id, token and flags are written to shared Constants fields and to the login-data
 * preferences. Then, depending on is_certify, either RealName_Activity opens or
 * TfyUtil.loginSuccess runs, and both this screen and Phone_Login_Activity close.
 */
package com.soldeza.sdk.game.activity;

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

//手机号码登录页面
public class Phone_Login_Start_Activity extends BaseActivity {

	ImageView back_image; //返回按钮
	ImageView finsh_image; //关闭按钮
	TextView tips_text;
	TextView get_code;
	EditText code_input;
	Button next_button;
	/**
	 * Replaced in onCreate by the "phone" extra, which is null if the starting intent did not set
	 * it.
	 */
	String phone ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_login_start_layout);
		//设置窗口大小
		TfyUtil.setSdk_Logo(this);
		TfyUtil.getInstance(this).setWindow(this, 0.9, 0.55);
		Intent intent=getIntent();
		phone=intent.getStringExtra("phone");
		initView();
	}

	private void initView() {
		back_image=(ImageView)findViewById(R.id.back_image);
		finsh_image=(ImageView)findViewById(R.id.finsh_image);
		finsh_image.setVisibility(View.VISIBLE);
		// The code field uses the layout id phone_input.
		code_input=(EditText)findViewById(R.id.phone_input);
		next_button=(Button)findViewById(R.id.next_button);
		tips_text=(TextView)findViewById(R.id.tips_text);
		// Tells the user that this number is already registered, showing the number passed in.
		tips_text.setText(getString(R.string.phone_number)+phone+getString(R.string.exists_phone));
		get_code=(TextView)findViewById(R.id.get_code);
		get_code.setOnClickListener(onClickListener);
		back_image.setOnClickListener(onClickListener);
		finsh_image.setOnClickListener(onClickListener);
		next_button.setOnClickListener(onClickListener);
	}
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The intent is only used by the close branch.
			Intent intent =new Intent();
			if (view.getId() == R.id.back_image){
				finish();
			}else if(view.getId()==R.id.finsh_image){  //关闭选择登录页面
				// Closing here opens YiJitanchung and also closes Phone_Login_Activity, so the
				// user does not return to the phone-entry step.
				intent.setClass(Phone_Login_Start_Activity.this,YiJitanchung.class);
				startActivity(intent);
				finish();
				Phone_Login_Activity.onfinish();
			}else if (view.getId() == R.id.next_button){
				//判断是否输入验证码了
				if (!code_input.getText().toString().equals("")){//判断是否为空
					startLogin();
				}else {
					ToastHelper.toast(getApplicationContext(), getString(R.string.set_code));
				}
			}else if (view.getId() == R.id.get_code){
				getcode();//获取验证码
				start_time();
			}
		}
	};
	/*获取之后点击倒计时，避免重复点击*/
	private void start_time(){
		// This timer is not kept in a field, so nothing cancels it when the screen closes.
		new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long l) {
				// With 7,900 ms left the label reads 7 followed by the get_code_later text, since
				// integer division drops the remainder.
				get_code.setText(l/1000+getString(R.string.get_code_later));
				get_code.setOnClickListener(null);
				get_code.setBackgroundResource(R.drawable.button_short_light);
			}
			@Override
			public void onFinish() {
				//再次获取 可以点击添加监听
				get_code.setText(getString(R.string.get_code_again));
				// Putting back the shared listener is what makes get_code clickable again after 60
				// seconds.
				get_code.setOnClickListener(onClickListener);
				get_code.setBackgroundResource(R.drawable.button_short);
			}
		}.start();
	};
	/*发送验证请求*/
	private  void getcode(){
		mDlg.show();
		String url=AppConfigUse.sCommonUrl+"check_yzm.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------code------->", response);
				mDlg.dismiss();
				try {
					JSONObject to = new JSONObject(response);
					String status=to.getString("status");
					if(status.equals("success")){
						ToastHelper.toast(getApplicationContext(),getString(R.string.look_code));  //验证码已发送
					}
					if(status.equals("fail")){
						String msg=to.getString("msg");
						ToastHelper.toast(getApplicationContext(),""+msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mDlg.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(getApplicationContext(),getString(R.string.content_fail),Toast.LENGTH_SHORT).show();   //显示失败
				mDlg.dismiss();
			}
		}){
			//获取String的一些参数
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Signed over the five fields put before the sign; the number sent is the extra
				// received in onCreate.
				Map<String, String> map = new HashMap<String, String>();
				//电话号码
				map.put("mobile", phone);
				//手机生成唯一标识
				map.put("tfyuuid", Constants.TFYuuid);
				//请求时间
				map.put("logintime", TfyUtil.logintime());
				//渠道标识
				map.put("agent", Constants.TFYAPPSDKAgent);
				// The same deviceType value is sent by every request on these screens.
				map.put("deviceType","android");
				//MD5加密
				map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
				return map;
			}
		};
		stringRequest.setTag(this);
		TfyUtil.getHttp().add(stringRequest);
	}
	private void startLogin() {
		mDlg.show();
		// Game, app and agent ids are copied when the tap happens, while phone and the code are
		// read later when Volley builds the body.
		final String gameid=Constants.TFYAPPSDKGameID;
		final String appid=Constants.TFYAPPSDKAppID;
		final String agent=Constants.TFYAPPSDKAgent;
		String url=AppConfigUse.sCommonUrl+"mobile_login_register.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------phone_login------->", response);
				mDlg.dismiss();
				try {
					JSONObject to = new JSONObject(response);
					String status=to.getString("status");
					// msg is read before the status check, so a success reply without msg throws
					// and skips every login step below.
					String msg=to.getString("msg");
					if(status.equals("success")){
						// These shared Constants fields carry the session to loginSuccess and to
						// later screens.
						Constants.TFYuserid=to.getString("userid");
						Constants.TFYToken=to.getString("token");
						Constants.IS_Bind_mobile=to.getString("is_bind_mobile");
						Constants.Loginid=to.getString("loginid");
						Constants.is_kid_banned=to.getString("is_kid_banned");
						ToastHelper.toast(getApplicationContext(),""+msg);
						// commit() writes the name and type synchronously before the next screen
						// is chosen.
						getSharedPreferences(Constants.getLoginDataKey(),MODE_PRIVATE).edit()
								.putString("tfy_name",to.getString("username"))
								.putString("tfy_type",to.getString("user_type"))
								.commit();
						// The literal string "null" is passed as the second argument.
						TfyUtil.saveSPMember(to.getString("username"),"null",to.getString("user_type"));//保存登录的用户名和类型
						Intent intent=new Intent();
						// Only the value "1" opens RealName_Activity, which receives the user id,
						// the type and the bind flag as extras; any other value completes the
						// login directly.
						if (to.getString("is_certify").equals("1")){
							intent.setClass(Phone_Login_Start_Activity.this, RealName_Activity.class);
							intent.putExtra("userid",to.getString("userid"));
							intent.putExtra("user_type",to.getString("user_type"));
							intent.putExtra("is_bind_mobile", to.getString("is_bind_mobile"));
							startActivity(intent);
						}else{
							// Set to 1 on this success path and to 2 on a "fail" reply.
							Constants.TFYBJ=1;
							TfyUtil.loginSuccess(Phone_Login_Start_Activity.this,intent,Constants.TFYuserid,Constants.TFYToken,Constants.IS_Bind_mobile,Constants.Loginid,Constants.is_kid_banned,"phone");
						}
						// Both phone screens close on either success path, so Back cannot return
						// to the login steps.
						finish();
						Phone_Login_Activity.onfinish();
					}
					if(status.equals("fail")){
						ToastHelper.toast(getApplicationContext(),""+msg);
						// A failed login keeps this screen open so the code can be entered again.
						Constants.TFYBJ=2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(getApplicationContext(),getString(R.string.content_fail),Toast.LENGTH_SHORT).show();
				mDlg.dismiss();
			}
		}){
			@Override
			//获取String的一些参数
			protected Map<String, String> getParams() throws AuthFailureError {
				// The sign is computed over the eleven fields put before it; a field added after
				// the sign line is not in the map that formatUrlMap receives.
				Map<String, String> map = new HashMap<String, String>();
				//手机号
				map.put("username",phone);
				// Read at send time, so it matches the value that passed the emptiness check only
				// if it was not edited in between.
				map.put("yzm",code_input.getText().toString());
				//游戏ID
				map.put("gameid",gameid);
				//App标识
				map.put("appid",appid);
				//渠道标识
				map.put("agent",agent);
				//获取androidID
				map.put("anid",Constants.XF_androidID);
				//获取唯一设备号
				map.put("imei",Constants.XF_imeiID);
				//个别地区获取唯一设备号
				map.put("oaid",Constants.XF_oaidID);
				//请求来源
				map.put("deviceType", "android");
				//手机生成唯一标识
				map.put("tfyuuid",Constants.TFYuuid);
				//请求时间戳
				map.put("logintime", TfyUtil.logintime());
				//MD5加密
				map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));

				return map;
			}
		};
		// The tag marks this screen's login request in the Volley queue.
		stringRequest.setTag(this);
		TfyUtil.getHttp().add(stringRequest);
	}
}
