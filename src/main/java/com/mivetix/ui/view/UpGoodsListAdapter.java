/*
 * Binds a list of product beans to rows that show name, price, a sale-status label and an image.
 * Row views are reused through a ViewHolder kept in each view's tag, and image loading goes to the
 * shared ImageLoader instance with the default options.
 */
package com.mivetix.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.UpGoodsBean;
import com.mivetix.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UpGoodsListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * The list is held by reference; getCount counts null as zero rows.
	 */
	private List<UpGoodsBean> mDatas;			//商品数据源
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	
	public UpGoodsListAdapter(Context context,List<UpGoodsBean> datas) {
		this.mDatas = datas;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();
	}

	@Override
	public int getCount() {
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
		ViewHolder vh ;
		// Only new rows are inflated and have their child lookups cached; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_upgoods, parent, false);
			vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			vh.iv_goods_image = (ImageView) convertView.findViewById(R.id.iv_goods_image);
			vh.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			vh.tv_tip_label = (TextView) convertView.findViewById(R.id.tv_tip_label);
			convertView.setTag(vh);
		} else {
			vh =  (ViewHolder) convertView.getTag();
		}
		UpGoodsBean bean = mDatas.get(pos);
		vh.tv_goods_name.setText(bean.getGoods_name());
		vh.tv_goods_price.setText("¥"+bean.getFenxiao_price());
		
		String if_show = bean.getIf_show();
		// "1" and "0" choose the label. Any other value leaves the text that the recycled row
		// already had. getIf_show must not return null.
		if(if_show.equals("1")){
			vh.tv_tip_label.setText("销售中");
		}else if(if_show.equals("0")){
			vh.tv_tip_label.setText("已下架");
		}
		
		String imgUrl = bean.getDefault_image();
		// Relative image paths get a fixed host prefix; full http and https URLs pass through
		// unchanged.
		if(!imgUrl.startsWith("http")){
			imgUrl = "http://pic.shop.example/"+imgUrl;
		}		
		imageLoader.displayImage(imgUrl, vh.iv_goods_image, options);
		return convertView;
	}


	/**
	 * Caches the four child views of one row so that getView skips repeated findViewById calls.
	 */
	public class ViewHolder{
		
		/**
		 * 商品名称
		 */
		TextView tv_goods_name;
		
		/**
		 * 商品图片
		 */
		ImageView iv_goods_image;
		
		/**
		 * 商品价格
		 */
		TextView tv_goods_price;
		
		/**
		 * 商品标签
		 */
		TextView tv_tip_label;
	
	}

}
