/*
 * Drives the registration form, the phone-login screens and password recovery as Robolectric
 * activities against an in-process SdkServer that is reset before every test. Each test walks the
 * screens in the order the app opens them, picking each started screen up with next or awaitNext.
 * Validation messages are checked with expectToast in the order the screen runs its checks. Each
 * test then asserts what the server stored or received. The static helpers at the end read SMS
 * codes from the server and wait for logins, and are package-visible so AccountCentreTest can
 * reuse them.
 */
package com.soldeza.sdk.game.activity;

import static com.soldeza.sdk.game.SdkTestSupport.startGame;
import static com.soldeza.sdk.game.SdkTestSupport.autoLogin;
import static com.soldeza.sdk.game.SdkTestSupport.awaitLogin;
import static com.soldeza.sdk.game.SdkTestSupport.awaitNext;
import static com.soldeza.sdk.game.SdkTestSupport.click;
import static com.soldeza.sdk.game.SdkTestSupport.expectToast;
import static com.soldeza.sdk.game.SdkTestSupport.floatButton;
import static com.soldeza.sdk.game.SdkTestSupport.loadedUrl;
import static com.soldeza.sdk.game.SdkTestSupport.next;
import static com.soldeza.sdk.game.SdkTestSupport.prefs;
import static com.soldeza.sdk.game.SdkTestSupport.str;
import static com.soldeza.sdk.game.SdkTestSupport.text;
import static com.soldeza.sdk.game.SdkTestSupport.type;
import static com.soldeza.sdk.game.SdkTestSupport.assertSealed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.evvilio.madherogo.AppActivity;
import com.evvilio.madherogo.ShadowPlatformHelper;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SdkTestSupport;
import com.soldeza.sdk.game.server.SdkServer;
import com.soldeza.sdk.game.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** Registration, the phone login screens and password recovery. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPasswordTest {
    /**
     * PHONE either gets registered or is bound to a pre-made account in every test; NEW_PHONE
     * never has an account when a test starts; ADULT is the ID number passed to certify and to the
     * real-name screen.
     */
    static final String PHONE = "13800138000", NEW_PHONE = "13900139000", ADULT = "110101199001011234";
    SdkServer server;

    @Before
    public void setUp() throws Exception {
        // reset hands back the fresh server, so server.accounts() lists only the accounts made in
        // this test, in creation order.
        server = SdkTestSupport.reset();
    }

    @Test
    public void registerChecksTheFormThenMakesThePhoneAccountAndOpensRealName() {
        // The register screen is reached from the login dialog, so both must finish once
        // registration succeeds.
        YiJitanchung dialog = LoginDialogTest.openDialog();
        click(dialog, R.id.btn_register);
        Register1Activity reg = next(Register1Activity.class);
        // The license link opens agreement 3 and the privacy link opens agreement 1, each in its
        // own web view.
        click(reg, R.id.text_license);
        assertEquals("https://agreements.example/agreement/3", loadedUrl(next(User_WebView_Activity.class)));
        click(reg, R.id.text_privacy);
        assertEquals("https://agreements.example/agreement/1", loadedUrl(next(User_WebView_Activity.class)));

        // The expected toasts fix the form's check order: agreement box, then phone, then
        // password, then code. Reordering those checks in the screen breaks this sequence.
        expectToast(reg, R.id.btn_register_port1, str(R.string.go_to_check));
        ((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
        expectToast(reg, R.id.btn_register_port1, str(R.string.please_enter_your_phonenumber));
        type(reg, R.id.text_phone, PHONE);
        expectToast(reg, R.id.btn_register_port1, str(R.string.set_passwd));
        type(reg, R.id.text_password, "secret1");
        // The helper leaves the correct code typed in the field and returns it, so the same code
        // can be offered again below for a phone that is already taken.
        String code = wrongCodeThenRight(reg, R.id.text_code, R.id.btn_register_port1, PHONE);
        expectToast(reg, R.id.btn_register_port1, str(R.string.register_success));
        RealName_Activity realName = awaitNext(RealName_Activity.class);
        // Index 0 is the only account, since the server was reset and nothing was created before
        // this registration.
        SdkServer.Account a = server.accounts().get(0);
        // A phone registration stores the phone as both username and mobile; the three fields are
        // joined so one assertion compares them all.
        assertEquals(PHONE + "/secret1/" + PHONE, a.username + "/" + a.password + "/" + a.mobile);
        assertEquals(a.userid, realName.getIntent().getStringExtra("userid"));
        assertTrue(reg.isFinishing() && dialog.isFinishing());
        assertSealed("secret1");
        assertTrue(logged("AppLog", "onEventRegister method=phone success=true"));
        assertTrue(logged("SolarEngine", "trackAppRegister type=phone status=success"));
        // Certifying on the real-name screen is enough: the new account then logs in without
        // another tap.
        LoginDialogTest.certify(realName, ADULT);  // then the new account logs in by itself
        LoginDialogTest.awaitLogin(a.userid);

        // A second register screen, built directly rather than from the dialog, repeats the
        // registration to show that a taken phone is refused.
        Register1Activity again = Robolectric.buildActivity(Register1Activity.class).setup().get();
        ((CheckBox) again.findViewById(R.id.check)).setChecked(true);
        type(again, R.id.text_phone, PHONE);
        type(again, R.id.text_password, "secret2");
        type(again, R.id.text_code, code);
        // The phone already has an account, so the toast is the server's refusal text shown
        // exactly as sent.
        expectToast(again, R.id.btn_register_port1, "该账号已注册");

        // The register reply now lacks is_kid_banned, and registration must still succeed and open
        // real-name.
        server.omit("app/register2.php", "is_kid_banned");  // optional: only a banned one must say so
        type(again, R.id.text_phone, NEW_PHONE);
        // NEW_PHONE needs its own code, because the earlier one was sent to PHONE.
        type(again, R.id.text_code, code(again, NEW_PHONE));
        expectToast(again, R.id.btn_register_port1, str(R.string.register_success));
        awaitNext(RealName_Activity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void phoneLoginSendsKnownPhonesToCodeLoginAndNewOnesToRegistration() {
        startGame();
        // A type-3 account with no name and no password, holding only the phone, is what the entry
        // screen finds when PHONE is typed.
        String userid = server.createAccount("3", "", "", PHONE);
        server.certify(userid, "张三", ADULT);
        Phone_Login_Activity entry = Robolectric.buildActivity(Phone_Login_Activity.class).setup().get();
        expectToast(entry, R.id.next_button, str(R.string.please_enter_your_phonenumber));
        // The entry screen stays open after routing an unknown phone, so the same screen then
        // routes a known one.
        type(entry, R.id.phone_input, NEW_PHONE);
        click(entry, R.id.next_button);
        Phone_Register_Activity reg = awaitNext(Phone_Register_Activity.class);
        type(entry, R.id.phone_input, PHONE);
        click(entry, R.id.next_button);
        Phone_Login_Start_Activity start = awaitNext(Phone_Login_Start_Activity.class);

        // The register screen repeats the typed phone after a fixed prefix.
        assertEquals(str(R.string.registering_phone) + NEW_PHONE, text(reg, R.id.tips_text));
        click(reg, R.id.xieyi);
        assertEquals("https://agreements.example/agreement/3", loadedUrl(next(User_WebView_Activity.class)));
        // A code can be requested before the agreement box is ticked; only the final button checks
        // the box.
        String code = code(reg, NEW_PHONE);
        expectToast(reg, R.id.next_button, str(R.string.go_to_check));
        ((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
        expectToast(reg, R.id.next_button, str(R.string.set_code));
        type(reg, R.id.phone_input, code);
        click(reg, R.id.next_button);
        RealName_Activity realName = awaitNext(RealName_Activity.class);
        // Index 1, because index 0 is the account created at the start of this test.
        SdkServer.Account made = server.accounts().get(1);
        assertEquals(NEW_PHONE, made.mobile);
        assertEquals(made.userid, realName.getIntent().getStringExtra("userid"));
        // Finishing registration also closes the entry screen it came from.
        assertTrue(reg.isFinishing() && entry.isFinishing());

        // The known-phone screen wraps the phone between two fixed strings.
        assertEquals(str(R.string.phone_number) + PHONE + str(R.string.exists_phone), text(start, R.id.tips_text));
        expectToast(start, R.id.next_button, str(R.string.set_code));
        type(start, R.id.phone_input, code(start, PHONE));
        clickToLogin(start, R.id.next_button);
        // Constants.TFYuserid holds the id of whoever the SDK last logged in, here the pre-made
        // account.
        assertEquals(userid, Constants.TFYuserid);
        assertTrue(start.isFinishing());
    }

    @Test
    public void forgotPasswordOnABoundPhoneSetsANewPasswordThatLogsIn() {
        // A type-1 account with a name, password and bound phone, so recovery goes through the
        // bound-phone check.
        String userid = server.createAccount("1", "hero", "old123", PHONE);
        server.certify(userid, "张三", ADULT);
        startGame();
        // The saved password is wrong, so auto-login falls back to the login dialog, which is
        // where the forgot button lives.
        autoLogin("1", "hero", "forgotten");
        YiJitanchung dialog = awaitNext(YiJitanchung.class);
        click(dialog, R.id.btn_forget);
        Search_Passwd_Activity search = next(Search_Passwd_Activity.class);
        expectToast(search, R.id.next_button, str(R.string.set_username));
        type(search, R.id.phone_input, "nobody");
        // An unknown account name gets the server's refusal text as the toast and the screen stays
        // put.
        expectToast(search, R.id.next_button, "账号不存在");
        type(search, R.id.phone_input, "hero");
        click(search, R.id.next_button);

        Search_Passwd_Binded_Phone_Activity verify = awaitNext(Search_Passwd_Binded_Phone_Activity.class);
        // The bound phone is masked to its first three and last four digits: 13800138000 is shown
        // as 138****8000.
        assertEquals(str(R.string.binged_phone) + "138****8000", text(verify, R.id.tips_text));
        wrongCodeThenRight(verify, R.id.code_input, R.id.next_button, PHONE);
        click(verify, R.id.next_button);

        Find_Passwd_Activity find = awaitNext(Find_Passwd_Activity.class);
        expectToast(find, R.id.next_button, str(R.string.set_new_passwd));
        type(find, R.id.password1, "new456");
        expectToast(find, R.id.next_button, str(R.string.set_new_passwd_again));
        type(find, R.id.password2, "new457");
        // The second entry differs from the first by one character, which brings up the mismatch
        // toast.
        expectToast(find, R.id.next_button, "两次密码不匹配，请重新输入");
        type(find, R.id.password2, "new456");
        click(find, R.id.next_button);
        YiJitanchung login = awaitNext(YiJitanchung.class);
        Map<String, String> p = server.params("app/find_pwd_new.php");
        // The request's mobile field carries the name typed on the search screen, not the phone,
        // and the username is sent under the key uesrname. All four values are joined so one
        // assertion covers them.
        assertEquals("hero " + userid + " new456 hero", p.get("mobile") + " " + p.get("userid") + " " + p.get("new_pass") + " " + p.get("uesrname"));
        // After the reset the game is told the account changed, and the saved name in tfy_name is
        // cleared, so auto-login cannot reuse the old credentials.
        assertTrue(ShadowPlatformHelper.calls.contains("platfChangeAccount()"));
        assertEquals("", prefs().getString("tfy_name", ""));
        assertTrue(search.isFinishing() && verify.isFinishing() && find.isFinishing());

        // account_title switches the dialog to the name-and-password form.
        click(login, R.id.account_title);
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        type(login, R.id.text_account, "hero");
        type(login, R.id.text_password, "old123");
        // The old password is now refused, which shows the server really replaced it.
        expectToast(login, R.id.btn_account_login, "密码错误");
        type(login, R.id.text_password, "new456");
        clickToLogin(login, R.id.btn_account_login);
    }

    @Test
    public void forgotPasswordWithoutABoundPhoneBindsTheTypedOne() {
        // The account has an empty mobile, so recovery must go to the bind screen instead of the
        // bound-phone check.
        String userid = server.createAccount("1", "hero", "old123", "");
        startGame();
        Search_Passwd_Activity search = Robolectric.buildActivity(Search_Passwd_Activity.class).setup().get();
        type(search, R.id.phone_input, "hero");
        click(search, R.id.next_button);
        Search_Passwd_Bind_Phone_Activity bind = awaitNext(Search_Passwd_Bind_Phone_Activity.class);
        expectToast(bind, R.id.next_button, str(R.string.set_phone_number));
        type(bind, R.id.phone_input, PHONE);
        expectToast(bind, R.id.next_button, str(R.string.set_code));
        type(bind, R.id.code_input, code(bind, PHONE));
        click(bind, R.id.next_button);
        Find_Passwd_Activity find = awaitNext(Find_Passwd_Activity.class);
        // The name typed on the search screen travels to the password step in the intent extras.
        assertEquals("hero", find.getIntent().getStringExtra("username"));
        // The phone is bound before any new password is set.
        assertEquals(PHONE, server.account(userid).mobile);
        type(find, R.id.password1, "new456");
        type(find, R.id.password2, "new456");
        click(find, R.id.next_button);
        awaitNext(YiJitanchung.class);
        assertEquals("new456", server.account(userid).password);
    }

    @Test
    public void exchangePasswdSetsTheNewPasswordHidesTheFloatButtonAndLogsOut() {
        String userid = server.createAccount("1", "hero", "old123", PHONE);
        server.certify(userid, "张三", ADULT);
        // The game must be logged in first, so its float button exists and can be hidden
        // afterwards.
        AppActivity game = login("1", "hero", "old123");
        // find_pwd_new.php takes a new password only after the phone check
        Intent bound = new Intent().putExtra("userid", userid).putExtra("username", "hero").putExtra("user_type", "1")
                .putExtra("phone", PHONE).putExtra("fakemobile", "");
        // These extras are the ones the search screen passes on for an account with a bound phone;
        // fakemobile is empty.
        Activity verify = Robolectric.buildActivity(Search_Passwd_Binded_Phone_Activity.class, bound).setup().get();
        type(verify, R.id.code_input, code(verify, PHONE));
        click(verify, R.id.next_button);
        // The extras that Find_Passwd_Activity received are copied, so the change screen starts
        // with the same userid and username the phone check produced.
        Intent extras = new Intent().putExtras(awaitNext(Find_Passwd_Activity.class).getIntent());

        Exchange_Passwd_Activity change = Robolectric.buildActivity(Exchange_Passwd_Activity.class, extras).setup().get();
        // The change screen puts the username between two fixed strings.
        assertEquals(str(R.string.xiugai_name) + "hero" + str(R.string.xiugai_name_ii), text(change, R.id.tips_text));
        expectToast(change, R.id.next_button, str(R.string.set_new_passwd));
        type(change, R.id.phone_input, "new456");
        click(change, R.id.next_button);
        awaitNext(YiJitanchung.class);
        assertEquals("new456", server.account(userid).password);
        assertEquals("hero", server.params("app/find_pwd_new.php").get("uesrname"));
        // Changing the password hides the game's float button and reports an account change, as on
        // a logout.
        assertEquals(View.GONE, floatButton(game).getVisibility());
        assertTrue(ShadowPlatformHelper.calls.contains("platfChangeAccount()"));
    }

    // ---- helpers, shared with AccountCentreTest ----

    /** Taps the screen's get_code, waits for the reply's toast and returns the code the server made for that mobile. */
    static String code(Activity activity, String mobile) {
        // The old code is kept, so the assertion below shows the tap made the server issue a new
        // code.
        String old = SdkTestSupport.server.smsCode(mobile);
        expectToast(activity, R.id.get_code, str(R.string.look_code));
        assertNotEquals(old, SdkTestSupport.server.smsCode(mobile));
        return SdkTestSupport.server.smsCode(mobile);
    }

    /**
     * Taps the button with the code field empty, then with a wrong code, each time waiting for its toast; then types
     * the code the server sent to that mobile and returns it.
     */
    static String wrongCodeThenRight(Activity activity, int codeField, int button, String mobile) {
        expectToast(activity, button, str(R.string.set_code));
        String code = code(activity, mobile);
        // Appending a digit makes a code that can never equal the one the server sent.
        type(activity, codeField, code + "0");
        expectToast(activity, button, "验证码错误");
        type(activity, codeField, code);
        return code;
    }

    /** Clicks and waits until the game is told of a login (the calls are cleared first). */
    static void clickToLogin(Activity activity, int id) {
        // Clearing the recorded platform calls first means only a login caused by this click can
        // end the wait.
        ShadowPlatformHelper.clear();
        click(activity, id);
        awaitLogin();
    }

    /** Starts the game and logs in as the saved login prefs say (see SdkTestSupport.autoLogin). */
    static AppActivity login(String type, String name, String secret) {
        AppActivity game = startGame();
        autoLogin(type, name, secret);
        awaitLogin();
        return game;
    }

    private static boolean logged(String tag, String text) {
        // Matches any log entry under the tag whose message contains the text, so extra fields
        // around it do not matter.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
