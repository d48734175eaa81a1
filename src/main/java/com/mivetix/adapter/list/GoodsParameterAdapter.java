/*
 * Lists name and value pairs, one row per record with two text fields, using holder-in-tag
 * recycling. The list is kept by reference, so its size is read fresh on every getCount call.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.GoodsParamaterBean;

import java.util.List;

/**
 * 商品规格参数：名称与值
 */
public class GoodsParameterAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GoodsParamaterBean> mDatas;

    public GoodsParameterAdapter(Context context, List<GoodsParamaterBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the record itself, typed as Object, so callers have to cast it to
        // GoodsParamaterBean.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against the parent without attaching it lets the row's layout params
            // apply, while the ListView attaches the row itself.
            convertView = mInflater.inflate(R.layout.item_goods_param, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoodsParamaterBean bean = mDatas.get(position);
        // Both fields are overwritten on every bind, so a recycled row shows only the current
        // record.
        holder.tv_name.setText(bean.getName());
        holder.tv_value.setText(bean.getValue());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_value;
    }
}
