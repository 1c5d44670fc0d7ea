/*
 * ListView adapter over a raw list of GuestInfo objects. Each row reuses a recycled view or
 * inflates guest_list_item, then fills the name and visit-time fields. The list passed in is kept
 * by reference in the public dataList, so changes to it appear once the adapter is notified.
 */
package com.obletec.bplusc.reader.stealbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.reader.stealbook.model.GuestInfo;
import com.obletec.bplusc.util.CodeParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 访客列表：每行显示访客的名称（昵称，没有时为用户名，再没有时为手机号）和访问时间
 */
public class GuestListAdapter extends BaseAdapter {
    private final Context context;

    public List dataList;

    public GuestListAdapter(Context context, ArrayList guests) {
        this.context = context;
        this.dataList = guests;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView saves an inflate per row; both fields are set again below, so text
        // left from an earlier row is overwritten.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.guest_list_item, parent, false);
        GuestInfo guest = (GuestInfo) dataList.get(position);
        String name = guest.nickName;
        // Fallback as judged by CodeParser.isEmpty: with an empty nickname and an empty user name,
        // the phone number is shown, even if it is empty too.
        if (CodeParser.isEmpty(name)) {
            name = CodeParser.isEmpty(guest.userName) ? guest.phoneNumber : guest.userName;
        }
        ((TextView) view.findViewById(R.id.guest_item_name)).setText(name);
        ((TextView) view.findViewById(R.id.guest_item_time)).setText(guest.visitTime);
        return view;
    }
}
