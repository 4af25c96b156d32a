package com.soldeza.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evvilio.madherogo.AppActivity;
import com.evvilio.madherogo.DeviceKeyStore;
import com.evvilio.madherogo.PlatformHelper;
import com.evvilio.madherogo.ShadowPlatformHelper;
import com.soldeza.sdk.game.activity.BeginPayActivity;
import com.soldeza.sdk.game.activity.YiJitanchung;
import com.soldeza.sdk.game.server.SdkServer;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.EncryptUtil;
import com.soldeza.sdk.game.util.TfyUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * What the tests share: the server stand-in, a fresh SDK state for each test (the SDK keeps its
 * state in statics, which live as long as Robolectric's class loader), the game's start, its
 * saved login and what the SDK shows and tells the game.
 */
public class SdkTestSupport {
    /**
     * Classes whose non-final static fields reset restores; a class holding SDK state in statics
     * is reset only if it is listed here.
     */
    private static final Class<?>[] STATEFUL = {TfyUtil.class, Constants.class, YiJitanchung.class,
            BeginPayActivity.class, PlatformHelper.class};
    /**
     * Maps each field to its value as first seen by reset in this class loader; restoring puts
     * back that same object reference, not a copy of its earlier contents.
     */
    private static final Map<Field, Object> initial = new HashMap<Field, Object>();
    /**
     * reset writes this as the device's android_id, so every test sends the same tfyuuid.
     */
    public static final String DEVICE_ID = "5f1c9a7e2b8d4036";
    /**
     * Set by each reset; tests create accounts and read request parameters through it.
     */
    public static SdkServer server;

    /** Starts the server stand-in if it is not running and puts the server and the SDK back as at start-up. */
    public static SdkServer reset() throws Exception {
        server = SdkServer.startDefault();
        server.reset();
        // Clearing the recorded PlatformHelper calls means logins() and checks of
        // ShadowPlatformHelper.calls see only this test's calls.
        ShadowPlatformHelper.clear();
        DeviceKeyStore.install();
        // A device has an android_id, which the SDK sends as tfyuuid; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // The previous test's Volley queue is stopped before TfyUtil's statics are restored, so
        // its pending replies cannot reach the new test; it is null when the SDK has not created
        // one.
        RequestQueue queue = TfyUtil.getHttp();
        if (queue != null) {
            queue.stop();
        }
        for (Class<?> type : STATEFUL) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static, non-final fields are restored, because final ones cannot be set
                // this way and instance state goes with its objects.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    // A field's value is recorded the first time it is seen, which is before any
                    // test in this loader has changed it; later resets only copy it back.
                    if (!initial.containsKey(field)) {
                        initial.put(field, field.get(null));
                    }
                    field.set(null, initial.get(field));
                }
            }
        }
        return server;
    }

    /**
     * The game starts (AppActivity, as Agreement_Activity starts it) and the SDK's init completes;
     * the permission request it makes (an activity Robolectric records) is put aside.
     */
    public static AppActivity startGame() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The SDK's init counts as complete once Constants.SignKey is non-empty.
        await("SDK init", () -> Constants.SignKey.length() > 0);
        // This drops the permission request's recorded intent, so the test's next call to next
        // sees the activity that the test itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return game;
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        // The ten-second deadline runs on wall-clock time because Volley does its network work on
        // background threads and not on the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each pass runs the tasks queued on the main looper, where replies are delivered, and
            // the 10 ms sleep gives the background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs any tasks posted together with the awaited
        // change before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app started last, as Android would, after checking its class. */
    public static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity is consumed once; the test fails if none is queued or a different class comes
        // first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent gives the new activity the extras the app put into it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until an activity of that class is started, then starts it. */
    public static <T extends Activity> T awaitNext(Class<T> type) {
        await(type.getSimpleName() + " started", () -> {
            // This peeks rather than removes, so the intent stays queued for next; if an intent
            // for another class is at the head, the wait lasts until the timeout.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        });
        return next(type);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // performClick runs the listener at once, and idling the looper then runs whatever the
        // listener posted.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's string of that id. */
    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The login the SDK saved on this device (tfy_type, tfy_name, tfy_pwd, tfy_oid), which TfyUtil.login reads. */
    public static SharedPreferences prefs() {
        // The file name comes from Constants.getLoginDataKey, the same key the SDK uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.getLoginDataKey(), Context.MODE_PRIVATE);
    }

    /**
     * A past login saved this account (tfy_name, tfy_pwd; tfy_oid for third-party ones, whose secret is
     * their oid); the game's calls are cleared and it asks for a login.
     */
    public static void autoLogin(String type, String name, String secret) {
        // The secret is stored under both tfy_pwd and tfy_oid, so one call serves password and
        // third-party types, and commit writes synchronously before the login reads it.
        prefs().edit().putString("tfy_type", type).putString("tfy_name", name).putString("tfy_pwd", secret)
                .putString("tfy_oid", secret).commit();
        ShadowPlatformHelper.clear();
        // This starts the SDK's login, which reads the saved values; callers then wait with
        // awaitLogin.
        PlatformHelper.userLogin("");
    }

    /** The account history as the SDK reads it back (TfyUtil.getSPMembers), "user/password/type" each. */
    public static List<String> members() {
        return TfyUtil.getSPMembers().stream().map(m -> m.getUser() + "/" + m.getPassword() + "/" + m.getType()).collect(Collectors.toList());
    }

    /** The saved login (tfy_pwd) and the account history (userInfo's members) hold the password sealed, not as typed. */
    public static void assertSealed(String password) {
        String saved = prefs().getString("tfy_pwd", "");
        String members = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("members", "");
        // Sealing must be reversible, so unseal returns the typed password, yet the plain password
        // may appear in neither the saved login nor the members history.
        assertEquals(password, EncryptUtil.unseal(saved));
        assertFalse(saved + " " + members, (saved + members).contains(password));
    }

    /** The enterGameLogin calls the game got (since its calls were last cleared), in order. */
    public static List<String> logins() {
        // Only login notifications are kept, in the order the shadow recorded them.
        return ShadowPlatformHelper.calls.stream().filter(c -> c.startsWith("enterGameLogin(")).collect(Collectors.toList());
    }

    /** Waits until the game is told of a login (LOGIN_SUCCESS); returns the first enterGameLogin call. */
    public static String awaitLogin() {
        await("enterGameLogin", () -> !logins().isEmpty());
        // autoLogin clears the calls before each login, so after it the first entry is that
        // login's call.
        return logins().get(0);
    }

    /** The float button FloatMenuService adds to the game's content view, or null. */
    public static View floatButton(Activity game) {
        // Only the direct children of the content view are searched, for a TextView whose text is
        // "账号"; null means the button is absent.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && "账号".contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    /** The URL the page's WebView (R.id.web) loaded last. */
    public static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the latest toast is that one (the reply's, for a request). */
    public static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(toast()));
    }

    /** Forgets the toasts, clicks and waits for that toast (the reply's, for a request). */
    public static void expectToast(Activity activity, int id, String text) {
        // Forgetting earlier toasts first means a leftover toast with the same text cannot satisfy
        // the wait.
        ShadowToast.reset();
        click(activity, id);
        awaitToast(text);
    }

    /** Clicks that button of the latest alert dialog and runs the main looper. */
    public static void press(int button) {
        // Precondition: an alert dialog has already been shown, because the latest one is the one
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
