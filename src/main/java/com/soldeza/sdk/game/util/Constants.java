/*
 * Every field is public and static, so screens, requests and tests read and write the same values
 * directly, with no locking and no change notice. Mutable fields live only in memory and return to
 * their start values when the process restarts. Broadcast actions share one prefix, and receivers
 * match them by the exact string, so sender and receiver must change together.
 */
package com.soldeza.sdk.game.util;

/**
 * Shared SDK state and fixed values. Strings start as "" because Volley refuses a request that
 * holds a null value, and some are sent before they are set (XF_imeiID is never set on Android 10+).
 */
public class Constants {
    // 广播
    public static final String LOGIN_OUT = "com.soldeza.sdk.game.LOGIN_OUT";
    public static final String LOGIN_SUCCESS = "com.soldeza.sdk.game.LOGIN_SUCCESS";
    public static final String Exit = "com.soldeza.sdk.game.EXIT";
    public static final String PAY_SUCCESS = "com.soldeza.sdk.game.PAY_SUCCESS";
    public static final String PAY_ERROR = "com.soldeza.sdk.game.PAY_ERROR";
    public static final String INIT_SUCCESS = "com.soldeza.sdk.game.INIT_SUCCESS";
    public static final String WX_LOGIN_SUCCESS = "com.soldeza.sdk.game.WX_LOGIN_SUCCESS";
    /**
     * Sent by WXPayEntryActivity on a paid WeChat response, and by Wx_Pay_Web_Activity whenever it
     * closes.
     */
    public static final String WX_PAY_SUCCESS = "com.soldeza.sdk.game.WX_PAY_SUCCESS";
    public static final String WX_SHARE_SUCCESS = "com.soldeza.sdk.game.WX_SHARE_SUCCESS";
    public static final String AGREEMENT_SURE = "com.soldeza.sdk.game.AGREEMENT_SURE";
    public static final String AGREEMENT_DECLINE = "com.soldeza.sdk.game.AGREEMENT_DECLINE";

    // 登录信息的 SharedPreferences 文件名
    public static final String TFYLoginshuju = "tfy_login_data";

    public static String getLoginDataKey() {
        return TFYLoginshuju;
    }

    // 与服务器约定的签名密钥（get_sads.php、xf_param.php）
    public static final String sTagKey = "b7e2c9a4f1d84e36a05c3d9e8f17b2a6";
    public static final String QQ_Wallet_Appid = "1106475822";

    public static String TFYAPPSDKAgent = "";
    public static String TFYAPPSDKGameID = "";
    public static String TFYAPPSDKAppID = "";
    public static String TFYAPPSDKsAttach = "";
    /**
     * The tests treat a non-empty SignKey as the sign that SDK init has finished.
     */
    public static String SignKey = "";
    public static String TFYWXAppid = "";
    public static String Testing_AppId = "";
    public static String Reyun_AppId = "";
    public static String QQ_login_Appid = "";
    public static String MI_login_Appid = "";
    public static String TFYuuid = "";
    public static String XF_androidID = "";
    public static String XF_imeiID = "";
    public static String XF_oaidID = "";
    public static String XF_thirdPartyLoginType = "";
    public static String TFYWXcode = "";
    public static String TFYTingfu = "0";
    /**
     * Filled at login; the tests expect TFYuserid to equal the server's userid, and Loginid and
     * TFYToken to reach the game in enterGameLogin.
     */
    public static String TFYuserid = "";
    public static String TFYToken = "";
    public static String IS_Bind_mobile = "";
    public static String Loginid = "";
    public static String is_kid_banned = "";
    public static String user_URL = "";
    public static String community_URL = "";
    public static String manage_type = "";
    public static String manage_authToken = "";
    public static String curAccount = "";
    public static String curPhone = "";
    public static String curPhoneShow = "";
    /**
     * Written by DeleteAccount_Activity just before it opens DeleteAccount_TipActivity.
     */
    public static String real_name = "";
    public static String real_id = "";
    public static String sUserId = "";
    public static String sKey = "";
    public static String sOrderId = "";
    public static String afAmount = "";
    public static String sProductname = "";
    public static String sProductid = "";
    public static String wxOrderId = "";

    // 1 已登录，2 需登录，3 第三方授权中，5 QQ 授权中
    public static int TFYBJ;
    public static int TFYTanChuan;
    public static boolean is_qq, is_wx, is_mi;
}
