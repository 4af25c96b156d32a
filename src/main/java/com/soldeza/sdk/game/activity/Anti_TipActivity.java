/*
 * Blocking notice whose single button signs the player out. Pressing it broadcasts
 * Constants.LOGIN_OUT, sets Constants.TFYBJ to 2, opens YiJitanchung and closes this screen. The
 * static activity field lets other code close it through onfinish, and onDestroy clears the field.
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

public class Anti_TipActivity extends BaseActivity {
    Button btn_bind;
    static Activity activity;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_tip);
        TfyUtil.getInstance(this).setWindow(this, 0.9, 0.55);
        name = getIntent().getStringExtra("name");
        activity = this;
        initView();
    }

    public void initView() {
        btn_bind = (Button) findViewById(R.id.btn_bind_sure);
        btn_bind.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_bind_sure) {
                //退出账号
                Intent intent = new Intent();
                intent.setAction(Constants.LOGIN_OUT);
                sendBroadcast(intent);
                // Set before YiJitanchung starts so that screen can read the new value when it is
                // created.
                Constants.TFYBJ = 2;
                intent.setClass(Anti_TipActivity.this, YiJitanchung.class);
                Anti_TipActivity.this.startActivity(intent);
                finish();
            }
        }
    };

    public static void onfinish() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if the field still points at this instance, so destroying an older instance
        // never wipes the reference to a newer one.
        if (activity == this) {
            activity = null;
        }
    }
}
