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
		TextView text = convertView == null
				? (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false) : (TextView) convertView;
		CategoryBean bean = mDatas.get(position);
		text.setText(bean.getCate_name());
		text.setTextColor(mContext.getResources().getColor(bean.isSelected() ? R.color.red : R.color.black_text_light));
		text.setBackgroundResource(bean.isSelected() ? R.color.white : R.color.bg_gray);
		return text;
	}
}
