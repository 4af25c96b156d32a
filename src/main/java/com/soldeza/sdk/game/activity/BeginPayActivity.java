/*
 * Shows a payment screen for one product passed in through the intent, loads a notice text and the
 * list of payment channels from the server, and lets the user pay through one of them. Tapping a
 * channel sets the channel flags and calls either clickBtnPayFirst, which creates an order on
 * pay.php and hands it to the Alipay or WeChat SDK, or wxH5pay, which creates an order on
 * wxPayH5.php and opens a web page. A client-side success (the Alipay result via mHandler, or a
 * WX_PAY_SUCCESS broadcast) starts beginVerifyInfo, which polls notify.php and ends in paySuccess
 * or payError; both broadcast to this app's own package and close the screen through the static
 * activity reference. Every request is signed the same way: the parameters are formatted with
 * Constants.SignKey, hashed with MD5 and added as "sign". Order data is also copied into static
 * Constants fields for other components to read.
 */
package com.soldeza.sdk.game.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.game.GameReportHelper;
import com.reyun.solar.engine.SolarEngineManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.adapter.PayListAdapter;
import com.soldeza.sdk.game.alipaysdk.PayResult;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.bean.PayInfo;
import com.soldeza.sdk.game.bean.PayProductInfo;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.EncryptUtil;
import com.soldeza.sdk.game.util.ListViewForScrollView;
import com.soldeza.sdk.game.util.MarqueeTextView;
import com.soldeza.sdk.game.util.MyLog;
import com.soldeza.sdk.game.util.StringUtil;
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.util.ToastHelper;
import com.soldeza.sdk.game.web.AppConfigUse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment screen. It expects a PayProductInfo under sTagBundleKeySerializable in the intent
 * extras, and it must run on the main thread because mHandler and the Volley callbacks update its
 * views.
 */
public class BeginPayActivity extends BaseActivity implements View.OnClickListener {

    public static final String RSA_PUBLIC = "";
    /**
     * Value of Message.what that beginAliPay posts and mHandler matches to recognise an Alipay
     * result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Bundle key under which callers put the Serializable PayProductInfo; onCreate reads it back
     * from the intent extras or the saved state.
     */
    public static String sTagBundleKeySerializable = "sTagBundleKeySerializable";
    /**
     * Set to the latest created instance in onCreate; the static onfinish uses it so paySuccess
     * and payError can close the screen without an instance, and requests are tagged with it.
     */
    static Activity activity;
    public static boolean isWX_h5 = false;
    /**
     * Static, so it is shared by every instance; the list click sets it for the server-defined
     * channels, so that the order request sends the raw payType string instead of a fixed code.
     */
    public static boolean isLati = false;
    /**
     * 订单ID
     */
    private String mOrderId;

    /**
     * 创建订单数据
     */
    private PayProductInfo mPayProductInfo;
    /**
     * 通知地址
     */
    private String mNitifyUrl;

    /**
     * Channel flags written by the list click listener and read by clickBtnPayFirst and its
     * getParams; getParams tests them in the order Ali, Wx, QQ, isLati and uses the first that is
     * true. Alipay is the default.
     */
    private boolean isPayAli = true;
    private boolean isPayWx = false;
    private boolean isPayQQ = false;
    /**
     * name_en of the last tapped channel; it is only sent to the server when isLati selects it.
     */
    private String payType = "";

