/*
 * Shows filter values by their display name and colors exactly one position red, tracking the
 * choice by index rather than in each record. It reuses the search history row layout. mSelection
 * starts at 0, so the first row is highlighted until setSelection is called.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.SearchSelectBean;

import java.util.List;

/**
 * 筛选项的取值(第一项为"全部")，选中的一项标红
 */
public class SelectListAdapter2 extends BaseAdapter {

    private Context mContext;
    private List<SearchSelectBean> mDatas;
    private int mSelection;

    public SelectListAdapter2(Context context, List<SearchSelectBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Only stores the index and does not notify the list, so the colors change at the next redraw.
     * An index out of range highlights nothing.
     */
    public void setSelection(int position) {
        mSelection = position;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(mDatas.get(position).getVname());
        // Both branches set a color, so a recycled row loses the red it had at its old position.
        holder.tv_name.setTextColor(mContext.getResources().getColor(position == mSelection ? R.color.red : R.color.black));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
    }
}
