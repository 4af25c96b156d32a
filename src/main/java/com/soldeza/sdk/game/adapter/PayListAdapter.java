/*
 * Shows the pay methods as rows of name and icon. Icons load through a Volley ImageLoader on
 * TfyUtil's request queue, with an in-memory BitmapCache in front of it.
 */
package com.soldeza.sdk.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.bean.PayInfo;
import com.soldeza.sdk.game.util.BitmapCache;
import com.soldeza.sdk.game.util.TfyUtil;

import java.util.List;

// 支付方式列表：每行显示图标和名称
public class PayListAdapter extends BaseAdapter {
    private final Context context;
    private final List<PayInfo> list;
    /**
     * Each adapter makes its own loader and cache, so icons fetched for one list are not reused by
     * a new adapter.
     */
    private final ImageLoader loader = new ImageLoader(TfyUtil.getHttp(), new BitmapCache());

    public PayListAdapter(Context context, List<PayInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_list_item, parent, false);
        }
        PayInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.pay_name)).setText(info.getPay_name());
        ImageView image = (ImageView) convertView.findViewById(R.id.pay_image);
        // tfy_logo is both the placeholder and the error image, so a recycled row drops the
        // previous row's icon while its own loads or when loading fails.
        loader.get(info.getPay_image(), ImageLoader.getImageListener(image, R.drawable.tfy_logo, R.drawable.tfy_logo));
        return convertView;
    }
}
