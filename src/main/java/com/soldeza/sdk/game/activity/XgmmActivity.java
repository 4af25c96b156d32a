/*
 * Changes the password of the logged-in account. Both entries must be non-empty and equal. The new
 * password is then posted to setUsernamePassword.php with the userId, auth token and device values
 * from Constants, signed with MD5. On success the stored login data is wiped, a LOGIN_OUT
 * broadcast is sent, and this screen and Manage_Activity close. The close button instead finishes
 * this screen plus Manage_Activity, AccountVerify_Activity and PhoneVerify_Activity through their
 * static onfinish methods.
 */
package com.soldeza.sdk.game.activity;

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

/**
 * 修改密码界面
 */
public class XgmmActivity extends BaseActivity {
    ImageView back, close;
    EditText password1, password2;
    Button btn;
    /**
     * Read from the "tfy_name" preference in onCreate. It is the empty string when nothing is
     * stored.
     */
    String name = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xgmm);
        TfyUtil.getInstance(this).setWindow(this, 0.9, 0.55);
        // The same preferences file is cleared on the success path of xgmmhttplogin.
        SharedPreferences sh = getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE);
        name = sh.getString("tfy_name", "");
        find();
    }
    //按键事件
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_back) {
                finish();
            } else if (v.getId() == R.id.img_close) {
                finish();
                // Close dismisses the whole account-management chain, not just this screen. Each
                // onfinish is a static call on the other activity.
                Manage_Activity.onfinish();
                AccountVerify_Activity.onfinish();
                PhoneVerify_Activity.onfinish();

            }else if(v.getId()==R.id.btn_xgmm_queren){
                xgmmhttplogin();
            }
        }
    };

    public void find() {
        back = (ImageView) findViewById(R.id.img_back);
        close = (ImageView) findViewById(R.id.img_close);
        password1 = (EditText) findViewById(R.id.changge_password1);
        password2 = (EditText) findViewById(R.id.change_password2);
        btn = (Button) findViewById(R.id.btn_xgmm_queren);
        back.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
        btn.setOnClickListener(onClickListener);
    }

    /**
     * Runs its checks in order: empty first field, empty second field, then mismatch. Each has its
     * own toast and returns before the dialog is shown. For example, "abc" and "abd" pass both
     * emptiness checks and stop at the mismatch toast.
     */
    protected void xgmmhttplogin(){
        // Declared final so getParams, which Volley runs later when it builds the body, sends the
        // value captured at click time.
        final String new_pass1 = password1.getText().toString();
        String new_pass2 = password2.getText().toString();
        if(StringUtil.isEmptyOrNull(new_pass1)){
            ToastHelper.toast(getApplication(),"请输入新密码");
            return;
        }if(StringUtil.isEmptyOrNull(new_pass2)){
            ToastHelper.toast(getApplication(),"请再次输入新密码");
            return;
        }if(!new_pass2.equals(new_pass1)){
            ToastHelper.toast(getApplication(),"两次密码不匹配，请重新输入");
            return;
        }

        mDlg.show();
        // userid is captured now. manage_authToken and the other Constants are read later, inside
        // getParams.
        final String userid = Constants.TFYuserid;
        String my = AppConfigUse.sCommonUrl + "setUsernamePassword.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, my,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        MyLog.e("------修改密码------->", s);
                        mDlg.dismiss();

                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            // msg is required for both outcomes. Without it the reply lands in the
                            // catch and only the stack trace is printed.
                            String msg = object.getString("msg");
                            if (status.equals("success")) {
                                // Clears every entry in the login preferences, not just the
                                // password. commit writes synchronously, before the broadcast
                                // below is sent.
                                SharedPreferences.Editor editor = getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE).edit();
                                //清空登录样例数据
                                editor.clear();
                                editor.commit();

                                ToastHelper.toast(getApplicationContext(),""+msg);
                                //发广播通知前端立马注销调登录界面
                                Intent intent = new Intent();
                                intent.setAction(Constants.LOGIN_OUT);
                                sendBroadcast(intent);
                                // Sets the shared Constants.TFYBJ flag to 2 before the screens
                                // close, the same value the visitor bind sets on failure.
                                Constants.TFYBJ = 2;
                                finish();
                                // Unlike the close button, success closes only Manage_Activity
                                // besides this screen.
                                Manage_Activity.onfinish();
                            } else if (status.equals("fail")) {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(XgmmActivity.this, getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                        mDlg.dismiss();
                        // A transport error closes the screen, so the user has to reopen it and
                        // type both passwords again.
                        finish();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userid);
                params.put("password", new_pass1);
                params.put("authToken", Constants.manage_authToken);
                params.put("deviceType", "android");
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("agent", Constants.TFYAPPSDKAgent);
                // sign goes last because it is derived from the map's current entries plus
                // Constants.SignKey.
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }
}
