/*
 * Checks SDK start-up: the launcher path from the agreement screen to the game, the init request,
 * and the retry-then-dialog path when the server refuses init. TfyUtil.init tracks progress; the
 * tests see it at "0" while init is in flight, "1" after a refusal and "3" after success. A login
 * the game asks for early is held until init ends, then either opens the login dialog or shows the
 * failure dialog.
 */
package com.soldeza.sdk.game.util;

import static com.soldeza.sdk.game.SdkTestSupport.await;
import static com.soldeza.sdk.game.SdkTestSupport.awaitNext;
import static com.soldeza.sdk.game.SdkTestSupport.click;
import static com.soldeza.sdk.game.SdkTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.evvilio.madherogo.AppActivity;
import com.evvilio.madherogo.PlatformHelper;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SdkTestSupport;
import com.soldeza.sdk.game.activity.Agreement_Activity;
import com.soldeza.sdk.game.activity.YiJitanchung;
import com.soldeza.sdk.game.server.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    /**
     * Fresh per test from reset; its request log is what count reads.
     */
    SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.reset();
    }

    /**
     * Counts requests with exactly this path.
     */
    long count(String path) {
        return server.requests().stream().filter(path::equals).count();
    }

    @Test
    public void launcherInitialisesTheSdkAndLoginOpensTheDialog() {
        Agreement_Activity agreement = Robolectric.buildActivity(Agreement_Activity.class).setup().get();
        // Confirming the agreement starts AppActivity, which begins init.
        click(agreement, R.id.btn_sure);
        synchronized (server) {  // holds its replies: the game asks for a login while init is on its way
            next(AppActivity.class);
            PlatformHelper.userLogin("");
            shadowOf(Looper.getMainLooper()).idle();
            // While the server monitor is held its replies cannot arrive, so init is still "0"
            // when the login request comes in.
            assertEquals("0", TfyUtil.init);
        }
        await("INIT_SUCCESS", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.INIT_SUCCESS.equals(i.getAction())));
        // On success init becomes "3", and no failure dialog was shown even though a login was
        // requested mid-init.
        assertEquals("3", TfyUtil.init);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The login asked for during init did not make it request get_sads a second time.
        assertEquals(1, count("app/get_sads.php"));
        // Init stores the server's sign key and the agent it sent with get_sads.
        assertEquals(server.signKey(), Constants.SignKey);
        assertEquals(server.params("app/get_sads.php").get("agent"), Constants.TFYAPPSDKAgent);
        assertTrue(server.requests().contains("app/xf_param.php"));
        // The login app id read during init parses as a positive number.
        assertTrue(Long.valueOf(Constants.MI_login_Appid) > 0);
        awaitNext(YiJitanchung.class);
    }

    @Test
    public void refusedInitShowsTheFailedDialogWhoseRetryRecovers() throws InterruptedException {
        // A different tag key makes the server refuse get_sads.
        server.setTagKey("another shared key");
        Robolectric.buildActivity(AppActivity.class).setup();
        // "1" marks a refused init.
        await("get_sads refused", () -> "1".equals(TfyUtil.init));
        PlatformHelper.userLogin("");
        await("init-failed dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Four retries, one after another; only the last one's failure shows the dialog, once.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Five in all: the first request plus four retries.
        assertEquals(5, count("app/get_sads.php"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.initfail_tips), shadowOf(dialog).getTitle().toString());

        // The real key is restored before retrying, so the retry succeeds.
        server.setTagKey(Constants.sTagKey);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful retry sets init to "3" and then opens the login dialog for the pending
        // login.
        await("init after retry", () -> "3".equals(TfyUtil.init));
        awaitNext(YiJitanchung.class);
    }
}
