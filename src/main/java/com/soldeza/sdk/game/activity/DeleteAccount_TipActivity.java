/*
 * Shows a confirmation screen for account deletion and, when the user confirms, posts a signed
 * deletion request to the shared Volley queue from TfyUtil.getHttp. The sure button calls
 * deleteAccount. It shows mDlg and builds a POST whose form fields come from static Constants
 * values. The fields are signed with an MD5 of TfyUtil.formatUrlMap over them and
 * Constants.SignKey. On a success status it broadcasts Constants.LOGIN_OUT, sets Constants.TFYBJ
 * to 2 and starts YiJitanchung. It then hides the float and finishes this activity along with
 * DeleteAccount_Activity and Manage_Activity through their static onfinish calls.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.util.ToastHelper;
import com.soldeza.sdk.game.web.AppConfigUse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteAccount_TipActivity extends BaseActivity {
    Activity activity;
    ImageView back, close;
    Button btnSure;

    /**
     * Back only closes this screen, while close also calls DeleteAccount_Activity.onfinish so the
     * screen beneath it goes too, and the sure button sends the deletion request.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_back) {
                finish();
            } else if (v.getId() == R.id.img_close) {
                finish();
                DeleteAccount_Activity.onfinish();
            }else if(v.getId()==R.id.btn_sure){
                // 确认注销账号
                deleteAccount();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_tip);
        // Passes the fractions 0.9 and 0.55 to TfyUtil.setWindow for this activity's window.
        TfyUtil.getInstance(this).setWindow(this, 0.9, 0.55);
        // Kept so the request built in deleteAccount can be tagged with this activity.
        activity = this;
        back = (ImageView) findViewById(R.id.img_back);
        close = (ImageView) findViewById(R.id.img_close);
        back.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(onClickListener);

    }

    // 注销账号
    public void deleteAccount() {
        // mDlg is shown before the request is queued and dismissed in both the success and error
        // listeners, so each path must keep its dismiss call.
        mDlg.show();
        String url = AppConfigUse.sCommonUrl + "unregister2.php";
        StringRequest mStringRequestPost = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyLog.e("------注销账号------->", response);
                        mDlg.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getString throws if status or msg is missing or the body is not
                            // JSON; the catch below only prints the stack trace, so the user sees
                            // no toast, though mDlg is already dismissed.
                            String status = obj.getString("status");
                            String msg = obj.getString("msg");
                            // Only the exact strings success and fail are handled; any other
                            // status value produces nothing visible.
                            if (status.equals("success")) {
                                ToastHelper.toast(getApplicationContext(), "" + msg);
                                Intent intent = new Intent();
                                intent.setAction(Constants.LOGIN_OUT);
                                // The same Intent is reused, so after the LOGIN_OUT broadcast the
                                // started activity also carries that action.
                                sendBroadcast(intent);
                                Constants.TFYBJ = 2;
                                intent.setClass(DeleteAccount_TipActivity.this, YiJitanchung.class);
                                startActivity(intent);
                                TfyUtil.hideFloat();
                                finish();
                                // These static onfinish calls close the earlier screens of the
                                // deletion flow once the server reports success.
                                DeleteAccount_Activity.onfinish();
                                Manage_Activity.onfinish();
                            }
                            if (status.equals("fail")) {
                                ToastHelper.toast(getApplication(), "" + msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error it only toasts content_fail and hides mDlg,
                        // leaving this screen open so the user can press sure again.
                        Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                        mDlg.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("realName", Constants.real_name);
                params.put("idCard", Constants.real_id);
                params.put("userid", Constants.TFYuserid);
                params.put("appid", Constants.TFYAPPSDKAppID);
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("gameid", Constants.TFYAPPSDKGameID);
                params.put("deviceType", "android");
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                String sign = EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.SignKey));
                params.put("sign", sign);
                return params;
            }
        };
        // Tagging with the activity lets queued requests for this screen be cancelled by tag
        // through the Volley queue.
        mStringRequestPost.setTag(activity);
        TfyUtil.getHttp().add(mStringRequestPost);
    }

}
