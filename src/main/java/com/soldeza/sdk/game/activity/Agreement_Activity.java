/*
 * Gate shown before the host game screen, whose class name is read from the manifest meta-data key
 * XFSDK_ACTIVITY. A persisted StoreUtils flag, isFristInitiate, skips the gate entirely once the
 * user has accepted. Accepting broadcasts Constants.AGREEMENT_SURE, saves the flag and launches
 * the host screen. Declining hands off to Agreement_Tip_Activity, which can send the user back
 * here. The back key is swallowed so the user must pick a button.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.StoreUtils;
import com.soldeza.sdk.game.util.TfyUtil;

public class Agreement_Activity extends BaseActivity {

    static Activity activity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Must run before setContentView, which is why it precedes the layout call in the branch
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The key is read and written with this exact spelling in both places, so renaming it in
        // only one place would make every earlier acceptance be forgotten.
        boolean agreed = StoreUtils.getBoolean(this, "isFristInitiate", false);

        // When the user has already agreed, no layout is set; startNextActivity launches the host
        // screen and finishes this one at once.
        if (agreed) {
            startNextActivity();
        } else {
            setContentView(R.layout.xf_agreement);
            TfyUtil.getInstance(activity).setWindow(activity, 0.90, 0.80);
            TextView proclamation = (TextView) findViewById(R.id.textView);
            proclamation.setText(getClickableSpan());
            proclamation.setMovementMethod(LinkMovementMethod.getInstance());
            Button btn_decline = (Button) findViewById(R.id.btn_decline);
            btn_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, Agreement_Tip_Activity.class);
                    activity.startActivity(intent);
                    // Declining sends no broadcast here; Agreement_Tip_Activity decides whether to
                    // send the decline broadcast or reopen this gate.
                    finish();
                }
            });

            Button btn_sure = (Button) findViewById(R.id.btn_sure);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent();
                    in.setAction(Constants.AGREEMENT_SURE);
                    sendBroadcast(in);
                    // finish only marks the activity for closing, so the code below still runs:
                    // the flag is saved and the host screen started, and the second finish inside
                    // startNextActivity has no further effect.
                    finish();
                    StoreUtils.putBoolean(activity, "isFristInitiate", true);
                    startNextActivity();
                }
            });
        }
    }

    /**
     * Missing meta-data, a null metaData bundle or an unknown class name all throw inside the try;
     * the stack trace is printed and no screen is launched. The finally block always closes the
     * gate, so it never stays on screen after this call.
     */
    private void startNextActivity() {
        Intent intent = null;
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String className = applicationInfo.metaData.getString("XFSDK_ACTIVITY");
            Class cls = Class.forName(className);
            intent = new Intent(this, cls);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * Builds the notice text with two tappable ranges, each opening User_WebView_Activity.
     */
    private SpannableString getClickableSpan() {
        String yhxieyi = "亲爱的用户，感谢您体验本游戏。为了给您提供更优质的游戏体验，我们将会使用您的个人信息，并按法律法规要求，采取严格的安全保护措施，保护您的个人隐私。在此，我们郑重提醒您：\n" +
                "1.请您在使用游戏前，仔细阅读并同意完整版。《用户协议》和《隐私政策》以便了解我们收集、使用、共享、存储信息的情况，以及对信息的保护措施。\n" +
                "2.请您自主选择并授权下列全部或部分权限，其中，已默认勾选的权限为实现本游戏核心功能的必要权限，您可以手动取消勾选。若您拒绝授权，会导致我们无法为您提供本游戏核心功能，您将无法进入本游戏；同时，您可根据使用本游戏中相关功能的具体需要，自主勾选其他非必要权限。若您拒绝授权，将导致您无法使用特定功能，不影响您的其他游戏体验。注意，手机短信、地理位置、通讯录权限包含了个人敏感信息，请谨慎考虑后决定是否授权。\n" +
                "3.本游戏内嵌了第三方SDK，用于提供和优化我们的服务，这些第三方SDK在配合我们向您提供更全面的服务时，可能会收集您的个人信息。\n" +
                "4.我们尊重您的选择权，您可随时访问、更正、删除您的个人信息并管理您的权限，我们也为你提供注销账户和更正信息通道。";
        SpannableString msp = new SpannableString(yhxieyi);
        // 107–113 and 114–120 are character offsets into yhxieyi; any edit to the text before or
        // inside them shifts which characters get the underline, click and colour spans, so the
        // offsets must be updated with the text.
        msp.setSpan(new UnderlineSpan(), 107, 113, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The page address reaches the web-view screen through the static
                // Constants.user_URL, not through the intent, so it must be set before the screen
                // is started.
                Constants.user_URL = "https://sdk-portal.example/agreement/3";
                intent.setClass(Agreement_Activity.this, User_WebView_Activity.class);
                Agreement_Activity.this.startActivityForResult(intent, 100186);
            }

            // Overrides the default link styling so the tappable ranges are drawn underlined in
            // colorButton.
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.colorButton));
            }
        }, 107, 113, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorButton)), 107, 113, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        msp.setSpan(new UnderlineSpan(), 114, 120, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Constants.user_URL = "https://sdk-portal.example/agreement/1";
                intent.setClass(Agreement_Activity.this, User_WebView_Activity.class);
                Agreement_Activity.this.startActivityForResult(intent, 100186);
            }

            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.colorButton));
            }
        }, 114, 120, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorButton)), 114, 120, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return msp;

    }

    /**
     * Returning false for the back key on both key-up and key-down skips the base handling, so
     * back cannot close the gate.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
