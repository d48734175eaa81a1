/*
 * Renders each category as a single text row whose color and background depend on that record's
 * selected flag. Selection lives in the data itself, so a change to isSelected on a record shows
 * the next time getView runs for that row.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.CategoryBean;

import java.util.List;

/**
 * 一级分类列表，选中的一行高亮
 */
public class CategoryListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<CategoryBean> mDatas;

    public CategoryListViewAdapter(Context context, List<CategoryBean> datas) {
        mContext = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
            // The root of the inflated layout is itself the TextView, so it is cast directly
            // instead of being looked up by id.
            holder.text = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryBean bean = mDatas.get(position);
        holder.text.setText(bean.getCate_name());
        // Color and background are set in both branches, so a recycled row never keeps an earlier
        // row's highlight. For example, a selected row gets red text on white, and any other row
        // gets light black text on gray.
        holder.text.setTextColor(mContext.getResources().getColor(bean.isSelected() ? R.color.red : R.color.black_text_light));
        holder.text.setBackgroundResource(bean.isSelected() ? R.color.white : R.color.bg_gray);
        return convertView;
    }

    static class ViewHolder {
        TextView text;
    }
}
