/*
 * Holds the server endpoint names the SDK requests. There is a base address made of the shared
 * TfyUtil.CommonUrl plus an app/ folder, many bare script names that carry no host, and three full
 * addresses under a mi/ folder. Nothing here runs, and every value is fixed once the class is
 * initialized.
 */
package com.soldeza.sdk.game.web;

import com.soldeza.sdk.game.util.TfyUtil;

public class AppConfigUse {
	/**
	 * The two parts are joined with no separator added, so CommonUrl has to end in a slash for
	 * app/ to become a folder under it.
	 */
	public static final String sCommonUrl = TfyUtil.CommonUrl+"app/";
	public static final String Api_Login = "login.php";//登录
	public static final String Login_Mobile_Enter = "login_mobile_enter.php";//手机号登入界面
	public static final String Wx_Login_Check = "wx_login_check.php";//微信登入检查
	public static final String Mobile_Reg = "mobile_reg.php";		 //手机号注册
	/**
	 * Unlike the bare names, these three already contain CommonUrl and sit under mi/ rather than
	 * app/. Joining them to sCommonUrl would put the base in twice.
	 */
	public static final String Mi_Login = TfyUtil.CommonUrl+"mi/mi_login.php";
	public static final String Mi_Login_Enter = TfyUtil.CommonUrl+"mi/mi_login_enter.php";
	public static final String Mi_Login_Check = TfyUtil.CommonUrl+"mi/mi_login_check.php";
	public static final String Find_Pwd_Nobind = "find_pwd_nobind.php";//找回密码(未绑定)
	public static final String Find_Pwd_Hasbind = "find_pwd_hasbind.php";//找回密码(已绑定)
	public static final String Api_Bind = "bind.php"; //绑定手机号和邮箱
	/**
	 * One declaration defines this group of nine constants. The last one, real_name_action,
	 * carries its own certify/ subfolder, so when joined to a base it reaches one level deeper
	 * than its neighbours.
	 */
	public static final String Get_Pay_Action = "get_pay_notice.php",//查询订的的接口
			Confirmorder = "confirmorder.php",//确认订单
			Api_PayFirst = "pay.php",//pay
			Get_Resoure = "xf_param.php",//获取资源
			SendOrder = "sendorder.php",
			QQ_Login = "qq_login.php",
			QQ_Login_Check = "qq_login_check.php",
			Api_Check_Server = "check_server.php",
			real_name_action = "certify/real-name-verification.php";//实名制请求也页面
			
	public static final String Api_WXlogin = "wx_login.php";//微信的
	public static final String Api_Register = "register2.php";//Api_register
	public static final String Api_unregister = "unregister2.php";//api_ unregister
	public static final String Api_Quick = "quick.php";//api_quick
	public static final String Api_Login_Mobile = "mobile_login_register.php";//api_login mobile
	public static final String Api_Pwd = "update_pwd.php";//api_update_pas
	public static final String Api_quick_bind_phone = "setBindMobile.php";// sdk 快速注册绑定手机号
	public static final String Api_Pay_Check = "pay_check_new.php";// pay action
	/**
	 * Api_Pwd_New and Check_Username_New are separate scripts from Api_Pwd and the other older
	 * names, and both sets stay defined side by side.
	 */
	public static final String Api_Pwd_New = "update_pwd_new.php";// 新的update_pwd_new
	public static final String Check_Username_New = "check_username_new.php";// 新的check_usernmae_new
	public static final String OPEN_WX ="openWx.php";//先开启微信
	public static final String SDK_LOGO ="get_sdk_logo.php";//sdk_logo
	public static final String WX_H5_PAY ="wxPayH5.php";//微信
	public static final String Api_QQ_Login_Enter = "qq_login_enter.php";// qq_loginjiemia
	public static final String Api_Wx_Login_Enter = "wx_login_enter.php";//wx_login_action
	public static final String Api_Get_Sads="get_sads.php";
	public static final String Get_Abnormal ="get_abnormal.php";
	public static final String Api_VerifyNotify = "notify.php";  //验证码
	public static final String Check_Mobile = "check_mobile.php";//检查手机号是否被注册
	public static final String Check_Version = "check_version.php";//检查版本
	public static final String Check_Yzm = "check_yzm.php";//检查验证码是否正确
	public static final String Find_Pwd_New = "find_pwd_new.php";//找回密码
	
}
