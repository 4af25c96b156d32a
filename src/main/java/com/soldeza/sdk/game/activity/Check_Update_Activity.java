/*
 * Shows an update dialog that can't be cancelled, whose button opens the apk address, with an
 * optional later button that closes the screen.
 */
package com.soldeza.sdk.game.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.soldeza.sdk.game.base.BaseActivity;

/**
 * Update prompt: extras apk_url and show ("1" must update, "2" may update later).
 */
public class Check_Update_Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String apk_url = getIntent().getStringExtra("apk_url");
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("版本更新")
                .setMessage("发现新版本，请更新后继续游戏。")
                .setCancelable(false)
                .setPositiveButton("更新", null);
        // Only show equal to "2" adds the later button; "1", any other value or no extra leaves
        // update as the only way out, since back can't cancel the dialog.
        if ("2".equals(getIntent().getStringExtra("show"))) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        // The listener is set after show because getButton returns the button only once the dialog
        // exists; replacing the default listener is what keeps the dialog open.
        AlertDialog dialog = builder.show();
        // 点击更新不关闭对话框：必须更新时不能回到游戏
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apk_url)));
            }
        });
    }
}
