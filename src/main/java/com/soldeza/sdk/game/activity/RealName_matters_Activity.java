/*
 * Static help screen for real-name verification, opened by RealName_Activity's question button;
 * its only control, metters_back, closes it. The static activity field keeps the latest instance
 * so onfinish can close it from another screen.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.TfyUtil;

public class RealName_matters_Activity extends BaseActivity implements View.OnClickListener {
    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matters);
        activity=this;
        TfyUtil.getInstance(activity).setWindow(activity,0.9,0.55);

        findViewById(R.id.metters_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.metters_back){
            finish();
        }
    }

    public static void onfinish(){
        if(null != activity){
            activity.finish();
        }
    }

}
