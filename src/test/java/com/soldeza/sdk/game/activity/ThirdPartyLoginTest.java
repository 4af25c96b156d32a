/*
 * Drives the third-party logins offered by the login dialog, plus the visitor and kslogin screens,
 * against a reset SdkServer. For each provider the first login creates an account that still needs
 * real-name. The test checks the saved tfy_type and tfy_oid prefs, certifies the account, goes
 * back to the dialog and taps the same icon again. That second login goes through the provider's
 * enter route with the saved id, and counting requests shows the first route was not called again.
 */
package com.soldeza.sdk.game.activity;

import static com.soldeza.sdk.game.SdkTestSupport.autoLogin;
import static com.soldeza.sdk.game.SdkTestSupport.awaitNext;
import static com.soldeza.sdk.game.SdkTestSupport.awaitToast;
import static com.soldeza.sdk.game.SdkTestSupport.click;
import static com.soldeza.sdk.game.SdkTestSupport.loadedUrl;
import static com.soldeza.sdk.game.SdkTestSupport.next;
import static com.soldeza.sdk.game.SdkTestSupport.prefs;
import static com.soldeza.sdk.game.SdkTestSupport.text;
import static com.soldeza.sdk.game.SdkTestSupport.toast;
import static com.soldeza.sdk.game.SdkTestSupport.type;
import static com.soldeza.sdk.game.activity.LoginDialogTest.ADULT;
import static com.soldeza.sdk.game.activity.LoginDialogTest.NAME;
import static com.soldeza.sdk.game.activity.LoginDialogTest.PHONE;
import static com.soldeza.sdk.game.activity.LoginDialogTest.awaitLogin;
import static com.soldeza.sdk.game.activity.LoginDialogTest.leaveRealName;
import static com.soldeza.sdk.game.activity.LoginDialogTest.openDialog;
import static com.soldeza.sdk.game.activity.LoginDialogTest.refusesPhoneAndCode;
import static com.soldeza.sdk.game.activity.LoginDialogTest.startGame;
import static com.soldeza.sdk.game.activity.LoginDialogTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvilio.madherogo.PlatformHelper;
import com.evvilio.madherogo.wxapi.WXEntryActivity;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SdkTestSupport;
import com.soldeza.sdk.game.server.SdkServer;
import com.soldeza.sdk.game.util.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** WeChat, QQ and Xiaomi login from the dialog; the visitor screens. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * Fresh per test; accounts().get(0) is always the account the provider login created.
     */
    SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.reset();
    }

    /** WeChat answers the auth request through the app's WXEntryActivity, as the WeChat SDK does. */
    private static void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // Created but not resumed; onResp is fed the answer directly, as the WeChat SDK would do.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    private long requests(String path) {
        // Counts only exact path matches, so another request with a similar path is not counted.
        return server.requests().stream().filter(path::equals).count();
    }

    /**
     * The new account is saved on this device with its type and oid. Certified meanwhile, back at the dialog, the
     * third party's icon on this device goes by the saved oid and logs it in.
     */
    private void loginAgainByTheSavedOid(RealName_Activity realName, SdkServer.Account account, String oid, int icon) {
        // The first login stores the account's type and provider id on the device; the second
        // login depends on them.
        assertEquals(account.userType, prefs().getString("tfy_type", ""));
        assertEquals(oid, prefs().getString("tfy_oid", ""));
        // Certifying on the server before leaving real-name lets the repeat login finish without
        // another real-name screen.
        server.certify(account.userid, NAME, ADULT);
        YiJitanchung again = leaveRealName(realName);
        // The agreement box must be ticked again on the new dialog before an icon works.
        tick(again);
        click(again, icon);
        awaitLogin(account.userid);
    }

    private static <T extends Activity> T start(Class<T> type, String name) {
        // Both the tip and kslogin screens show the name they receive in the name extra.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("name", name)).setup().get();
    }

    @Test
    public void weChatAnswerLogsInAndTheSavedWeChatAccountLogsInByItsOid() {
        YiJitanchung dialog = openDialog();
        tick(dialog);
        click(dialog, R.id.iv_dialog_wxdl);
        // Without the WeChat app installed the icon only shows a toast; the answer below stands in
        // for the app's reply.
        assertEquals(dialog.getString(R.string.no_wx_app), toast());

        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-auth-code-1");
        awaitNext(RealName_Activity.class);  // a new WeChat account is not certified yet
        assertEquals("wx-auth-code-1", server.params("app/wx_login.php").get("tfycode"));
        // Exactly one wx_login call, which the repeat login below must not increase.
        assertEquals(1, requests("app/wx_login.php"));
        SdkServer.Account wx = server.accounts().get(0);
        assertEquals("2", wx.userType);
        assertEquals("2", prefs().getString("tfy_type", ""));
        assertEquals(wx.oid, prefs().getString("tfy_oid", ""));
        assertTrue(dialog.isFinishing());

        // A cancelled answer logs nobody in, and the saved WeChat account still logs in after it.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // Only the first, successful answer sent the login broadcast; the cancelled one sent
        // nothing.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Constants.WX_LOGIN_SUCCESS.equals(i.getAction())).count());
        server.certify(wx.userid, NAME, ADULT);
        // An empty userLogin uses the saved WeChat prefs, so it goes through wx_login_enter.php
        // with the saved oid.
        PlatformHelper.userLogin("");
        awaitLogin(wx.userid);
        assertEquals(wx.oid, server.params("app/wx_login_enter.php").get("oid"));

        // A type-2 auto-login with an oid the server does not know falls back to the dialog and
        // leaves Constants.TFYBJ at 2.
        autoLogin("2", "", "wx-unknown");
        awaitNext(YiJitanchung.class);
        assertEquals(2, Constants.TFYBJ);
    }

    @Test
    public void qqLogsInThroughTencentAndThenByTheSavedOidOnThisDevice() {
        YiJitanchung dialog = openDialog();
        tick(dialog);
        // An empty JSON reply to the listener gives a failure toast and makes no account.
        dialog.loginListener.onComplete(new JSONObject());
        assertEquals("QQ登录失败", toast());
        click(dialog, R.id.iv_dialog_qqdl);

        RealName_Activity realName = awaitNext(RealName_Activity.class);
        SdkServer.Account qq = server.accounts().get(0);
        assertEquals("4", qq.userType);
        // The whole provider reply is sent as tfycode, so it contains the openid that the server
        // stored as qqOid.
        assertTrue(server.params("app/qq_login.php").get("tfycode").contains("\"openid\":\"" + qq.qqOid + "\""));
        loginAgainByTheSavedOid(realName, qq, qq.qqOid, R.id.iv_dialog_qqdl);
        assertEquals(qq.qqOid, server.params("app/qq_login_enter.php").get("qq_oid"));
        // One qq_login call: the repeat login went through qq_login_enter.php instead.
        assertEquals(1, requests("app/qq_login.php"));
    }

    @Test
    public void xiaomiLogsInThroughItsCodeAndThenByTheSavedMiidOnThisDevice() {
        YiJitanchung dialog = openDialog();
        tick(dialog);
        String appId = Constants.MI_login_Appid;
        // The real app id is saved above and restored below, so only this one tap gets a code the
        // server refuses.
        Constants.MI_login_Appid = "2882303761517999999";  // a code issued to another app: the server refuses it
        click(dialog, R.id.iv_dialog_midl);
        awaitToast("小米授权失败");
        // The refused attempt leaves no dialog showing, so the dialog can be tapped again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Constants.MI_login_Appid = appId;
        click(dialog, R.id.iv_dialog_midl);

        RealName_Activity realName = awaitNext(RealName_Activity.class);
        SdkServer.Account mi = server.accounts().get(0);
        assertEquals("6", mi.userType);
        loginAgainByTheSavedOid(realName, mi, mi.miid, R.id.iv_dialog_midl);
        assertEquals(mi.miid, server.params("mi/mi_login_enter.php").get("miid"));
        // Two mi_login calls, the refused one and the accepted one; the saved-miid login adds
        // none.
        assertEquals(2, requests("mi/mi_login.php"));
    }

    @Test
    public void visitorTipsOpenTheBindScreenWhichBindsAPhoneToTheAccount() {
        startGame();
        // Setting TFYuserid directly stands for a logged-in account that has no name, password or
        // phone.
        Constants.TFYuserid = server.createAccount("2", "", "", "");  // logged in, nothing to verify with
        // Both the message tip and the visitor tip confirm into Visitor_Activity, passing the same
        // name on.
        click(start(Message_Tip_Activity.class, "游客8848"), R.id.btn_bind_sure);
        assertEquals("游客8848", text(next(Visitor_Activity.class), R.id.username_text));
        Visitor_TipActivity tip = start(Visitor_TipActivity.class, "游客8848");
        click(tip, R.id.btn_bind_sure);
        Visitor_Activity bind = next(Visitor_Activity.class);
        assertEquals("游客8848", text(bind, R.id.username_text));

        click(bind, R.id.get_code);
        assertEquals(bind.getString(R.string.please_enter_your_phonenumber), toast());
        // The next get_code succeeds and its code is read for PHONE, so this helper leaves PHONE
        // typed in the phone field.
        refusesPhoneAndCode(bind, R.id.bind_phone_text, R.id.bind_code_text, R.id.bind_button);
        assertFalse(bind.isFinishing());
        click(bind, R.id.get_code);
        awaitToast(bind.getString(R.string.look_code));
        type(bind, R.id.bind_code_text, server.smsCode(PHONE));
        click(bind, R.id.bind_button);

        awaitNext(RealName_Activity.class);
        // The phone is bound to the logged-in account, and real-name follows.
        assertEquals(PHONE, server.account(Constants.TFYuserid).mobile);
        assertTrue(bind.isFinishing());
        // Binding also closes the tip screen that opened the bind screen.
        assertTrue(tip.isFinishing());
    }

    @Test
    public void ksloginShowsTheNameAndEntersTheGameOnlyWithTheAgreementTicked() {
        KsloginActivity kslogin = start(KsloginActivity.class, "游客8848");
        assertEquals("游客8848", text(kslogin, R.id.text));
        click(kslogin, R.id.xieyi_text);
        assertEquals("https://agreement.example/agreement/3", loadedUrl(next(User_WebView_Activity.class)));
        click(kslogin, R.id.btn_jryx);
        // Without the tick the screen only toasts and stays open.
        assertEquals(kslogin.getString(R.string.go_to_check), toast());
        assertFalse(kslogin.isFinishing());
        tick(kslogin);
        click(kslogin, R.id.btn_jryx);
        // With the tick it returns RESULT_OK to its caller and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(kslogin).getResultCode());
        assertTrue(kslogin.isFinishing());
    }
}
