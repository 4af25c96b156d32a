/*
 * Bridges the native game layer and the TfyUtil login and payment SDK. setContext stores the
 * Activity and registers BReceiver, which turns the SDK's logout, login-success, exit and
 * payment-success broadcasts into native callbacks. Calls coming from native code (userLogin,
 * gameOnExit, rewardSuccess) post a Message to m_handler, and the message's arg1 selects the SDK
 * or dialog work that runs on the handler's thread. setRoleBaseInfo caches role fields in static
 * strings that platformPay later sends with a purchase. setContext must be called before anything
 * else, since every path uses _context.
 */
package com.evvilio.madherogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.MyLog;
import com.soldeza.sdk.game.util.TfyUtil;

public class PlatformHelper {
    /**
     * Held statically so the receiver registered in setContext stays reachable after that call
     * returns.
     */
    static BReceiver broadcastReceiver;

    /**
     * Role fields cached by setRoleBaseInfo; they stay empty strings until it runs, so a
     * platformPay before it sends empty role and server IDs.
     */
    public static String ServerID = "";
    public static String ServerName = "";
    public static String GameRoleName = "";
    public static String GameRoleID = "";
    public static String GameBalance = "";
    public static String VipLevel = "";
    public static String PartyName = "";
    public static String GameUserLevel = "";

    /**
     * senderOrder and platfChangeAccount are invoked from BReceiver when the matching SDK
     * broadcast arrives.
     */
    public static native void senderOrder(String orderId);
    public static native void platfChangeAccount();
    public static native void shareEnd();

    private static Activity _context = null;

    public static void setContext(Activity context) {

        _context = context;

        /*注册广播*/
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.LOGIN_OUT);
        filter.addAction(Constants.LOGIN_SUCCESS);
        filter.addAction(Constants.Exit);
        filter.addAction(Constants.PAY_SUCCESS);
        filter.addAction(Constants.PAY_ERROR);
        filter.addAction(Constants.INIT_SUCCESS);
        broadcastReceiver = new BReceiver();
        // The overload that takes an export flag exists from API 33; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out, while older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _context.registerReceiver(PlatformHelper.broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            _context.registerReceiver(PlatformHelper.broadcastReceiver, filter);
        }
    }

    /**
     * BReceiver fills openUdId with the channel-based user name, opLoginUid with Constants.Loginid
     * and openTime with the SDK token.
     */
    public static native void  enterGameLogin(String caller,String appId,String openUdId,String opLoginUid,String openTime);

    /**
     * Posts arg1 0 so that TfyUtil.login runs on m_handler's thread; jsCallBack does not reach the
     * message.
     */
    public static void userLogin(String jsCallBack) {
        Message msg = m_handler.obtainMessage();
        // 0: 登陆
        msg.arg1 = 0;
        m_handler.sendMessage(msg);
    }

    /**
     * Only the role, level, server, balance, VIP and family values are kept; longitude, latitude
     * and sex are not stored.
     */
    public static void setRoleBaseInfo(
            String roleId,
            String roleName,
            String userLevel,
            String serverId,
            String serverName,
            String balance,
            int vipLevel,
            String familyName,
            float longitude,
            float latitude,
            String sex
    ) {
        ServerID = serverId;
        ServerName = serverName;
        GameRoleName = roleName;
        GameRoleID = roleId;
        GameUserLevel = userLevel;

        // Stored as a decimal string, so vipLevel 3 becomes "3".
        VipLevel = ""+vipLevel;
        GameBalance = balance;

        PartyName = familyName;
    }

    /**
     * Posts arg1 1; the handler then shows a confirm dialog and finishes the Activity only when
     * the positive button is pressed.
     */
    public static void gameOnExit(){
        Message msg = m_handler.obtainMessage();
        // 1: 退出确认
        msg.arg1 = 1;
        m_handler.sendMessage(msg);
    }

    public static void platformPay(
            String partnerOrderId,
            String productsKey,
            String productStr,
            String price,
            String splatformId
    )  {
        // Sends the cached GameRoleID and ServerID, plus the SDK user id saved by the last
        // LOGIN_SUCCESS broadcast; partnerOrderId is not passed on.
        TfyUtil.getInstance(_context).BeginPay(price, productStr,Constants.TFYuserid,"baozou",productsKey,GameRoleID,ServerID,splatformId);
    }

    public static class BReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.LOGIN_OUT.equals(action)) {
                MyLog.e("LOGIN_OUT", "LOGIN_OUT");
                platfChangeAccount();
            } else if (action.equals(Constants.LOGIN_SUCCESS)) {
                Bundle bundle = intent.getExtras();
                // These values go into Constants first because enterGameLogin below reads
                // Constants.Loginid and TFYToken.
                Constants.TFYuserid = bundle.getString("userid");
                Constants.TFYToken = bundle.getString("token");
                Constants.IS_Bind_mobile = bundle.getString("is_bind_mobile");
                Constants.Loginid = bundle.getString("loginid");

                TfyUtil.getInstance(_context).onCreate(_context);

                // 渠道 1002 不带渠道号后缀
                String userName = "meple"+TfyUtil.channel;
                if(TfyUtil.channel.equals("1002")) {
                    userName = "meple";
                }

                enterGameLogin("0","tfy-xf",userName,Constants.Loginid,Constants.TFYToken);

                MyLog.e("111", "again");
            } else if (action.equals(Constants.Exit)) {
                // The Exit broadcast closes the Activity directly, without the confirm dialog that
                // gameOnExit shows.
                _context.finish();
            }else if (action.equals(Constants.PAY_SUCCESS)) {
                Bundle bundle = intent.getExtras();
                String orderid = bundle.getString("orderid");
                String amount = bundle.getString("amount");
                String roleid = bundle.getString("roleid");
                String productid = bundle.getString("productid");
                String chargetime = bundle.getString("chargetime");

                // senderOrder hands the order id to the native side before paySuccess signals
                // completion.
                senderOrder(orderid);
                paySuccess();
            } else if (action.equals(Constants.PAY_ERROR)) {
            } else if (action.equals(Constants.INIT_SUCCESS)) {

            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so that
     * thread must have one. In handleMessage, arg1 0 starts login, 1 shows the exit dialog and 2
     * confirms an order.
     */
    public static Handler m_handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.arg1 == 0){
                TfyUtil.login(_context);
            }
            else if(msg.arg1 == 2 ){
                Bundle bundle = msg.getData();
                // The "order" entry is present only when the message was built by rewardSuccess,
                // which always puts it.
                String order = bundle.get("order").toString();
                MyLog.e("777777",order);
                TfyUtil.get_Confirmorder(_context, order);
            }else if (msg.arg1 == 1) {
                // AlertDialog needs an Activity context, which setContext supplies.
                new AlertDialog.Builder(_context)
                        .setTitle("退出游戏")
                        .setMessage("确定退出游戏？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _context.finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).show();
            }
        }
    };


    /**
     * Can be called from any thread: it packs orderStr into a Bundle and posts arg1 2, so
     * get_Confirmorder runs on the handler's thread.
     */
    static public void rewardSuccess(String orderStr) {
        MyLog.e("333333333","00000000");
        Message msg = m_handler.obtainMessage();
        msg.arg1 = 2;
        Bundle bundle = new Bundle();
        bundle.putString("order",orderStr);
        msg.setData(bundle);
        m_handler.sendMessage(msg);
    }

    /**
     * Called from BReceiver right after senderOrder when a PAY_SUCCESS broadcast arrives.
     */
    static public native void paySuccess();
}
