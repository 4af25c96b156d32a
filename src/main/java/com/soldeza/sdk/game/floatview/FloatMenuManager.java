/*
 * Only hides the button and leaves it attached; does nothing before FloatMenuService has built one
 * or after it was destroyed.
 */
package com.soldeza.sdk.game.floatview;

import android.view.View;

// 隐藏 FloatMenuService 显示的同一个浮动按钮
public class FloatMenuManager {
    private static final FloatMenuManager instance = new FloatMenuManager();

    public static FloatMenuManager getInstance() {
        return instance;
    }

    public void hideFloatingView() {
        if (FloatMenuService.getInstance().floatView != null) {
            FloatMenuService.getInstance().floatView.setVisibility(View.GONE);
        }
    }
}
