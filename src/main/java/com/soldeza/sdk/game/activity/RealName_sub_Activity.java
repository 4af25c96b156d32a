/*
 * Blocking choice shown when the user backs out of real-name verification. The dialog is built in
 * onCreate and cannot be dismissed without pressing a button. "退出" (exit) sets Constants.TFYBJ to
 * 2, opens YiJitanchung and closes this screen and RealName_Activity. "继续认证" (continue) closes
 * only this screen, returning to the still-open form.
 */
package com.soldeza.sdk.game.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;

/**
 * 选择本次实名认证的操作取消后的提示框
 */

public class RealName_sub_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AlertDialog.Builder(this).setTitle(null).setMessage("返回将会退出登录，请先完成该账号的实名认证操作").setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent();
                        sendBroadcast(intent);
                        Constants.TFYBJ=2;
                        intent.setClass(RealName_sub_Activity.this, YiJitanchung.class);
                        startActivity(intent);
                        RealName_sub_Activity.this.finish();
                        // Finishing the form left underneath keeps back navigation from returning
                        // to it after the exit.
                        RealName_Activity.onfinish();
                    }
                })
                .setNegativeButton("继续认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RealName_sub_Activity.this.finish();
                    }
                })
                .show();
    }
}
