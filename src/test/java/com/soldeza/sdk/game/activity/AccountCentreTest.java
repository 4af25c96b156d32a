package com.soldeza.sdk.game.activity;

import static com.soldeza.sdk.game.SdkTestSupport.autoLogin;
import static com.soldeza.sdk.game.SdkTestSupport.await;
import static com.soldeza.sdk.game.SdkTestSupport.awaitLogin;
import static com.soldeza.sdk.game.SdkTestSupport.awaitNext;
import static com.soldeza.sdk.game.SdkTestSupport.awaitToast;
import static com.soldeza.sdk.game.SdkTestSupport.click;
import static com.soldeza.sdk.game.SdkTestSupport.expectToast;
import static com.soldeza.sdk.game.SdkTestSupport.floatButton;
import static com.soldeza.sdk.game.SdkTestSupport.next;
import static com.soldeza.sdk.game.SdkTestSupport.prefs;
import static com.soldeza.sdk.game.SdkTestSupport.press;
import static com.soldeza.sdk.game.SdkTestSupport.startGame;
import static com.soldeza.sdk.game.SdkTestSupport.str;
import static com.soldeza.sdk.game.SdkTestSupport.text;
import static com.soldeza.sdk.game.SdkTestSupport.toast;
import static com.soldeza.sdk.game.SdkTestSupport.type;
import static com.soldeza.sdk.game.activity.RegisterPasswordTest.ADULT;
import static com.soldeza.sdk.game.activity.RegisterPasswordTest.NEW_PHONE;
import static com.soldeza.sdk.game.activity.RegisterPasswordTest.PHONE;
import static com.soldeza.sdk.game.activity.RegisterPasswordTest.clickToLogin;
import static com.soldeza.sdk.game.activity.RegisterPasswordTest.code;
import static com.soldeza.sdk.game.activity.RegisterPasswordTest.login;
import static com.soldeza.sdk.game.activity.RegisterPasswordTest.wrongCodeThenRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilio.madherogo.AppActivity;
import com.evvilio.madherogo.PlatformHelper;
import com.evvilio.madherogo.ShadowPlatformHelper;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SdkTestSupport;
import com.soldeza.sdk.game.server.SdkServer;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.TfyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The account centre behind the float button, and switching account. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * Replaced in every setUp; tests create accounts through it and read back what the SDK sent.
     */
    SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.reset();
    }

    @Test
    public void floatButtonOpensTheAccountCentreWithTheAccountsDetails() {
        account("1", "hero", "pw1234", PHONE);
        AppActivity game = login("1", "hero", "pw1234");
        Manage_Activity centre = centre(game);
        // The centre shows the account name, the phone masked, the password as set, and the real
        // name and ID number that account certified, both masked.
        assertEquals("hero 修改 138****8000 换绑 已设置 修改 张* 110***********1234", texts(centre, R.id.text_account,
                R.id.btn_account, R.id.text_phone, R.id.btn_phone, R.id.text_password, R.id.btn_password, R.id.text_name, R.id.text_card));
        // getMemberInfo is sent with the session token that the login stored in
        // Constants.TFYToken.
        assertEquals(Constants.TFYToken, server.params("app/getMemberInfo").get("token"));

        // With a token the server rejects, the centre still opens but finishes itself once the
        // reply arrives and shows a toast.
        Constants.TFYToken = "expired";
        floatButton(game).performClick();
        Manage_Activity refused = awaitNext(Manage_Activity.class);
        await("refused", refused::isFinishing);
        assertEquals("登录已失效", toast());
    }

    @Test
    public void bindAccountNameAfterThePhoneCheck() {
        // The account named "taken" exists only so that binding that name is refused as already
        // existing.
        account("1", "taken", "pw0000", "");
        account("3", "", "", PHONE);
        // A type "3" account logs in by phone and has no name, so the account button offers
        // binding and first asks for a code sent to the phone.
        Manage_Activity centre = centre(login("3", PHONE, ""));
        assertEquals(PHONE + " 去绑定", texts(centre, R.id.text_account, R.id.btn_account));
        click(centre, R.id.btn_account);
        PhoneVerify_Activity verify = awaitNext(PhoneVerify_Activity.class);
        assertEquals(str(R.string.cur_phone_number) + "138****8000", text(verify, R.id.cur_phone_text));
        wrongCodeThenRight(verify, R.id.code_input, R.id.next_button, PHONE);
        click(verify, R.id.next_button);

        BdzhActivity bind = awaitNext(BdzhActivity.class);
        // Empty fields are caught locally, name first and then password, each with its own toast;
        // only then does the server refuse "taken".
        expectToast(bind, R.id.btn_bdzh_queren, str(R.string.set_username));
        type(bind, R.id.et_zhbd_username, "taken");
        expectToast(bind, R.id.btn_bdzh_queren, str(R.string.set_passwd));
        type(bind, R.id.et_zhbd_password, "pw5678");
        expectToast(bind, R.id.btn_bdzh_queren, "该账号已存在");
        type(bind, R.id.et_zhbd_username, "hero");
        expectToast(bind, R.id.btn_bdzh_queren, "设置成功");
        // Success finishes both the bind screen and the centre behind it.
        assertTrue(bind.isFinishing() && centre.isFinishing());
        // A fresh login with the new name and password shows that the server stored both.
        autoLogin("1", "hero", "pw5678");
        awaitLogin();
    }

    @Test
    public void bindAccountNameDirectlyWhenThereIsNothingToVerifyWith() {
        // A type "2" account is a third-party one with neither name nor phone, and its oid is the
        // secret the login sends.
        server.setThirdPartyId(account("2", "", "", ""), "wx-oid-1");
        Manage_Activity centre = centre(login("2", "", "wx-oid-1"));
        assertEquals("无 去绑定 未绑定 去绑定", texts(centre, R.id.text_account, R.id.btn_account, R.id.text_phone, R.id.btn_phone));
        // With no account name there is no password to change, so that button is hidden.
        assertEquals(View.GONE, centre.findViewById(R.id.btn_password).getVisibility());
        click(centre, R.id.btn_account);
        // With no phone or password to verify against, the account button leads straight to
        // BdzhActivity with no check screen in between.
        setNameAndPassword(next(BdzhActivity.class), "wxhero", "pw5678");
        autoLogin("1", "wxhero", "pw5678");
        awaitLogin();
    }

    @Test
    public void bindPhoneDirectlyWhenThereIsNothingToVerifyWith() {
        String userid = account("2", "", "", "");
        server.setThirdPartyId(userid, "wx-oid-1");
        click(centre(login("2", "", "wx-oid-1")), R.id.btn_phone);
        // The phone button likewise skips any check and opens BoundNewPhone_Activity directly.
        BoundNewPhone_Activity bind = next(BoundNewPhone_Activity.class);
        type(bind, R.id.new_phone, PHONE);
        type(bind, R.id.new_code_input, code(bind, PHONE));
        expectToast(bind, R.id.new_phone_queren, "换绑成功，请重新登录！");
        // The server's record, and not only the toast, shows the newly bound mobile.
        assertEquals(PHONE, server.account(userid).mobile);
    }

    @Test
    public void changeAccountNameAfterThePasswordCheck() {
        account("1", "hero", "pw1234", "");
        Manage_Activity centre = centre(login("1", "hero", "pw1234"));
        click(centre, R.id.btn_account);
        // An account with a name and password but no phone is checked by password instead of by
        // code.
        AccountVerify_Activity verify = next(AccountVerify_Activity.class);
        assertEquals(str(R.string.cur_account_number) + "hero", text(verify, R.id.cur_text_account));
        // An empty password is refused locally with the set_passwd toast, and a wrong one is
        // refused by the server.
        expectToast(verify, R.id.next_button, str(R.string.set_passwd));
        type(verify, R.id.text_password, "wrong");
        expectToast(verify, R.id.next_button, "密码错误");
        type(verify, R.id.text_password, "pw1234");
        click(verify, R.id.next_button);
        setNameAndPassword(awaitNext(BdzhActivity.class), "hero2", "pw1234");
        autoLogin("1", "hero2", "pw1234");
        awaitLogin();
    }

    @Test
    public void bindThenChangeThePhoneAndLogOut() {
        String userid = account("1", "hero", "pw1234", "");
        AppActivity game = login("1", "hero", "pw1234");
        Manage_Activity centre = centre(game);
        click(centre, R.id.btn_phone);
        AccountVerify_Activity verify = next(AccountVerify_Activity.class);
        type(verify, R.id.text_password, "pw1234");
        click(verify, R.id.next_button);
        BoundNewPhone_Activity bind = awaitNext(BoundNewPhone_Activity.class);
        expectToast(bind, R.id.new_phone_queren, str(R.string.please_enter_your_phonenumber));
        type(bind, R.id.new_phone, PHONE);
        wrongCodeThenRight(bind, R.id.new_code_input, R.id.new_phone_queren, PHONE);
        expectToast(bind, R.id.new_phone_queren, "换绑成功，请重新登录！");
        assertEquals(PHONE, server.account(userid).mobile);
        // Binding a phone logs the user out: the game receives platfChangeAccount and the centre
        // closes.
        assertTrue(ShadowPlatformHelper.calls.contains("platfChangeAccount()") && centre.isFinishing());

        centre = centre(game);
        // Reopened from the same game, the centre shows the bound phone masked and offers to
        // change it, which first needs a code sent to the current phone.
        assertEquals("138****8000 换绑", texts(centre, R.id.text_phone, R.id.btn_phone));
        BoundNewPhone_Activity change = viaPhone(centre, R.id.btn_phone, BoundNewPhone_Activity.class);
        type(change, R.id.new_phone, NEW_PHONE);
        type(change, R.id.new_code_input, code(change, NEW_PHONE));
        expectToast(change, R.id.new_phone_queren, "换绑成功，请重新登录！");
        assertEquals(NEW_PHONE, server.account(userid).mobile);
    }

    @Test
    public void setThenChangeThePasswordAfterThePhoneCheck() {
        String userid = account("3", "", "", PHONE);
        AppActivity game = login("3", PHONE, "");
        Manage_Activity centre = centre(game);
        // A phone account has no password yet, so the button offers to set one through the phone
        // check and BdzhActivity.
        assertEquals("未设置 去设置", texts(centre, R.id.text_password, R.id.btn_password));
        setNameAndPassword(viaPhone(centre, R.id.btn_password, BdzhActivity.class), "hero", "pw1234");

        centre = centre(game);
        assertEquals("已设置 修改", texts(centre, R.id.text_password, R.id.btn_password));
        XgmmActivity change = viaPhone(centre, R.id.btn_password, XgmmActivity.class);
        // The new-password form refuses an empty first field, an empty second field and a
        // mismatch, each with its own toast and before any request.
        expectToast(change, R.id.btn_xgmm_queren, "请输入新密码");
        type(change, R.id.changge_password1, "pw5678");
        expectToast(change, R.id.btn_xgmm_queren, "请再次输入新密码");
        type(change, R.id.change_password2, "pw5679");
        expectToast(change, R.id.btn_xgmm_queren, "两次密码不匹配，请重新输入");
        type(change, R.id.change_password2, "pw5678");
        // Cleared here so that the final check sees only the calls made by the password change.
        ShadowPlatformHelper.clear();
        expectToast(change, R.id.btn_xgmm_queren, "设置成功");
        assertEquals("pw5678", server.account(userid).password);
        // Changing the password sends no username, so the account name set earlier stays as it is.
        assertFalse(server.params("app/setUsernamePassword.php").containsKey("username"));
        // The saved login is removed, so the next start does not log in with the old password.
        assertFalse(prefs().contains("tfy_type"));
        assertTrue(ShadowPlatformHelper.calls.contains("platfChangeAccount()") && centre.isFinishing());
    }

    @Test
    public void deleteAccountNeedsItsRealNameThenLogsOutForGood() {
        String userid = account("1", "hero", "pw1234", PHONE);
        AppActivity game = login("1", "hero", "pw1234");
        Manage_Activity centre = centre(game);
        click(centre, R.id.btn_delete_account);
        // Delete_AccountTitleActivity shows the deletion notice as it starts, and accepting it
        // opens the form.
        next(Delete_AccountTitleActivity.class);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户帐号注销须知", shadowOf(notice).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        DeleteAccount_Activity form = next(DeleteAccount_Activity.class);
        // The form refuses an empty real name and then an empty ID number with toasts before any
        // request.
        expectToast(form, R.id.btn_sure, str(R.string.set_real_name));
        type(form, R.id.et_real_name, "张三");
        expectToast(form, R.id.btn_sure, str(R.string.set_real_card));
        // An ID number that differs from the certified one passes the form, but the server refuses
        // it on the tip screen; going back keeps the form and its fields.
        type(form, R.id.et_real_card, "110101199001011235");
        click(form, R.id.btn_sure);
        DeleteAccount_TipActivity tip = next(DeleteAccount_TipActivity.class);
        expectToast(tip, R.id.btn_sure, "实名信息不匹配");
        click(tip, R.id.img_back);
        type(form, R.id.et_real_card, ADULT);
        click(form, R.id.btn_sure);
        tip = next(DeleteAccount_TipActivity.class);
        ShadowPlatformHelper.clear();
        expectToast(tip, R.id.btn_sure, "注销成功");
        // After deletion the SDK opens YiJitanchung, the server no longer holds the account, the
        // float button is hidden and the game is told to change account.
        next(YiJitanchung.class);
        assertNull(server.account(userid));
        assertEquals(View.GONE, floatButton(game).getVisibility());
        assertTrue(ShadowPlatformHelper.calls.contains("platfChangeAccount()") && form.isFinishing() && centre.isFinishing());

        // Forgetting earlier toasts means only the refused login's toast can end the wait.
        ShadowToast.reset();
        PlatformHelper.userLogin("");
        awaitToast("账号不存在");  // the login is refused
    }

    @Test
    public void switchAccountLogsOutThenOffersTheSavedAccountsOrTheLoginDialog() {
        AppActivity game = startGame();
        // exchange asks first in QhzhActivity; cancelling finishes it and starts nothing, while
        // confirming opens YiJitanchung.
        TfyUtil.exchange(game);
        QhzhActivity ask = next(QhzhActivity.class);
        click(ask, R.id.btn_qhzh_qx);
        assertTrue(ask.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        TfyUtil.exchange(game);
        click(next(QhzhActivity.class), R.id.btn_qhzh_qr);
        next(YiJitanchung.class);

        account("1", "hero", "pw1234", "");
        autoLogin("1", "hero", "pw1234");
        awaitLogin();
        Manage_Activity centre = centre(game);
        click(centre, R.id.btn_chanage_account);
        // Cleared so that the check below sees only the calls made by this switch.
        ShadowPlatformHelper.clear();
        click(next(QhzhActivity.class), R.id.btn_qhzh_qr);
        // Once an account has logged in, confirming the switch from the centre opens the
        // saved-accounts screen and drops the saved login name.
        next(Exchange_Account_Activity.class);
        assertFalse(prefs().contains("tfy_name"));
        assertTrue(ShadowPlatformHelper.calls.contains("platfChangeAccount()") && centre.isFinishing());
    }

    @Test
    public void savedAccountsArePickedDeletedAndLoggedInFromThePopup() {
        // The password contains "/" and "," so the test can show that the history keeps it whole
        // after a deletion, even though members() joins its fields with "/".
        String hero = account("1", "hero", "pw/12,34", "");
        account("1", "old", "pw0000", "");
        String phone = account("3", "", "", PHONE);
        // These three logins in turn save old, hero and the phone account in the account history.
        AppActivity game = login("1", "old", "pw0000");
        autoLogin("1", "hero", "pw/12,34");
        awaitLogin();
        autoLogin("3", PHONE, "");
        awaitLogin();

        Exchange_Account_Activity pick = savedAccounts();
        // Deleting a row asks first, and confirming removes "old" from userInfo's members while
        // hero's password stays sealed.
        row(pick, "old", R.id.del_image);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.sys_tips) + " " + str(R.string.sure_dele), shadowOf(ask).getTitle() + " " + shadowOf(ask).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        String members = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("members", "");
        assertTrue(members, members.contains("hero/") && !members.contains("old/") && !members.contains("pw/12,34"));
        // The phone account has no password, so it reads back as null.
        assertEquals(Arrays.asList("hero/pw/12,34/1", PHONE + "/null/3"), SdkTestSupport.members());  // still sealed after a deletion
        row(pick, "hero", R.id.item_text);
        assertEquals("hero", text(pick, R.id.account_input));
        clickToLogin(pick, R.id.btn_login);
        // A login from a picked row is sent with is_select set to 1 and makes hero's userid the
        // current one.
        assertEquals(hero + " 1", Constants.TFYuserid + " " + server.params("app/login.php").get("is_select"));
        assertTrue(pick.isFinishing());

        pick = savedAccounts();
        row(pick, PHONE, R.id.item_text);
        clickToLogin(pick, R.id.btn_login);
        assertEquals(phone, Constants.TFYuserid);

        pick = savedAccounts();
        // other_login only closes the picker.
        click(pick, R.id.other_login);
        assertTrue(pick.isFinishing());
        // Pressing Back on the picker closes the game as well.
        savedAccounts().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    // ---- helpers ----

    /** An account the server holds, certified as an adult; returns its userid. */
    private String account(String type, String name, String pwd, String mobile) {
        String userid = server.createAccount(type, name, pwd, mobile);
        // Certifying with ADULT supplies the real name and ID number that the centre shows masked
        // and that the deletion form must match.
        server.certify(userid, "张三", ADULT);
        return userid;
    }

    /** Types the account name and password into BdzhActivity and waits for the server's "设置成功". */
    private static void setNameAndPassword(BdzhActivity bind, String name, String pwd) {
        type(bind, R.id.et_zhbd_username, name);
        type(bind, R.id.et_zhbd_password, pwd);
        expectToast(bind, R.id.btn_bdzh_queren, "设置成功");
    }

    /** Taps the float button and waits for the account centre's getMemberInfo reply. */
    private static Manage_Activity centre(AppActivity game) {
        // Precondition: a login has made the float button appear, since floatButton returns null
        // otherwise.
        floatButton(game).performClick();
        Manage_Activity centre = awaitNext(Manage_Activity.class);
        // text_account stays empty until the reply fills it, so non-empty text marks that the
        // reply has arrived.
        await("getMemberInfo", () -> text(centre, R.id.text_account).length() > 0);
        return centre;
    }

    /** Taps the centre's button, passes PhoneVerify_Activity with the code sent to PHONE, returns the next screen. */
    private static <T extends Activity> T viaPhone(Manage_Activity centre, int button, Class<T> next) {
        click(centre, button);
        PhoneVerify_Activity verify = next(PhoneVerify_Activity.class);
        // Only the right code is typed here, so the check passes on the first try.
        type(verify, R.id.code_input, code(verify, PHONE));
        click(verify, R.id.next_button);
        return awaitNext(next);
    }

    private static Exchange_Account_Activity savedAccounts() {
        // The picker is built directly because the test opens it; no app intent is queued for
        // next.
        Exchange_Account_Activity pick = Robolectric.buildActivity(Exchange_Account_Activity.class).setup().get();
        // onWindowFocusChanged(true) is called by hand so that whatever the picker does on gaining
        // focus runs before the test uses it.
        pick.onWindowFocusChanged(true);
        return pick;
    }

    /** Opens the saved-accounts popup and clicks the view of the row showing that name. */
    private static void row(Exchange_Account_Activity pick, String name, int view) {
        click(pick, R.id.btn_select);
        // The list of saved accounts is inside a popup window, found as the latest popup
        // Robolectric recorded.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built through the adapter, so its click listeners are the adapter's own,
            // and rows are matched by their item_text.
            View row = adapter.getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.item_text)).getText())) {
                row.findViewById(view).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The test fails if no row shows that name.
        throw new AssertionError("no saved account " + name);
    }

    private static String texts(Activity activity, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with single spaces, so the expected strings list each view's text
            // in the order the ids are given.
            b.append(b.length() > 0 ? " " : "").append(text(activity, id));
        }
        return b.toString();
    }
}
