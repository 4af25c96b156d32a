/*
 * Confirmation dialog for switching account. Confirm clears local login state, broadcasts
 * LOGIN_OUT, and then routes either to a fresh login screen or to the account picker, depending on
 * whether saved members exist. Cancel only closes the dialog.
 */
package com.soldeza.sdk.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.TfyUtil;

public class QhzhActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qhzh);
        TfyUtil.setSdk_Logo(this);
        TfyUtil.getInstance(this).setWindow(QhzhActivity.this, 0.9, 0.35);
        Button btn_qr = (Button) findViewById(R.id.btn_qhzh_qr);
        Button btn_qx = (Button) findViewById(R.id.btn_qhzh_qx);

        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TfyUtil.clear(QhzhActivity.this);

                Intent intent = new Intent();
                // The same Intent is broadcast with the LOGIN_OUT action and later reused with an
                // explicit class to start the next screen.
                intent.setAction(Constants.LOGIN_OUT);
                sendBroadcast(intent);

                // Each set flag is cleared and marks the exchange source; if more than one is set,
                // the later check wins, so mi overrides wx, which overrides qq.
                if (Constants.is_qq) {
                    YiJitanchung.is_exchange = "is_qqexchange";
                    Constants.is_qq = false;
                }
                if (Constants.is_wx) {
                    YiJitanchung.is_exchange = "is_wxexchange";
                    Constants.is_wx = false;
                }
                if (Constants.is_mi) {
                    YiJitanchung.is_exchange = "is_miexchange";
                    Constants.is_mi = false;
                }

                // With no saved members, TFYBJ becomes 2 and login starts fresh; otherwise it
                // becomes 3 and the account picker opens.
                if (TfyUtil.getSPMembers() == null) {
                    Constants.TFYBJ = 2;
                    intent.setClass(QhzhActivity.this, YiJitanchung.class);
                } else {
                    Constants.TFYBJ = 3;
                    intent.setClass(QhzhActivity.this, Exchange_Account_Activity.class);
                }
                startActivity(intent);

                TfyUtil.hideFloat();

                // Open real-name and manage screens are closed so they do not stay under the new
                // login flow.
                RealName_Activity.onfinish();
                Manage_Activity.onfinish();

                finish();
            }
        });

        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView back_image = (ImageView) findViewById(R.id.back_image);
        back_image.setVisibility(View.GONE);

    }
}
