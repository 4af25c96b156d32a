/*
 * First step of phone login: it takes a phone number and asks the server whether that number is
 * registered. A registered number goes to Phone_Login_Start_Activity and an unregistered one to
 * Phone_Register_Activity, with the number passed as the "phone" extra. This screen stays open
 * under the next one. Its static activity field and onfinish() let Phone_Login_Start_Activity
 * close it once login completes or the user closes the flow.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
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

public class Phone_Login_Activity extends BaseActivity {
	ImageView back_image;  //返回
	ImageView finsh_image;  //关闭
	EditText phone_input;  //手机号
	Button next_button; //下一步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_login_layout);
		// Kept in the static field so that onfinish() can close this screen from the next step.
		activity =this;
		TfyUtil.setSdk_Logo(this);
		TfyUtil.getInstance(activity).setWindow(activity, 0.9, 0.55); //设置dialog窗口高宽
		initView();
	}

	private void initView() {
		back_image=(ImageView)findViewById(R.id.back_image);
		phone_input=(EditText)findViewById(R.id.phone_input); //输入的手机号码
		next_button=(Button)findViewById(R.id.next_button); //下一步按钮
		finsh_image=(ImageView)findViewById(R.id.finsh_image);
		finsh_image.setVisibility(View.VISIBLE);
		back_image.setOnClickListener(onClickListener);  //返回按钮添加点击监听
		next_button.setOnClickListener(onClickListener); //下一步按钮给添加点击监听
		finsh_image.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Back and close do the same thing here; neither one sends a request.
			if (view.getId() == R.id.back_image || view.getId() == R.id.finsh_image){
				finish();
			}else if (view.getId() == R.id.next_button){//下一步按钮
				getData();
			}
		}
	};
	//定义自己的onfinsh()让当前Activity 关闭
	static Activity activity;

	public static void onfinish(){
		if(null!=activity){
			activity.finish();
		}
	}

	//下一步按钮执行，跳转当前页面
	private void getData() {
		//点击过后获取输入的手机号，判断是否为空
		String phone = phone_input.getText().toString();//将手机号转成String
		// Stops an empty or null number before any request or dialog is shown.
		if (StringUtil.isEmptyOrNull(phone)){//判断手机号是否为空
			ToastHelper.toast(getApplication(),getString(R.string.please_enter_your_phonenumber));//手机号为空请先输入手机号码
		}else {
			// The dialog is dismissed in both the success and the error callback.
			mDlg.show();
			String url= AppConfigUse.sCommonUrl+"check_mobile.php";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					MyLog.e("------phone------->", response);
					mDlg.dismiss();
					try {
						JSONObject to = new JSONObject(response);
						String status=to.getString("status");
						if(status.equals("success")){
							Intent intent =new Intent();
							// The field is read again at response time, so an edit made while
							// waiting would be passed on instead of the number that was checked.
							intent.putExtra("phone",phone_input.getText().toString());
							// Only the exact value "no" routes to registration; any other value
							// goes to the code-login screen, and a missing key throws and is only
							// printed.
							if (to.getString("is_registered").equals("no")){ //手机号是否注册
								intent.setClass(Phone_Login_Activity.this,Phone_Register_Activity.class);
							}else {
								intent.setClass(Phone_Login_Activity.this,Phone_Login_Start_Activity.class);
							}
							// This screen is not finished here, so it stays on the stack until
							// onfinish() is called.
							startActivity(intent);
						}
						if(status.equals("fail")){
							String msg =to.getString("msg");
							ToastHelper.toast(getApplicationContext() , ""+msg);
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
				protected Map<String, String> getParams() throws AuthFailureError {
					// Holds the number captured at tap time; sign is computed last over the six
					// fields put before it.
					Map<String, String> map = new HashMap<String, String>();
					map.put("mobile", phone);
					map.put("gameid", Constants.TFYAPPSDKGameID);
					//手机生成唯一标识
					map.put("tfyuuid",Constants.TFYuuid);
					//请求时间
					map.put("logintime", TfyUtil.logintime());
					//渠道标识
					map.put("agent", Constants.TFYAPPSDKAgent);
					map.put("deviceType","android");
					//MD5加密
					map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
					return map;
				}
			};
			// Tagged with this Activity so the request can be matched in the Volley queue.
			stringRequest.setTag(this);
			TfyUtil.getHttp().add(stringRequest);
		}
	}

}
