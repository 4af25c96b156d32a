/*
 * Lets the player pick one of the accounts saved on the device, or type a name, and log in with
 * it, or leave for another login method. onCreate loads the saved list into the shared
 * TfyUtil.memberBaseInfos and reverses it. The views, the dropdown and its OptionsAdapter are
 * built only once the window has focus. The adapter is given this activity's Handler, whose
 * messages reach handleMessage: what 1 picks an entry and what 2 asks to delete one. A pick fills
 * the name field and the passwd and type fields, which the login button then uses either for a
 * phone login through TfyUtil or for a signed POST in login(). Every path that writes the list
 * back to storage reverses it first, so the stored order stays the opposite of the order shown
 * here.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.adapter.OptionsAdapter;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.EncryptUtil;
import com.soldeza.sdk.game.util.MyLog;
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.util.ToastHelper;
import com.soldeza.sdk.game.util.UserInfo;
import com.soldeza.sdk.game.web.AppConfigUse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Exchange_Account_Activity extends BaseActivity implements
        Handler.Callback {

    /**
     * Anchor for the dropdown and source of its width; it must be laid out before initView reads
     * getWidth.
     */
    private RelativeLayout parent;
    private PopupWindow selectPopupWindow = null;
    private OptionsAdapter optionsAdapter = null;
    private ListView listView = null;
    private EditText account;
    /**
     * Popup width in pixels, copied from parent's width in initView; it would be 0 if read before
     * layout.
     */
    private int pwidth;
    private Handler handler;
    ImageView image;
    TextView other_login;
    Button btn_login;
    /**
     * Static handle to the latest instance so onfinish can close it from other classes; a newer
     * instance replaces it.
     */
    static Activity activity;
    private boolean viewsInitialized = false;
    /**
     * Password of the chosen saved entry, sent by login() and stored sealed after a success; empty
     * when no entry exists.
     */
    String passwd = "";
    /**
     * Type of the chosen saved entry; the value "3" routes the login button to the phone login
     * instead of login().
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_accout_layout);
        activity = this;
        TfyUtil.setSdk_Logo(this);
        TfyUtil.getInstance(activity).setWindow(activity, 0.90, 0.55);
        // getSPMembers is called twice; a null result is replaced by an empty list so the later
        // size checks never meet null.
        if (TfyUtil.getSPMembers() == null) {
            TfyUtil.memberBaseInfos = new ArrayList<UserInfo>();
        } else {
            TfyUtil.memberBaseInfos = TfyUtil.getSPMembers();
        }
        if (TfyUtil.memberBaseInfos.size() > 0) {
            // Reversed in place, so index 0, which initPopupWindow puts in the field, is the last
            // entry of the stored order.
            Collections.reverse(TfyUtil.memberBaseInfos);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The views are set up only once, when the window first gets its size
        while (!viewsInitialized) {
            viewsInitialized = true;
            initView();
        }
    }

    private void initView() {
        other_login = (TextView) findViewById(R.id.other_login);
        btn_login = (Button) findViewById(R.id.btn_login);
        // The Handler must exist before initPopupWindow, which hands it to the OptionsAdapter;
        // with the order swapped the adapter would get null.
        handler = new Handler(this);
        image = (ImageView) findViewById(R.id.btn_select);
        parent = (RelativeLayout) findViewById(R.id.account);
        account = (EditText) findViewById(R.id.account_input);
        // Read here rather than in onCreate because a view has no width until it has been laid
        // out.
        pwidth = parent.getWidth();
        initPopupWindow();
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewsInitialized) {
                    PopupWindowShowing();
                }

            }
        });
        // Both buttons share one listener that branches on the view id.
        btn_login.setOnClickListener(onClickListener);
        other_login.setOnClickListener(onClickListener);
    }
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btn_login) {
                // An empty name field makes the login button do nothing, with no message.
                if (!account.getText().toString().equals("")) {
                    // type comes from the chosen saved entry; "3" goes to TfyUtil.Phonehttplogin
                    // with isExchange set, and any other value goes to login() with the saved
                    // password.
                    if (type.equals("3")) {
                        TfyUtil.isExchange = true;
                        TfyUtil.getInstance(Exchange_Account_Activity.this).Phonehttplogin(account.getText().toString(), Exchange_Account_Activity.this);
                    } else {
                        login();
                    }
                }
            } else if (viewId == R.id.other_login) {
                // Puts the shared list back into the stored order before leaving, undoing the
                // reverse in onCreate.
                Collections.reverse(TfyUtil.memberBaseInfos);
                Constants.TFYBJ = 2;
                // Each set third-party flag is cleared and named in YiJitanchung.is_exchange; if
                // several are set, the last one checked, is_mi, decides the value.
                if (Constants.is_qq) {
                    YiJitanchung.is_exchange = "is_qqexchange";
                    Constants.is_qq = false;
                }
                if (Constants.is_wx) {
                    YiJitanchung.is_exchange = "is_wxexchange";
                    Constants.is_wx = false;
                }
                if (Constants.is_mi) {
                    YiJitanchung.is_exchange = "is_miexchange";
                    Constants.is_mi = false;
                }
                finish();
            }
        }
    };

    /**
     * Posts the name, the saved password and the device and SDK identifiers to login.php, signed
     * in getParams, and shows mDlg until a reply or an error arrives.
     */
    private void login() {
        mDlg.show();
        String url = AppConfigUse.sCommonUrl + "login.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyLog.e("------login------->", response);
                        mDlg.dismiss();
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String status = jobj.getString("status");
                            String msg = jobj.getString("msg");
                            // On success the ids and token go into Constants, the name, sealed
                            // password and user_type go into the login preferences, and the entry
                            // is saved to the member list.
                            if (status.equals("success")) {
                                ToastHelper.toast(getApplicationContext(), ""
                                        + msg);
                                MyLog.e("status", "status json=" + status);
                                Constants.TFYuserid = jobj.getString("userid");
                                Constants.TFYToken = jobj.getString("token");
                                Constants.IS_Bind_mobile = jobj.getString("is_bind_mobile");
                                Constants.is_kid_banned = jobj.getString("is_kid_banned");
                                Constants.Loginid = jobj.getString("loginid");
                                getSharedPreferences(Constants.getLoginDataKey(), MODE_PRIVATE).edit()
                                        .putString("tfy_name", account.getText().toString())
                                        .putString("tfy_pwd", EncryptUtil.seal(passwd))
                                        .putString("tfy_type", jobj.getString("user_type"))
                                        .commit();
                                // The list is turned back to stored order before saveSPMember
                                // writes it; it is not reversed again because the activity
                                // finishes below.
                                Collections.reverse(TfyUtil.memberBaseInfos);
                                TfyUtil.saveSPMember(account.getText().toString(), passwd, jobj.getString("user_type"));
                                Intent intent = new Intent();
                                // is_certify "1" sends the player to RealName_Activity with the
                                // ids it needs. Any other value counts as done and reports the
                                // login through TfyUtil.loginSuccess with TFYBJ set to 1. Both
                                // branches close this screen.
                                if (jobj.getString("is_certify").equals("1")) {
                                    intent.setClass(Exchange_Account_Activity.this, RealName_Activity.class);
                                    intent.putExtra("userid", jobj.getString("userid"));
                                    intent.putExtra("user_type", jobj.getString("user_type"));
                                    intent.putExtra("is_bind_mobile", jobj.getString("is_bind_mobile"));
                                    startActivity(intent);
                                } else {
                                    Constants.TFYBJ = 1;
                                    TfyUtil.loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned, "account");
                                }
                                finish();
                            }
                            // A status other than success or fail only closes the dialog; missing
                            // keys or bad JSON land in the catch and show content_fail.
                            if (status.equals("fail")) {
                                ToastHelper.toast(getApplicationContext(), ""
                                        + msg);
                                Constants.TFYBJ = 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show content_fail and leave the screen open for another
                // try.
                Toast.makeText(getApplicationContext(),
                        getString(R.string.content_fail), Toast.LENGTH_SHORT)
                        .show();
                mDlg.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", account.getText().toString());
                params.put("password", passwd);
                params.put("agent", Constants.TFYAPPSDKAgent);
                params.put("gameid", Constants.TFYAPPSDKGameID);
                params.put("deviceType", "android");
                params.put("anid", Constants.XF_androidID);
                params.put("imei", Constants.XF_imeiID);
                params.put("oaid", Constants.XF_oaidID);
                params.put("appid", Constants.TFYAPPSDKAppID);
                params.put("is_select", "1");
                params.put("tfyuuid", Constants.TFYuuid);
                params.put("logintime", TfyUtil.logintime());
                // The signature is the MD5 of the string formatUrlMap builds from the params and
                // Constants.SignKey; it is computed before sign is put, so sign never signs
                // itself.
                String paramsStr = TfyUtil.formatUrlMap(params, Constants.SignKey);
                params.put("sign", EncryptUtil.encodeByMD5(paramsStr));
                // Log the parameters without the password
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("password");
                MyLog.e("------params------->", loggedParams.toString());
                return params;
            }

            ;
        };
        // Tagged with the activity so the Volley queue can cancel this request by tag.
        request.setTag(activity);
        TfyUtil.getHttp().add(request);
    }
    /**
     * 初始化PopupWindow
     */
    private void initPopupWindow() {
        // Fills the field from entry 0 of the displayed list, or blanks name, passwd and type when
        // the list is empty. It then builds the dropdown over the same shared list.
        if (TfyUtil.memberBaseInfos.size() > 0) {
            account.setText(TfyUtil.memberBaseInfos.get(0).getUser());
            passwd = TfyUtil.memberBaseInfos.get(0).getPassword();
            type = TfyUtil.memberBaseInfos.get(0).getType();
        } else {
            account.setText("");
            passwd = "";
            type = "";
        }
        // Puts the cursor after the last character of the filled name.
        account.setSelection(account.getText().length());
        //获取LayoutInflater实例
        LayoutInflater inflater = getLayoutInflater();
        //调用inflate方法加载布局
        View contactPopupWindow = inflater.inflate(R.layout.options, null);
        //在加载的布局中找到需要控件

        listView = (ListView) contactPopupWindow.findViewById(R.id.list);

        //设置OptionsAdapter
        optionsAdapter = new OptionsAdapter(this, handler, TfyUtil.memberBaseInfos);
        listView.setAdapter(optionsAdapter);

        // Width is pwidth so the dropdown matches the account row; the true makes the popup
        // focusable.
        selectPopupWindow = new PopupWindow(contactPopupWindow
                , pwidth, WindowManager.LayoutParams.WRAP_CONTENT, true);

        selectPopupWindow.setOutsideTouchable(true);
        // An outside touch dismisses the popup only when a background is set, which is why an
        // empty BitmapDrawable is given.
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 显示PopupWindow
     */
    protected void PopupWindowShowing() {
        // Shown below the account row, shifted 3 pixels up.
        selectPopupWindow.showAsDropDown(parent, 0, -3);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // what 1: selIndex indexes the displayed list; the field, passwd and type take that entry
        // and the popup closes.
        if (msg.what == 1) {
            int selIndex = bundle.getInt("selIndex");
            account.setText(TfyUtil.memberBaseInfos.get(selIndex).getUser());
            account.setSelection(account.getText().length());
            passwd = TfyUtil.memberBaseInfos.get(selIndex).getPassword();
            type = TfyUtil.memberBaseInfos.get(selIndex).getType();
            dismiss();
        } else if (msg.what == 2) {
            // what 2: the entry at delIndex is removed only after the user confirms; the popup
            // stays open meanwhile.
            final int delIndex = bundle.getInt("delIndex");
            new AlertDialog.Builder(Exchange_Account_Activity.this).setTitle(
                    getString(R.string.sys_tips)).setMessage(
                    getString(R.string.sure_dele)).setPositiveButton(getString(R.string.sure_text_ii),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index refers to the displayed order, so the removal and the
                            // adapter refresh happen before the list is flipped for saving.
                            TfyUtil.memberBaseInfos.remove(delIndex);
                            optionsAdapter.notifyDataSetChanged();
                            // Flipped to stored order, serialised, then flipped back so the
                            // adapter keeps the displayed order. Example: shown [C, B, A],
                            // deleting index 0 gives [B, A], which is stored as A then B, each
                            // written as user/sealed password/type and joined by commas.
                            Collections.reverse(TfyUtil.memberBaseInfos);
                            String memstr = "";
                            for (UserInfo memberBaseInfo : TfyUtil.memberBaseInfos) {
                                String mem = memberBaseInfo.getUser() + "/" + EncryptUtil.seal(memberBaseInfo.getPassword()) + "/" + memberBaseInfo.getType();
                                if (memstr == "") {
                                    memstr = mem;
                                } else {
                                    memstr += "," + mem;
                                }
                            }
                            SharedPreferences.Editor editor = TfyUtil.sharedPreferences.edit();
                            // clear() drops every key of TfyUtil.sharedPreferences, so only
                            // members survives this commit.
                            editor.clear();
                            editor.putString("members", memstr);
                            editor.commit();
                            Collections.reverse(TfyUtil.memberBaseInfos);
                            // Deleting the last saved account closes this screen with TFYBJ set to
                            // 2.
                            if (TfyUtil.memberBaseInfos.size() == 0) {
                                Constants.TFYBJ = 2;
                                onfinish();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancle_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    /**
     * 取消PopupWindow
     */
    private void dismiss() {
        selectPopupWindow.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent mIntent = new Intent();
        // Back sends the Constants.Exit broadcast instead of closing this screen; Home, volume,
        // call, star and sym are swallowed, and other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                mIntent.setAction(Constants.Exit);
                sendBroadcast(mIntent);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_CALL:
                return true;
            case KeyEvent.KEYCODE_STAR:
                return true;
            case KeyEvent.KEYCODE_SYM:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the instance held in the static activity field, if there is one, so other classes
     * can close this screen.
     */
    public static void onfinish() {
        if (activity != null) {
            activity.finish();
        }
    }
}
