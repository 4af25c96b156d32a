/*
 * Robolectric tests of the login dialog YiJitanchung, Login1Activity, the underage block, the
 * real-name check and the agreement pages, all run against the SdkServer from
 * SdkTestSupport.reset. The static helpers are shared with ThirdPartyLoginTest and
 * RegisterPasswordTest: openDialog starts the game and asks for a login, accountLogin and the
 * refuses helpers drive the inputs, and awaitLogin waits for the game to be told of a login, then
 * reads Constants. The static game field holds the last AppActivity started, so a test can check
 * whether the game itself finishes. The tests check the server's accounts and requests, the saved
 * prefs and members, and the calls recorded by ShadowPlatformHelper.
 */
package com.soldeza.sdk.game.activity;

import static com.soldeza.sdk.game.SdkTestSupport.assertSealed;
import static com.soldeza.sdk.game.SdkTestSupport.autoLogin;
import static com.soldeza.sdk.game.SdkTestSupport.await;
import static com.soldeza.sdk.game.SdkTestSupport.awaitNext;
import static com.soldeza.sdk.game.SdkTestSupport.awaitToast;
import static com.soldeza.sdk.game.SdkTestSupport.click;
import static com.soldeza.sdk.game.SdkTestSupport.loadedUrl;
import static com.soldeza.sdk.game.SdkTestSupport.logins;
import static com.soldeza.sdk.game.SdkTestSupport.members;
import static com.soldeza.sdk.game.SdkTestSupport.next;
import static com.soldeza.sdk.game.SdkTestSupport.prefs;
import static com.soldeza.sdk.game.SdkTestSupport.press;
import static com.soldeza.sdk.game.SdkTestSupport.text;
import static com.soldeza.sdk.game.SdkTestSupport.toast;
import static com.soldeza.sdk.game.SdkTestSupport.type;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.evvilio.madherogo.AppActivity;
import com.evvilio.madherogo.PlatformHelper;
import com.evvilio.madherogo.ShadowPlatformHelper;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SdkTestSupport;
import com.soldeza.sdk.game.server.SdkServer;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.web.AppConfigUse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The login dialog (YiJitanchung), Login1Activity, the kid-ban block, the real-name check, the agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * A phone number, a real name and an adult's ID card number, reused by the certify and login
     * tests.
     */
    static final String PHONE = "13800138000", NAME = "张三", ADULT = "110101199001011234";
    SdkServer server;
    /**
     * Overwritten by every startGame, so it always points at the current test's game activity.
     */
    static AppActivity game;

    @Before
    public void setUp() throws Exception {
        // Gives each test an empty server, with no saved login and no accounts unless the test
        // creates them.
        server = SdkTestSupport.reset();
    }

    // ---- helpers, also used by ThirdPartyLoginTest and RegisterPasswordTest ----

    static AppActivity startGame() {
        // Stores the started game so the exit test can check it finishes.
        return game = SdkTestSupport.startGame();
    }

    /** The game starts and asks for a login; with nothing saved TfyUtil.login opens the dialog. */
    static YiJitanchung openDialog() {
        startGame();
        PlatformHelper.userLogin("");
        return awaitNext(YiJitanchung.class);
    }

    static void tick(Activity activity) {
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
    }

    /** Waits until the game is told of a login (LOGIN_SUCCESS) and checks whose. */
    static void awaitLogin(String userid) {
        SdkTestSupport.awaitLogin();
        // Checks that the logged-in user is the expected one, not just that some login happened.
        assertEquals(userid, Constants.TFYuserid);
        // TFYBJ is 1 after a login; the refusal, block and leave tests expect 2 instead.
        assertEquals(1, Constants.TFYBJ);
    }

    static void certify(RealName_Activity realName, String card) {
        type(realName, R.id.et_real_name, NAME);
        type(realName, R.id.et_real_card, card);
        click(realName, R.id.btn_real_name_submit);
    }

    /** real_back, then "退出" on the leave dialog: back to the login dialog. */
    static YiJitanchung leaveRealName(RealName_Activity realName) {
        click(realName, R.id.real_back);
        // The leave confirmation opens as its own activity, and its positive button is the exit.
        next(RealName_sub_Activity.class);
        press(DialogInterface.BUTTON_POSITIVE);
        return next(YiJitanchung.class);
    }

    static void accountLogin(YiJitanchung dialog, String username, String password) {
        // The account tab is selected first, because switching tabs clears the tick.
        click(dialog, R.id.account_title);
        type(dialog, R.id.text_account, username);
        type(dialog, R.id.text_password, password);
        tick(dialog);
        click(dialog, R.id.btn_account_login);
    }

    /** Without a phone, then without a code, then with a wrong one, the button is refused with its toast. */
    static void refusesPhoneAndCode(Activity activity, int phone, int code, int button) {
        // Refusals come in input order: first a missing phone, then a missing code, then a wrong
        // code, which only the server can reject.
        click(activity, button);
        assertEquals(activity.getString(R.string.please_enter_your_phonenumber), toast());
        type(activity, phone, PHONE);
        click(activity, button);
        assertEquals(activity.getString(R.string.set_code), toast());
        type(activity, code, "123456");
        click(activity, button);
        awaitToast("验证码错误");
    }

    /** Without a name, then without a password, then with hero01's wrong one, the button is refused with its toast. */
    private static void refusesAccountAndPassword(Activity activity, int name, int password, int button) {
        click(activity, button);
        assertEquals(activity.getString(R.string.set_username), toast());
        type(activity, name, "hero01");
        click(activity, button);
        assertEquals(activity.getString(R.string.set_passwd), toast());
        type(activity, password, "wrong");
        click(activity, button);
        awaitToast("密码错误");
    }

    static String startedClass() {
        // Takes the next intent from the started-activity queue, so each call sees the next
        // activity started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** An account saved on this device (tfy_type "1") but not certified: the game's login lands on the real-name check. */
    RealName_Activity autoLoginToRealName() {
        // The first argument is the stored user type; "1" is an account login and "3" is a phone
        // login, as the phone test shows.
        server.createAccount("1", "hero01", "secret1", "");
        startGame();
        autoLogin("1", "hero01", "secret1");
        return awaitNext(RealName_Activity.class);
    }

    // ---- tests ----

    @Test
    public void phoneCodeMakesAPhoneAccountWhoseRealNameCheckLogsItIn() {
        YiJitanchung dialog = openDialog();
        type(dialog, R.id.text_phone, PHONE);
        click(dialog, R.id.get_code);
        awaitToast(dialog.getString(R.string.look_code));
        // Once the code is sent, the button shows a countdown whose text ends with get_code_later.
        assertTrue(text(dialog, R.id.get_code).endsWith(dialog.getString(R.string.get_code_later)));
        // The code the fake server issued for the phone is read back and typed in.
        type(dialog, R.id.text_code, server.smsCode(PHONE));
        tick(dialog);
        click(dialog, R.id.btn_phone_login);

        RealName_Activity realName = awaitNext(RealName_Activity.class);
        // The phone login itself created the only account on the server.
        SdkServer.Account account = server.accounts().get(0);
        assertEquals("3", account.userType);
        assertEquals(PHONE, account.mobile);
        assertTrue(dialog.isFinishing());
        assertEquals(PHONE, prefs().getString("tfy_name", ""));
        assertEquals("3", prefs().getString("tfy_type", ""));
        // A phone login saves no password, so the password part of the history entry is "null".
        assertEquals(asList(PHONE + "/null/3"), members());

        certify(realName, ADULT);
        awaitLogin(account.userid);
        assertEquals(ADULT, server.account(account.userid).idCard);
        assertTrue(server.requests().contains("app/login_mobile_enter.php"));
        assertTrue(realName.isFinishing());
    }

    @Test
    public void accountAndPasswordLogACertifiedAccountInAndSaveThePassword() {
        String password = "se/cr,et1";  // with the history's separators
        String id = server.createAccount("1", "hero01", password, "");
        server.certify(id, NAME, ADULT);
        YiJitanchung dialog = openDialog();
        accountLogin(dialog, "hero01", password);

        awaitLogin(id);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog returns RESULT_OK with the user id under sTagBundleKeyStr.
        assertEquals(id, shadowOf(dialog).getResultIntent().getStringExtra(YiJitanchung.sTagBundleKeyStr));
        assertEquals("hero01", prefs().getString("tfy_name", ""));
        assertSealed(password);
        assertEquals("1", prefs().getString("tfy_type", ""));
        // Entries have the form name/password/type, and the password's separators survive
        // unchanged.
        assertEquals(asList("hero01/" + password + "/1"), members());
    }

    @Test
    public void dialogChecksTheTickAndTheInputOfBothTabs() {
        server.createAccount("1", "hero01", "secret1", "");
        YiJitanchung dialog = openDialog();
        click(dialog, R.id.get_code);
        // get_code checks the phone before the tick, so its toast comes first even though the box
        // is unticked.
        assertEquals(dialog.getString(R.string.please_enter_your_phonenumber), toast());
        click(dialog, R.id.btn_phone_login);
        assertEquals(dialog.getString(R.string.go_to_check), toast());
        tick(dialog);
        refusesPhoneAndCode(dialog, R.id.text_phone, R.id.text_code, R.id.btn_phone_login);
        assertEquals(2, Constants.TFYBJ);

        click(dialog, R.id.account_title);
        click(dialog, R.id.btn_account_login);
        assertEquals(dialog.getString(R.string.go_to_check), toast());
        tick(dialog);
        refusesAccountAndPassword(dialog, R.id.text_account, R.id.text_password, R.id.btn_account_login);
        // After every refusal the dialog stays open, no login is reported and no account is added.
        assertFalse(dialog.isFinishing());
        assertTrue(logins().isEmpty());
        assertEquals(1, server.accounts().size());
    }

    @Test
    public void theGamesNextLoginGoesTheWayTheLastOneWasMade() {
        String named = server.createAccount("1", "hero01", "secret1", PHONE);
        // A phone account that was given a name and a password in the account centre.
        String phone = server.createAccount("3", "hero02", "secret2", "13900139000");
        server.certify(named, NAME, ADULT);
        server.certify(phone, NAME, ADULT);
        YiJitanchung dialog = openDialog();
        type(dialog, R.id.text_phone, PHONE);
        // The phone belongs to an account of type "1", so the phone login logs in that named
        // account.
        type(dialog, R.id.text_code, RegisterPasswordTest.code(dialog, PHONE));
        tick(dialog);
        click(dialog, R.id.btn_phone_login);
        awaitLogin(named);
        // The saved login remembers how it was made, so the next login goes through
        // login_mobile_enter.php.
        loginsAgainBy("app/login_mobile_enter.php", named);

        // A fresh dialog is built directly, and the account login of a type "3" account makes the
        // next login use login.php.
        accountLogin(Robolectric.buildActivity(YiJitanchung.class).setup().get(), "hero02", "secret2");
        await("hero02", () -> phone.equals(Constants.TFYuserid));
        loginsAgainBy("app/login.php", phone);
    }

    /** The game asks for a login again, and the saved login logs that account in by that path, with no dialog. */
    private void loginsAgainBy(String path, String userid) {
        ShadowPlatformHelper.clear();
        // Only requests made after this point are searched, so earlier logins cannot satisfy the
        // check.
        int before = server.requests().size();
        PlatformHelper.userLogin("");
        awaitLogin(userid);
        assertTrue(server.requests().subList(before, server.requests().size()).contains(path));
    }

    @Test
    public void login1ActivityChecksAndLogsAnAccountIn() {
        String id = server.createAccount("1", "hero01", "secret1", "");
        server.certify(id, NAME, ADULT);
        startGame();
        // Built directly after the game starts, with no intent extras.
        Login1Activity login = Robolectric.buildActivity(Login1Activity.class).setup().get();
        refusesAccountAndPassword(login, R.id.et_login_username, R.id.et_login_password, R.id.btn_login_port1);
        type(login, R.id.et_login_password, "secret1");
        click(login, R.id.btn_login_port1);

        awaitLogin(id);
        assertTrue(login.isFinishing());
        assertSealed("secret1");
        assertEquals("1", prefs().getString("tfy_type", ""));
    }

    @Test
    public void dialogControlsSwitchTabsAndOpenTheirScreens() {
        YiJitanchung dialog = openDialog();
        View phoneTab = dialog.findViewById(R.id.phone_linearlayout), accountTab = dialog.findViewById(R.id.account_linearlayout);
        tick(dialog);
        click(dialog, R.id.account_title);
        assertEquals(View.GONE, phoneTab.getVisibility());
        assertEquals(View.VISIBLE, accountTab.getVisibility());
        // Switching tabs clears the tick, so each tab must be ticked again.
        assertFalse(((CheckBox) dialog.findViewById(R.id.check)).isChecked());
        tick(dialog);
        click(dialog, R.id.phone_title);
        assertEquals(View.VISIBLE, phoneTab.getVisibility());
        assertEquals(View.GONE, accountTab.getVisibility());
        assertFalse(((CheckBox) dialog.findViewById(R.id.check)).isChecked());

        // Each text view's id name is paired with the URL its web page must load.
        String[][] pages = {{"text_license", "https://agreement.example/agreement/3"}, {"text_privacy", "https://agreement.example/agreement/1"}};
        for (String[] page : pages) {
            // getIdentifier finds the view id from its name at run time.
            click(dialog, dialog.getResources().getIdentifier(page[0], "id", dialog.getPackageName()));
            User_WebView_Activity web = next(User_WebView_Activity.class);
            assertEquals(page[1], loadedUrl(web));
            click(web, R.id.finish_bt);
            assertTrue(web.isFinishing());
        }
        click(dialog, R.id.btn_register);
        assertEquals(Register1Activity.class.getName(), startedClass());
        click(dialog, R.id.btn_forget);
        assertEquals(Search_Passwd_Activity.class.getName(), startedClass());
        click(dialog, R.id.login_back);
        assertEquals(Exchange_Account_Activity.class.getName(), startedClass());

        // The back key ends the game activity while the dialog itself stays open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("the game finishes on Exit", () -> game.isFinishing());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void thirdPartyIconsFollowTheLoginType() {
        startGame();
        // With no change, the game's login type is "all".
        assertEquals("all", Constants.XF_thirdPartyLoginType);
        // Each case pairs a login type with the icons shown, listed in wx qq mi order;
        // "qqwxxiaomi" shows the same icons as "all".
        String[][] cases = {{"all", "wx qq mi"}, {"qqwxxiaomi", "wx qq mi"}, {"qqwx", "wx qq"}, {"wxqq", "wx qq"},
                {"qq", "qq"}, {"wx", "wx"}, {"none", ""}};
        for (String[] c : cases) {
            Constants.XF_thirdPartyLoginType = c[0];
            YiJitanchung dialog = Robolectric.buildActivity(YiJitanchung.class).setup().get();
            // Each visible icon adds its name with a trailing space, and trim removes the last
            // one: only qq gives "qq", none gives "".
            String shown = (shown(dialog, R.id.iv_dialog_wxdl, "wx ") + shown(dialog, R.id.iv_dialog_qqdl, "qq ")
                    + shown(dialog, R.id.iv_dialog_midl, "mi")).trim();
            // The case's login type is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], shown);
        }
    }

    private static String shown(Activity activity, int id, String name) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? name : "";
    }

    @Test
    public void underageAccountIsBlockedAndTheBlockLogsOutToTheDialog() {
        String id = server.createAccount("1", "kid01", "secret1", "");
        // The card holds a birth date exactly ten years before today, in yyyyMMdd form between the
        // region prefix and the suffix.
        server.certify(id, NAME, "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234");
        YiJitanchung dialog = openDialog();
        accountLogin(dialog, "kid01", "secret1");

        Anti_TipActivity tip = awaitNext(Anti_TipActivity.class);
        // A blocked account is never reported to the game as logged in.
        assertTrue(logins().isEmpty());
        click(tip, R.id.btn_bind_sure);
        // The block's button logs out by calling platfChangeAccount, and the login dialog opens
        // again.
        assertTrue(ShadowPlatformHelper.calls.contains("platfChangeAccount()"));
        assertTrue(tip.isFinishing());
        assertEquals(2, Constants.TFYBJ);
        next(YiJitanchung.class);
    }

    @Test
    public void realNameChecksItsInputAndOpensItsSideScreens() {
        RealName_Activity realName = autoLoginToRealName();
        click(realName, R.id.btn_real_name_submit);
        assertEquals(realName.getString(R.string.set_real_name), toast());
        type(realName, R.id.et_real_name, NAME);
        click(realName, R.id.btn_real_name_submit);
        assertEquals(realName.getString(R.string.set_real_card), toast());
        // A card one digit short gets through the local checks, and the server rejects its format.
        certify(realName, "11010119900101123");
        awaitToast("身份证号格式错误");
        assertFalse(realName.isFinishing());

        click(realName, R.id.real_question);
        RealName_matters_Activity matters = next(RealName_matters_Activity.class);
        click(matters, R.id.metters_back);
        assertTrue(matters.isFinishing());

        click(realName, R.id.real_back);
        RealName_sub_Activity sub = next(RealName_sub_Activity.class);
        // The negative button closes only the confirmation and keeps the real-name screen open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sub.isFinishing());
        assertFalse(realName.isFinishing());
        leaveRealName(realName);
        assertTrue(realName.isFinishing());
        // Leaving the check without certifying logs no one in.
        assertEquals(2, Constants.TFYBJ);
        assertTrue(logins().isEmpty());
    }

    @Test
    public void realNameAfterAnAutoLoginLogsInWithThatTokenAndAgain() {
        RealName_Activity realName = autoLoginToRealName();
        String id = server.accounts().get(0).userid;
        // The auto-login passed its token to the real-name screen as the token1 extra.
        String token = realName.getIntent().getStringExtra("token1");
        certify(realName, ADULT);

        // Certifying logs in twice; one of the recorded logins carries the auto-login token.
        await("both logins", () -> logins().size() == 2);
        assertTrue(logins().stream().anyMatch(c -> c.endsWith("," + token + ")")));
        assertEquals(id, Constants.TFYuserid);
        assertEquals(ADULT, server.account(id).idCard);
        assertTrue(realName.isFinishing());
    }

    @Test
    public void antiAddictionPageShowsTheCertifyPageAndItsCloseLogsIn() {
        startGame();
        String id = server.createAccount("1", "hero01", "secret1", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Anti_Addiction_Web_Activity.class)
                .putExtra("userid", id).putExtra("user_type", "1").putExtra("token1", "tok42").putExtra("is_bind_mobile", "0");
        Anti_Addiction_Web_Activity page = Robolectric.buildActivity(Anti_Addiction_Web_Activity.class, intent).setup().get();
        // The page URL is sCommonUrl plus certify/index.php with the user id, user type and game
        // id from the intent and the game.
        assertEquals(AppConfigUse.sCommonUrl + "certify/index.php?userid=" + id + "&user_type=1&gameid=1001", loadedUrl(page));

        click(page, R.id.finish_bt);
        // Closing the page logs in with the token1 extra passed to it.
        assertTrue(SdkTestSupport.awaitLogin().endsWith(",tok42)"));
        assertEquals(id, Constants.TFYuserid);
        assertTrue(page.isFinishing());
    }
}
