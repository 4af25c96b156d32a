/*
 * Shows a small confirmation dialog that carries the "name" string extra it was started with. Back
 * closes it, and confirm passes the same name on to Visitor_Activity without finishing itself. The
 * static onfinish lets other screens close it later.
 */
package com.soldeza.sdk.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.base.BaseActivity;
import com.soldeza.sdk.game.util.TfyUtil;

public class Message_Tip_Activity extends BaseActivity {
	ImageView back;
	Button btn_bind;
	static Activity activity;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_tip);

		TfyUtil.getInstance(this).setWindow(this, 0.9, 0.55);
		name = getIntent().getStringExtra("name");
		activity = this;
		initView();
	}

	public void initView() {
		back = (ImageView) findViewById(R.id.vister_tip_back);
		back.setOnClickListener(onClickListener);
		btn_bind = (Button) findViewById(R.id.btn_bind_sure);
		btn_bind.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.vister_tip_back) {
				finish();
			} else if (v.getId() == R.id.btn_bind_sure) {
				Intent intent = new Intent();
				// Forwards the received name unchanged; it is null if the starting intent had no
				// "name" extra.
				intent.putExtra("name",name);
				intent.setClass(Message_Tip_Activity.this, Visitor_Activity.class);
				startActivity(intent);
			}

		}
	};

	public static void onfinish() {

		if (activity != null) {
			activity.finish();

		}

	}

}
