package com.soldeza.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evvilio.madherogo.AppActivity;
import com.evvilio.madherogo.PlatformHelper;
import com.evvilio.madherogo.ShadowPlatformHelper;
import com.soldeza.sdk.game.activity.BeginPayActivity;
import com.soldeza.sdk.game.activity.YiJitanchung;
import com.soldeza.sdk.game.server.SdkServer;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.TfyUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server stand-in, a fresh SDK state for each test (the SDK keeps its
 * state in statics, which live as long as Robolectric's class loader), and the game's start.
 */
public class SdkTestSupport {
    private static final Class<?>[] STATEFUL = {TfyUtil.class, Constants.class, YiJitanchung.class,
            BeginPayActivity.class, PlatformHelper.class};
    private static final Map<Field, Object> initial = new HashMap<Field, Object>();
    public static final String DEVICE_ID = "5f1c9a7e2b8d4036";
    public static SdkServer server;

    /** Starts the server stand-in if it is not running and puts the server and the SDK back as at start-up. */
    public static SdkServer reset() throws Exception {
        server = SdkServer.startDefault();
        server.reset();
        ShadowPlatformHelper.clear();
        // A device has an android_id, which the SDK sends as tfyuuid; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        RequestQueue queue = TfyUtil.getHttp();
        if (queue != null) {
            queue.stop();
        }
        for (Class<?> type : STATEFUL) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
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
        await("SDK init", () -> Constants.SignKey.length() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return game;
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app started last, as Android would, after checking its class. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until an activity of that class is started, then starts it. */
    public static <T extends Activity> T awaitNext(Class<T> type) {
        await(type.getSimpleName() + " started", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        });
        return next(type);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
