/*
 * First step of password recovery: the user enters an account name, which is posted to
 * check_username_new.php. On success the reply's user fields are passed on to one of two follow-up
 * screens, chosen by whether the account has a phone bound. The screen stays open underneath, and
 * the static activity reference lets onfinish close it from elsewhere.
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

public class Search_Passwd_Activity extends BaseActivity {

    ImageView back_image, finsh_image;
    EditText username_input;
    Button next_button;
    /**
     * Holds the most recently created instance, set in onCreate. onfinish uses it to close this
     * screen.
     */
    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_passwd_layout);
        activity = this;
        TfyUtil.getInstance(this).setWindow(activity, 0.90, 0.55);
        initView();
    }

    private void initView() {
        back_image = findViewById(R.id.img_back);
        username_input = (EditText) findViewById(R.id.phone_input);
        next_button = findViewById(R.id.next_button);
        finsh_image = findViewById(R.id.img_close);
        finsh_image.setVisibility(View.VISIBLE);
        back_image.setOnClickListener(onClickListener);
        next_button.setOnClickListener(onClickListener);
        finsh_image.setOnClickListener(onClickListener);
    }


    /**
     * Back and close both just finish. Only the next button sends a request.
     */
    final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_back) {
                finish();
            } else if (v.getId() == R.id.next_button) {
                getData();
            } else if (v.getId() == R.id.img_close) {
                finish();
            }
        }
    };

    private void getData() {
        String account = username_input.getText().toString();
        // An empty account is rejected locally with a toast, and no dialog or request is started.
        if (StringUtil.isEmptyOrNull(account)) {
            ToastHelper.toast(getApplication(), getString(R.string.set_username));
            return;
        }
        // The dialog is dismissed at the start of the success listener and in the error listener,
        // so parsing errors cannot leave it showing.
        mDlg.show();
        String url = AppConfigUse.sCommonUrl + "check_username_new.php";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        MyLog.e("------code------->", response);
                        mDlg.dismiss();
                        try {
                            JSONObject js = new JSONObject(response);
                            String status = js.getString("status");
                            // userid, username and user_type are required. A reply missing any of
                            // them throws before an intent starts, and the catch shows the generic
                            // failure toast.
                            if (status.equals("success")) {
                                Intent intent = new Intent();
                                String userid = js.getString("userid");
                                String username = js.getString("username");
                                String user_type = js.getString("user_type");
                                intent.putExtra("userid", userid);
                                intent.putExtra("username", username);
                                intent.putExtra("user_type", user_type);
                                // "1" means a phone is bound: the real and masked numbers go to
                                // the bound-phone screen. Any other value opens the screen for
                                // binding a phone instead.
                                if (js.getString("is_bind").equals("1")) {
                                    intent.putExtra("phone", js.getString("mobile"));
                                    intent.putExtra("fakemobile", js.getString("fakemobile"));
                                    intent.setClass(Search_Passwd_Activity.this, Search_Passwd_Binded_Phone_Activity.class);

                                } else {
                                    intent.setClass(Search_Passwd_Activity.this, Search_Passwd_Bind_Phone_Activity.class);
                                }
                                // This screen is not finished here, so it stays underneath the
                                // next step until onfinish or the user closes it.
                                startActivity(intent);
                            }

                            if (status.equals("fail")) {
                                String msg = js.getString("msg");
                                ToastHelper.toast(getApplicationContext(), "" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unlike the code request in Register1Activity, a reply that cannot be
                            // parsed here also shows the content_fail toast.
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
                Map<String, String> map = new HashMap<>();
                // account is the value captured when next was pressed, so later edits to the field
                // do not change the request.
                map.put("username", account);
                map.put("tfyuuid", Constants.TFYuuid);
                map.put("gameid", Constants.TFYAPPSDKGameID);
                map.put("agent", Constants.TFYAPPSDKAgent);
                map.put("tfyuuid", Constants.TFYuuid);
                map.put("logintime", TfyUtil.logintime());
                map.put("deviceType", "android");
                // The sign is an MD5 over all entries put before it, formatted with
                // Constants.SignKey. It must stay the last entry.
                map.put("sign",  EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(map, Constants.SignKey)));
                return map;
            }
        };
        req.setTag(this);
        TfyUtil.getHttp().add(req);
    }

    /**
     * Static, so other screens can close this one without a reference to it. The null check covers
     * calls made before any instance exists.
     */
    public static void onfinish() {
        if (activity != null) {
            activity.finish();
        }
    }
}
