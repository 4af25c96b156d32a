/*
 * Checks the pages the SDK opens for the game: the community and user-info web pages, the login
 * dialog or the Tingfu page on refresh, and the update prompt. Each test starts from a reset
 * SdkServer and reads the activity the SDK started with next, comparing the URL that page loaded
 * against values built from the logged-in user and Constants.
 */
package com.soldeza.sdk.game.activity;

import static com.soldeza.sdk.game.SdkTestSupport.loadedUrl;
import static com.soldeza.sdk.game.SdkTestSupport.next;
import static com.soldeza.sdk.game.SdkTestSupport.press;
import static com.soldeza.sdk.game.SdkTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.evvilio.madherogo.AppActivity;
import com.evvilio.madherogo.GameCallsTest;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SdkTestSupport;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.TfyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pages the SDK opens for the game (community, user info, Tingfu) and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class SdkPagesTest {
    /**
     * Used for string resources and for reading the activities and intents the app started.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
    }

    /**
     * The show extra selects the prompt kind: "1" is treated as a must-update and "2" as optional.
     */
    static Check_Update_Activity update(String show) {
        return Robolectric.buildActivity(Check_Update_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                Check_Update_Activity.class).putExtra("apk_url", "https://dl.example/game.apk").putExtra("show", show)).setup().get();
    }

    @Test
    public void communityAndUserInfoOpenTheirPagesForTheUser() {
        AppActivity game = startGame();
        // The user id returned by GameCallsTest.loggedIn is the one both URLs must carry.
        String userid = GameCallsTest.loggedIn();
        TfyUtil.community(game, "7");
        // The community URL passes the user id as userAccount and the value given to community as
        // gameType.
        assertEquals("https://bbs.gamestudio.example/pe/login/validateLogin?userAccount=" + userid + "&gameType=7",
                loadedUrl(next(Community_Web_Activity.class)));
        TfyUtil.UserInfo(game);
        // The user-info URL is built from the server_url resource plus the user id and the current
        // Constants.Loginid and TFYToken.
        assertEquals(app.getString(R.string.server_url) + "/privacy/list?userid=" + userid + "&loginid=" + Constants.Loginid
                + "&token=" + Constants.TFYToken, loadedUrl(next(Community_Web_Activity.class)));
    }

    @Test
    public void refreshOpensTheLoginDialogOrTheTingfuPage() {
        AppActivity game = startGame();
        // Logging out first makes the refresh open the login dialog.
        TfyUtil.login_out(game);
        TfyUtil.getInstance(game).OnRefresh(game);
        next(YiJitanchung.class);
        // With TFYTingfu set to "1", the same refresh opens TingfuActivity instead.
        Constants.TFYTingfu = "1";
        TfyUtil.getInstance(game).OnRefresh(game);
        TingfuActivity page = next(TingfuActivity.class);
        // The page loads exactly the URL it was given in the urlp extra.
        assertEquals(page.getIntent().getStringExtra("urlp"), loadedUrl(page));
    }

    @Test
    public void updatePromptKeepsAMustUpdateAndLetsAnOptionalOneGo() {
        Check_Update_Activity must = update("1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A must-update prompt has no visible dismiss button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts an ACTION_VIEW intent for the apk URL.
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://dl.example/game.apk", download.getDataString());
        // After the download starts, the must-update prompt stays showing and its activity stays
        // open, so the game cannot continue.
        assertTrue(dialog.isShowing());
        assertFalse(must.isFinishing());

        Check_Update_Activity may = update("2");
        // The optional prompt's negative button closes the update screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(may.isFinishing());
    }
}
