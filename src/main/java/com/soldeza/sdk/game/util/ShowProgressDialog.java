/*
 * Wraps one progress dialog per activity that the back key can't close, so every show needs a
 * matching dismiss; dismiss does nothing when the dialog is hidden.
 */
package com.soldeza.sdk.game.util;

import android.app.Activity;
import android.app.ProgressDialog;

// 请求进行中的小型模态进度框
public class ShowProgressDialog {
    private final ProgressDialog dialog;

    public ShowProgressDialog(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