    /**
     * 显示买的是什么
     */
    private TextView mTvBuyInfo;
    PayListAdapter mAdapter;
    ListViewForScrollView paytype_list;
    MarqueeTextView action_text;
    TextView tv_show_buy_money;
    /**
     * Backing list shared with mAdapter by reference, so pdhttppay can refill it in place and only
     * needs notifyDataSetChanged.
     */
    private List<PayInfo> list = new ArrayList<>();
    /**
     * Maps the tapped channel's pay_type to the flag set and starts the matching order flow. A
     * pay_type that matches none of the branches does nothing.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored before branching so getParams can send it later for the isLati channels.
            payType = list.get(position).getPay_type();
            // Marks a payment as in progress; it is reset by the back button, onBackPressed,
            // paySuccess and payError.
            TfyUtil.pay = true;

            if (list.get(position).getPay_type().equals("zfb")) {
                isPayAli = true;
                isPayWx = false;
                isPayQQ = false;
                isLati = false;
                clickBtnPayFirst();
            } else if (list.get(position).getPay_type().equals("wx")) {
                isPayAli = false;
                isPayWx = true;
                isPayQQ = false;
                isLati = false;
                clickBtnPayFirst();
            } else if (list.get(position).getPay_type().equals("qq")) {
                isPayAli = false;
                isPayWx = false;
                isPayQQ = true;
                clickBtnPayFirst();
            } else if (list.get(position).getPay_type().equals("wxPayH5")) {
                isPayAli = false;
                isPayWx = true;
                wxH5pay();
            } else if (list.get(position).getPay_type().equals("pay-wechat")) {
                isPayAli = false;
                isPayWx = false;
                isLati = true;
                isPayQQ = false;
                clickBtnPayFirst();
            } else if (list.get(position).getPay_type().equals("pay-alipay")) {
                isPayAli = false;
                isPayWx = false;
                isLati = true;
                isPayQQ = false;
                clickBtnPayFirst();
            } else if (list.get(position).getPay_type().equals("mmr")) {
                isPayAli = false;
                isPayWx = false;
                isLati = true;
                isPayQQ = false;
                clickBtnPayFirst();
            } else if (list.get(position).getPay_type().equals("poli")) {
                isPayAli = false;
                isPayWx = false;
                isLati = true;
                isPayQQ = false;
                clickBtnPayFirst();
            }

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the Map returned by PayTask.payV2 in beginAliPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    // 支付宝返回此次支付结果及加签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The progress dialog stays up until a beginVerifyInfo callback dismisses
                        // it.
                        mDlg.show();
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        beginVerifyInfo("alipay");
                        String amount = mPayProductInfo.amount;
                        String sOrderId = Constants.sOrderId;
                        // The amount string is parsed and rounded to whole units for this report;
                        // for example "6.50" becomes 6.5f, and Math.round gives 7.
                        Float aFloat = Float.parseFloat(amount);
                        GameReportHelper.onEventPurchase(mPayProductInfo.type, mPayProductInfo.productname, mPayProductInfo.productid, 1, "alipay", "¥", true, Math.round(aFloat)
                        );

                        // AppsFlyer purchase event with the raw amount string as revenue and the
                        // order id from the static Constants copy.
                        Map<String, Object> eventValues = new HashMap<String, Object>();
                        eventValues.put("af_revenue", amount);
                        eventValues.put("af_order_id", sOrderId);
                        eventValues.put("af_currency", "CNY");
                        AppsFlyerLib.getInstance().logEvent(BeginPayActivity.this,
                                "af_purchase", eventValues);

                        JSONObject obj=new JSONObject();
                        // Reports the paid order with an empty JSON object as extra properties.
                        SolarEngineManager.getInstance().track(
                                Constants.sOrderId, aFloat, "CNY", "alipay",mPayProductInfo.productid, mPayProductInfo.productname, 1, 1, "支付成功",obj);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        Toast.makeText(BeginPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_pay);
        // Intent extras take priority over the restored state, so a recreated screen still reads
        // the product from the launching intent.
        if (getIntent().getExtras() != null) {
            savedInstanceState = getIntent().getExtras();
        }

        // When neither bundle is present, mPayProductInfo stays null, and clickBtnPayFirst and
        // wxH5pay then stop with a missing_data toast.
        if (savedInstanceState != null) {
            this.mPayProductInfo = (PayProductInfo) savedInstanceState
                    .getSerializable(sTagBundleKeySerializable);
        }
        activity = this;
        TfyUtil.setSdk_Logo(this);

        // Listens for WX_PAY_SUCCESS to start verification of a WeChat payment; it is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.WX_PAY_SUCCESS);
        broadcastReceiver = new WX_Pay_BReceiver();
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it; older releases have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }

        // initView must run first because the callbacks of getAction and pdhttppay write to
        // action_text and mAdapter.
        initView();
        getAction();
        pdhttppay();
    }

    /**
     * Binds the views, attaches the shared list to the adapter, and fills the header only when
     * product data arrived.
     */
    private void initView() {
        findViewById(R.id.back_image).setOnClickListener(this);
        action_text = findViewById(R.id.action_text);
        tv_show_buy_money = findViewById(R.id.tv_show_buy_money);
        mTvBuyInfo = findViewById(R.id.tv_show_buy_info);
        paytype_list = findViewById(R.id.paytype_list);
        mAdapter = new PayListAdapter(this, list);
        paytype_list.setAdapter(mAdapter);
        if (mPayProductInfo != null) {
            mTvBuyInfo.setText(mPayProductInfo.productname);
            // Shows the amount string followed by the currency resource text.
            tv_show_buy_money.setText(mPayProductInfo.amount + getResources().getString(R.string.rmb));
        }

        paytype_list.setOnItemClickListener(onItemClickListener);

    }

