/*
 * Shows saved delivery addresses, one row per AddressBean. Each row holds the consignee, the
 * mobile number, and the region name joined to the street address by a space. Rows are inflated
 * against the parent without being attached, and they are reused through a ViewHolder kept in the
 * view tag.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.AddressBean;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    
    private List<AddressBean> mDatas;

    private LayoutInflater inflater;

    public AddressAdapter(Context context, List<AddressBean> lists) {
        this.mDatas = lists;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and getView is not asked for any.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int pos) {
        return mDatas.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // Giving the parent with attachToRoot false lets the row's layout parameters apply
            // inside the list; the ListView attaches the row itself.
            convertView =inflater.inflate(R.layout.item_address, parent, false);
            vh.person_name = (TextView) convertView.findViewById(R.id.person_name);
            vh.person_phone = (TextView) convertView.findViewById(R.id.person_phone);
            vh.address_name = (TextView) convertView.findViewById(R.id.address_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        AddressBean bean = mDatas.get(pos);
        vh.person_name.setText(bean.getConsignee());
        vh.person_phone.setText(bean.getPhone_mob());
        // A region name A and an address B are shown as "A B"; a null part becomes the text
        // "null".
        vh.address_name.setText(bean.getRegion_name() + " " + bean.getAddress());
        return convertView;
    }
    
    static class ViewHolder {
        TextView person_name;
        TextView person_phone;
        TextView address_name;
    }
}
