/*
 * Shows a login dialog that offers phone-code login, account/password login and WeChat, QQ and
 * Xiaomi sign-in, and hands the result to the rest of the SDK. Each path sends a signed Volley
 * POST through TfyUtil.getHttp(), shows mDlg while the request is pending, and parses a JSON body
 * whose "status" is "success" or "fail". On success the user fields are copied into static
 * Constants fields and the login preferences. If "is_certify" is "1", RealName_Activity opens
 * next; otherwise Constants.TFYBJ is set to 1 and TfyUtil.loginSuccess runs with a source tag. The
 * third-party paths first ask a check endpoint whether to launch the native SDK ("is_call" "1") or
 * use a TfyUtil bound-login helper ("is_call" "0"). WeChat replies come back through a broadcast,
 * QQ through onActivityResult, and Xiaomi through a background task that waits on an OAuth future.
 */
package com.soldeza.sdk.game.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.EncryptUtil;
import com.soldeza.sdk.game.util.MyLog;
import com.soldeza.sdk.game.util.StringUtil;
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.util.ToastHelper;
import com.soldeza.sdk.game.web.AppConfigUse;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class YiJitanchung extends BaseActivity {

    ImageView login_back;
    Button btn_phone_login,btn_account_login;
    TextView phone_title,account_title,get_code;
    LinearLayout account_linearlayout,phone_linearlayout;
    EditText text_phone,text_code,text_account,text_password;
    /**
     * Bundle key under which the logged-in user id is returned to the caller through setResult,
     * used by accountLoginSuccess and returnloginSuccess.
     */
    public static String sTagBundleKeyStr="sTagBundleKeyStr";
    ImageView wxdl,qqdl,midl;
    TextView btn_register,btn_forget;
    /**
     * Set to the newest instance in onCreate and never cleared; onfinish and several loginSuccess
     * calls go through it instead of this, so they act on whichever dialog was created last.
     */
    static Activity activity ;
    /**
     * WeChat API handle, recreated and re-registered on every onCreate; wxLogin sends the auth
     * request through it and the click handler reads its supported API level.
     */
    public static IWXAPI api;
    CheckBox check;
    TextView  license, privacy;
    /**
     * Background wait on the Xiaomi OAuth future, started by waitAndShowFutureResult; onDestroy
     * cancels it so a late result does not reach a destroyed dialog.
     */
    private AsyncTask waitResultTask;
    XiaomiOAuthResults results;
    /**
     * json holds the raw body of the last account-login response so that accountLoginSuccess can
     * parse it again. is_exchange is compared with "is_wxexchange", "is_qqexchange" and
     * "is_miexchange" to add tip=clear to the matching check request; the default "qq&wx" matches
     * none of them.
     */
    public static String json,is_exchange="qq&wx";
    WX_Login_BReceiver wx_login_bd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog);
        TfyUtil.setSdk_Logo(this);
        // Sizes the dialog window through TfyUtil with the fractions given here.
        TfyUtil.getInstance(this).setWindow(this,0.9,0.55);
        api = WXAPIFactory.createWXAPI(this, Constants.TFYWXAppid,true);
        api.registerApp(Constants.TFYWXAppid);
        Constants.TFYTanChuan = 1;
        // Must be assigned before any request can finish, because success handlers call
        // loginSuccess and onfinish through this static reference.
        activity = this;
        IntentFilter wx_login_filter=new IntentFilter();
        wx_login_filter.addAction(Constants.WX_LOGIN_SUCCESS);
        wx_login_bd=new WX_Login_BReceiver();
        // The WeChat result receiver is registered for the whole life of the activity and must
        // stay paired with the unregisterReceiver call in onDestroy, or the receiver leaks.
        registerReceiver(wx_login_bd, wx_login_filter);
        // Must come after setContentView, since find looks up every view in the mydialog layout.
        find();
    }

    /**
     * Binds all views to fields and routes every click to the single onClickListener. It opens
     * with the phone panel visible and the account tab styled as unselected, then hides
     * third-party icons according to Constants.XF_thirdPartyLoginType.
     */
    public void find() {
        btn_phone_login = (Button) findViewById(R.id.btn_phone_login);
        btn_account_login = (Button) findViewById(R.id.btn_account_login);
        phone_title  = (TextView) findViewById(R.id.phone_title);
        account_title = (TextView) findViewById(R.id.account_title);
        // The account tab gets the unselected look here to match the phone panel that is made
        // visible further down; the two must agree or the tabs and the panel show different modes.
        account_title.setBackgroundResource(R.drawable.tfy_loginbg);
        account_title.setTextColor(getResources().getColor(R.color.orange_title_color));
        btn_register  = (TextView) findViewById(R.id.btn_register);
        btn_forget  = (TextView) findViewById(R.id.btn_forget);
        get_code = (TextView) findViewById(R.id.get_code);
        phone_linearlayout = (LinearLayout) findViewById(R.id.phone_linearlayout);
        account_linearlayout = (LinearLayout) findViewById(R.id.account_linearlayout);
        text_phone = (EditText) findViewById(R.id.text_phone);
        text_code = (EditText) findViewById(R.id.text_code);
        text_account = (EditText) findViewById(R.id.text_account);
        text_password = (EditText) findViewById(R.id.text_password);
        wxdl = (ImageView) findViewById(R.id.iv_dialog_wxdl);
        qqdl = (ImageView) findViewById(R.id.iv_dialog_qqdl);
        midl = (ImageView) findViewById(R.id.iv_dialog_midl);

        login_back = (ImageView) findViewById(R.id.login_back);
        login_back.setOnClickListener(onClickListener);
        wxdl.setOnClickListener(onClickListener);
        qqdl.setOnClickListener(onClickListener);
        midl.setOnClickListener(onClickListener);
        btn_phone_login.setOnClickListener(onClickListener);
        btn_account_login.setOnClickListener(onClickListener);
        get_code.setOnClickListener(onClickListener);
        phone_title.setOnClickListener(onClickListener);
        account_title.setOnClickListener(onClickListener);
        btn_register.setOnClickListener(onClickListener);
        btn_forget.setOnClickListener(onClickListener);

        phone_linearlayout.setVisibility(View.VISIBLE);
        account_linearlayout .setVisibility(View.GONE);
        check = (CheckBox) findViewById(R.id.check);
        license = (TextView) findViewById(R.id.text_license);
        license.setOnClickListener(onClickListener);
        privacy = (TextView) findViewById(R.id.text_privacy);
        privacy.setOnClickListener(onClickListener);

        // "qqwxxiaomi" and "all" keep all three icons, and "qqwx" or "wxqq" hides only Xiaomi.
        // "qq" keeps only QQ, "wx" keeps only WeChat, and any other value hides all three. The
        // value must be non-null, because equals is called on it.
        if (Constants.XF_thirdPartyLoginType.equals("qqwxxiaomi")||Constants.XF_thirdPartyLoginType.equals("all")){

        }else if (Constants.XF_thirdPartyLoginType.equals("qqwx")||Constants.XF_thirdPartyLoginType.equals("wxqq")){
            midl.setVisibility(View.GONE);
        }else {
            if (Constants.XF_thirdPartyLoginType.equals("qq")){
                midl.setVisibility(View.GONE);
                wxdl.setVisibility(View.GONE);

            }else if (Constants.XF_thirdPartyLoginType.equals("wx")){
                midl.setVisibility(View.GONE);
                qqdl.setVisibility(View.GONE);
            }else {
                midl.setVisibility(View.GONE);
                qqdl.setVisibility(View.GONE);
                wxdl.setVisibility(View.GONE);
            }
        }
    }
    /**
     * A single listener serves every clickable view and picks the action by view id; each login
     * branch checks the agreement box first.
     */
    View.OnClickListener onClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Created for every click but started only by the navigation branches; the login
            // branches never use it.
            Intent intent=new Intent();
            if (v.getId() ==R.id.text_license ){
                // The intent carries no extras, so the page to open is passed in
                // Constants.user_URL, which has to be set before the web view activity starts.
                Constants.user_URL = "https://agreement.example/agreement/3";
                intent.setClass(YiJitanchung.this,User_WebView_Activity.class);
                startActivityForResult(intent,100186);
            }else if (v.getId() ==R.id.text_privacy){
                Constants.user_URL = "https://agreement.example/agreement/1";
                intent.setClass(YiJitanchung.this,User_WebView_Activity.class);
                startActivityForResult(intent,100186);
            } else if (v.getId() == R.id.login_back) {
                // Opens the account-switch screen without finishing this dialog, so it is still on
                // the back stack.
                intent.setClass(YiJitanchung.this,Exchange_Account_Activity.class);
                startActivity(intent);
            }else if (v.getId() == R.id.btn_phone_login) {
                // Every login button is blocked until the agreement box is ticked; then the phone
                // number and the code must both be non-empty before any request is sent.
                if (!check.isChecked()){
                    ToastHelper.toast(getApplicationContext(),getString(R.string.go_to_check));
                    return;
                }else
                if (StringUtil.isEmptyOrNull(text_phone.getText().toString())) {
                    ToastHelper.toast(getApplication(),getString(R.string.please_enter_your_phonenumber));
                    return;
                }else
                if (StringUtil.isEmptyOrNull(text_code.getText().toString())) {
                    ToastHelper.toast(getApplication(),getString(R.string.set_code));
                    return;
                }else {
                    btnPhoneLogin();
                }
            }else if (v.getId() == R.id.btn_account_login) {
                if (!check.isChecked()){
                    ToastHelper.toast(getApplicationContext(),getString(R.string.go_to_check));
                    return;
                }else {
                    btnAccountLogin();
                }
            }else if (v.getId() == R.id.phone_title) {
                // Switching tabs clears the agreement box, so the user has to tick it again before
                // logging in under the other mode; the tab background and colour swap mirrors the
                // account tab branch below.
                check.setChecked(false);
                account_title.setBackgroundResource(R.drawable.tfy_loginbg);
                account_title.setTextColor(getResources().getColor(R.color.orange_title_color));
                phone_title.setBackgroundResource(R.drawable.login_btn);
                phone_title.setTextColor(getResources().getColor(R.color.white));
                phone_linearlayout.setVisibility(View.VISIBLE);
                account_linearlayout .setVisibility(View.GONE);
            }else if (v.getId() == R.id.account_title) {
                check.setChecked(false);
                account_title.setBackgroundResource(R.drawable.login_btn);
                account_title.setTextColor(getResources().getColor(R.color.white));
                phone_title.setBackgroundResource(R.drawable.tfy_loginbg);
                phone_title.setTextColor(getResources().getColor(R.color.orange_title_color));
                phone_linearlayout.setVisibility(View.GONE);
                account_linearlayout .setVisibility(View.VISIBLE);
            }else if (v.getId() == R.id.btn_register) {
                intent.setClass(YiJitanchung.this,Register1Activity.class);
                startActivity(intent);
            }else if (v.getId() == R.id.btn_forget) {
                intent.setClass(YiJitanchung.this,Search_Passwd_Activity.class);
                startActivity(intent);
            }else if (v.getId() == R.id.get_code) {
                // Only the phone number is checked here. The code request and the 60-second
                // countdown start together, whatever the server later answers.
                if (StringUtil.isEmptyOrNull(text_phone.getText().toString())) {
                    ToastHelper.toast(getApplication(),getString(R.string.please_enter_your_phonenumber));
                    return;
                }else {
                    getcode();
                    start_time();
                }
            }else if (v.getId() == R.id.iv_dialog_wxdl) {
                if (!check.isChecked()){
                    ToastHelper.toast(getApplicationContext(),getString(R.string.go_to_check));
                    return;
                }else {
                    // Compares the installed WeChat's supported API level with a fixed minimum.
                    // Below it, the dialog shows the no-WeChat message and does not contact the
                    // server.
                    if (api.getWXAppSupportAPI() >= 570425345){
                        getWX();
                    }else {
                        ToastHelper.toast(getApplication(),getString(R.string.no_wx_app));
                        return;
                    }
                }

            }else if (v.getId() == R.id.iv_dialog_qqdl) {
                if (!check.isChecked()){
                    ToastHelper.toast(getApplicationContext(),getString(R.string.go_to_check));
                    return;
                }else {
                    getQQ();
                }
            }else if (v.getId() == R.id.iv_dialog_midl) {
                if (!check.isChecked()) {
                    ToastHelper.toast(getApplicationContext(), getString(R.string.go_to_check));
                    return;
                } else {
                    getMI();
                }
            }
        }
    };
    

    /**
     * 验证码60秒计时
     * */
    private void start_time() {
        // Counts down 60000 ms in 1000 ms ticks. The label shows whole seconds by integer
        // division, so 42 500 ms left reads "42" plus the suffix.
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // 倒计时期间，不能点击请求验证码按钮
                get_code.setText((millisUntilFinished / 1000) + getString(R.string.get_code_later));
                // The click listener is removed on every tick, so taps on the label do nothing
                // during the countdown; onFinish puts the shared listener back.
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


    /**
     * Asks the server to send a login code to the number in text_phone. Only a status of "success"
     * or "fail" gives feedback; any other status, or a body that does not parse, is just logged.
     */
    private void getcode() {
        mDlg.show();
        //  手机登录界面 获取验证码
        String URL = "check_yzm.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfigUse.sCommonUrl + URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJson) {
                MyLog.e("------code------->",responseJson);
                mDlg.dismiss();
                try {
                    JSONObject dataJson = new JSONObject(responseJson);
                    String status = dataJson.getString("status");
                    if (status.equals("success")) {

                        ToastHelper.toast(getApplicationContext(),getString(R.string.look_code));
                    }
                    if (status.equals("fail")) {
                        String msg = dataJson.getString("msg");
                        ToastHelper.toast(getApplicationContext(),msg+"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", text_phone.getText().toString());
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("deviceType", "android");
                // The sign is an MD5 of TfyUtil.formatUrlMap over every parameter already in the
                // map plus Constants.SignKey. It must stay the last put, because a parameter added
                // after it would not be covered by the signature.
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        // Tags the request with this activity so it can be cancelled from the queue by tag.
        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }


    /**
     * Logs in or registers with phone and code. On success it stores the session in Constants and
     * the preferences, then goes to real-name checking or to TfyUtil.loginSuccess, and closes the
     * dialog.
     */
    private void btnPhoneLogin() {
        mDlg.show();
        // These three values are captured when the button is pressed, while getParams reads the
        // text fields and Constants.TFYuserid only when Volley builds the request body.
        final String gameId = Constants.TFYAPPSDKGameID;
        final String appid = Constants.TFYAPPSDKAppID;
        final String agent = Constants.TFYAPPSDKAgent;
        //  手机登录界面 手机登录 发送请求
        String URL = "mobile_login_register.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfigUse.sCommonUrl + URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJson) {
                MyLog.e("------phone_login------->","response received");
                mDlg.dismiss();
                try {
                    JSONObject dataJson = new JSONObject(responseJson);
                    String status = dataJson.getString("status");
                    String msg = dataJson.getString("msg");
                    if (status.equals("success")) {
                        Intent intent = new Intent();
                        // An "is_kid_banned" of "1" opens the anti-addiction tip and returns
                        // before finish, so the dialog stays open behind it and no session fields
                        // are stored.
                        if (dataJson.has("is_kid_banned") && dataJson.getString("is_kid_banned").equals("1")) {
                            intent.setClass(YiJitanchung.this,Anti_TipActivity.class);
                            startActivity(intent);
                            return;
                        }
                        else {
                            Constants.TFYuserid = dataJson.getString("userid");
                            Constants.TFYToken = dataJson.getString("token");
                            Constants.IS_Bind_mobile = dataJson.getString("is_bind_mobile");
                            Constants.Loginid = dataJson.getString("loginid");
                            Constants.is_kid_banned = dataJson.getString("is_kid_banned");
                            ToastHelper.toast(getApplicationContext(),msg+"");
                            // 设置共享参数
                            YiJitanchung.this.getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE).edit().putString("tfy_name",
                                    dataJson.getString("username")).putString("tfy_type",
                                    dataJson.getString("user_type")).commit();
                            // Phone login has no password, so the literal string "null" is stored
                            // as the member password.
                            TfyUtil.saveSPMember(dataJson.getString("username"), "null",
                                    dataJson.getString("user_type"));
                            // With "is_certify" equal to "1" the user goes to RealName_Activity
                            // with id, type and bind flag as extras, and TFYBJ is left unchanged.
                            // Otherwise TFYBJ becomes 1 and loginSuccess is told the source was
                            // "phone".
                            if (dataJson.getString("is_certify").equals("1")) {
                                intent.setClass(YiJitanchung.this,RealName_Activity.class);
                                intent.putExtra("userid",dataJson.getString("userid"));
                                intent.putExtra("user_type", dataJson.getString("user_type"));
                                intent.putExtra("is_bind_mobile", dataJson.getString("is_bind_mobile"));
                                startActivity(intent);
                            }else {
                                Constants.TFYBJ = 1;
                                TfyUtil.loginSuccess(YiJitanchung.this, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned,"phone");
                            }
                        }
                        // Runs in both branches above, so the dialog always closes after a
                        // non-banned success.
                        finish();
                    }
                    if (status.equals("fail")) {
                        ToastHelper.toast(getApplicationContext(),msg+"");
                        // TFYBJ 2 marks a failed login for code that reads the shared flag.
                        Constants.TFYBJ = 2;// 登录失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing field in a success body throws here, which also skips finish, so
                    // the user sees the generic failure message and stays on the dialog.
                    Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Phone and code are each sent under two parameter names, and userid/userId carry
                // whatever Constants.TFYuserid held from an earlier login.
                params.put("mobile", text_phone.getText().toString());
                params.put("username", text_phone.getText().toString());
                params.put("yzm", text_code.getText().toString());
                params.put("code", text_code.getText().toString());
                params.put("userid", Constants.TFYuserid);
                params.put("userId", Constants.TFYuserid);
                params.put("gameid", gameId);
                params.put("appid",appid);
                params.put("agent", agent);
                params.put("anid", Constants.XF_androidID);
                params.put("imei", Constants.XF_imeiID);
                params.put("oaid", Constants.XF_oaidID);
                params.put("deviceType", "android");
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }

    /**
     * Checks username and password locally, then posts them. The success handling is split out
     * into accountLoginSuccess, which parses the stored response again.
     */
    private void btnAccountLogin() {
        // Read once when the button is pressed and captured as finals, so edits made while the
        // request is in flight do not change what is sent.
        final String username = text_account.getText().toString();
        final String password = text_password.getText().toString();
        if (StringUtil.isEmptyOrNull(username)) {
            ToastHelper.toast(getApplication(),getString(R.string.set_username));
            return;
        }else
        if (StringUtil.isEmptyOrNull(password)) {
            ToastHelper.toast(getApplication(),getString(R.string.set_passwd));
            return;
        }else {
            String URL="login.php";
            String url = AppConfigUse.sCommonUrl+ URL ;
            mDlg.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseJson) {
                    MyLog.e("------login------->","response received");
                    // Saved before parsing because accountLoginSuccess reads the response from
                    // this static field, not from a parameter.
                    json = responseJson;
                    mDlg.dismiss();
                    try {
                        JSONObject dataJson = new JSONObject(responseJson);
                        String status = dataJson.getString("status");
                        String msg = dataJson.getString("msg");
                        if (status.equals("fail")) {
                            ToastHelper.toast(getApplication(), msg+"");
                        }
                        if (status.equals("success")) {
                            Intent intent = new Intent();
                            // A banned account only opens the anti-addiction tip; unlike the phone
                            // path the dialog is not finished, but here there is no finish to
                            // skip.
                            if (dataJson.has("is_kid_banned") && dataJson.getString("is_kid_banned").equals("1")) {
                                intent.setClass(YiJitanchung.this,Anti_TipActivity.class);
                                startActivity(intent);
                            }else {
                                ToastHelper.toast(getApplication(),msg+"");
                                accountLoginSuccess();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(),getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                    mDlg.dismiss();
                }
            }) {
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("anid", Constants.XF_androidID);
                    params.put("imei", Constants.XF_imeiID);
                    params.put("oaid", Constants.XF_oaidID);
                    params.put("gameid", Constants.TFYAPPSDKGameID);
                    params.put("appid", Constants.TFYAPPSDKAppID);
                    params.put("agent", Constants.TFYAPPSDKAgent);
                    params.put("deviceType", "android");
                    params.put("tfyuuid", Constants.TFYuuid);
                    params.put("logintime", TfyUtil.logintime());
                    params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                    return params;
                }
            };
            stringRequest.setTag(this);
            TfyUtil.getHttp().add(stringRequest);

        }



    }
    /**
     * Parses YiJitanchung.json again, copies the session into Constants, saves name, sealed
     * password and type, and returns the user id to the caller. It then routes to real-name
     * checking or loginSuccess and finishes; any parse or cast error shows the generic failure
     * message instead.
     */
    private void accountLoginSuccess() {
        JSONTokener jsonTokener = new JSONTokener(YiJitanchung.json);
        Bundle bundle =null;
        try {
            Intent intent=new Intent();
            bundle = new Bundle();
            // The cast assumes the body is a JSON object; any other value throws
            // ClassCastException, which the catch below turns into the failure message.
            JSONObject obj = (JSONObject) jsonTokener.nextValue();
            String userid = obj.getString("userid");
            Constants.TFYuserid = userid;
            Constants.TFYToken = obj.getString("token");
            Constants.IS_Bind_mobile = obj.getString("is_bind_mobile");
            Constants.Loginid = obj.getString("loginid");
            Constants.is_kid_banned = obj.getString("is_kid_banned");
            // The password from the response is passed through EncryptUtil.seal before it goes
            // into the preferences, whereas saveSPMember below gets the plain value.
            YiJitanchung.this.getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE).edit().putString("tfy_name"
                    , obj.getString("username")).putString("tfy_pwd", EncryptUtil.seal(obj.getString("password"))).putString("tfy_type",
                    obj.getString("user_type")).commit();// 保存数据
            bundle.putString(sTagBundleKeyStr,userid);
            TfyUtil.saveSPMember(obj.getString("username"), obj.getString("password"),
                    obj.getString("user_type"));
            intent.putExtras(bundle);
            // The result is set before the branch, so the caller gets RESULT_OK with the user id
            // whether or not real-name checking follows.
            setResult(RESULT_OK,intent);
            if (obj.getString("is_certify").equals("1")) {
                // The same intent that was just given to setResult is retargeted and started, so
                // RealName_Activity also receives the user-id bundle along with its own extras.
                intent.setClass(YiJitanchung.this,RealName_Activity.class);
                intent.putExtra("userid",obj.getString("userid"));
                intent.putExtra("user_type", obj.getString("user_type"));
                intent.putExtra("is_bind_mobile", obj.getString("is_bind_mobile"));
                startActivity(intent);
            }else {
                Constants.TFYBJ = 1;
                // Passes the static activity rather than this and tags the source as "account"; in
                // the normal case both refer to the same dialog.
                TfyUtil.loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned,"account");
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks the server whether WeChat login should run. With "is_call" "1" it sets TFYBJ to 3 and
     * sends the WeChat auth request, and with "0" it hands over to TfyUtil's WeChat bound-login
     * helper. Any other value does nothing.
     */
    protected void getWX() {
        mDlg.show();
        String URL = "wx_login_check.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfigUse.sCommonUrl + URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJson) {
                MyLog.e("------wx------->",responseJson);
                mDlg.dismiss();
                try {
                    JSONObject dataJson = new JSONObject(responseJson);
                    String is_call = dataJson.getString("is_call");
                    if (is_call.equals("1")) {
                        Constants.TFYBJ = 3;
                        wxLogin();//请求微信

                    }else if (is_call.equals("0")) {
                        TfyUtil.getInstance(YiJitanchung.this).wxbdhttplogin(YiJitanchung.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceType", "android");
                params.put("gameid", Constants.TFYAPPSDKGameID);
                // tip=clear is added only when is_exchange names the WeChat exchange case; it sits
                // before the sign so the signature covers it.
                if("is_wxexchange".equals(is_exchange)){
                    params.put("tip", "clear");
                }
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }

    /**
     * Same check-then-launch logic as getWX but for Xiaomi: "1" starts the OAuth flow through
     * get_mi and "0" uses TfyUtil's Xiaomi bound-login helper. The URL is a full address from
     * AppConfigUse.Mi_Login_Check, not built on sCommonUrl.
     */
    protected void getMI() {
        mDlg.show();
        String URL = AppConfigUse.Mi_Login_Check;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJson) {
                MyLog.e("------mi_check------->",responseJson);
                mDlg.dismiss();
                try {
                    JSONObject dataJson = new JSONObject(responseJson);
                    String is_call = dataJson.getString("is_call");
                    if (is_call.equals("1")) {
                        Constants.TFYBJ = 3;
                        get_mi();//请求小米授权
                    }else if (is_call.equals("0")) {
                        TfyUtil.getInstance(YiJitanchung.this).mibdhttplogin(YiJitanchung.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceType", "android");
                params.put("gameid", Constants.TFYAPPSDKGameID);
                if("is_miexchange".equals(is_exchange)){
                    params.put("tip", "clear");
                }
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every success branch that calls loginSuccess sets TFYBJ to 1 first, so coming back to
        // this dialog after such a login closes it. The same happens if other code has already set
        // the flag to 1.
        if (Constants.TFYBJ == 1) {
            finish();
        }
        Log.e("onResume", "YiJitanchung onResume==================");
    }

    /**
     * Starts Xiaomi OAuth for an authorization code and hands the returned future to
     * waitAndShowFutureResult. Constants.MI_login_Appid must parse as a long, or Long.valueOf
     * throws before any request is made. setNoMiui receives true on devices whose manufacturer is
     * not exactly "Xiaomi".
     */
    private void get_mi() {
        waitAndShowFutureResult(new XiaomiOAuthorize()
                .setAppId(Long.valueOf(Constants.MI_login_Appid))
                .setRedirectUrl("https://oauth-callback.example/mi/backcall.mi")
                .setScope(new int[]{1, 3})
                .setKeepCookies(false)
                .setNoMiui(isNoMIUI())
                .setSkipConfirm(true)
                .startGetOAuthCode(this));
    }



    /**
     * Asks the server whether QQ login should run. With "is_call" "1" it starts Tencent login with
     * scope "all", reports to loginListener and sets TFYBJ to 5; with "0" it uses TfyUtil's QQ
     * bound-login helper.
     */
    protected void getQQ() {
        mDlg.show();
        String URL = "qq_login_check.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfigUse.sCommonUrl + URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJson) {
                MyLog.e("------QQ------->",responseJson);
                mDlg.dismiss();
                try {
                    JSONObject dataJson = new JSONObject(responseJson);
                    String is_call = dataJson.getString("is_call");
                    if (is_call.equals("1")) {
                        // The result of this call comes back through onActivityResult, which
                        // forwards the QQ request codes to Tencent with the same loginListener.
                        TfyUtil.mTencent.login(YiJitanchung.this, "all", loginListener);
                        Constants.TFYBJ = 5;//已调起QQ登录
                    }else if (is_call.equals("0")) {
                        TfyUtil.getInstance(YiJitanchung.this).qqbdhttplogin(YiJitanchung.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceType", "android");
                params.put("gameid", Constants.TFYAPPSDKGameID);
                if("is_qqexchange".equals(is_exchange)){
                    params.put("tip", "clear");
                }
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }

    /**
     * 游客快速登录
     * */
    protected void urlConn() {
        mDlg.show();
        String URL = "quick.php";
        MyLog.e("URL", "url-------" + AppConfigUse.sCommonUrl + URL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfigUse.sCommonUrl + URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJson) {
                MyLog.e("------quick------->","response received");
                mDlg.dismiss();
                try {
                    JSONObject dataJson = new JSONObject(responseJson);
                    String status = dataJson.getString("status");
                    String msg = dataJson.getString("msg");
                    if (status.equals("success")) {
                        Intent intent = new Intent();
                        if (dataJson.has("is_kid_banned") && dataJson.getString("is_kid_banned").equals("1")) {
                            intent.setClass(YiJitanchung.this,Anti_TipActivity.class);
                            startActivity(intent);
                            return;
                        }
                        Constants.manage_authToken = dataJson.getString("authToken");
                        Constants.TFYuserid = dataJson.getString("userid");
                        Constants.TFYToken = dataJson.getString("token");
                        Constants.IS_Bind_mobile = dataJson.getString("is_bind_mobile");
                        Constants.Loginid = dataJson.getString("loginid");
                        Constants.is_kid_banned = dataJson.getString("is_kid_banned");
                        intent.putExtra("name", dataJson.getString("username"));
                        intent.setClass(YiJitanchung.this,Visitor_TipActivity.class);
                        startActivity(intent);
                    }
                    if (status.equals("fail")) {
                        ToastHelper.toast(getApplication(),msg+"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("notcreate", "1");
                params.put("gameid", Constants.TFYAPPSDKGameID);
                params.put("deviceType", "android");
                params.put("anid", Constants.XF_androidID);
                params.put("imei", Constants.XF_imeiID);
                params.put("oaid", Constants.XF_oaidID);
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }

    /**
     * Receives QQ login callbacks. A null or empty JSON result counts as failure (TFYBJ 2);
     * otherwise the raw result goes to TfyUtil.QQhttplogin and then to the doComplete hook, which
     * subclasses override.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                ToastHelper.toast(getApplication(),"QQ登录失败");
                Constants.TFYBJ = 2;
                return;
            }
            // The cast assumes the Tencent SDK delivers a JSONObject; any other type throws here
            // before QQhttplogin runs.
            JSONObject jsonResponse = (JSONObject) response;
            if (null!= jsonResponse && jsonResponse.length() == 0) {
                Constants.TFYBJ = 2;
                ToastHelper.toast(getApplication(),"QQ登录失败");
                return;
            }
            // The server login is started with the raw result string before doComplete stores the
            // token and openid in TfyUtil.mTencent, so the two steps do not depend on each other.
            TfyUtil.QQhttplogin(YiJitanchung.this,response.toString());
            doComplete((JSONObject)response);
        }

        /**
         * Empty by default; loginListener overrides it to save the token and openid.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Errors are only logged; TFYBJ keeps its value of 5 and no message is shown.
            MyLog.e("---qq--->",e.toString());
        }

        @Override
        public void onCancel() {
            // A cancelled QQ login resets TFYBJ to 2, the same as a failure.
            Constants.TFYBJ = 2;
            ToastHelper.toast(getApplication(),"QQ登录取消");

        }
    }

    /**
     * 初始化Token和openid
     * */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString( "access_token");
            String expires = jsonObject.getString( "expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                TfyUtil.mTencent.setAccessToken(token, expires);
                TfyUtil.mTencent.setOpenId(openId);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a WeChat auth request with scope "snsapi_userinfo" and a fixed state string. The reply
     * does not come back here; this dialog continues only when the WX_LOGIN_SUCCESS broadcast
     * reaches WX_Login_BReceiver.
     */
    protected void wxLogin() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "carjob_wx_login";
        api.sendReq(req);
    }
    /**
     * 微信登录
     * */
    public class WX_Login_BReceiver extends BroadcastReceiver {// 微信登录获得的广播
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();// action与接收在intent中的action要一致
            if (Constants.WX_LOGIN_SUCCESS.equals(action)) {
                // Expects Constants.TFYWXcode to already hold the WeChat code by the time the
                // broadcast arrives, because wxhttplogin sends that field.
                wxhttplogin();// 请求微信登录
            }
        }

    }

    /**
     * Exchanges the WeChat code in Constants.TFYWXcode for a session. On success it stores type
     * and oid, sets Constants.is_wx, and routes to real-name checking or loginSuccess tagged
     * "weixin", then closes the dialog through onfinish.
     */
    protected void wxhttplogin() {
        mDlg.show();
        String URL = "wx_login.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfigUse.sCommonUrl + URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJson) {
                MyLog.e("------wx2------->","response received");
                mDlg.dismiss();
                try {
                    JSONObject dataJson = new JSONObject(responseJson);
                    String status = dataJson.getString("status");
                    String msg = dataJson.getString("msg");
                    if (status.equals("success")) {
                        Intent intent = new Intent();
                        if (dataJson.has("is_kid_banned") && dataJson.getString("is_kid_banned").equals("1")) {
                            intent.setClass(YiJitanchung.this,Anti_TipActivity.class);
                            startActivity(intent);
                            return;
                        }else {
                            String type = dataJson.getString("user_type");
                            String oid = dataJson.getString("oid");
                            Constants.Loginid = dataJson.getString("loginid");
                            SharedPreferences sharedPreferences = YiJitanchung.this.getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE);
                            // Type and oid are saved with two separate commits on the same
                            // preferences file, each written synchronously.
                            sharedPreferences.edit().putString("tfy_type", type).commit();
                            sharedPreferences.edit().putString("tfy_oid", oid).commit();
                            Constants.is_wx = true;
                            Constants.TFYuserid = dataJson.getString("userid");
                            Constants.TFYToken = dataJson.getString("token");
                            Constants.IS_Bind_mobile = dataJson.getString("is_bind_mobile");
                            Constants.is_kid_banned = dataJson.getString("is_kid_banned");
                            ToastHelper.toast(getApplication(),msg+"");
                            if (dataJson.getString("is_certify").equals("1")) {
                                intent.setClass(YiJitanchung.this,RealName_Activity.class);
                                intent.putExtra("userid",dataJson.getString("userid"));
                                intent.putExtra("user_type", dataJson.getString("user_type"));
                                intent.putExtra("is_bind_mobile", dataJson.getString("is_bind_mobile"));
                                startActivity(intent);
                            }else {
                                Constants.TFYBJ = 1;
                                TfyUtil.loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned,"weixin");
                            }
                        }
                        // Closes whatever instance the static field holds, not necessarily this
                        // one, and runs after both branches above.
                        onfinish();
                    }
                    if (status.equals("fail")) {
                        ToastHelper.toast(getApplication(),msg+"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tfycode", Constants.TFYWXcode);
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("gameid", Constants.TFYAPPSDKGameID);
                params.put("anid", Constants.XF_androidID);
                params.put("imei", Constants.XF_imeiID);
                params.put("oaid", Constants.XF_oaidID);
                params.put("deviceType", "android");
                params.put("appid", Constants.TFYAPPSDKAppID);
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }

    /**
     * 按返回键和菜单键 不销毁activity
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_SYM:
            case KeyEvent.KEYCODE_HOME:

                return true;
            case KeyEvent.KEYCODE_BACK: {
                intent.setAction(Constants.Exit);
                sendBroadcast(intent);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 关闭activity
     * */
    public static void onfinish() {
        if (null != activity) {
            activity.finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wx_login_bd);
        if (waitResultTask != null && !waitResultTask.isCancelled()) {
            waitResultTask.cancel(false);
        }
        Log.e("onDestroy", "YiJitanchung onDestroy==================");

    }


    /**
     * Blocks on future.getResult in the background and returns to the UI thread with either a
     * result or the captured exception. Only an XiaomiOAuthResults result starts the server login
     * through getmi_Data with its code; every outcome is logged through showResult.
     */
    private <V> void waitAndShowFutureResult(final XiaomiOAuthFuture<V> future) {
        waitResultTask = new AsyncTask<Void, Void, V>() {

            Exception e;

            @Override
            protected void onPreExecute() {
                showResult("waiting for Future result...");
            }

            @Override
            protected V doInBackground(Void... params) {
                try {
                    // Only IOException, OperationCanceledException and XMAuthericationException
                    // are caught and kept in e; any other exception escapes doInBackground.
                    return future.getResult();
                } catch (IOException e) {
                    this.e = e;
                } catch (OperationCanceledException e) {
                    this.e = e;
                } catch (XMAuthericationException e) {
                    this.e = e;
                }

                return null;

            }

            @Override
            protected void onPostExecute(V result) {
                if (result != null) {
                    if (result instanceof XiaomiOAuthResults) {
                        results = (XiaomiOAuthResults) result;

                        getmi_Data(results.getCode() );
                    }

                    showResult(result.toString());
                } else {
                    // A null result with no stored exception means the future finished without a
                    // value; it is logged like the other outcomes and nothing else happens.
                    if (e != null) {
                        showResult(e.toString());
                    } else {
                        showResult("done and ... get no result :(");
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends the text to MyLog only; the user never sees it.
     */
    private void showResult(String result) {

        MyLog.e("222","result:" + result);
    }

    /**
     * The comparison is exact and case-sensitive, so a manufacturer string in any other spelling
     * counts as non-MIUI.
     */
    public static boolean isNoMIUI(){
        return !android.os.Build.MANUFACTURER.equals("Xiaomi");
    }

    /**
     * Posts the Xiaomi authorization code to AppConfigUse.Mi_Login. On success it mirrors
     * wxhttplogin: it stores type and miid, sets Constants.is_mi, and routes to real-name checking
     * or loginSuccess tagged "xiaomi" before onfinish.
     */
    private void getmi_Data(final String code) {
        mDlg.show();
        String URL = AppConfigUse.Mi_Login;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJson) {
                MyLog.e("------mi_login------->","response received");
                mDlg.dismiss();
                try {
                    JSONObject dataJson = new JSONObject(responseJson);
                    String status = dataJson.getString("status");
                    String msg = dataJson.getString("msg");
                    if (status.equals("success")) {
                        Intent intent = new Intent();
                        if (dataJson.has("is_kid_banned") && dataJson.getString("is_kid_banned").equals("1")) {
                            intent.setClass(YiJitanchung.this,Anti_TipActivity.class);
                            startActivity(intent);
                            return;
                        }else {
                            String type = dataJson.getString("user_type");
                            String miid = dataJson.getString("miid");
                            Constants.Loginid = dataJson.getString("loginid");
                            SharedPreferences sharedPreferences = YiJitanchung.this.getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE);
                            sharedPreferences.edit().putString("tfy_type", type).commit();
                            // The Xiaomi id is saved under the same "tfy_oid" key that WeChat
                            // login uses, so the last third-party login overwrites the other's
                            // value.
                            sharedPreferences.edit().putString("tfy_oid", miid).commit();
                            Constants.is_mi = true;
                            Constants.TFYuserid = dataJson.getString("userid");
                            Constants.TFYToken = dataJson.getString("token");
                            Constants.IS_Bind_mobile = dataJson.getString("is_bind_mobile");
                            Constants.is_kid_banned = dataJson.getString("is_kid_banned");
                            ToastHelper.toast(getApplication(),msg+"");
                            if (dataJson.getString("is_certify").equals("1")) {
                                intent.setClass(YiJitanchung.this,RealName_Activity.class);
                                intent.putExtra("userid",dataJson.getString("userid"));
                                intent.putExtra("user_type", dataJson.getString("user_type"));
                                intent.putExtra("is_bind_mobile", dataJson.getString("is_bind_mobile"));
                                startActivity(intent);
                            }else {
                                Constants.TFYBJ = 1;
                                TfyUtil.loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned,"xiaomi");
                            }


                        }
                        onfinish();


                    }
                    if (status.equals("fail")) {
                        ToastHelper.toast(getApplication(),msg+"");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("gameid", Constants.TFYAPPSDKGameID);
                params.put("deviceType", "android");
                params.put("anid", Constants.XF_androidID);
                params.put("imei", Constants.XF_imeiID);
                params.put("oaid", Constants.XF_oaidID);
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("logintime", TfyUtil.logintime());
                params.put("code", code);
                params.put("appid", Constants.TFYAPPSDKAppID);
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }


    /**
     * login monitor method
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录与QQ应用栏的回调
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Only these two request codes are forwarded to Tencent, which then calls
            // loginListener's onComplete, onError or onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // After the QQ forwarding, only a RESULT_OK reply to Register1Activity.sTagRegisterInfo is
        // handled. It must carry extras holding a user id under Login1Activity.sTagBundleKeyStr; a
        // missing intent or bundle is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case Register1Activity.sTagRegisterInfo:
                        if (data == null) break;
                        Bundle bundle = data.getExtras();
                        if (bundle == null) break;
                        String userID = bundle.getString(Login1Activity.sTagBundleKeyStr);
                        this.returnloginSuccess(userID);
                        break;
                }
                break;
        }
    }


    /**
     * Passes a user id reported by the registration screen back to this dialog's caller under this
     * class's own bundle key with RESULT_OK, then closes the dialog.
     */
    private void returnloginSuccess(String userID){
        Intent intent=new Intent();
        Bundle bundle =new Bundle();
        bundle.putString(sTagBundleKeyStr,userID);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
