/*
 * Keeps one text button over a single activity. init switches to a new activity and removes the
 * old button first. showFloat builds and attaches the button on its first call and afterwards only
 * makes it visible. destroyFloat detaches it, so the next showFloat builds a new one. init must
 * run before showFloat because the button is built from that activity.
 */
package com.soldeza.sdk.game.floatview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.activity.Manage_Activity;

// 登录后浮在游戏上的按钮，点击打开账号中心
public class FloatMenuService {
    private static final FloatMenuService instance = new FloatMenuService();
    private Activity activity;
    /**
     * Package-visible so FloatMenuManager can hide the same button.
     */
    TextView floatView;

    public static FloatMenuService getInstance() {
        return instance;
    }

    public FloatMenuService init(Activity activity) {
        // Calling again with the same activity keeps the button; a different activity would
        // otherwise leave a button behind in the old content view.
        if (this.activity != activity) {
            destroyFloat();
            this.activity = activity;
        }
        return this;
    }

    public void showFloat() {
        if (floatView == null) {
            floatView = new TextView(activity);
            floatView.setText("账号");
            floatView.setTextColor(activity.getResources().getColor(R.color.white));
            floatView.setBackgroundResource(R.drawable.login_btn);
            floatView.setPadding(24, 12, 24, 12);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, Manage_Activity.class));
                }
            });
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // Added to the activity's own content frame at the top start corner, not as a system
            // overlay, so it goes away with that activity.
            content.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void destroyFloat() {
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            floatView = null;
        }
    }
}
