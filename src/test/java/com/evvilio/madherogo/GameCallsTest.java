/*
 * Runs the game activity under Robolectric against a fake SdkServer and checks both directions of
 * the bridge: what the SDK reports to the game, recorded in ShadowPlatformHelper.calls, and what
 * the game's calls into PlatformHelper make the SDK do. setUp resets the shared SDK state and the
 * server before each test. Most tests start the game first, because login, pay and exit act on
 * that activity. Asynchronous work is waited for with await and awaitNext instead of fixed sleeps.
 */
package com.evvilio.madherogo;

import static com.soldeza.sdk.game.SdkTestSupport.startGame;
import static com.soldeza.sdk.game.SdkTestSupport.autoLogin;
import static com.soldeza.sdk.game.SdkTestSupport.await;
import static com.soldeza.sdk.game.SdkTestSupport.awaitLogin;
import static com.soldeza.sdk.game.SdkTestSupport.awaitNext;
import static com.soldeza.sdk.game.SdkTestSupport.floatButton;
import static com.soldeza.sdk.game.SdkTestSupport.next;
import static com.soldeza.sdk.game.SdkTestSupport.press;
import static com.soldeza.sdk.game.SdkTestSupport.text;
import static com.soldeza.sdk.game.SdkTestSupport.toast;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SdkTestSupport;
import com.soldeza.sdk.game.activity.BeginPayActivity;
import com.soldeza.sdk.game.activity.BeginPayActivityTest;
import com.soldeza.sdk.game.activity.QhzhActivity;
import com.soldeza.sdk.game.activity.YiJitanchung;
import com.soldeza.sdk.game.server.SdkServer;
import com.soldeza.sdk.game.service.LongRunningService;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.CrashHandler;
import com.soldeza.sdk.game.util.TfyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** The game's C++ side calling into the SDK (PlatformHelper & co.) and what the SDK tells it back. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    SdkServer server;
    /**
     * The Robolectric application; its shadow shows the services started and stopped and the
     * permissions granted.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Tests share static state in Constants and the server, so everything is reset before each
        // test and no test depends on run order.
        server = SdkTestSupport.reset();
    }

    /** A certified account logs in by itself as the game starts; returns its userid. */
    public static String loggedIn() {
        String userid = SdkTestSupport.server.createAccount("1", "hero01", "secret88", "");
        SdkTestSupport.server.certify(userid, "张三", "110101199001011234");
        // awaitLogin blocks until the SDK has finished handling the login.
        autoLogin("1", "hero01", "secret88");
        awaitLogin();
        return userid;
    }

    @Test
    public void savedAccountsLogInByThemselvesAndTheGameEnters() {
        AppActivity game = startGame();
        String userid = loggedIn();
        // The game's first call carries 0, tfy-xf, meple with the channel appended (nothing here),
        // and the login id and token now in Constants.
        assertEquals("enterGameLogin(0,tfy-xf,meple," + Constants.Loginid + "," + Constants.TFYToken + ")",
                ShadowPlatformHelper.calls.get(0));
        assertEquals(userid, Constants.TFYuserid);
        assertTrue(server.requests().contains("app/login.php"));
        assertEquals(View.VISIBLE, floatButton(game).getVisibility());
        // A login starts LongRunningService with the userid among its extras.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LongRunningService.class.getName(), service.getComponent().getClassName());
        assertEquals(userid, service.getStringExtra("userid"));

        // From here on the channel is 1101, so enterGameLogin must carry meple1101.
        TfyUtil.channel = "1101";
        // Each pair is a saved login type and the endpoint it must reach; type 3 logs in by phone
        // number, and the others by a third-party id set on the server.
        String[][] saved = {{"3", "app/login_mobile_enter.php"}, {"2", "app/wx_login_enter.php"},
                {"4", "app/qq_login_enter.php"}, {"6", "mi/mi_login_enter.php"}};
        for (String[] type : saved) {
            boolean phone = type[0].equals("3");
            String id = server.createAccount(type[0], "", "", phone ? "13900000000" : "");
            server.certify(id, "李四", "110101199202021234");
            // Non-phone accounts are matched by a third-party id, which autoLogin receives in the
            // password position; type 2 uses oid-2.
            if (!phone) {
                server.setThirdPartyId(id, "oid-" + type[0]);
            }
            autoLogin(type[0], phone ? "13900000000" : "", "oid-" + type[0]);
            awaitLogin();
            assertEquals("enterGameLogin(0,tfy-xf,meple1101," + Constants.Loginid + "," + Constants.TFYToken + ")",
                    ShadowPlatformHelper.calls.get(0));
            // The endpoint doubles as the assertion message, so a failure names the login type.
            assertEquals(type[1], id, Constants.TFYuserid);
            assertTrue(server.requests().contains(type[1]));
        }
    }

    @Test
    public void wrongSavedPasswordToastsTheServersMessageAndOpensTheLoginDialog() {
        startGame();
        server.createAccount("1", "hero01", "secret88", "");
        // With a wrong saved password the server's message is toasted, the login dialog
        // YiJitanchung opens and the game is told nothing.
        autoLogin("1", "hero01", "old-secret");
        awaitNext(YiJitanchung.class);
        assertEquals("密码错误", toast());
        assertTrue(ShadowPlatformHelper.calls.isEmpty());
    }

    @Test
    public void platformPayOpensThePayScreenForTheProduct() {
        // openPay and order come from BeginPayActivityTest; an amount of 6 shows as 6 followed by
        // the rmb string.
        BeginPayActivity pay = BeginPayActivityTest.openPay();
        assertEquals("60钻石", text(pay, R.id.tv_show_buy_info));
        assertEquals("6" + pay.getString(R.string.rmb), text(pay, R.id.tv_show_buy_money));
        BeginPayActivityTest.order(pay, "mmr");
        SdkServer.Order order = server.lastOrder();
        // The server's order must carry the product and role values from the pay request, plus the
        // logged-in userid.
        assertEquals(asList("6", "60钻石", "gem60", "r42", "s7", Constants.TFYuserid),
                asList(order.amount, order.productname, order.productid, order.roleid, order.serverid, order.userid));
        // The attach value spf9 reaches app/pay.php unchanged.
        assertEquals("spf9", server.params("app/pay.php").get("attach"));
    }

    @Test
    public void exitAsksAndOnlyOkFinishesTheGame() {
        AppActivity game = startGame();
        PlatformHelper.gameOnExit();
        // gameOnExit shows its dialog through the main looper, so the looper is idled before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏？", shadowOf(dialog).getMessage().toString());
        // Negative keeps the game running; a second gameOnExit opens a new dialog, and only
        // positive finishes the game.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        PlatformHelper.gameOnExit();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void paidOrdersAreResentAndTheGamesConfirmationRecorded() {
        String orderid = BeginPayActivityTest.order(BeginPayActivityTest.openPay(), "poli");
        // The order is marked paid on the server, then the recorded calls are cleared so only the
        // resend is counted.
        server.markPaid(orderid);
        ShadowPlatformHelper.clear();
        TfyUtil.sendOrder(app);
        // sendOrder runs asynchronously; each paid order yields senderOrder with its id, followed
        // by paySuccess.
        await("order resent", () -> ShadowPlatformHelper.calls.size() == 2);
        assertEquals(asList("senderOrder(" + orderid + ")", "paySuccess()"), ShadowPlatformHelper.calls);

        // The game confirming the reward makes the SDK report it to the server, which shows as
        // isConfirmed.
        PlatformHelper.rewardSuccess(orderid);
        await("confirmorder.php", () -> server.isConfirmed(orderid));
    }

    @Test
    public void logoutTellsTheGameAndSwitchAsksFirst() {
        AppActivity game = startGame();
        loggedIn();
        // Logout tells the game to change account, sets TFYBJ to 2 and stops LongRunningService.
        TfyUtil.login_out(game);
        await("platfChangeAccount", () -> ShadowPlatformHelper.calls.contains("platfChangeAccount()"));
        assertEquals(2, Constants.TFYBJ);
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // exchange opens QhzhActivity first instead of switching directly.
        TfyUtil.exchange(game);
        next(QhzhActivity.class);
    }

    @Test
    public void loginDialogsBackKeyExitsTheGame() {
        AppActivity game = startGame();
        // An empty argument leads to the login dialog YiJitanchung.
        PlatformHelper.userLogin("");
        YiJitanchung login = awaitNext(YiJitanchung.class);
        // Back on the login dialog finishes the game itself, not only the dialog.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("game finished", game::isFinishing);
    }

    @Test
    public void cameraAndStorageAreAskedForUntilGranted() {
        AppActivity game = startGame();
        // The game's own request from onCreate, made with PERMISSION_REQUEST.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(AppActivity.PERMISSION_REQUEST, asked.requestCode);
        assertEquals(asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), asList(asked.requestedPermissions));
        // With two of the three granted, checkPermission returns false and asks again with the new
        // code 7.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(Permission.checkPermission(game, 7));
        assertEquals(7, shadowOf(game).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once all three are granted it returns true without asking, so the last request code
        // stays 7.
        assertTrue(Permission.checkPermission(game, 8));
        assertEquals(7, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void macAddressIsTheOneWifiReports() {
        startGame();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // getMacAddr must return exactly the address WifiManager reports for the current
        // connection.
        shadowOf(wifi).setMacAddress("8c:85:90:1a:2b:3c");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("8c:85:90:1a:2b:3c", IPConfigUtils.getMacAddr());
    }

    @Test
    public void crashesAreLoggedAndHandedOnAndBuglyTakesReports() {
        // The process-wide handler is saved here and restored in finally, so other tests keep
        // theirs.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before the game starts, so CrashHandler records it as the handler it passes
        // crashes to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            AppActivity game = startGame();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            RuntimeException crash = new IllegalStateException("boom");
            // A crash sent to the installed handler must reach the earlier handler exactly once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(asList(crash), handedOn);
            // These two calls only have to complete without throwing.
            BuglyAgent.initSDK(game, Constants.Testing_AppId);
            BuglyAgent.postException(4, "LuaError", "attempt to index a nil value", "main.lua:42");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void floatButtonFollowsTheGamesLifecycle() {
        // setup runs create, start and resume; the await then waits for SDK init, marked by a
        // non-empty SignKey.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        await("SDK init", () -> Constants.SignKey.length() > 0);
        AppActivity game = controller.get();
        controller.pause().resume();
        // No button exists before login, even after a pause and resume.
        assertNull(floatButton(game));
        loggedIn();
        View button = floatButton(game);
        // Pausing the game hides the button and resuming shows it again; destroying the game
        // detaches the button and stops LongRunningService.
        controller.pause();
        assertEquals(View.GONE, button.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        controller.pause().stop().destroy();
        assertNull(button.getParent());
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
