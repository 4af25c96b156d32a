/*
 * Real-name verification form: collects a name and ID card number, posts them with the current
 * user id to the verification endpoint, and completes login on success. Callers supply context in
 * extras. "quick" and "name" send a successful result to KsloginActivity, while "token1", "userid"
 * and "is_bind_mobile" let it call TfyUtil.loginSuccess. The static activity field lets other
 * screens close this form through onfinish, as RealName_sub_Activity does when the user gives up.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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

public class RealName_Activity extends BaseActivity implements View.OnClickListener {

    private EditText mEtName;
    private EditText mEtCard;

    /**
     * Holds the raw body of the most recent verification response.
     */
    public static String json;
    /**
     * Latest created instance, set in onCreate and never cleared, used by onfinish.
     */
    static Activity activity;

    /**
     * Extras left absent by the caller become null, and the success handler tests quick and token
     * for both null and empty.
     */
    String quick = "";
    String token = "";
    String user_id;
    String is_bind_mobile = "";
    String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_real_name);
        activity = this;
        TfyUtil.getInstance(activity).setWindow(activity, 0.9, 0.55);

        mEtName = (EditText) findViewById(R.id.et_real_name);
        mEtCard = (EditText) findViewById(R.id.et_real_card);

        findViewById(R.id.btn_real_name_submit).setOnClickListener(this);
        // Back opens the RealName_sub_Activity confirmation instead of closing the form directly.
        findViewById(R.id.real_back).setOnClickListener(this);
        findViewById(R.id.real_question).setOnClickListener(this);
        quick = getIntent().getStringExtra("quick");
        name = getIntent().getStringExtra("name");
        token = getIntent().getStringExtra("token1");
        user_id = getIntent().getStringExtra("userid");
        is_bind_mobile = getIntent().getStringExtra("is_bind_mobile");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.btn_real_name_submit) {
            clickBtnSubmit();
        } else if (v.getId() == R.id.real_back) {
            intent.setClass(RealName_Activity.this, RealName_sub_Activity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.real_question) {
            intent.setClass(RealName_Activity.this, RealName_matters_Activity.class);
            startActivity(intent);
        }
    }

    private void clickBtnSubmit() {
        final String realName = mEtName.getText().toString();
        final String idCard = mEtCard.getText().toString();

        // Name is checked before card number, and each empty field gets its own toast and returns
        // before any request or dialog.
        if (StringUtil.isEmptyOrNull(realName)) {
            ToastHelper.toast(getApplication(), getString(R.string.set_real_name));
            return;
        }
        if (StringUtil.isEmptyOrNull(idCard)) {
            ToastHelper.toast(getApplication(), getString(R.string.set_real_card));
            return;
        }

        String url = AppConfigUse.sCommonUrl + "certify/real-name-verification.php";

        mDlg.show();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String jsonString) {
                        MyLog.e("------real_name------->", jsonString);
                        json = jsonString;

                        mDlg.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(jsonString);
                            String state_value = jObj.getString("status");
                            // "msg" must be present for both statuses; without it the handler
                            // throws and does nothing visible.
                            String hints = jObj.getString("msg");
                            if (state_value.equals("fail")){
                                ToastHelper.toast(getApplication(), hints + "");
                            }
                            if (state_value.equals("success")){
                                // onfinish only schedules this activity to finish, so the
                                // startActivity and loginSuccess calls below still run, and both
                                // run when quick and token are both set.
                                TfyUtil.login(activity);
                                Constants.TFYBJ =  1;
                                ToastHelper.toast(getApplication(), hints + "");
                                Intent intent = new Intent();
                                onfinish();

                                if (quick != null && !quick.equals("")){
                                    intent.putExtra("name", name);
                                    intent.setClass(RealName_Activity.this, KsloginActivity.class);
                                    startActivity(intent);
                                }
                                if (token != null && !token.equals("")){
                                    // the token value itself is not written to the log
                                    MyLog.e("--token--","***");
                                    // Loginid and is_kid_banned come from the shared Constants,
                                    // not from this response.
                                    TfyUtil.loginSuccess(RealName_Activity.this,intent,user_id,token,is_bind_mobile,Constants.Loginid,Constants.is_kid_banned,"phone");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("name", realName);
                hashMap.put("card", idCard);
                hashMap.put("gameid", Constants.TFYAPPSDKGameID);
                // The user id comes from Constants.TFYuserid rather than the "userid" extra. From
                // phone sign-up both were taken from the same response field.
                hashMap.put("userid", Constants.TFYuserid);
                hashMap.put("appid", Constants.TFYAPPSDKAppID);
                hashMap.put("agent",Constants.TFYAPPSDKAgent);
                hashMap.put("deviceType","android");
                hashMap.put("tfyuuid",Constants.TFYuuid);
                hashMap.put("logintime",TfyUtil.logintime());
                // The sign covers every other field and is added last, as in the other signed
                // requests.
                String sign = EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(hashMap, Constants.SignKey));
                hashMap.put("sign", sign);
                return hashMap;
            }
        };

        stringRequest.setTag(this);
        TfyUtil.getHttp().add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Nothing is released here, and the static activity field still points to this instance
        // afterward.
        super.onDestroy();
    }

    /**
     * Lets other screens close the form; it does nothing if no instance was ever created.
     */
    public static void onfinish() {
        if (null != activity) {
            activity.finish();
        }
    }

}
