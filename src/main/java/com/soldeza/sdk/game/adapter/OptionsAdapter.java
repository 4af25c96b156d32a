/*
 * Shows the saved accounts and reports taps through the given handler instead of acting on them.
 * The list is never changed here, so a deletion shows only after the list's owner changes it and
 * the view is refreshed. Each message carries the row position, which stays valid only while the
 * list keeps the same order.
 */
package com.soldeza.sdk.game.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.util.UserInfo;

import java.util.List;

// 历史账号列表：点名字选中（what=1, selIndex），点删除按钮删除（what=2, delIndex）
public class OptionsAdapter extends BaseAdapter {
    private final Activity activity;
    private final Handler handler;
    private final List<UserInfo> list;

    public OptionsAdapter(Activity activity, Handler handler, List<UserInfo> list) {
        this.activity = activity;
        this.handler = handler;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: both listeners are set again on every bind, so a reused row reports
        // its new position and not the one it was first built for.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.option_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_text);
        name.setText(list.get(position).getUser());
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(1, "selIndex", position);
            }
        });
        convertView.findViewById(R.id.del_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(2, "delIndex", position);
            }
        });
        return convertView;
    }

    /**
     * obtainMessage ties the message to this handler, and the index travels in a Bundle under the
     * given key; tapping row 2's delete image gives what 2 with delIndex 2.
     */
    private void send(int what, String key, int index) {
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putInt(key, index);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
