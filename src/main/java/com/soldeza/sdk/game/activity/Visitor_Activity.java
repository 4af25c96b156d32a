/*
 * Lets a visitor account bind a phone number. The screen shows the name passed in the "name" extra
 * and requests an SMS code from check_yzm.php. It then posts the phone number, the code and the
 * session values to setBindMobile.php. One click listener routes the back, close, get-code and
 * bind buttons, and get-code also starts a 60-second countdown that locks that button. Both
 * requests are Volley POSTs whose parameters are built at send time and signed with MD5 over the
 * map. A successful bind opens RealName_Activity and closes this screen and the
 * Visitor_TipActivity that launched it.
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
import com.soldeza.sdk.game.util.StringUtil;
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.util.ToastHelper;
import com.soldeza.sdk.game.web.AppConfigUse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Visitor_Activity extends BaseActivity {

    /**
     * Holds the most recently created instance. It is set in onCreate, used as the tag of the bind
     * request, and never cleared here.
     */
    static Activity activity;
    ImageView back, close;
    TextView username_text, get_code;
    EditText text_phone, text_code;
    Button btn_bind;
    /**
     * Comes from the launching intent, so it is null when the extra is absent.
     */
    String name;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        // Passes the same setWindow arguments as Visitor_TipActivity and XgmmActivity, so the
        // three screens are set up alike.
        TfyUtil.getInstance(this).setWindow(this, 0.9, 0.55);
        this.name = getIntent().getStringExtra("name");
        activity = this;
        initView();
    }

    public void initView(){
        back = (ImageView) findViewById(R.id.vister_back);
        close = (ImageView) findViewById(R.id.vister_close);
        // The close button is made visible in code, whatever the layout sets.
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);
        username_text = (TextView) findViewById(R.id.username_text);
        username_text.setText(name);
        get_code = (TextView) findViewById(R.id.get_code);
        get_code.setOnClickListener(onClickListener);
        btn_bind = (Button) findViewById(R.id.bind_button);
        btn_bind.setOnClickListener(onClickListener);
        text_phone = (EditText) findViewById(R.id.bind_phone_text);
        text_code = (EditText) findViewById(R.id.bind_code_text);
    }

    //按键事件
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.vister_back) {
                finish();
            } else if (v.getId() == R.id.vister_close) {
                // Close ends the whole flow by also finishing the tip screen through its static
                // handle. Back leaves only this screen and returns to the tip screen.
                finish();
                Visitor_TipActivity.onfinish();
            } else if(v.getId()==R.id.bind_button){
                // The phone field is checked before the code field, so the toast names the first
                // missing value. The network call runs only when both are filled.
                if(StringUtil.isEmptyOrNull(text_phone.getText().toString())){
                    ToastHelper.toast(getApplication(), getString(R.string.please_enter_your_phonenumber));
                    return;
                }else if(StringUtil.isEmptyOrNull(text_code.getText().toString())){
                    ToastHelper.toast(getApplication(), getString(R.string.set_code));
                    return;
                }else {
                    btnBind();
                }

            }else if(v.getId()==R.id.get_code){
                if(StringUtil.isEmptyOrNull(text_phone.getText().toString())){
                    ToastHelper.toast(getApplication(), getString(R.string.please_enter_your_phonenumber));
                    return;
                }else {
                    // The countdown starts as soon as the request is queued, whatever the server
                    // answers, so a failed send still locks the button for a minute.
                    getcode();
                    start_time();
                }

            }

        }
    };

    /**
     * onTick runs about every 1000 ms and writes the whole seconds left before get_code_later; for
     * example, 42500 ms shows as "42". Each tick also detaches the listener, so taps do nothing
     * until onFinish restores the label, the listener and the normal background.
     */
    private void start_time() {
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                get_code.setText(millisUntilFinished / 1000 + getString(R.string.get_code_later));
                get_code.setOnClickListener(null);
                get_code.setBackgroundResource(R.drawable.button_short_light);
            }

            public void onFinish() {
                get_code.setText(getString(R.string.get_code_again));
                get_code.setOnClickListener(onClickListener);
                get_code.setBackgroundResource(R.drawable.button_short);
            }
        }.start();
    }

    //获取验证码
    private void getcode() {
        // The inherited progress dialog is dismissed by both listeners. In the success listener
        // this happens before any JSON parsing that could throw.
        mDlg.show();
        String my = AppConfigUse.sCommonUrl + "check_yzm.php";
        StringRequest request = new StringRequest(Request.Method.POST, my, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.e("------code------->", response);
                mDlg.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws when the body is not JSON or has no status. The catch only
                    // prints the trace, so the user sees nothing, and any status other than
                    // success or fail is also ignored.
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        ToastHelper.toast(getApplicationContext(), getString(R.string.look_code));
                    }
                    if (status.equals("fail")) {
                        String msg = object.getString("msg");
                        ToastHelper.toast(getApplicationContext(), "" + msg);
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
                Map<String, String> params = new HashMap<>();
                params.put("mobile", text_phone.getText().toString());

                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("deviceType", "android");
                // sign must be added last because it is computed from the entries already in the
                // map plus Constants.SignKey. Anything put into the map afterwards would not be
                // covered.
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));

                return params;
            }
        };
        request.setTag(this);
        TfyUtil.getHttp().add(request);
    }

    //快速登录绑定手机号
    private void btnBind() {
        // Same request shape as getcode, but it also sends the SMS code and the userId, authToken,
        // gameid and appid read from shared static Constants.
        mDlg.show();
        String my = AppConfigUse.sCommonUrl + "setBindMobile.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, my,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        MyLog.e("------快速登录绑定手机号------->", s);
                        mDlg.dismiss();

                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            // msg is read before the status check. A reply without msg therefore
                            // falls into the catch even when status is success, and no navigation
                            // happens.
                            String msg = object.getString("msg");

                            // On success the flow moves on to real-name verification and both
                            // visitor screens close. Calling finish after startActivity does not
                            // cancel the launch.
                            if (status.equals("success")) {
                                Intent intent = new Intent();
                                intent.setClass(Visitor_Activity.this, RealName_Activity.class);
                                startActivity(intent);
                                finish();
                                Visitor_TipActivity.onfinish();
                            }
                            if (status.equals("fail")) {
                                ToastHelper.toast(getApplicationContext(), "" + msg);
                                // A fail reply shows the server message, sets the shared
                                // Constants.TFYBJ flag to 2 and leaves the screen open for another
                                // try.
                                Constants.TFYBJ = 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(Visitor_Activity.this, getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                        mDlg.dismiss();
                        // Unlike getcode, a transport error also closes this screen and returns
                        // the user to the tip screen.
                        finish();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("bindMobile", text_phone.getText().toString());
                params.put("userId", Constants.TFYuserid);
                params.put("code", text_code.getText().toString());
                params.put("authToken", Constants.manage_authToken);
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("gameid", Constants.TFYAPPSDKGameID);
                params.put("deviceType", "android");
                params.put("appid", Constants.TFYAPPSDKAppID);
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());

                // Same signing rule as in getcode: the sign covers every field above, so it stays
                // last.
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));

                return params;
            }
        };
        // Tagged with the static field rather than this. The two are the same object as long as
        // this is the latest instance.
        stringRequest.setTag(activity);
        TfyUtil.getHttp().add(stringRequest);
    }

}
