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
		return mDatas == null ? 0 : mDatas.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods_param, parent, false);
		}
		GoodsParamaterBean bean = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.tv_value)).setText(bean.getValue());
		return convertView;
	}
}
