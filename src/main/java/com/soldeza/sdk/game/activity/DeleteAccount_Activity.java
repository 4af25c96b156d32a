/*
 * Collects a real name and an ID number. If either is empty it shows a toast and stays; otherwise
 * it stores both in Constants and opens DeleteAccount_TipActivity. The back and close images just
 * finish. A static reference to the newest instance lets onfinish close this screen from other
 * code.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.StringUtil;
import com.soldeza.sdk.game.util.TfyUtil;
import com.soldeza.sdk.game.util.ToastHelper;

/**
 * Account deletion, step between the notice and the confirmation: the user types the real name
 * and ID card number, which DeleteAccount_TipActivity sends with the unregister request.
 */
public class DeleteAccount_Activity extends BaseActivity {
    /**
     * Set in onCreate to the newest instance and read by onfinish.
     */
    static Activity activity;
    EditText name, card;

    /**
     * One listener for three views: btn_sure validates and moves on, and any other id (img_back,
     * img_close) finishes.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_sure) {
                String realName = name.getText().toString();
                String realId = card.getText().toString();
                // Only null or zero-length text is refused, so a name of a single space passes
                // this check.
                if (StringUtil.isEmptyOrNull(realName)) {
                    ToastHelper.toast(getApplication(), getString(R.string.set_real_name));
                    return;
                }
                if (StringUtil.isEmptyOrNull(realId)) {
                    ToastHelper.toast(getApplication(), getString(R.string.set_real_card));
                    return;
                }
                // Kept in shared static fields instead of intent extras, so later screens see
                // these values until the next write.
                Constants.real_name = realName;
                Constants.real_id = realId;
                startActivity(new Intent(DeleteAccount_Activity.this, DeleteAccount_TipActivity.class));
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        TfyUtil.getInstance(this).setWindow(this, 0.9, 0.55);
        activity = this;
        name = (EditText) findViewById(R.id.et_real_name);
        card = (EditText) findViewById(R.id.et_real_card);
        findViewById(R.id.btn_sure).setOnClickListener(onClickListener);
        findViewById(R.id.img_back).setOnClickListener(onClickListener);
        findViewById(R.id.img_close).setOnClickListener(onClickListener);
    }

    /**
     * Does nothing until an instance has been created.
     */
    public static void onfinish() {
        if (activity != null) {
            activity.finish();
        }
    }
}
