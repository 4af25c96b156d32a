/*
 * Measured AT_MOST a very large height, so inside a ScrollView the list takes the height of all
 * its rows instead of about one.
 */
package com.soldeza.sdk.game.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// 放在 ScrollView 里时量出全部行的高度
public class ListViewForScrollView extends ListView {
    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by 2 because the top two bits of a MeasureSpec hold the mode, and the full
        // value would spill into them.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
