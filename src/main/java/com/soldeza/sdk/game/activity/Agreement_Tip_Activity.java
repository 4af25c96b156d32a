/*
 * Confirmation shown after the user declines the agreement. Choosing decline broadcasts
 * Constants.AGREEMENT_DECLINE and closes this screen. Choosing agree reopens Agreement_Activity;
 * its saved flag is still unset, so the full agreement is shown again.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.TfyUtil;

public class Agreement_Tip_Activity extends BaseActivity {
    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_tip);
        TfyUtil.getInstance(this).setWindow(this, 0.8, 0.35);
        activity = this;
        initView();
    }

    public void initView() {
        Button btn_no = (Button) findViewById(R.id.button_decline);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setAction(Constants.AGREEMENT_DECLINE);
                sendBroadcast(in);
                // onfinish closes the instance held in the static field, which was set to this
                // screen in onCreate.
                onfinish();
            }
        });
        Button btn_yes = (Button) findViewById(R.id.button_sure);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, Agreement_Activity.class);
                activity.startActivity(intent);
                // This screen is closed after starting the gate, so only Agreement_Activity
                // remains on top.
                onfinish();
            }
        });

    }

    public static void onfinish() {
        if (activity != null) {
            activity.finish();
        }
    }

}
