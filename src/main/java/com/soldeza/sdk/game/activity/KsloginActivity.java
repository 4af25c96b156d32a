/*
 * Shows the name passed in the "name" extra next to an agreement checkbox. Tapping the agreement
 * text sets Constants.user_URL and opens User_WebView_Activity. The enter button, once the box is
 * checked, returns RESULT_OK to the caller and closes the screen.
 */
package com.soldeza.sdk.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.Constants;

public class KsloginActivity extends BaseActivity {

    TextView xieyi_text, text;
    CheckBox check;
    Button btn_jryx;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kslogin);
        name = getIntent().getStringExtra("name");
        initView();
    }

    private void initView() {
        xieyi_text = (TextView) findViewById(R.id.xieyi_text);
        text = (TextView) findViewById(R.id.text);
        text.setText(name);
        btn_jryx = (Button) findViewById(R.id.btn_jryx);
        check = (CheckBox) findViewById(R.id.check);
        xieyi_text.setOnClickListener(onClickListener);
        btn_jryx.setOnClickListener(onClickListener);
    }
 View.OnClickListener onClickListener = new View.OnClickListener() {
     @Override
     public void onClick(View v) {
         Intent intent = new Intent();
         int vid = v.getId();
         if (vid == R.id.xieyi_text) {
             // The page address travels through the shared Constants.user_URL field, not the
             // Intent, which carries no extras.
             Constants.user_URL = "https://agreement.example/agreement/3";
             intent.setClass(KsloginActivity.this, User_WebView_Activity.class);
             startActivity(intent);
         } else if (vid == R.id.btn_jryx) {
             // An unchecked box only shows the go_to_check toast and keeps the screen open.
             if (check.isChecked()) {
                 loginSuccess(Constants.TFYuserid);
             } else {
                 Toast.makeText(getApplicationContext(), getString(R.string.go_to_check), Toast.LENGTH_SHORT).show();
             }

         }
     }
 };

    /**
     * The result Intent carries an empty Bundle, so the caller learns only RESULT_OK.
     */
    private void loginSuccess(String userid) {
        Bundle bd = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bd);
        // 设置结果，并进行传送
        this.setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
