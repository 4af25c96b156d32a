/*
 * Phone-number registration screen: the user requests an SMS code, then submits phone, password
 * and code, and a successful reply logs the user in. getcode posts to check_yzm.php while
 * start_time locks the code button for sixty seconds; clickBtnRegister posts to register2.php. On
 * success the reply's login fields go into shared static fields on Constants, the credentials are
 * saved, and control passes either to the real-name screen or to TfyUtil.loginSuccess. Both
 * requests show mDlg first and dismiss it in every response path.
 */
package com.soldeza.sdk.game.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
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
import com.bytedance.applog.game.GameReportHelper;
import com.reyun.solar.engine.SolarEngineManager;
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

/**
 * 手机号注册二级界面
 */
public class Register1Activity extends BaseActivity implements View.OnClickListener {
    //接收注册信息的标记
    public static final String sTagKey = "sTagKey";
    public static final int sTagRegisterInfo = 0x111;

    private EditText text_password;
    //验证码
    private EditText text_code;
    //手机号
    private EditText text_phone;
    private TextView get_code;
    public static String json;
    CheckBox check;
    CountDownTimer timer;
    private TextView license;
    private TextView privacy;

    /**
     * Kept separate from the activity's own onClick because the countdown detaches and later
     * reattaches this exact instance on the code button.
     */
    final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Only an empty phone is rejected here. The countdown starts as soon as the request is
            // queued, without waiting for the server's reply.
            if (v.getId() == R.id.get_code) {
                if (StringUtil.isEmptyOrNull(text_phone.getText().toString())) {
                    ToastHelper.toast(getApplication(), getString(R.string.please_enter_your_phonenumber));
                    return;
                } else {
                    getcode();
                    start_time();
                }
            } else if (v.getId() == R.id.text_license) {
                // The intent carries no extra, so the page to show comes only from this static
                // field. It must therefore be set before the web view activity starts.
                Constants.user_URL = "https://agreements.example/agreement/3";
                intent.setClass(Register1Activity.this, User_WebView_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Both agreement links use the same request code, so a result cannot tell them
                // apart.
                startActivityForResult(intent, 100186);
            } else if (v.getId() == R.id.text_privacy) {
                Constants.user_URL = "https://agreements.example/agreement/1";
                intent.setClass(Register1Activity.this, User_WebView_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(intent, 100186);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        TfyUtil.getInstance(this).setWindow(this, 0.90, 0.55);

        text_password = (EditText) findViewById(R.id.text_password);
        text_phone = (EditText) findViewById(R.id.text_phone);
        text_code = (EditText) findViewById(R.id.text_code);
        // The register, back and close buttons all go to this activity's onClick, not to
        // onClickListener.
        findViewById(R.id.btn_register_port1).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        ImageView img_close = findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
        img_close.setVisibility(View.VISIBLE);

        get_code = findViewById(R.id.get_code);
        get_code.setOnClickListener(onClickListener);
        check = findViewById(R.id.check);
        license = findViewById(R.id.text_license);
        license.setOnClickListener(onClickListener);
        privacy = findViewById(R.id.text_privacy);
        privacy.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View v) {
        // Close and back both just finish this screen and send no request.
        if (v.getId() == R.id.img_close) {
            finish();
        } else if (v.getId() == R.id.btn_register_port1) {
            // The agreement checkbox is tested before any field. The fields are then checked in
            // order: phone, password, code. Only the first empty one is reported.
            if (!check.isChecked()) {
                ToastHelper.toast(getApplicationContext(), getString(R.string.go_to_check));
                return;
            }
            String phone = text_phone.getText().toString();
            String passwd = text_password.getText().toString();
            String code = text_code.getText().toString();
            if (StringUtil.isEmptyOrNull(phone)) {
                ToastHelper.toast(getApplication(), getString(R.string.please_enter_your_phonenumber));
                return;
            } else if (StringUtil.isEmptyOrNull(passwd)) {
                ToastHelper.toast(getApplication(), getString(R.string.set_passwd));
                return;
            } else if (StringUtil.isEmptyOrNull(code)) {
                ToastHelper.toast(getApplicationContext(), getString(R.string.set_code));
                return;
            }

            clickBtnRegister();
        } else if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    /*倒计时*/
    private void start_time() {
        // Runs 60000 ms in steps of 1000 ms. The label shows whole seconds, so with 45300 ms left
        // it shows 45 followed by the get_code_later text.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                get_code.setText((millisUntilFinished / 1000) + getString(R.string.get_code_later));
                // The click listener is cleared on every tick, so the button cannot start a second
                // request or timer until onFinish puts it back.
                get_code.setOnClickListener(null);
                get_code.setBackgroundResource(R.drawable.button_short_light);
            }

            public void onFinish() {
                get_code.setText(getString(R.string.get_code_again));
                get_code.setOnClickListener(onClickListener);
                get_code.setBackgroundResource(R.drawable.button_short);
            }
        };
        timer.start();
    }

    /*获取验证码*/
    private void getcode() {
        // The dialog is dismissed in both the success and the error listener, so it closes whether
        // or not the reply can be parsed.
        mDlg.show();
        String url = AppConfigUse.sCommonUrl + "check_yzm.php";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        MyLog.e("------code------->", response);
                        mDlg.dismiss();
                        try {
                            JSONObject js = new JSONObject(response);
                            String status = js.getString("status");
                            // Only "success" and "fail" give feedback. Any other status, or a
                            // reply that is not valid JSON, just prints a stack trace.
                            if (status.equals("success")) {
                                ToastHelper.toast(getApplicationContext(), getString(R.string.look_code));
                            }

                            if (status.equals("fail")) {
                                String msg = js.getString("msg");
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
                Map<String, String> map = new HashMap<>();
                map.put("mobile", text_phone.getText().toString());
                map.put("tfyuuid", Constants.TFYuuid);
                map.put("logintime", TfyUtil.logintime());
                map.put("agent", Constants.TFYAPPSDKAgent);
                map.put("deviceType", "android");
                // The sign is an MD5 of the map as built so far, formatted with Constants.SignKey.
                // It must be the last entry, because keys added after it would not be covered by
                // the signature.
                map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
                return map;
            }
        };
        // Tagging with the activity lets every request from this screen be cancelled together
        // through the queue's cancelAll.
        req.setTag(this);
        TfyUtil.getHttp().add(req);
    }

    /**
     * 请求注册接口，成功则直接登录，并将账号与密码保存
     */
    private void clickBtnRegister() {
        String url = AppConfigUse.sCommonUrl + "register2.php";
        mDlg.show();
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        //响应中含有登录token，不输出原文
                        Log.e("------账号注册register----", "response received");
                        mDlg.dismiss();
                        try {
                            JSONObject js = new JSONObject(response);
                            String status = js.getString("status");
                            // msg is read with getString before the status is checked. A reply
                            // without msg throws and is caught, so nothing happens even when the
                            // status is success.
                            String msg = js.getString("msg");
                            if (status.equals("success")) {
                                Intent intent = new Intent();
                                //被防沉迷限制时跳转防沉迷页面
                                if (js.has("is_kid_banned") && js.getString("is_kid_banned").equals("1")) {
                                    intent.setClass(Register1Activity.this, Anti_TipActivity.class);
                                    startActivity(intent);
                                } else {
                                    //否则保存登录数据
                                    ToastHelper.toast(getApplication(), getString(R.string.register_success));
                                    // These static fields hold the session for the rest of the
                                    // SDK. They are overwritten before any later step reads them.
                                    Constants.TFYuserid = js.getString("userid");
                                    Constants.TFYToken = js.getString("token");
                                    Constants.IS_Bind_mobile = js.getString("is_bind_mobile");
                                    Constants.Loginid = js.getString("loginid");
                                    // optString defaults to "0", so a reply without the flag
                                    // counts as not restricted.
                                    Constants.is_kid_banned = js.optString("is_kid_banned", "0");

                                    //应用注册事件
                                    GameReportHelper.onEventRegister("phone", true);
                                    JSONObject custom = new JSONObject();
                                    SolarEngineManager.getInstance().trackAppRegister("phone", "success", custom);

                                    //记忆账号密码
                                    getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE).edit().putString("tfy_name", text_phone.getText().toString()).putString("tfy_pwd", EncryptUtil.seal(text_password.getText().toString())).putString("tfy_type", "1").commit();
                                    // A second store through TfyUtil, with the literal string
                                    // "null" as the third argument.
                                    TfyUtil.saveSPMember(text_phone.getText().toString(), text_password.getText().toString(), "null");
                                    //判断是否实名认证
                                    if (js.getString("is_certify").equals("1")) {
                                        //实名认证跳转
                                        intent.setClass(Register1Activity.this, RealName_Activity.class);
                                        intent.putExtra("userid", js.getString("userid"));
                                        intent.putExtra("user_type", "null");
                                        intent.putExtra("is_bind_mobile", js.getString("is_bind_mobile"));
                                        startActivity(intent);
                                    } else {
                                        // TFYBJ is set to 1 only on the direct-login branch, just
                                        // before loginSuccess runs.
                                        Constants.TFYBJ = 1;
                                        TfyUtil.loginSuccess(Register1Activity.this, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned, "phone");
                                    }
                                    // Both branches close this screen, and YiJitanchung.onfinish
                                    // is called after this activity's own finish.
                                    finish();
                                    YiJitanchung.onfinish();
                                }
                            }

                            // The fail message from the server is shown as is. The "" + turns a
                            // missing value into visible text rather than a crash.
                            if (status.equals("fail")) {
                                ToastHelper.toast(getApplication(), "" + msg);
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
                Map<String, String> map = new HashMap<>();
                // The phone number is sent as both username and mobile, so the account name is the
                // phone number.
                map.put("username", text_phone.getText().toString());
                map.put("password", text_password.getText().toString());
                map.put("mobile", text_phone.getText().toString());
                map.put("yzm", text_code.getText().toString());
                map.put("gameid", Constants.TFYAPPSDKGameID);
                map.put("anid", Constants.XF_androidID);
                map.put("imei", Constants.XF_imeiID);
                map.put("oaid", Constants.XF_oaidID);
                map.put("deviceType", "android");
                map.put("agent", Constants.TFYAPPSDKAgent);
                map.put("tfyuuid", Constants.TFYuuid);
                map.put("logintime", TfyUtil.logintime());
                // As in getcode, the signature covers every earlier entry and must stay last.
                map.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
                return map;
            }
        };

        req.setTag(this);
        TfyUtil.getHttp().add(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until a code has been requested. Cancelling stops ticks from touching
        // the button after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

}
