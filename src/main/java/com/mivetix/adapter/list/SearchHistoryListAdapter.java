/*
 * Shows search history strings as one text row each, reading straight from the caller's list, so
 * additions or removals there appear once the list view redraws. Rows are recycled through a
 * holder stored in the view tag.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetix.R;

import java.util.List;

/**
 * 搜索历史
 */
public class SearchHistoryListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mDatas;

    public SearchHistoryListAdapter(Context context, List<String> datas) {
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
        // Row ids are positions, so an entry's id changes when an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is reset on each bind, including for recycled rows, so no stale entry lingers.
        holder.tv_name.setText(mDatas.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
    }
}
