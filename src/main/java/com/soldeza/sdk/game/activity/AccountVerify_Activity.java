/*
 * Asks the signed-in user to re-enter their password before an account-management step, showing
 * the current account from Constants.curAccount. Tapping next with a non-empty password calls
 * useraccountVerify, which posts a signed form through the shared Volley queue from
 * TfyUtil.getHttp(). On success it stores the returned authToken in Constants.manage_authToken and
 * opens the next screen chosen by Constants.manage_type, which the caller must set before starting
 * this activity. The static activity field lets other screens close this one through onfinish.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class AccountVerify_Activity extends BaseActivity {
    ImageView back_image;
    ImageView finsh_image;
    Button next_button;
    EditText text_password;
    /**
     * Set in onCreate to the newest instance; used by onfinish and as the request tag.
     */
    static Activity activity;
    TextView cur_text_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_verify_layout);
        activity = this;
        TfyUtil.getInstance(this).setWindow(activity, 0.90, 0.55);
        initView();
    }

    private void initView() {
        back_image = (ImageView) findViewById(R.id.img_back);
        finsh_image = (ImageView) findViewById(R.id.img_close);
        finsh_image.setVisibility(View.VISIBLE);
        next_button = (Button) findViewById(R.id.next_button);
        text_password = (EditText) findViewById(R.id.text_password);
        cur_text_account = (TextView) findViewById(R.id.cur_text_account);
        // Label text followed by the raw Constants.curAccount value, so it shows whatever account
        // the caller stored there.
        cur_text_account.setText(getString(R.string.cur_account_number) + Constants.curAccount);
        back_image.setOnClickListener(onClickListener);
        finsh_image.setOnClickListener(onClickListener);
        next_button.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves all three views and dispatches on view id; back and close both just
     * finish without sending anything.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_back) {
                AccountVerify_Activity.this.finish();
            } else if (v.getId() == R.id.img_close) {
                AccountVerify_Activity.this.finish();
            } else if (v.getId() == R.id.next_button) {
                // An empty password only shows a toast, so no request is sent.
                if (StringUtil.isEmptyOrNull(text_password.getText().toString())) {
                    ToastHelper.toast(getApplication(), getString(R.string.set_passwd));
                } else {
                    useraccountVerify();
                }
            }
        }
    };

    /**
     * mDlg is shown here and dismissed in both the success and the error listener, so each path
     * must keep its dismiss call or the progress dialog stays up.
     */
    public void useraccountVerify() {
        mDlg.show();
        String url = AppConfigUse.sCommonUrl + "authCheckByPassword.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                MyLog.e("------账号验证------->" , response);
                mDlg.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // A reply without a status key throws here and falls to the catch, which shows
                    // content_fail; a status other than success or fail does nothing, leaving the
                    // screen open.
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        Constants.manage_authToken = object.getString("authToken");
                        Intent intent = new Intent();
                        // bind_account and change_account both lead to BdzhActivity and bind_phone
                        // to BoundNewPhone_Activity; a null manage_type throws here and ends in
                        // the catch toast.
                        if (Constants.manage_type.equals("bind_account")) {
                            intent.setClass(AccountVerify_Activity.this, BdzhActivity.class);
                        } else if (Constants.manage_type.equals("change_account")) {
                            intent.setClass(AccountVerify_Activity.this, BdzhActivity.class);
                        } else if (Constants.manage_type.equals("bind_phone")) {
                            intent.setClass(AccountVerify_Activity.this, BoundNewPhone_Activity.class);
                        }
                        startActivity(intent);
                        finish();
                    } else if (status.equals("fail")) {
                        // On fail the server's msg is shown and the activity stays open, so the
                        // user can retry.
                        Toast.makeText(AccountVerify_Activity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error closes the screen, unlike a server-side fail, which keeps it
                // open.
                Toast.makeText(AccountVerify_Activity.this, getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                mDlg.dismiss();
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("password", text_password.getText().toString());

                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("userId", Constants.TFYuserid);
                params.put("deviceType", "android");
                params.put("appid", Constants.TFYAPPSDKAppID);
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey)));
                return params;
            }
        };
        // Tagging with the activity lets a Volley cancelAll on that tag find this request.
        stringRequest.setTag(activity);
        TfyUtil.getHttp().add(stringRequest);
    }

    /**
     * Static so other screens can close the current verify screen without holding a reference; it
     * does nothing if none was created.
     */
    public static void onfinish() {
        if (activity != null) {
            activity.finish();
        }
    }
}
