/*
 * Gives every SDK screen a progress dialog made in onCreate, so subclasses may use mDlg only after
 * calling super.onCreate.
 */
package com.soldeza.sdk.game.base;

import android.app.Activity;
import android.os.Bundle;

import com.soldeza.sdk.game.util.ShowProgressDialog;

// SDK 界面的基类：只提供请求时的进度框，不设置内容视图
public class BaseActivity extends Activity {
    protected ShowProgressDialog mDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDlg = new ShowProgressDialog(this);
    }
}
