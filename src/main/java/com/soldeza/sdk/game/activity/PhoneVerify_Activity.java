/*
 * Verifies the account's bound phone number with an SMS code before an account-management step.
 * Tapping get_code asks the server to send a code to Constants.curPhone and starts a 60-second
 * countdown that blocks repeat taps. Tapping next_button posts the typed code together with the
 * shared user id. On success the returned authToken is kept in Constants.manage_authToken,
 * Constants.manage_type picks the next screen, and this screen closes. A static reference to the
 * running instance lets other screens close it through onfinish().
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

//用来做手机号的验证。输入验证码的页面
public class PhoneVerify_Activity extends BaseActivity {
	ImageView back_image; //返回
	ImageView finsh_image; //关闭
	TextView  cur_phone_text; //显示绑定手机号码
	EditText  code_input;  //验证码
	Button    next_button;    //下一步
	String username;
	String userid;
	String usertype;
	TextView get_code;	//获取验证码
	/**
	 * Null until get_code is first tapped; kept so onDestroy can stop a countdown that is still
	 * running.
	 */
	CountDownTimer cdt;	//倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_verify_layout);
		username=getIntent().getStringExtra("username");
		userid=getIntent().getStringExtra("userid");
		usertype=getIntent().getStringExtra("user_type");
		// The same static reference is also used as the tag of the verify request.
		activity = this; //传入当前Activity到静态Activity 此处为关闭Activity
		TfyUtil.getInstance(this).setWindow(activity, 0.9, 0.55); //设置dialog窗口高宽
		initView(); //Activity控件初始化
	}

	private void initView() {
		back_image=(ImageView)findViewById(R.id.img_back);//返回
		finsh_image=(ImageView)findViewById(R.id.img_close);;//关闭
		finsh_image.setVisibility(View.VISIBLE);
		cur_phone_text=(TextView)findViewById(R.id.cur_phone_text);//显示手机号码
		code_input=(EditText)findViewById(R.id.code_input);//验证码
		next_button=(Button)findViewById(R.id.next_button);   //下一步
		// Only shows Constants.curPhoneShow; the code request sends the separate field
		// Constants.curPhone.
		cur_phone_text.setText(getString(R.string.cur_phone_number)+Constants.curPhoneShow);
		get_code=(TextView)findViewById(R.id.get_code);
		back_image.setOnClickListener(onClickListener);
		finsh_image.setOnClickListener(onClickListener);
		next_button.setOnClickListener(onClickListener);
		get_code.setOnClickListener(onClickListener);
		// Starts in the same enabled look that the countdown's onFinish restores.
		get_code.setBackgroundResource(R.drawable.button_short);
	}

	/*定义一个点击事件监听器*/
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.img_back){
				finish();
			}else if(view.getId() == R.id.img_close){
				finish() ;
			}else if (view.getId() == R.id.next_button){
				// Only an exactly empty string is rejected here; a code of spaces is still sent to
				// the server.
				if (code_input.getText().toString().equals("")){
					ToastHelper.toast(getApplicationContext(), getString(R.string.set_code));
				}else {
					phoneNumberVerify();  //向网站发送数据
				}
			}else if (view.getId()== R.id.get_code){
				// The countdown starts as soon as the request is queued, without waiting for the
				// server's reply.
				getcode(); //向网站发数据 获取验证吗
				start_time(); //获取验证码后开始倒计时
			}
		}
	};
	/*获取之后点击倒计时，避免重复点击*/
	private void start_time(){
		// Runs 60000 ms in total, with a tick about every 1000 ms.
		cdt = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long l) {
				// l/1000 truncates, so with 42,300 ms left the label reads 42 followed by the
				// get_code_later text.
				get_code.setText(l/1000+getString(R.string.get_code_later));
				// Removing the listener on each tick blocks new code requests while counting;
				// onFinish puts back the same shared listener.
				get_code.setOnClickListener(null);
				get_code.setBackgroundResource(R.drawable.button_short_light);
			}
			@Override
			public void onFinish() {
				get_code.setText(getString(R.string.get_code_again));
				get_code.setOnClickListener(onClickListener);
				get_code.setBackgroundResource(R.drawable.button_short);
			}
		}.start();
	}

	/*获取验证吗*/
	private void getcode(){
		mDlg.show();
		// The reply is expected to be JSON with a status of "success" or "fail" and, on fail, a
		// msg to show.
		String url= AppConfigUse.sCommonUrl+"check_yzm.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------code------->", response);
				mDlg.dismiss();
				try {
					JSONObject to = new JSONObject(response);
					// A reply without status throws JSONException, which is only printed; any
					// status other than success or fail shows nothing.
					String status=to.getString("status");
					if(status.equals("success")){
						ToastHelper.toast(getApplicationContext(),getString(R.string.look_code));   //验证码已发送
					}
					if(status.equals("fail")){
						String msg=to.getString("msg");
						ToastHelper.toast(getApplicationContext(),""+msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(getApplicationContext(),getString(R.string.content_fail),Toast.LENGTH_SHORT).show();   //显示失败
				mDlg.dismiss();
			}
		}){
			/*获取String的一些参数*/
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The sign is put last, so it is computed over the five fields already in the map;
				// a field put after the sign line is not in the map that formatUrlMap receives.
				Map<String, String> map = new HashMap<String, String>();  //键值对
				//电话号码
				map.put("mobile", Constants.curPhone);
				//手机生成唯一标识
				map.put("tfyuuid",Constants.TFYuuid);
				/*时间戳*/
				map.put("logintime", TfyUtil.logintime());
				//渠道标识
				map.put("agent",Constants.TFYAPPSDKAgent);
				//请求来源
				map.put("deviceType","android");
				//签名
				map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
				return map;
			}
		};
		// The tag marks this screen's requests in the Volley queue, where
		// RequestQueue.cancelAll(tag) matches on it.
		stringRequest.setTag(this);
		TfyUtil.getHttp().add(stringRequest);
	}

	//手机号验证
	public void phoneNumberVerify(){
		mDlg.show();  //加载的圆圈
		String url = AppConfigUse.sCommonUrl+"authCheckByMobile.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------手机号验证------->", response);
				mDlg.dismiss();
				try {
					JSONObject to = new JSONObject(response);
					String status=to.getString("status");
					if(status.equals("success")){
						// The token is kept in shared Constants so the screen opened next can use
						// it.
						Constants.manage_authToken=to.getString("authToken"); //验证成功的时候的标志
						Intent intent =new Intent();
						String manage_type = Constants.manage_type;
						// bind_account, change_account and bind_password all open BdzhActivity;
						// change_phone opens BoundNewPhone_Activity; change_password opens
						// XgmmActivity.
						if(manage_type.equals("bind_account")){//绑定账号
							intent.setClass(PhoneVerify_Activity.this, BdzhActivity.class);
						}else if (manage_type.equals("change_account")){//修改账号
							intent.setClass(PhoneVerify_Activity.this, BdzhActivity.class);
						}else if (manage_type.equals("change_phone")){//绑定手机号
							intent.setClass(PhoneVerify_Activity.this, BoundNewPhone_Activity.class);
						}else if (manage_type.equals("bind_password")){//绑定密码
							intent.setClass(PhoneVerify_Activity.this, BdzhActivity.class);
						}else if (manage_type.equals("change_password")){//修改密码
							intent.setClass(PhoneVerify_Activity.this, XgmmActivity.class);
						}
						startActivity(intent);
						// Closing after starting the next screen keeps Back from returning to this
						// code entry.
						finish();
					}
					if(status.equals("fail")){
						String msg=to.getString("msg");
						Toast.makeText(PhoneVerify_Activity.this,msg,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(PhoneVerify_Activity.this,getString(R.string.content_fail),Toast.LENGTH_SHORT).show();
				mDlg.dismiss();
				// Unlike getcode's error handler, a network error on verification also closes this
				// screen.
				finish();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The code is read when Volley builds the body, not when the button was tapped.
				map.put("code", code_input.getText().toString());
				map.put("agent",Constants.TFYAPPSDKAgent);
				// The user id comes from the shared Constants.TFYuserid.
				map.put("userId",Constants.TFYuserid);
				map.put("deviceType","android");
				map.put("appid", Constants.TFYAPPSDKAppID);
				map.put("tfyuuid",Constants.TFYuuid);
				map.put("logintime", TfyUtil.logintime());
				map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
				return map;
			}
		};
		// Tagged with the static reference, which is this instance when it was created last.
		stringRequest.setTag(activity);
		TfyUtil.getHttp().add(stringRequest);
	}

	/**
	 * Holds the most recently created instance so that onfinish() can close it from another
	 * screen.
	 */
	static Activity activity;

	public static void onfinish(){
		if(null!=activity){
			activity.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer from calling back into this screen's views after it is
		// destroyed.
		if (cdt != null) {
			cdt.cancel();
		}
	}
}
