/*
 * Shows spec option strings as one text cell each, recycling cells through a holder kept as the
 * view tag. This adapter draws only the text and keeps no selection state of its own, so any
 * highlight on a cell has to be applied to the cell views from outside.
 */
package com.mivetix.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetix.R;

import java.util.List;

/**
 * 商品规格选项，选中状态由弹窗设置
 */
public class GoodsDetailAttributeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> mDatas;

    public GoodsDetailAttributeAdapter(Context context, List<String> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_goods_attr, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is rewritten on every call, so a recycled cell never shows a previous row's
        // value.
        holder.text.setText(mDatas.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView text;
    }
}