    /**
     * Fetches the marquee notice from get_pay_notice.php. "success" shows its intro text, "fail"
     * hides the view, and any other status leaves the view as it is.
     */
    private void getAction() {
        String url = AppConfigUse.sCommonUrl + "get_pay_notice.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.e("------pay_action------->", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    if (status.equals("success")) {
                        action_text.setText(obj.getString("intro"));
                    }
                    if (status.equals("fail")) {
                        action_text.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Common signing: the parameters without the sign are formatted together with
            // Constants.SignKey and MD5-hashed, then the hash is added as "sign", so the sign is
            // never part of its own input.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params_map = new HashMap<>();
                params_map.put("agent", Constants.TFYAPPSDKAgent);
                params_map.put("gameid", Constants.TFYAPPSDKGameID);
                params_map.put("deviceType", "android");
                params_map.put("appid", Constants.TFYAPPSDKAppID);
                params_map.put("tfyuuid", Constants.TFYuuid);
                params_map.put("logintime", TfyUtil.logintime());
                String signStr = TfyUtil.formatUrlMap(params_map, Constants.SignKey);
                String sign = EncryptUtil.encodeByMD5(signStr);
                params_map.put("sign", sign);
                return params_map;
            }
        };
        stringRequest.setTag(activity);
        TfyUtil.getHttp().add(stringRequest);

    }

    /**
     * 获取可用的支付方式
     */
    protected void pdhttppay() {
        // The dialog shown here is dismissed in both the response and the error callbacks.
        mDlg.show();
        String url = AppConfigUse.sCommonUrl + "pay_check_new.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                MyLog.e("------zhifutype------->", response);
                mDlg.dismiss();
                // The list is emptied on every response before parsing, so a non-success status
                // leaves no channels to tap.
                list.clear();

                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    if (status.equals("success")) {
                        // pay_across is read as a string and parsed again as a JSON array; each
                        // entry's name_en becomes the pay_type that the click listener matches.
                        JSONArray pay_across = new JSONArray(obj.getString("pay_across"));
                        for (int i = 0; i < pay_across.length(); i++) {
                            PayInfo info = new PayInfo();
                            // getString throws when a key is missing, which ends the loop and
                            // skips notifyDataSetChanged for that response.
                            JSONObject item = (JSONObject) pay_across.opt(i);
                            info.setPay_type(item.getString("name_en"));
                            info.setPay_image(item.getString("image"));
                            info.setPay_name(item.getString("name_cn"));
                            info.setIs_wap(item.getString("is_wap"));
                            list.add(info);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    if (status.equals("fail")) {
                        ToastHelper.toast(getApplication(), getString(R.string.get_info_fail));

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
                Map<String, String> params_map = new HashMap<>();
                params_map.put("agent", Constants.TFYAPPSDKAgent);
                params_map.put("gameid", Constants.TFYAPPSDKGameID);
                params_map.put("deviceType", "android");
                params_map.put("appid", Constants.TFYAPPSDKAppID);
                params_map.put("tfyuuid", Constants.TFYuuid);
                params_map.put("logintime", TfyUtil.logintime());
                String signStr = TfyUtil.formatUrlMap(params_map, Constants.SignKey);
                String sign = EncryptUtil.encodeByMD5(signStr);
                params_map.put("sign", sign);
                return params_map;
            }
        };
        stringRequest.setTag(activity);
        TfyUtil.getHttp().add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Leaving through the back icon only clears the pay flag; no PAY_ERROR broadcast is sent.
        if (v.getId() == R.id.back_image) {
            TfyUtil.pay = false;
            finish();
        }
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void beginAliPay(final String payinfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread and hands the
        // result to mHandler under SDK_PAY_FLAG instead of touching the UI directly.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BeginPayActivity.this);
                // The second argument asks the SDK to show its own loading indicator while it
                // runs.
                Map<String, String> result = alipay.payV2(payinfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    WX_Pay_BReceiver broadcastReceiver;

    /**
     * Receives WX_PAY_SUCCESS, which is registered in onCreate, and starts server verification of
     * the WeChat order recorded in mOrderId.
     */
    public class WX_Pay_BReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.WX_PAY_SUCCESS.equals(action)) {
                mDlg.show();
                beginVerifyInfo("weixinpay");
                MyLog.e("微信支付成功_002",Constants.afAmount);

            }


        }

    }

    /**
     * Creates an order for the WeChat H5 channel and opens Wx_Pay_Web_Activity with the returned
     * payment URL. Its preconditions match clickBtnPayFirst: there must be product data, and an
     * empty user id sends the user to login instead.
     */
    private void wxH5pay() {
        if (mPayProductInfo == null) {
            ToastHelper.toast(getApplication(), getString(R.string.missing_data));
            return;
        }
        String uid = mPayProductInfo.userid;
        if (StringUtil.isEmptyOrNull(uid)) {
            TfyUtil.login(this);
            return;
        }

        if (isPayWx) {
            // 微信客户端须支持支付接口
            boolean isPaySupported = TfyUtil.wxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
            if (!isPaySupported) {
                ToastHelper.toast(getApplication(), getString(R.string.set_wxapp_first));
                return;
            }
        }
        mDlg.show();
        final String amount = mPayProductInfo.amount;
        final String productname = mPayProductInfo.productname;
        final String userid = mPayProductInfo.userid;
        final String type = mPayProductInfo.type;
        final String productid = mPayProductInfo.productid;
        final String key = mPayProductInfo.key;
        final String roleid = mPayProductInfo.roleid;
        final String serverid = mPayProductInfo.serverid;
        final String attach = mPayProductInfo.attach;

        // Concatenates the configured base URL with the script name.
        String url = String.format("%1s%2s", AppConfigUse.sCommonUrl, "wxPayH5.php");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.e("------wx-h5------->", response);
                mDlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("status");
                    // On success the order is mirrored into static Constants fields, which other
                    // components read after this screen hands off.
                    if ("success".equals(state)) {
                        mOrderId = obj.getString("orderid");
                        Constants.sUserId = mPayProductInfo.userid;
                        Constants.sKey = mPayProductInfo.key;
                        Constants.sOrderId = mOrderId;
                        Constants.afAmount = amount;
                        try {
                            mNitifyUrl = obj.optString("nitify_url");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // All six keys must be present: a missing one throws into the inner
                            // catch and the web page is not opened, although the order fields
                            // above are already stored.
                            String pay_type = obj.getString("payType");
                            String orderid = obj.getString("orderid");
                            String login_date = obj.getString("login_date");
                            String userid = obj.getString("userid");
                            String token = obj.getString("token");
                            String mweb_url = obj.getString("mweb_url");
                            Intent intent = new Intent();
                            intent.setClass(activity, Wx_Pay_Web_Activity.class);
                            intent.putExtra("wx_pay_url", mweb_url);
                            intent.putExtra("userid", userid);
                            intent.putExtra("orderid", orderid);
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String msg = obj.getString("msg");
                        ToastHelper.toast(BeginPayActivity.this, "" + msg);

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
                Map<String, String> params_map = new HashMap<>();
                params_map.put("anid", Constants.XF_androidID);
                params_map.put("imei", Constants.XF_imeiID);
                params_map.put("oaid", Constants.XF_oaidID);
                params_map.put("gameid", Constants.TFYAPPSDKGameID);
                params_map.put("amount", amount);
                params_map.put("appid", Constants.TFYAPPSDKAppID);
                params_map.put("agent", Constants.TFYAPPSDKAgent);
                params_map.put("userid", userid);
                params_map.put("type", type);
                params_map.put("productname", productname);
                params_map.put("roleid", roleid);
                params_map.put("serverid", serverid);
                params_map.put("attach", attach);
                params_map.put("productid", productid);
                params_map.put("deviceType", "android");
                // This endpoint always receives the fixed channel code for H5 instead of a value
                // from the flags.
                params_map.put("payType", "wxPayH5");
                params_map.put("tfyuuid", Constants.TFYuuid);
                params_map.put("logintime", TfyUtil.logintime());
                MyLog.e("---pay_info---", params_map.toString());
                String signStr = TfyUtil.formatUrlMap(params_map, Constants.SignKey);
                String sign = EncryptUtil.encodeByMD5(signStr);
                params_map.put("sign", sign);
                return params_map;
            }
        };
        stringRequest.setTag(activity);
        TfyUtil.getHttp().add(stringRequest);
    }

    /**
     * 下订单前检查
     */
    private void clickBtnPayFirst() {
        // Checks that run before an order is created: product data must exist, the user must be
        // logged in, and the selected client app must be able to pay. Each failure toasts or
        // redirects and stops before any request is made.
        if (mPayProductInfo == null) {
            ToastHelper.toast(getApplication(), getString(R.string.missing_data));
            return;
        }
        String uid = mPayProductInfo.userid;
        if (StringUtil.isEmptyOrNull(uid)) {
            TfyUtil.login(this);
            return;
        }

        if (isPayWx) {
            // 微信客户端须支持支付接口
            boolean isPaySupported = TfyUtil.wxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
            if (!isPaySupported) {
                ToastHelper.toast(getApplication(), getString(R.string.set_wxapp_first));
                return;
            }
        }

        // QQ needs both the app installed and support for the "pay" API; each missing condition
        // gets its own message.
        if (isPayQQ) {
            if (!TfyUtil.openApi.isMobileQQInstalled()) {
                ToastHelper.toast(getApplication(), "请先安装QQ客户端");
                return;
            }
            if (!TfyUtil.openApi.isMobileQQSupportApi("pay")) {
                ToastHelper.toast(getApplication(), "不支持QQ钱包支付");
                return;
            }
        }

        // 开始请求
        mDlg.show();
        final String amount = mPayProductInfo.amount;
        final String productname = mPayProductInfo.productname;
        final String userid = mPayProductInfo.userid;
        final String type = mPayProductInfo.type;
        final String productid = mPayProductInfo.productid;
        final String key = mPayProductInfo.key;
        final String roleid = mPayProductInfo.roleid;
        final String serverid = mPayProductInfo.serverid;
        final String attach = mPayProductInfo.attach;

        String url = String.format("%1s%2s", AppConfigUse.sCommonUrl, "pay.php");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.e("------zhifu------->", response);
                mDlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("status");
                    // A successful order response stores the order id and product fields in
                    // mOrderId and in static Constants; beginVerifyInfo later sends mOrderId to
                    // the server.
                    if ("success".equals(state)) {
                        mOrderId = obj.getString("orderid");
                        Constants.sUserId = mPayProductInfo.userid;
                        Constants.sKey = mPayProductInfo.key;
                        Constants.sOrderId = mOrderId;
                        Constants.afAmount = amount;
                        Constants.sProductname = mPayProductInfo.productname;
                        Constants.sProductid = mPayProductInfo.productid;
                        Constants.wxOrderId = mOrderId;
                        try {
                            mNitifyUrl = obj.optString("nitify_url");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For Alipay the server returns a signed payInfo string, which goes
                        // unchanged to the SDK. For QQ and the isLati channels neither branch
                        // runs, so only the order data is stored here.
                        if (isPayAli) {

                            JSONObject obj2=new JSONObject();
                            SolarEngineManager.getInstance().track(
                                    Constants.sOrderId, Float.parseFloat(Constants.afAmount), "CNY", "alipay","下单成功", obj2);

                            String amount1 = obj.getString("amount");
                            String payInfo = obj.getString("payInfo");
                            beginAliPay(payInfo);
                        } else if (isPayWx) {
                            // The WeChat order id is saved with commit, which writes
                            // synchronously, so it is on disk before the WeChat app takes the
                            // foreground.
                            SharedPreferences preferences = getSharedPreferences(Constants.getLoginDataKey(),
                                    Activity.MODE_PRIVATE);
                            preferences.edit().putString("wxOrderId", Constants.sOrderId)
                                    .commit();
                            JSONObject obj2=new JSONObject();
                            SolarEngineManager.getInstance().track(
                                    Constants.sOrderId, Float.parseFloat(Constants.afAmount), "CNY", "weixinpay","下单成功", obj2);
                            try {
                                String appId = obj.getString("appid");
                                String partnerId = obj.getString("partnerId");
                                String packageValue = obj.getString("package");
                                String nonceStr = obj.getString("nonceStr");
                                String timeStamp = obj.getString("timeStamp");
                                String prepayId = obj.getString("prepayId");
                                String sign = obj.getString("sign");
                                // The PayReq is filled entirely from the server response; the sign
                                // field comes from the server and is not computed on the device.
                                PayReq req = new PayReq();
                                req.appId = appId;
                                req.partnerId = partnerId;
                                req.prepayId = prepayId;
                                req.packageValue = packageValue;
                                req.nonceStr = nonceStr;
                                req.timeStamp = timeStamp;
                                req.sign = sign;
                                TfyUtil.wxapi.sendReq(req);
                                ToastHelper.toast(getApplication(), getString(R.string.wx_zhifu));
                                MyLog.e("微信支付成功_01",amount);

                                // This purchase is reported as soon as the request is handed to
                                // WeChat, before the payment result or server verification is
                                // known.
                                GameReportHelper.onEventPurchase(mPayProductInfo.type, mPayProductInfo.productname, mPayProductInfo.productid, 1, "weixinpay", "¥", true, Math.round(Float.parseFloat(mPayProductInfo.amount))
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String msg = obj.getString("msg");
                        ToastHelper.toast(BeginPayActivity.this, "" + msg);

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
                Map<String, String> params_map = new HashMap<>();
                params_map.put("anid", Constants.XF_androidID);
                params_map.put("imei", Constants.XF_imeiID);
                params_map.put("oaid", Constants.XF_oaidID);
                params_map.put("gameid", Constants.TFYAPPSDKGameID);
                params_map.put("amount", amount);
                params_map.put("appid", Constants.TFYAPPSDKAppID);
                params_map.put("agent", Constants.TFYAPPSDKAgent);
                params_map.put("userid", userid);
                params_map.put("type", type);
                params_map.put("productname", productname);
                params_map.put("roleid", roleid);
                params_map.put("serverid", serverid);
                params_map.put("attach", attach);
                params_map.put("productid", productid);
                params_map.put("deviceType", "android");
                // Only one payType is sent, chosen in the same priority order as the flags; if no
                // flag is true the key is left out.
                if (isPayAli) {
                    params_map.put("payType", "zfb");
                } else if (isPayWx) {
                    params_map.put("payType", "wx");
                } else if (isPayQQ) {
                    params_map.put("payType", "qq");
                } else if (isLati) {
                    params_map.put("payType", payType);
                }
                params_map.put("tfyuuid", Constants.TFYuuid);
                params_map.put("logintime", TfyUtil.logintime());
                MyLog.e("---pay_info---", params_map.toString());
                String signStr = TfyUtil.formatUrlMap(params_map, Constants.SignKey);
                String sign = EncryptUtil.encodeByMD5(signStr);
                params_map.put("sign", sign);
                return params_map;
            }
        };

        stringRequest.setTag(activity);
        TfyUtil.getHttp().add(stringRequest);
    }


    int verifyCount = 0;
    CountDownTimer pay_time;

    /**
     * 收到支付成功的ID后验证给客户端反馈
     */
    private void beginVerifyInfo(final String type) {
        // The counter increments before anything else and is never reset while this screen exists.
        // With the limit check below, a first call (count 1) followed by "wait" answers allows
        // retries at counts 2 to 5, and the fifth "wait" gives up, so there are at most five
        // notify requests.
        verifyCount++;
        if (mPayProductInfo == null) {
            ToastHelper.toast(getApplication(), getString(R.string.missing_data));
            return;
        }
        // Asks notify.php whether the order in mOrderId is settled. "success", "fail" and "wait"
        // are handled; any other status leaves the dialog open and ends polling.
        String url = String.format("%1s%2s", AppConfigUse.sCommonUrl, "notify.php");
        final String userid = mPayProductInfo.userid;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                MyLog.e("------zhifu2------->", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("status");
                    // Every pending timer is cancelled before the outcome is acted on, so no late
                    // retry fires afterwards.
                    if (state.equals("success")) {
                        MyLog.e("微信支付成功_004",Constants.afAmount);
                        if (pay_time != null) {
                            pay_time.cancel();
                            pay_time = null;
                        }

                        mDlg.dismiss();
                        String order = obj.getString("order");
                        JSONArray orderarr = new JSONArray(order);
                        // The server can return several settled orders. Each one gets its own
                        // PAY_SUCCESS broadcast, and each paySuccess call also tries to finish the
                        // screen.
                        for (int i = 0; i < orderarr.length(); i++) {
                            JSONObject itemorder = (JSONObject) orderarr.get(i);
                            String orderid = itemorder.getString("orderid");
                            String amount = itemorder.getString("amount");
                            String roleid = itemorder.getString("roleid");
                            String productid = itemorder.getString("productid");
                            String chargetime = itemorder.getString("chargetime");
                            MyLog.e("zhifu2-----", orderid + "---" + amount + "---" + roleid + "---" + productid + "---" + chargetime);
                            paySuccess(BeginPayActivity.this, orderid, amount, roleid, productid, chargetime);
                        }
                        ToastHelper.toast(getApplication(), getString(R.string.pay_ok));
                    } else if (state.equals("fail")) {
                        if (pay_time != null) {
                            pay_time.cancel();
                            pay_time = null;
                        }
                        mDlg.dismiss();
                        ToastHelper.toast(getApplication(), getString(R.string.pay_fail));
                        payError(BeginPayActivity.this);
                    } else if (state.equals("wait")) {
                        // While under the limit, schedules one retry one second later; the 500 ms
                        // ticks do nothing, and only onFinish triggers the next call with the same
                        // channel type.
                        if (verifyCount <= 4) {
                            if (pay_time != null) {
                                pay_time.cancel();
                                pay_time = null;
                            }
                            pay_time = new CountDownTimer(1000, 500) {

                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    beginVerifyInfo(type);
                                }
                            }.start();

                        } else {
                            if (pay_time != null) {
                                pay_time.cancel();
                                pay_time = null;
                            }
                            mDlg.dismiss();
                            ToastHelper.toast(getApplication(), getString(R.string.pay_info));
                            payError(BeginPayActivity.this);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mDlg.dismiss();
                    ToastHelper.toast(getApplication(), getString(R.string.pay_info));

                    payError(BeginPayActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            // Network errors during verification end the flow with PAY_ERROR instead of another
            // retry.
            @Override
            public void onErrorResponse(VolleyError error) {

                mDlg.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.pay_info), Toast.LENGTH_SHORT).show();

                payError(BeginPayActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params_map = new HashMap<>();
                params_map.put("userid", userid);
                // mOrderId holds the id from the latest order response of either order flow.
                params_map.put("orderid", mOrderId);
                params_map.put("tfyuuid", Constants.TFYuuid);
                params_map.put("logintime", TfyUtil.logintime());
                params_map.put("agent", Constants.TFYAPPSDKAgent);
                params_map.put("deviceType", "android");
                String signStr = TfyUtil.formatUrlMap(params_map, Constants.SignKey);
                String sign = EncryptUtil.encodeByMD5(signStr);
                params_map.put("sign", sign);
                return params_map;
            }
        };
        stringRequest.setTag(activity);
        TfyUtil.getHttp().add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without this the receiver would outlive the
        // screen.
        unregisterReceiver(broadcastReceiver);
        // A pending "wait" retry would check the order for a closed screen.
        if (pay_time != null) {
            pay_time.cancel();
        }
    }


    /**
     * Static so it can be called with any Context. It broadcasts one settled order to receivers in
     * this app's package, clears the pay flag and closes the current screen.
     */
    public static void paySuccess(Context context, String orderid, String amount, String roleid, String productid, String chargetime) {
        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setAction(Constants.PAY_SUCCESS);
        bundle.putString("orderid", orderid);
        bundle.putString("amount", amount);
        bundle.putString("roleid", roleid);
        bundle.putString("productid", productid);
        bundle.putString("chargetime", chargetime);
        MyLog.e("微信支付成功_003",Constants.afAmount);

        intent.putExtras(bundle);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        TfyUtil.pay = false;
        onfinish();
    }

    /**
     * Sends PAY_ERROR to this app's package and ends the payment state the same way paySuccess
     * does.
     */
    public static void payError(Context context) {
        final Intent intent = new Intent();
        intent.setAction(Constants.PAY_ERROR);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        TfyUtil.pay = false;
        onfinish();
    }

    /**
     * Closes the instance last stored by onCreate; it does nothing when none has been created.
     */
    public static void onfinish() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back action ends the payment state without sending PAY_ERROR, like the back
        // icon.
        TfyUtil.pay = false;
    }
}
