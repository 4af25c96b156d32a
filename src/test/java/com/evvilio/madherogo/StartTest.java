/*
 * Robolectric tests of the first launch, where the agreement screen decides whether the game
 * starts. If the user agrees, the screen stores isFristInitiate and starts AppActivity, and later
 * launches skip straight to it. If the user declines, a second prompt appears, and declining there
 * too starts nothing. Each test starts from SdkTestSupport.reset and drives the screens in order
 * with click and next, because next consumes the started-activity intent that the previous screen
 * recorded.
 */
package com.evvilio.madherogo;

import static com.soldeza.sdk.game.SdkTestSupport.await;
import static com.soldeza.sdk.game.SdkTestSupport.click;
import static com.soldeza.sdk.game.SdkTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SdkTestSupport;
import com.soldeza.sdk.game.activity.Agreement_Activity;
import com.soldeza.sdk.game.activity.Agreement_Tip_Activity;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.StoreUtils;
import com.soldeza.sdk.game.web.AppConfigUse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset().stop();
    }

    @Test
    public void agreeStartsTheGameWhoseLoginShowsInitFailedWithoutServer() {
        Agreement_Activity agreement = Robolectric.buildActivity(Agreement_Activity.class).setup().get();
        assertTrue(agreement.findViewById(R.id.btn_sure).isShown());
        click(agreement, R.id.btn_sure);
        assertTrue(agreement.isFinishing());
        // Agreeing stores isFristInitiate as true, and the second launch at the end of this test
        // relies on it.
        assertTrue(StoreUtils.getBoolean(agreement, "isFristInitiate", false));

        // next asserts that the agreement screen started AppActivity and builds the game from that
        // very intent.
        AppActivity game = next(AppActivity.class);
        // Once the game is built, the common URL is the server_url resource with "app/" appended.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "app/", AppConfigUse.sCommonUrl);
        // With the server stopped the login cannot complete, and await runs the main looper until
        // the SDK's alert appears, titled with initfail_tips.
        PlatformHelper.userLogin("");
        await("init-failed dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.initfail_tips), shadowOf(dialog).getTitle().toString());

        // Later launches go straight on to the game.
        Agreement_Activity again = Robolectric.buildActivity(Agreement_Activity.class).setup().get();
        // isFristInitiate is already true, so this agreement screen finishes during setup with no
        // click and starts AppActivity again, which next then checks.
        assertTrue(again.isFinishing());
        next(AppActivity.class);
    }

    @Test
    public void declineAsksAgainAndCanLeaveWithoutAgreeing() {
        Agreement_Activity agreement = Robolectric.buildActivity(Agreement_Activity.class).setup().get();
        click(agreement, R.id.btn_decline);
        assertTrue(agreement.isFinishing());
        // The first decline does not exit; it finishes the agreement screen and opens
        // Agreement_Tip_Activity to ask again.
        Agreement_Tip_Activity tip = next(Agreement_Tip_Activity.class);
        click(tip, R.id.button_decline);
        assertTrue(tip.isFinishing());
        // The second decline starts no activity but sends a broadcast whose action is
        // AGREEMENT_DECLINE, and the agreement flag stays unset.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Constants.AGREEMENT_DECLINE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertFalse(StoreUtils.getBoolean(tip, "isFristInitiate", false));
    }
}
