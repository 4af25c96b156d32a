/*
 * Sets a new password for an account whose mobile number and userid come from the Intent extras
 * "username" and "userid". After the two entries are checked, getdata posts them, signed, to
 * find_pwd_new.php. On success it forgets the saved login if it belongs to the account just
 * changed and broadcasts Constants.LOGIN_OUT. It then opens YiJitanchung and closes itself and the
 * three password search screens through their static onfinish methods.
 */
package com.soldeza.sdk.game.activity;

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

public class Find_Passwd_Activity extends BaseActivity {
    ImageView back, close;
    /**
     * phone holds the "username" extra and is sent as mobile.
     */
    String phone, userid;
    Button next_button;
    EditText password1, password2;
    /**
     * Name stored by the last successful login, or empty; it is sent only when non-empty.
     */
    String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_passwd_layout);
        TfyUtil.getInstance(this).setWindow(this, 0.90, 0.55);
        phone = getIntent().getStringExtra("username");
        userid = getIntent().getStringExtra("userid");
        name = getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE).getString("tfy_name", "");
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.img_back);
        close = (ImageView) findViewById(R.id.img_close);
        close.setVisibility(View.VISIBLE);
        password1 = (EditText) findViewById(R.id.password1);
        password2 = (EditText) findViewById(R.id.password2);
        next_button = (Button) findViewById(R.id.next_button);
        back.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
        next_button.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // Both icons simply finish, so back and close behave the same.
            if (vid == R.id.img_back) {
                finish();
            } else if (vid == R.id.img_close) {
                finish();
            } else if (vid == R.id.next_button) {
                String password_1 = password1.getText().toString();
                String password_2 = password2.getText().toString();
                // Checks run in order: first field empty, second field empty, then a mismatch. For
                // example, "abc" and "abd" only show a toast and send nothing.
                if (StringUtil.isEmptyOrNull(password_1)) {
                    ToastHelper.toast(getApplication(), getString(R.string.set_new_passwd));
                } else if (StringUtil.isEmptyOrNull(password_2)) {
                    ToastHelper.toast(getApplication(), getString(R.string.set_new_passwd_again));
                } else if (!password_2.equals(password_1)) {
                    ToastHelper.toast(getApplication(), "两次密码不匹配，请重新输入");
                } else {
                    getdata();
                }
            }
        }
    };

    private void getdata() {
        mDlg.show();
        String url = AppConfigUse.sCommonUrl + "find_pwd_new.php";
        // Read once here; getParams uses this copy, so edits made after the tap are not sent.
        final String new_pass = password1.getText().toString();
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.e("------exchange_passwd------->", response);
                mDlg.dismiss();
                try {
                    JSONObject jobj = new JSONObject(response);
                    String status = jobj.getString("status");
                    String msg = jobj.getString("msg");
                    if (status.equals("success")) {
                        SharedPreferences sp = getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE);
                        // The saved login data are wiped only when tfy_name matches the username
                        // the server returns, so a different stored account keeps its data;
                        // clear() removes every key of that file.
                        if (sp.getString("tfy_name", "").equals(jobj.getString("username"))) {
                            SharedPreferences.Editor se = sp.edit();
                            se.clear();
                            se.commit();
                        }
                        ToastHelper.toast(getApplicationContext(), "" + msg);
                        Intent intent = new Intent();
                        // The same Intent is used twice: first it is broadcast with LOGIN_OUT,
                        // then it is given YiJitanchung as its class and started, still carrying
                        // that action.
                        intent.setAction(Constants.LOGIN_OUT);
                        sendBroadcast(intent);
                        intent.setClass(Find_Passwd_Activity.this, YiJitanchung.class);
                        startActivity(intent);
                        finish();
                        // These static calls finish the earlier screens of the recovery flow, so
                        // they do not stay on the back stack.
                        Search_Passwd_Activity.onfinish();
                        Search_Passwd_Bind_Phone_Activity.onfinish();
                        Search_Passwd_Binded_Phone_Activity.onfinish();
                    }
                    // fail only shows the server message and leaves the fields for another try;
                    // the catch covers bad JSON and missing keys.
                    if (status.equals("fail")) {
                        ToastHelper.toast(getApplicationContext(), "" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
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
                //在这里设置需要post的参数
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phone);
                params.put("userid", userid);
                params.put("new_pass", new_pass);
                // The key is spelled uesrname and is left out when no name was stored.
                if (!name.equals("")) {
                    params.put("uesrname", name);
                }
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("deviceType", "android");
                // Signed like the login request: the MD5 of formatUrlMap over the params and
                // SignKey, taken before sign is added.
                String paramsStr = TfyUtil.formatUrlMap(params, Constants.SignKey);
                params.put("sign", EncryptUtil.encodeByMD5(paramsStr));
                return params;
            }

            ;
        };
        // Tagged with this activity so the queue can cancel it by tag.
        mStringRequest.setTag(this);
        TfyUtil.getHttp().add(mStringRequest);


    }
}
