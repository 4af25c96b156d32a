// The start: runs the program in Robolectric, its host here, as a user would, against the server
// stand-in, and prints what each screen shows and what the SDK tells the game's C++ side.
// Run it with: mvn -B test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
package com.evvilio.madherogo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.activity.Agreement_Activity;
import com.soldeza.sdk.game.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    private static final String PHONE = "13800138000";

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.startDefault();
        DeviceKeyStore.install();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c9a7e2b8d4036");

        Activity agreement = show(Robolectric.buildActivity(Agreement_Activity.class).setup().get());
        System.out.println("> tap 同意");
        agreement.findViewById(R.id.btn_sure).performClick();
        Activity game = open();
        run(3000);
        System.out.println("> the game asks for a login (PlatformHelper.userLogin)");
        PlatformHelper.userLogin("");
        run(500);
        Activity login = show(open());

        System.out.println("> type " + PHONE + ", tap 获取验证码");
        ((EditText) login.findViewById(R.id.text_phone)).setText(PHONE);
        login.findViewById(R.id.get_code).performClick();
        run(1000);
        System.out.println("> type the SMS code, tick the agreement, tap 登录");
        ((EditText) login.findViewById(R.id.text_code)).setText(server.smsCode(PHONE));
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        login.findViewById(R.id.btn_phone_login).performClick();
        run(1000);
        Activity realName = show(open());
        System.out.println("> type a name and an adult's ID card, tap 提交");
        ((EditText) realName.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) realName.findViewById(R.id.et_real_card)).setText("110101199001011234");
        realName.findViewById(R.id.btn_real_name_submit).performClick();
        run(2000);
        System.out.println("> back in the game");
        show(game);
        server.stop();
    }

    /** Runs the main looper for a while, printing each new toast. */
    private static void run(long millis) throws InterruptedException {
        String toast = ShadowToast.getTextOfLatestToast();
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = ShadowToast.getTextOfLatestToast();
            if (now != null && !now.equals(toast)) {
                System.out.println("  toast: " + now);
                toast = now;
            }
        }
    }

    /** Starts the activity the app started last. */
    private static Activity open() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity show(Activity activity) {
        System.out.println("[screen " + activity.getClass().getSimpleName() + "]");
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown.replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
