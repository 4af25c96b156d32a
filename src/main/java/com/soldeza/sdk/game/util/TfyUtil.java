/*
 * Runs a game SDK from startup through login and order handling, keeping its session in static
 * fields here and in Constants. initView wires the analytics libraries, works out the device id
 * and agent, creates the Volley queue, then chains two signed POSTs: getData, then getResoure.
 * Their success moves init to "3", creates the QQ and WeChat API handles and broadcasts
 * INIT_SUCCESS. login chooses a login request from the stored account type. Each reply ends in
 * loginSuccess, a real-name screen or YiJitanchung, and sets Constants.TFYBJ. Every request builds
 * its parameters, adds an MD5 sign over formatUrlMap and is tagged with its activity so ondestory
 * can cancel it.
 */
package com.soldeza.sdk.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.reyun.solar.engine.OnAttributionListener;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.tauth.Tencent;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SysApplication;
import com.soldeza.sdk.game.activity.Anti_TipActivity;
import com.soldeza.sdk.game.activity.BeginPayActivity;
import com.soldeza.sdk.game.activity.Check_Update_Activity;
import com.soldeza.sdk.game.activity.Community_Web_Activity;
import com.soldeza.sdk.game.activity.Exchange_Account_Activity;
import com.soldeza.sdk.game.activity.QhzhActivity;
import com.soldeza.sdk.game.activity.RealName_Activity;
import com.soldeza.sdk.game.activity.TingfuActivity;
import com.soldeza.sdk.game.activity.YiJitanchung;
import com.soldeza.sdk.game.bean.PayProductInfo;
import com.soldeza.sdk.game.floatview.FloatMenuManager;
import com.soldeza.sdk.game.floatview.FloatMenuService;
import com.soldeza.sdk.game.service.LongRunningService;
import com.soldeza.sdk.game.web.AppConfigUse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TfyUtil {
	/**
	 * These three handles are created only in getResoure's success branch, so they stay null until
	 * the xf_param.php reply has supplied the app ids.
	 */
	public static IWXAPI wxapi;
	public static IOpenApi openApi;
	public static Tencent mTencent;
	/**
	 * Replaced by initView with its net argument and by initTimeoutFail with a numbered host. The
	 * request senders in this class read AppConfigUse.sCommonUrl instead; UserInfo builds its page
	 * address from this field.
	 */
	public static String CommonUrl = "https://api.sdkvendor.example/";
	/**
	 * Token from the get_sads.php reply. getResoure sends it, and initFail passes this stored copy
	 * when it repeats step 2.
	 */
	static String xf_token = "";
	/**
	 * Initialization state read by login: "0" while the config chain is running, "1" after
	 * get_sads.php failed, "2" after xf_param.php failed, "3" once both succeeded.
	 */
	static String init = "0";
	public static boolean pay = false;
	public static boolean isExchange = false;
	static RequestQueue requestQueue;
	/**
	 * Counts timeouts reported through checkError. Each one raises it by one, and the value is
	 * also committed to preferences as url_Num.
	 */
	private static int urlNum = 0;
	/**
	 * Automatic retries already used by initFail, counted across both init steps together. Once it
	 * reaches 4, further failures show a dialog instead.
	 */
	private static int timeNum = 0;
	public static String appVersion = "";
	String type;
	/**
	 * "1" means use the bundled tfy_logo drawable. Any other value is loaded by setSdk_Logo as an
	 * image address taken from get_sdk_logo.php.
	 */
	public static String sdk_logo = "1";
	/**
	 * Static, so each TfyUtil constructed replaces it for every caller. The login requests,
	 * BeginPay, initTimeoutFail and loginSuccess all read it.
	 */
	public static Context context;
	private static TfyUtil instance;
	static String urlp;
	public static String app_name = "";
	/**
	 * "yes" marks a login requested before init reached "3". The init replies then either run
	 * login or call initFail, and a successful getResoure sets it back to "no".
	 */
	public static String init_try = "no";
	/**
	 * Set once in initView from the agent's second and third dash-separated parts.
	 */
	public static String channel = "";

	/**
	 * The "userInfo" preference file that holds the saved-account list. initView must assign it
	 * before getSPMembers or saveSPMember run.
	 */
	public static SharedPreferences sharedPreferences;
	/**
	 * In-memory account history, loaded once in initView and rewritten whole to "members" by
	 * saveSPMember. Entries hold plain passwords, which are sealed only when written out.
	 */
	public static List<UserInfo> memberBaseInfos;

	/**
	 * Writes the static context field, so constructing another instance changes the context seen
	 * by every static method here.
	 */
	public TfyUtil(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Lazy singleton guarded by the class lock: the context given on the first call is kept, and
	 * later arguments are ignored. Static methods such as login reach the instance login requests
	 * through here.
	 */
	public synchronized static TfyUtil getInstance(Context context) {
		if (instance == null) {
			instance = new TfyUtil(context);
		}
		return instance;
	}

	/**
	 * Sizes the activity window as a fraction of the display and removes dimming. In portrait, the
	 * first test divides height by width as integers. On a 1080x2400 display 2400/1080 is 2, so
	 * with width 0.9 and height 0.8 the window is 972 wide and 2400*0.8-150 = 1770 tall. A
	 * 1080x1920 display gives 1 there, then 1.777 as a double, so it takes the minus-100 branch.
	 */
	public void setWindow(Activity activity, double percentage_width, double percentage_heigh) {
		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		int orientation = activity.getResources().getConfiguration().orientation; // 获取屏幕方向
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (defaultDisplay.getHeight() / defaultDisplay.getWidth() >= 2) {
				attributes.height = (int) (defaultDisplay.getHeight() * percentage_heigh) - 150;
				attributes.width = (int) (defaultDisplay.getWidth() * percentage_width);
			} else if ((double) defaultDisplay.getHeight() / defaultDisplay.getWidth() >= 1.75) {
				attributes.height = (int) (defaultDisplay.getHeight() * percentage_heigh) - 100;
				attributes.width = (int) (defaultDisplay.getWidth() * percentage_width);
			} else {
				attributes.height = (int) (defaultDisplay.getHeight() * percentage_heigh);
				attributes.width = (int) (defaultDisplay.getWidth() * percentage_width);
			}
		} else {
			// In landscape the height is scaled by percentage_width and then 0.96, and the width
			// by percentage_heigh. On a 2400x1080 display with 0.9 and 0.8 that is 1080*0.9*0.96 =
			// 933 tall and 2400*0.8 = 1920 wide.
			attributes.height = (int) (defaultDisplay.getHeight() * percentage_width * 0.96);
			attributes.width = (int) (defaultDisplay.getWidth() * percentage_heigh);
		}
		attributes.alpha = 1.0f;
		attributes.dimAmount = 0.0f;
		activity.getWindow().setAttributes(attributes);
	}

	/**
	 * Returns the queue built in initView. It is null until initView has run, so every request
	 * sender here depends on initView going first.
	 */
	public static RequestQueue getHttp() {
		return requestQueue;
	}

	/**
	 * Builds a device id from two hashes. The high half comes from "35" followed by the last digit
	 * of thirteen Build field lengths; a 7-character BOARD adds "7". The low half comes from the
	 * hardware serial.
	 */
	public static String getUUID() {
		String m_szDevIDShort = "35"
				+ (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10); // 13 digits
		String serial = null;
		try {
			// Build.getSerial can throw without the phone-state permission, and a null serial
			// throws on hashCode below. Both cases land in the catch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				serial = Build.getSerial();
			} else {
				serial = Build.SERIAL;
			}

			// 硬件序列号
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
					.toString();

		} catch (Exception e) {
			serial = "serial"; // 隨便一个初始化
		}

		// After the fallback, every device with the same Build field lengths produces the same id.
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	}

	/**
	 * Must run before any other call here, because it creates the request queue, the saved-account
	 * list and the device ids that every request reads. Order inside matters: requestQueue and
	 * sharedPreferences are set before getSDK_Logo, getSPMembers and getData use them. The agent
	 * is settled from the agent argument and the channel string before channel is derived from it.
	 */
	public void initView(String net, Activity activity, String name,String agent, boolean islog,String appsflyerId,String Extra1,String Extra2,String oaid,String thirdPartyLoginType,String bytedanceId,String SolarAppid,String SolarChannel) {
		// SolarEngine is initialized with the given app id and channel. Its attribution listener
		// only logs the result.
		SolarEngineConfig solarConfig = new SolarEngineConfig.Builder()
				.isDebugModel(islog) // 设置是否采集调试日志
				.build();
		solarConfig.setOnAttributionListener(new OnAttributionListener() {
			@Override
			public void onAttributionSuccess(JSONObject result) {
				Log.e("归因结果", "SolarEngineSDK onAttributionSuccess: " + result);
			}

			@Override
			public void onAttributionFail(int errorCode) {
				Log.e("归因结果", "SolarEngineSDK onAttributionFail: " + errorCode);
			}
		});
		// 调用SDK初始化接口
		SolarEngineManager.getInstance().initialize(activity, SolarAppid, SolarChannel, solarConfig);
		// 获取visitorID
		String visitorID = SolarEngineManager.getInstance().getVisitorID();
		// 设置visitorID
		SolarEngineManager.getInstance().setVisitorID(visitorID);

		// AppLog gets bytedanceId as its app id, with IMEI collection off and debug logs following
		// islog. It is then initialized on the application context.
		InitConfig appLogConfig = new InitConfig(bytedanceId, "_default_");
		appLogConfig.setUriConfig(0);
		appLogConfig.setImeiEnable(false);
		// 该方法用于启动曝光、点击自动埋点
		appLogConfig.setAutoTrackEnabled(true);
		// 打开调试日志
		appLogConfig.setLogEnable(islog);
		AppLog.setEncryptAndCompress(true);
		appLogConfig.setEnablePlay(true);
		AppLog.init(activity.getApplicationContext(), appLogConfig);

		// AppsFlyer uses appsflyerId as its dev key.
		AppsFlyerListener(activity,appsflyerId);

		// 崩溃处理
		sendCrash(activity);
		isExchange = false;
		MyLog.sDebugMode = islog;
		// Default agent form: an agent argument of "abc" gives "app-abc-02". The channel string
		// read below may replace it.
		Constants.TFYAPPSDKAgent = "app-" + agent + "-02";
		// Only CommonUrl takes net; request addresses are built from AppConfigUse.sCommonUrl.
		CommonUrl = net;
		Log.d("url", CommonUrl);
		Constants.XF_oaidID = oaid;
		Constants.XF_thirdPartyLoginType = thirdPartyLoginType;
		// Built on the application context so the queue is not tied to this activity. getSDK_Logo
		// and getData at the end of this method need it to exist.
		requestQueue = Volley.newRequestQueue(activity.getApplicationContext());

		SysApplication.getInstance().addActivity(activity);
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// IMEI is requested only up to API 28. Any exception leaves TFYuuid null and XF_imeiID
		// unassigned here.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			try {
				Constants.XF_imeiID = Constants.TFYuuid = telephonyManager.getDeviceId();
			} catch (Exception e) {
				Constants.TFYuuid = null;
			}
		} else {
			Constants.TFYuuid = null;
		}
		String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
		Constants.XF_androidID = androidId;
		// A null, empty or "null" IMEI falls back to the Android id, so on API 29 and above
		// TFYuuid is always the Android id.
		if (Constants.TFYuuid == null || "" == Constants.TFYuuid || Constants.TFYuuid.equals("") || Constants.TFYuuid.equals("null")) {
			Constants.TFYuuid = androidId;
		}
		
		String channelInfo = ChannelUtil.getChannel(activity);
		String versionName = getAppVersionName(activity);
		MyLog.e("---channelInfo--->", channelInfo+"---versionName--"+versionName);
		// A channel string containing ";" replaces the agent with the part after the first "_" of
		// its head. For example, "x_app-abc-03;y" gives agent "app-abc-03". Without ";" or "_" the
		// default set above stays.
		if(channelInfo.contains(";")){
			String channelHead = channelInfo.split(";")[0];
			MyLog.e("---agnet--->", channelHead);
			if (channelHead.contains("_")) {
				Constants.TFYAPPSDKAgent = channelHead.split("_")[1];
				MyLog.e("---","agent"+Constants.TFYAPPSDKAgent);
			}
		}
		// Joins the agent's second and third dash-separated parts, so "app-abc-02" gives "abc02".
		// An agent with fewer than two dashes throws ArrayIndexOutOfBoundsException here, and the
		// rest of initView does not run.
		channel = Constants.TFYAPPSDKAgent.split("-")[1] + Constants.TFYAPPSDKAgent.split("-")[2];
		MyLog.e("---channel-->",channel);
		appVersion = versionName;
		app_name = name;

		type = activity.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE).getString("tfy_type", "");
		sharedPreferences = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// A null from getSPMembers, meaning nothing is stored yet, becomes an empty list so
		// checkUser can add to it.
		memberBaseInfos = getSPMembers() == null ? new ArrayList<UserInfo>() : getSPMembers();
		// Both requests go out together. The logo request reads gameid and SignKey when Volley
		// sends it, so it uses whatever getResoure has set by then.
		getSDK_Logo(activity);
		getData(activity);
	}

	/**
	 * Registers AppsFlyer with the given dev key and starts tracking on the application. The
	 * conversion and attribution callbacks only log what they receive, and debug logging is on
	 * whatever islog says.
	 */
	private static void AppsFlyerListener(Activity activity,String APPsFlyers_MY_DEV_KEY) {
		Log.d("","AppsFlyerListener111111111111111");
		AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> attributionData) {
				for (String attrName : attributionData.keySet()) {
					Log.d("AppsFlyer LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
				}
			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				Log.e("AppsFlyer LOG_TAG", "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
				for (String attrName : attributionData.keySet()) {
					Log.e("AppsFlyer LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
				}
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.e("AppsFlyer LOG_TAG", "error onAttributionFailure : " + errorMessage);
			}
		};
		AppsFlyerLib.getInstance().setDebugLog(true);

		AppsFlyerLib.getInstance().init(APPsFlyers_MY_DEV_KEY, conversionDataListener, activity.getApplicationContext());
		AppsFlyerLib.getInstance().start(activity.getApplication());
	}

	/**
	 * Step 1 of initialization: posts the device ids to get_sads.php. A "success" reply stores
	 * xf_token and chains to getResoure. "fail", an unreadable reply or a network error sets init
	 * to "1", and initFail runs only if a login is already waiting.
	 */
	private static void getData(Activity activity) {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
		String url = AppConfigUse.sCommonUrl + "get_sads.php";
		MyLog.e("--path--", url);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------ydy------->", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");

					if (status.equals("success")) {
						xf_token = jsonObject.getString("xf_token");
						getResoure(activity, xf_token);
					} else if (status.equals("fail")) {
						init = "1";
						if (init_try.equals("yes")) {
							initFail(activity, "1");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Fail volleyError", "onErrorResponse: ", e);
					// A reply without status or xf_token throws JSONException and ends here,
					// treated the same as "fail".
					init = "1";
					if (init_try.equals("yes")) {
						initFail(activity, "1");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("Fail volleyError", "onErrorResponse:", volleyError.getCause());
				Log.e("Fail volleyError", "onErrorResponse:" + volleyError.getMessage());
				init = "1";
				if (init_try.equals("yes")) {
					initFail(activity, "1");
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the body, so logintime and the Constants values
				// are read at send time, not when the request is queued. The sign covers every
				// value put before it, and is then added to the same map.
				Map<String, String> params = new HashMap<>();
				params.put("agent", Constants.TFYAPPSDKAgent);
				params.put("deviceType", "android");
				params.put("tfyuuid", Constants.TFYuuid);
				params.put("android_id", androidId);
				params.put("anid", Constants.XF_androidID);
				params.put("imei", Constants.XF_imeiID);
				params.put("oaid", Constants.XF_oaidID);
				params.put("versions", "2.0.0");
				params.put("logintime", logintime());
				// Signs with Constants.sTagKey. Constants.SignKey, used by the later requests, is
				// assigned only by getResoure.
				params.put("sign", EncryptUtil.encodeByMD5(TfyUtil.formatUrlMap(params, Constants.sTagKey)));
				return params;
			}
		};
		// Tagging with the activity lets ondestory cancel the request through cancelAll(activity).
		stringRequest.setTag(activity);
		getHttp().add(stringRequest);
	}

	/**
	 * Step 2: trades xf_token at xf_param.php for the game's ids and keys. On success it fills
	 * Constants, creates the QQ, WeChat and QQ wallet handles and sets init to "3". It then
	 * broadcasts INIT_SUCCESS and, if a login was requested early, runs login. Failures set init
	 * to "2" and call initFail when a login is waiting.
	 */
	private static void getResoure(Activity activity, String xf_token) {
		String url = AppConfigUse.sCommonUrl + "xf_param.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------resoure------->", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if (status.equals("success")) {
						Constants.TFYAPPSDKGameID = jsonObject.getString("gameid");
						Constants.TFYAPPSDKAppID = jsonObject.getString("appid");
						Constants.SignKey = jsonObject.getString("key");
						Constants.TFYWXAppid = jsonObject.getString("wx_appid");
						Constants.Testing_AppId = jsonObject.getString("bugoutKey");
						Constants.Reyun_AppId = jsonObject.getString("reyunkey");
						Constants.QQ_login_Appid = jsonObject.getString("qq_appid");
						Constants.MI_login_Appid = jsonObject.getString("mi_appid");
						// The value is discarded, but a reply without sv_logintime still throws
						// here. That happens after the Constants fields above are assigned and
						// before any handle is created, and the reply counts as a failure (init
						// "2").
						jsonObject.getString("sv_logintime");
						mTencent = Tencent.createInstance(Constants.QQ_login_Appid, activity.getApplicationContext());
						wxapi = WXAPIFactory.createWXAPI(activity, Constants.TFYWXAppid);
						wxapi.registerApp(Constants.TFYWXAppid);
						openApi = OpenApiFactory.getInstance(activity, Constants.QQ_Wallet_Appid);
						init = "3";
						Intent intent = new Intent();
						// init is already "3" when this broadcast goes out, so a login started by
						// its receivers takes the initialized branch.
						intent.setAction(Constants.INIT_SUCCESS);
						activity.sendBroadcast(intent);
						if (init_try.equals("yes")) {
							// Cleared first, so later init replies no longer treat a login as
							// pending.
							init_try = "no";
							login(activity);
						}
					} else if (status.equals("fail")) {
						init = "2";
						if (init_try.equals("yes")) {
							initFail(activity, "2");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Fail volleyError", "onErrorResponse: ", e);
					init = "2";
					if (init_try.equals("yes")) {
						initFail(activity, "2");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println(error.getMessage());				
				Log.e("Fail volleyError", "onErrorResponse:", error.getCause());
				Log.e("Fail volleyError", "onErrorResponse:" + error.getMessage());
				init = "2";
				if (init_try.equals("yes")) {
					initFail(activity, "2");
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("xf_token", xf_token);
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("logintime", logintime());
				p.put("deviceType", "android");
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.sTagKey)));
				return p;
			}
		};
		stringRequest.setTag(activity);
		getHttp().add(stringRequest);
	}

	/**
	 * Logs which kind of Volley error occurred. A timeout also moves CommonUrl to the next
	 * numbered host through initTimeoutFail, then falls through to the remaining instanceof
	 * checks. A null error is ignored.
	 */
	public static void checkError(VolleyError error) {
		if (error != null) {
			if (error instanceof TimeoutError) {
				Log.e("VolleyError", "checkError1: 网络请求超时，请重试！");
				initTimeoutFail();
			}
			if (error instanceof ServerError) {
				Log.e("VolleyError", "checkError2: 服务器异常");
				return;
			}
			if (error instanceof NetworkError) {
				Log.e("VolleyError", "checkError3: 请检查网络");
				return;
			}
			if (error instanceof ParseError) {
				Log.e("VolleyError", "checkError4: 数据格式错误");
				return;
			}
			error.getMessage();
		}
	}

	/**
	 * Each call raises the host number by one, so the first timeout gives 1, and commits it as
	 * url_Num in the login-data preferences. It uses the static context, so a TfyUtil must have
	 * been constructed first.
	 */
	private static void initTimeoutFail() {
		urlNum++;
		CommonUrl = "https://api" + urlNum + ".gamestudio.example/";
		Log.e("", "initTimeoutFail: " + CommonUrl);
		context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE).edit().putString("url_Num", urlNum + "").commit();
	}

	/**
	 * 这是带logo接口
	 **/
	private static void getSDK_Logo(Activity activity) {
		// Asks get_sdk_logo.php for a custom logo. "success" stores the returned name in sdk_logo
		// for setSdk_Logo, and "fail" restores "1". Network errors and unreadable replies leave
		// the previous value.
		String url = AppConfigUse.sCommonUrl + "get_sdk_logo.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------sdk_logo------->", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if (status.equals("success")) {
						sdk_logo = jsonObject.getString("name");
					} else if (status.equals("fail")) {
						sdk_logo = "1";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("gameid", Constants.TFYAPPSDKGameID);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("deviceType", "android");
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("logintime", logintime());
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		stringRequest.setTag(activity);
		getHttp().add(stringRequest);
	}

	/**
	 * Posts the app version to check_version.php. When is_update_version is "1" it opens
	 * Check_Update_Activity with apk_url, passing show "1" when is_must_update is "1" and "2"
	 * otherwise. A reply without these fields throws and nothing opens; a network error shows the
	 * content_fail toast.
	 */
	private static void getUpdate(Activity activity) {
		String url = AppConfigUse.sCommonUrl + "check_version.php";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyLog.e("------updata------->", s);
				Intent intent = new Intent();
				try {
					JSONObject jsonObject = new JSONObject(s);
					String is_update_version = jsonObject.getString("is_update_version");
					String is_must_update = jsonObject.getString("is_must_update");
					String apk_url = jsonObject.getString("apk_url");
					if (is_update_version.equals("1")) {
						intent.putExtra("apk_url", apk_url);
						if (is_must_update.equals("1")) {
							intent.putExtra("show", "1");
						} else {
							intent.putExtra("show", "2");
						}
						intent.setClass(activity, Check_Update_Activity.class);
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("gameid", Constants.TFYAPPSDKGameID);
				p.put("version", appVersion);
				p.put("deviceType", "android");
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("logintime", logintime());
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		postRequest.setTag(activity);
		getHttp().add(postRequest);
	}

	public void start(Activity activity) {
	}

	/**
	 * Forwarded from the host's onCreate, and shows the floating menu unconditionally. onResume
	 * shows it only while TFYBJ is 1.
	 */
	public void onCreate(Activity activity) {
		start(activity);
		FloatMenuService.getInstance().init(activity).showFloat();
	}

	public void onResume(Activity activity) {
		// TFYBJ becomes 1 when a login finishes without a real-name step, and 2 after login
		// failures, logout or clear. So the floating menu comes back on resume only for a
		// completed login.
		if (Constants.TFYBJ == 1) {
			FloatMenuService.getInstance().init(activity).showFloat();
		} else if (Constants.TFYBJ == 2) {
		}
	}

	public static void hideFloat() {
		FloatMenuManager.getInstance().hideFloatingView();
	}

	/**
	 * Hides the floating view; onResume decides whether it returns.
	 */
	public void onPause() {
		hideFloat();
	}

	/**
	 * Removes the floating menu and cancels every request tagged with this activity, since every
	 * sender here tags with its activity. It then stops the LongRunningService that loginSuccess
	 * started.
	 */
	public void ondestory(Activity activity) {
		FloatMenuService.getInstance().destroyFloat();
		getHttp().cancelAll(activity);
		Intent intent = new Intent();
		intent.setClass(activity, LongRunningService.class);
		activity.stopService(intent);
	}

	public void OnRefresh(Activity activity) {
		// When Constants.TFYTingfu is "1", TingfuActivity is shown with urlp. Otherwise TFYBJ 1
		// clears TFYTanChuan and re-shows the float, while TFYBJ 2 reopens YiJitanchung, the
		// screen login shows when no account type is stored.
		if (Constants.TFYTingfu.equals("1")) {
			Intent intent = new Intent();
			intent.putExtra("urlp", urlp);
			intent.setClass(activity, TingfuActivity.class);
			activity.startActivity(intent);
		} else {
			if (Constants.TFYBJ == 1) {
				Constants.TFYTanChuan = 0;
				onResume(activity);
			} else if (Constants.TFYBJ == 2) {
				activity.startActivity(new Intent(activity, YiJitanchung.class));
			}
		}
	}

	// account_login
	public void bdhttplogin(Activity activity) {
		// Account login replays the stored name and the password unsealed from tfy_pwd. Both are
		// captured here, so getParams sends these values even if the preferences change before
		// sending.
		SharedPreferences preferences = context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE);
		String username = preferences.getString("tfy_name", "");
		String password = EncryptUtil.unseal(preferences.getString("tfy_pwd", ""));
		String url = AppConfigUse.sCommonUrl + "login.php";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyLog.e("------bd------->", s);
				Intent intent = new Intent();
				try {
					JSONObject jsonObject = new JSONObject(s);
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					if (status.equals("success")) {
						// An is_kid_banned of "1" opens Anti_TipActivity and returns before any
						// session field or preference is written.
						if(jsonObject.has("is_kid_banned") && jsonObject.getString("is_kid_banned").equals("1") ){
							intent.setClass(context, Anti_TipActivity.class);
							activity.startActivity(intent);
							return;
						}
						Constants.TFYToken = jsonObject.getString("token");
						Constants.TFYuserid = jsonObject.getString("userid");
						Constants.IS_Bind_mobile = jsonObject.getString("is_bind_mobile");
						Constants.Loginid = jsonObject.getString("loginid");
						Constants.is_kid_banned = jsonObject.getString("is_kid_banned");
						ToastHelper.toast(context.getApplicationContext(), "" + msg);
						Log.e("status", "status json="+status);
						// Credentials are written back only after a success, with the password
						// sealed again. saveSPMember then moves this account to the end of the
						// saved list.
						context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE).edit().putString("tfy_name", username).putString("tfy_pwd", EncryptUtil.seal(password)).putString("tfy_type", jsonObject.getString("user_type")).commit();
						saveSPMember(username,password,jsonObject.getString("user_type"));
						String is_certify = jsonObject.getString("is_certify");
						
						// is_certify "1" sends the user to RealName_Activity with the session
						// values as extras. That path does not call loginSuccess here, and TFYBJ
						// is left unchanged.
						if (is_certify.equals("1")) {
							intent.setClass(context, RealName_Activity.class);
							intent.putExtra("userid", jsonObject.getString("userid"));
							intent.putExtra("user_type", jsonObject.getString("user_type"));
							intent.putExtra("token1", jsonObject.getString("token"));
							intent.putExtra("is_bind_mobile", jsonObject.getString("is_bind_mobile"));
							activity.startActivity(intent);
						} else {
							Constants.TFYBJ = 1;
							loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid,Constants.is_kid_banned,"account");
						}
					}
					// "fail" marks the session logged out and reopens YiJitanchung. Any other
					// status does nothing, and a reply without a field read above throws and is
					// only printed.
					if (status.equals("fail")) {
						ToastHelper.toast(context.getApplicationContext(), "" + msg);
						Constants.TFYBJ = 2;
						intent.setClass(activity, YiJitanchung.class);
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only shows the content_fail toast; TFYBJ and the screens stay as
				// they were.
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("anid", Constants.XF_androidID);
				p.put("imei", Constants.XF_imeiID);
				p.put("oaid", Constants.XF_oaidID);
				p.put("username", username);
				p.put("password", password);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("gameid", Constants.TFYAPPSDKGameID);
				p.put("deviceType", "android");
				p.put("appid", Constants.TFYAPPSDKAppID);
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("logintime", logintime());
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		postRequest.setTag(activity);
		getHttp().add(postRequest);
	}

	// Phone_login
	public void Phonehttplogin(String username, Activity activity) {
		// Phone login sends only the username, and the reply carries everything else. On success
		// the saved list is reversed before this account is appended, so [A, B] becomes [B, A, C]
		// for account C. The stored password field is the text "null".
		String url = AppConfigUse.sCommonUrl + "login_mobile_enter.php";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyLog.e("------phone------->", s);
				Intent intent = new Intent();
				try {
					JSONObject jsonObject = new JSONObject(s);
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					if (status.equals("success")) {
						if(jsonObject.has("is_kid_banned") && jsonObject.getString("is_kid_banned").equals("1") ){
							intent.setClass(context, Anti_TipActivity.class);
							activity.startActivity(intent);
							return;
						}
						Constants.TFYuserid = jsonObject.getString("userid");
						Constants.TFYToken = jsonObject.getString("token");
						Constants.IS_Bind_mobile = jsonObject.getString("is_bind_mobile");
						Constants.Loginid = jsonObject.getString("loginid");
						Constants.is_kid_banned = jsonObject.getString("is_kid_banned");
						ToastHelper.toast(context.getApplicationContext(), "" + msg);
						context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE).edit().putString("tfy_name", username).putString("tfy_type", jsonObject.getString("user_type")).commit();
						// Set only on this login path; initView resets it to false.
						isExchange = true;
						Collections.reverse(TfyUtil.memberBaseInfos);
						saveSPMember(username,"null",jsonObject.getString("user_type"));
						String is_certify = jsonObject.getString("is_certify");
						if (is_certify.equals("1")) {
							intent.setClass(context, RealName_Activity.class);
							intent.putExtra("userid", jsonObject.getString("userid"));
							intent.putExtra("user_type", jsonObject.getString("user_type"));
							intent.putExtra("token1", jsonObject.getString("token"));
							intent.putExtra("is_bind_mobile", jsonObject.getString("is_bind_mobile"));
							activity.startActivity(intent);
						} else {
							Constants.TFYBJ = 1;
							loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid,Constants.is_kid_banned,"phone");
						}
					}
					if (status.equals("fail")) {
						ToastHelper.toast(context.getApplicationContext(), "" + msg);
						Constants.TFYBJ = 2;
						intent.setClass(activity, YiJitanchung.class);
						activity.startActivity(intent);
					}
					// Runs after either status, but not after the is_kid_banned return or an
					// exception.
					Exchange_Account_Activity.onfinish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("anid", Constants.XF_androidID);
				p.put("imei", Constants.XF_imeiID);
				p.put("oaid", Constants.XF_oaidID);
				p.put("username", username);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("gameid", Constants.TFYAPPSDKGameID);
				p.put("deviceType", "android");
				p.put("appid", Constants.TFYAPPSDKAppID);
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("logintime", logintime());
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		postRequest.setTag(activity);
		getHttp().add(postRequest);
	}

	// wxaccount_login
	public void wxbdhttplogin(Activity activity) {
		// Re-sends the stored tfy_oid and, when Constants.TFYWXcode is not empty, that code as
		// tfycode. is_oauth "1" sets is_wx to false, marks the session logged out and reopens
		// YiJitanchung instead of reading status.
		String oid = context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE).getString("tfy_oid", "");
		String url = AppConfigUse.sCommonUrl + "wx_login_enter.php";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyLog.e("------wx------->", s);
				Intent intent = new Intent();
				try {
					JSONObject jsonObject = new JSONObject(s);
					String is_oauth = jsonObject.optString("is_oauth");
					if (is_oauth.equals("1")) {
						Constants.TFYBJ = 2;
						Constants.is_wx = false;
						intent.setClass(activity, YiJitanchung.class);
						activity.startActivity(intent);
					} else {
						Constants.is_wx = true;
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						if (status.equals("success")) {
							if(jsonObject.has("is_kid_banned") && jsonObject.getString("is_kid_banned").equals("1")){
								intent.setClass(context, Anti_TipActivity.class);
								activity.startActivity(intent);
								return;
							}
							Constants.TFYuserid = jsonObject.getString("userid");
							Constants.TFYToken = jsonObject.getString("token");
							Constants.IS_Bind_mobile = jsonObject.getString("is_bind_mobile");
							Constants.is_kid_banned = jsonObject.getString("is_kid_banned");
							final String wx_oid = jsonObject.getString("oid");
							final String user_type = jsonObject.getString("user_type");
							Constants.Loginid = jsonObject.getString("loginid");
							SharedPreferences preferences = context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE);
							preferences.edit().putString("tfy_type", user_type).commit();
							// The returned oid replaces tfy_oid, so the next automatic login sends
							// it. Type and oid are written by two separate commits.
							preferences.edit().putString("tfy_oid", wx_oid).commit();
							Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							String is_certify = jsonObject.getString("is_certify");
							if (is_certify.equals("1")) {
								intent.setClass(context, RealName_Activity.class);
								intent.putExtra("userid", jsonObject.getString("userid"));
								intent.putExtra("user_type", jsonObject.getString("user_type"));
								intent.putExtra("token1", jsonObject.getString("token"));
								intent.putExtra("is_bind_mobile", jsonObject.getString("is_bind_mobile"));
								activity.startActivity(intent);
							} else {
								Constants.TFYBJ = 1;
								loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid,Constants.is_kid_banned,"weixin");
							}
							// Runs after both success branches, real-name and direct, but not
							// after the is_kid_banned return.
							YiJitanchung.onfinish();
						}
						if (status.equals("fail")) {
							Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							Constants.TFYBJ = 2;
							intent.setClass(activity, YiJitanchung.class);
							activity.startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError volleyError) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("anid", Constants.XF_androidID);
				p.put("imei", Constants.XF_imeiID);
				p.put("oaid", Constants.XF_oaidID);
				p.put("oid", oid);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("gameid", Constants.TFYAPPSDKGameID);
				p.put("deviceType", "android");
				p.put("appid", Constants.TFYAPPSDKAppID);
				// tfycode goes into the map before signing, so when it is present its value also
				// becomes part of the signed string.
				if (!Constants.TFYWXcode.equals("")) {
					p.put("tfycode", Constants.TFYWXcode);
				}
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("logintime", logintime());
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		postRequest.setTag(activity);
		getHttp().add(postRequest);
	}

	// qqaccount_login
	public void qqbdhttplogin(Activity activity) {
		// Same flow as wxbdhttplogin for type "4": the stored oid goes out as qq_oid, and the
		// reply's qq_oid is stored back into tfy_oid. is_oauth "1" clears is_qq.
		String oid = context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE).getString("tfy_oid", "");
		String url = AppConfigUse.sCommonUrl + "qq_login_enter.php";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyLog.e("------qq------->", s);
				Intent intent = new Intent();
				try {
					JSONObject jsonObject = new JSONObject(s);
					String is_oauth = jsonObject.optString("is_oauth");
					if (is_oauth.equals("1")) {
						Constants.TFYBJ = 2;
						Constants.is_qq = false;
						intent.setClass(activity, YiJitanchung.class);
						activity.startActivity(intent);
					} else {
						Constants.is_qq = true;
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						if (status.equals("success")) {
							if(jsonObject.has("is_kid_banned") && jsonObject.getString("is_kid_banned").equals("1")){
								intent.setClass(context, Anti_TipActivity.class);
								activity.startActivity(intent);
								return;
							}
							Constants.TFYuserid = jsonObject.getString("userid");
							Constants.TFYToken = jsonObject.getString("token");
							Constants.IS_Bind_mobile = jsonObject.getString("is_bind_mobile");
							Constants.is_kid_banned = jsonObject.getString("is_kid_banned");
							final String qq_oid = jsonObject.getString("qq_oid");
							final String user_type = jsonObject.getString("user_type");
							Constants.Loginid = jsonObject.getString("loginid");
							SharedPreferences preferences = context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE);
							preferences.edit().putString("tfy_type", user_type).commit();
							preferences.edit().putString("tfy_oid", qq_oid).commit();
							Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							String is_certify = jsonObject.getString("is_certify");
							if (is_certify.equals("1")) {
								intent.setClass(context, RealName_Activity.class);
								intent.putExtra("userid", jsonObject.getString("userid"));
								intent.putExtra("user_type", jsonObject.getString("user_type"));
								intent.putExtra("token1", jsonObject.getString("token"));
								intent.putExtra("is_bind_mobile", jsonObject.getString("is_bind_mobile"));
								activity.startActivity(intent);
							} else {
								loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned,"qq");
								Constants.TFYBJ = 1;
							}
							YiJitanchung.onfinish();
						}
						if (status.equals("fail")) {
							Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							Constants.TFYBJ = 2;
							intent.setClass(activity, YiJitanchung.class);
							activity.startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError volleyError) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("anid", Constants.XF_androidID);
				p.put("imei", Constants.XF_imeiID);
				p.put("oaid", Constants.XF_oaidID);
				p.put("qq_oid", oid);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("gameid", Constants.TFYAPPSDKGameID);
				p.put("deviceType", "android");
				p.put("appid", Constants.TFYAPPSDKAppID);
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("logintime", logintime());
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		postRequest.setTag(activity);
		getHttp().add(postRequest);
	}

	// miaccount_login
	public void mibdhttplogin(Activity activity) {
		// Same flow for type "6": the stored oid is sent as miid to AppConfigUse.Mi_Login_Enter, a
		// full address rather than one built from sCommonUrl. The reply's miid replaces tfy_oid.
		String oid = context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE).getString("tfy_oid", "");
		String url = AppConfigUse.Mi_Login_Enter;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyLog.e("------mi------->", s);
				Intent intent = new Intent();
				try {
					JSONObject jsonObject = new JSONObject(s);
					String is_oauth = jsonObject.optString("is_oauth");
					if (is_oauth.equals("1")) {
						Constants.TFYBJ = 2;
						Constants.is_mi = false;
						intent.setClass(activity, YiJitanchung.class);
						activity.startActivity(intent);
					} else {
						Constants.is_mi = true;
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						if (status.equals("success")) {
							if(jsonObject.has("is_kid_banned") && jsonObject.getString("is_kid_banned").equals("1")){
								intent.setClass(context, Anti_TipActivity.class);
								activity.startActivity(intent);
								return;
							}
							Constants.TFYuserid = jsonObject.getString("userid");
							Constants.TFYToken = jsonObject.getString("token");
							Constants.IS_Bind_mobile = jsonObject.getString("is_bind_mobile");
							Constants.is_kid_banned = jsonObject.getString("is_kid_banned");
							final String mi_oid = jsonObject.getString("miid");
							final String user_type = jsonObject.getString("user_type");
							Constants.Loginid = jsonObject.getString("loginid");
							SharedPreferences preferences = context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE);
							preferences.edit().putString("tfy_type", user_type).commit();
							preferences.edit().putString("tfy_oid", mi_oid).commit();
							Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							String is_certify = jsonObject.getString("is_certify");
							if (is_certify.equals("1")) {
								intent.setClass(context, RealName_Activity.class);
								intent.putExtra("userid", jsonObject.getString("userid"));
								intent.putExtra("user_type", jsonObject.getString("user_type"));
								intent.putExtra("token1", jsonObject.getString("token"));
								intent.putExtra("is_bind_mobile", jsonObject.getString("is_bind_mobile"));
								activity.startActivity(intent);
							} else {
								loginSuccess(activity, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid,Constants.is_kid_banned,"xiaomi");
								Constants.TFYBJ = 1;
							}
							YiJitanchung.onfinish();
						}
						if (status.equals("fail")) {
							Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							Constants.TFYBJ = 2;
							intent.setClass(activity, YiJitanchung.class);
							activity.startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError volleyError) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("anid", Constants.XF_androidID);
				p.put("imei", Constants.XF_imeiID);
				p.put("oaid", Constants.XF_oaidID);
				p.put("miid", oid);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("gameid", Constants.TFYAPPSDKGameID);
				p.put("deviceType", "android");
				p.put("appid", Constants.TFYAPPSDKAppID);
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("logintime", logintime());
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		postRequest.setTag(activity);
		getHttp().add(postRequest);
	}
	
	public static void exchange(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, QhzhActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Broadcasts LOGIN_OUT and marks the session logged out. It then gives the same Intent an
	 * explicit class to stop LongRunningService. The stored credentials are kept, so a later login
	 * replays them.
	 */
	public static void login_out(Activity activity) {
		Intent intent = new Intent();
		intent.setAction(Constants.LOGIN_OUT);
		activity.sendBroadcast(intent);
		Constants.TFYBJ = 2;
		intent.setClass(activity, LongRunningService.class);
		activity.stopService(intent);
	}

	/**
	 * Entry point for the host app. Before init reaches "3" it records the request in init_try,
	 * and an earlier failure ("1" or "2") goes straight to initFail. Once initialized, tfy_type
	 * picks the request: "1" bdhttplogin, "2" wxbdhttplogin, "3" Phonehttplogin, "4"
	 * qqbdhttplogin, "6" mibdhttplogin. Anything else, including the empty type after clear, opens
	 * YiJitanchung with request code 100187 and FLAG_ACTIVITY_CLEAR_TASK.
	 */
	public static void login(Activity activity) {
		if (!init.equals("3")) {
			init_try = "yes";
			// "0"：配置请求仍在进行中，其成功后会接着登录
			if (init.equals("1")) {
				initFail(activity, "1");
			} else if (init.equals("2")) {
				initFail(activity, "2");
			}
		} else {
			SharedPreferences preferences = activity.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE);
			String type = preferences.getString("tfy_type", "");
			String username = preferences.getString("tfy_name", "");
			if(type.equals("2")){
				TfyUtil.getInstance(activity).wxbdhttplogin(activity);
			}else if (type.equals("3")){
				TfyUtil.getInstance(activity).Phonehttplogin(username, activity);
			}else if(type.equals("1")){
				TfyUtil.getInstance(activity).bdhttplogin(activity);
			}else if (type.equals("4")) {
				TfyUtil.getInstance(activity).qqbdhttplogin(activity);
			}else if (type.equals("6")) {
				TfyUtil.getInstance(activity).mibdhttplogin(activity);
			}else{
				Constants.TFYBJ = 2;
				Intent intent = new Intent();
				intent.setClass(activity, YiJitanchung.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivityForResult(intent, 100187);
			}

		}
	}

	/**
	 * Opens Community_Web_Activity on a page under CommonUrl with userid, loginid and token in the
	 * query. The address is handed over through the static Constants.community_URL, which
	 * community also writes.
	 */
	public static void UserInfo(Activity activity) {
		Intent intent = new Intent();
		Constants.community_URL = CommonUrl + "/privacy/list?userid=" + Constants.TFYuserid + "&loginid=" + Constants.Loginid + "&token=" + Constants.TFYToken;
		MyLog.e("------community_URL-------",Constants.community_URL);
		intent.setClass(activity, Community_Web_Activity.class);
		activity.startActivity(intent);
	}

	/**
	 * Same hand-off as UserInfo, with the forum address fixed here and only the user id and
	 * gameType in the query.
	 */
	public static void community(Activity activity,String gameType) {
		Intent intent = new Intent();
		Constants.community_URL = "https://bbs.gamestudio.example/pe/login/validateLogin?userAccount="+ Constants.TFYuserid + "&gameType=" + gameType;
		MyLog.e("------community_URL-------",Constants.community_URL);
		intent.setClass(activity, Community_Web_Activity.class);
		activity.startActivity(intent);
	}

	/**
	 * Empties the whole login-data preference file (name, sealed password, type, oid, url_Num) and
	 * marks the session logged out, so the next login opens YiJitanchung. The saved-account list
	 * in "userInfo" is not touched.
	 */
	public static void clear(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
		Constants.TFYBJ = 2;
	}

	public static void setSdk_Logo(Activity activity) {
		// The activity layout must contain R.id.tfy_logo. A sdk_logo other than "1" is fetched
		// through the shared queue with a new BitmapCache, showing tfy_logo while loading and on
		// error. "1" sets the drawable as the view's background rather than its image.
		ImageView iv = activity.findViewById(R.id.tfy_logo);
		if (!sdk_logo.equals("1")) {
			ImageLoader loader = new ImageLoader(TfyUtil.getHttp(), new BitmapCache());
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.tfy_logo, R.drawable.tfy_logo);
			loader.get(sdk_logo, listener);
		} else {
			iv.setBackgroundResource(R.drawable.tfy_logo);
		}
	}

	/**
	 * 按键名排序后拼接参数值并追加密钥，用于生成签名
	 * */
	public static String formatUrlMap(Map<String, String> paraMap, String key) {
		// Builds the text that EncryptUtil.encodeByMD5 turns into sign. Entries are sorted by key
		// with String.compareTo, so upper case sorts before lower case. Values are concatenated
		// without keys or separators, then the key is appended. For {logintime=100, agent=a,
		// deviceType=android} and key K the result is "aandroid100K". A null value adds the four
		// letters "null", and any exception returns null.
		try {
			List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(paraMap.entrySet());
			Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
				@Override
				public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
					return o1.getKey().compareTo(o2.getKey());
				}
			});
			// 构造签名键值对的格式
			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> item : entries) {
				builder.append(item.getValue());
			}
			String urlMapStr = builder.toString() + key;
			// The substring spans the whole string, so both returns give the same text.
			if (!urlMapStr.isEmpty()) {
				return urlMapStr.substring(0, urlMapStr.length());
			}
			return urlMapStr;
		} catch (Exception e) {
			return null;
		}
	}

	public void BeginPay(String amount, String productname, String userid, String type, String productid, String roleid, String serverid, String attach) {
		// Packs the order into a PayProductInfo, including Constants.SignKey, and keeps attach in
		// Constants.TFYAPPSDKsAttach. BeginPayActivity is started from the static context, which
		// may not be an activity, so FLAG_ACTIVITY_NEW_TASK is added.
		Constants.TFYAPPSDKsAttach = attach;
		PayProductInfo info = new PayProductInfo();
		info.amount = amount;
		info.productname = productname;
		info.userid = userid;
		info.type = type;
		info.productid = productid;
		info.key = Constants.SignKey;
		info.roleid = roleid;
		info.serverid = serverid;
		info.attach = Constants.TFYAPPSDKsAttach;
		Intent intent = new Intent(context.getApplicationContext(), BeginPayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(BeginPayActivity.sTagBundleKeySerializable, info);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String logintime() {
		// Unix time in whole seconds as text; 12345678 ms gives "12345". Each getParams calls it,
		// so it is part of every signed string.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * 以最简单的正则表达式，判断手机号格式是否正确
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// Accepts exactly 11 digits: a three-digit prefix from the listed ranges followed by 8
		// more. "13812345678" matches. "15412345678" fails because 15 may not be followed by 4,
		// and "17912345678" fails because 17 allows only 0-8. A null argument throws.
		boolean isValid = false;
		//校验本公司手机号规则
		String regex = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$"; 
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phoneNumber);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	// 显示历史账号记录
	public static List<UserInfo> getSPMembers() {
		// Parses the "members" text that saveSPMember writes: records joined by ",", each
		// "user/sealedPassword/type". Passwords are unsealed on the way out, and null is returned
		// when nothing is stored. Every record must split into at least three parts on "/", or
		// ArrayIndexOutOfBoundsException reaches the caller.
		List<UserInfo> infos = new ArrayList<UserInfo>();
		String members = sharedPreferences.getString("members", "");
		if (members != "") {
			MyLog.e("----get-userinfos--->", members);
			if (members.contains(",")) {
				String[] listuser = members.split(",");
				for (String str : listuser) {
					UserInfo info = new UserInfo();
					String[] users = str.split("/");
					info.setUser(users[0]);
					info.setPassword(EncryptUtil.unseal(users[1]));
					info.setType(users[2]);
					infos.add(info);
				}
			}else {
				UserInfo info = new UserInfo();
				String[] users = members.split("/");
				info.setUser(users[0]);
				info.setPassword(EncryptUtil.unseal(users[1]));
				info.setType(users[2]);
				infos.add(info);
			}
			
		}else {
			return null;
		}
		return infos;
	}
	
	// 保存历史账号：同一账号只保留一条，并更新密码和类型；密码经 EncryptUtil.seal 加密后保存
	public static void saveSPMember(String user,String password,String type) {
		// memberBaseInfos must be non-null, which initView ensures. checkUser puts the account
		// last, then the whole list is rewritten; accounts A (type 1) and B (type 3) are stored as
		// "A/<sealed>/1,B/<sealed>/3".
		checkUser(user, password, type);
		String infos = "";
		for (UserInfo info : memberBaseInfos) {
			String userinfo = info.getUser()+"/"+ EncryptUtil.seal(info.getPassword())+"/" + info.getType();
			if (infos == "") {
				infos = userinfo;
			}else {
				infos = infos+","+userinfo;
			}
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("members", infos);
		editor.commit();
		MyLog.e("----set-userinfos--->", infos);
	}
	
	public static void checkUser(String user,String password,String type) {
		// Removes the first entry with the same user name, if any, then appends the new one. The
		// newest login is always last, and a name appears once provided the list held no
		// duplicates before.
		int index = -1;
		if (memberBaseInfos != null && memberBaseInfos.size() > 0) {
			for (int i = 0; i < memberBaseInfos.size(); i++) {
				if (memberBaseInfos.get(i).getUser().equals(user)) {
					index = i;
					break;
				}
			}
		}
		if (index > -1) {
			memberBaseInfos.remove(index);
		}
		UserInfo info = new UserInfo();
		info.setUser(user);
		info.setPassword(password);
		info.setType(type);
		memberBaseInfos.add(info);
	}
	
	public void sendCrash(Context applicationContext) {
		/**
		 * 崩溃处理
		 * */
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Installs CrashHandler with the given context; initView passes its activity.
		crashHandler.init(applicationContext);
	}
	
	public static String getAppVersionName(Context context) {
		// Returns the package's versionName, or "" when it is null, empty or the lookup throws.
		// initView stores it in appVersion, which getUpdate sends as version.
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * qq登录拿到code去后端验证
	 * */
	public static void QQhttplogin(Activity context,String code) {
		// Exchanges a QQ authorization code at qq_login.php while a progress dialog is shown.
		// Every outcome dismisses the dialog unless the activity is finishing, so nothing is
		// dismissed on a window being torn down. Success stores type, qq_oid and the session
		// fields, then continues as qqbdhttplogin does.
		ShowProgressDialog progressDialog = new ShowProgressDialog(context);
		progressDialog.show();

		String url = AppConfigUse.sCommonUrl + "qq_login.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------qq------->", response);
				if (!context.isFinishing()) {
					if (progressDialog != null && progressDialog.isShow()) {
						progressDialog.dismiss();
					}
				}
				Intent intent = new Intent();
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					if (status.equals("success")) {
						if(jsonObject.has("is_kid_banned") && jsonObject.getString("is_kid_banned").equals("1")){
							intent.setClass(context, Anti_TipActivity.class);
							context.startActivity(intent);
							return;
						}
						final String user_type = jsonObject.getString("user_type");
						final String qq_oid = jsonObject.getString("qq_oid");
						Constants.Loginid = jsonObject.getString("loginid");
						SharedPreferences preferences = context.getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE);
						preferences.edit().putString("tfy_type", user_type).commit();
						preferences.edit().putString("tfy_oid", qq_oid).commit();
						Constants.is_qq = true;
						Constants.TFYuserid = jsonObject.getString("userid");
						Constants.TFYToken = jsonObject.getString("token");
						Constants.IS_Bind_mobile = jsonObject.getString("is_bind_mobile");
						Constants.is_kid_banned = jsonObject.getString("is_kid_banned");
						ToastHelper.toast(context.getApplicationContext(), "" + msg);
						String is_certify = jsonObject.getString("is_certify");
						if (is_certify.equals("1")) {
							intent.setClass(context, RealName_Activity.class);
							intent.putExtra("userid", Constants.TFYuserid);
							intent.putExtra("user_type", user_type);
							intent.putExtra("is_bind_mobile", Constants.IS_Bind_mobile);
							context.startActivity(intent);
						} else {
							Constants.TFYBJ = 1;
							loginSuccess(context, intent, Constants.TFYuserid, Constants.TFYToken, Constants.IS_Bind_mobile, Constants.Loginid, Constants.is_kid_banned,"qq");
						}
						YiJitanchung.onfinish();
					}
					if (status.equals("fail")) {
						ToastHelper.toast(context.getApplicationContext(), "" + msg);
						if (!context.isFinishing()) {
							if (progressDialog != null && progressDialog.isShow()) {
								progressDialog.dismiss();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!context.isFinishing()) {
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.dismiss();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.content_fail), Toast.LENGTH_SHORT).show();
				if (!context.isFinishing()) {
					if (progressDialog != null && progressDialog.isShow()) {
						progressDialog.dismiss();
					}
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("tfycode", code);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("gameid", Constants.TFYAPPSDKGameID);
				p.put("deviceType", "android");
				p.put("anid", Constants.XF_androidID);
				p.put("imei", Constants.XF_imeiID);
				p.put("oaid", Constants.XF_oaidID);
				p.put("appid", Constants.TFYAPPSDKAppID);
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("logintime", logintime());
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		stringRequest.setTag(context);
		TfyUtil.getHttp().add(stringRequest);
	}

	/**
	 * Called on an init failure while a login is waiting: step "1" repeats getData, and "2"
	 * repeats getResoure with the stored xf_token. The budget of four is shared by both steps for
	 * the life of the process. Starting from 0, failures one to four retry silently and the fifth
	 * shows the dialog.
	 */
	private static void initFail(final Activity activity,String step) {

		// 自动重试最多 4 次，一次一个请求，其失败再回到这里；都失败后才显示对话框
		if (timeNum < 4) {
			timeNum = timeNum + 1;
			if (step.equals("1")){
				TfyUtil.getData(activity);
			}else if (step.equals("2")){
				TfyUtil.getResoure(activity, xf_token);
			}
			System.out.println("第" + timeNum + "次执行");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.initfail_tips));
		builder.setMessage(activity.getString(R.string.initfail_tips_text));
		// Not cancelable, so the user must choose retry or exit.
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(R.string.try_again), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// One more attempt. timeNum is already 4, so if this fails too the dialog comes
				// back.
				if (step.equals("1")){
					TfyUtil.getData(activity);
				}else if (step.equals("2")){
					TfyUtil.getResoure(activity,xf_token);
				}
			}
		});
		builder.setNegativeButton(activity.getString(R.string.login_out_exit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Exit sets TFYBJ to 1 and broadcasts Constants.Exit.
				Constants.TFYBJ = 1;
				Intent intent = new Intent();
				intent.setAction(Constants.Exit);
				activity.sendBroadcast(intent);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private static void initNoNetworkFail() {
	}

	/**
	 * Fetches orders recorded for the current user and passes each to BeginPayActivity.paySuccess
	 * in array order. getString returns the order field as text whether the server sends a JSON
	 * array or a string holding one, so both parse. An element without a read field stops the loop
	 * there, and network errors are ignored.
	 */
	public static void sendOrder(Context activity){
		String url = AppConfigUse.sCommonUrl + "sendorder.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------order--dingdan----->", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if (status.equals("success")) {
						String order = jsonObject.getString("order");
						JSONArray array = new JSONArray(order);
						for (int i = 0;i < array.length();i ++ ){
							JSONObject orderJson = (JSONObject) array.get(i);
							String orderid = orderJson.getString("orderid");
							String amount = orderJson.getString("amount");
							String roleid = orderJson.getString("roleid");
							String productid = orderJson.getString("productid");
							String chargetime = orderJson.getString("chargetime");
							MyLog.e("---dingdan---",orderid+"---"+amount+"---"+roleid+"---"+productid+"---"+chargetime);
							BeginPayActivity.paySuccess(activity,orderid,amount,roleid,productid,chargetime);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("deviceType", "android");
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("logintime", logintime());
				p.put("userid", Constants.TFYuserid);
				MyLog.e("---sss222", p.toString());
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		stringRequest.setTag(activity);
		TfyUtil.getHttp().add(stringRequest);
	}
	/**
	 * Reports orderid to confirmorder.php for the current user. The reply is only logged and
	 * errors are ignored, so no caller learns whether the report was accepted.
	 */
	public static void get_Confirmorder(Context activity,String orderid){
		String url = AppConfigUse.sCommonUrl + "confirmorder.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.e("------order------->", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("deviceType", "android");
				p.put("tfyuuid", Constants.TFYuuid);
				p.put("agent", Constants.TFYAPPSDKAgent);
				p.put("logintime", logintime());
				p.put("orderid", orderid);
				p.put("userid", Constants.TFYuserid);
				p.put("sign", EncryptUtil.encodeByMD5(formatUrlMap(p, Constants.SignKey)));
				return p;
			}
		};
		stringRequest.setTag(activity);
		TfyUtil.getHttp().add(stringRequest);
	}

	/**
	 * Final step of each login path that skips the real-name screen, and a loginid of "0" reopens
	 * YiJitanchung instead. Otherwise the Intent is broadcast as LOGIN_SUCCESS to this app's
	 * package only, with the session in extras. It is then given an explicit class and used to
	 * start LongRunningService, so the service gets the same extras. Last, the login is reported
	 * to SolarEngine, AppLog and AppsFlyer.
	 */
	public static void loginSuccess(Activity activity, Intent intent, String userid, String token, String is_bind_mobile, String loginid,String is_kid_banned,String loginType) {
		if (loginid.equals("0")) {
			intent.setClass(activity, YiJitanchung.class);
			activity.startActivity(intent);
		} else {
			intent.setAction(Constants.LOGIN_SUCCESS);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);
			bundle.putString("token", token);
			bundle.putString("is_bind_mobile", is_bind_mobile);
			bundle.putString("loginid", loginid);
			bundle.putString("is_kid_banned", is_kid_banned);
			intent.putExtras(bundle);
			intent.setPackage(activity.getPackageName());
			activity.sendBroadcast(intent);
			intent.setClass(activity, LongRunningService.class);
			activity.startService(intent);
			JSONObject eventAttributes = new JSONObject();
			SolarEngineManager.getInstance().trackAppLogin(loginType, "success", eventAttributes);
			GameReportHelper.onEventLogin("login", true);
			Map<String, Object> eventValues = new HashMap<String, Object>();
			// Uses the static context field, not the activity argument.
			AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValues);
		}
	}
}
