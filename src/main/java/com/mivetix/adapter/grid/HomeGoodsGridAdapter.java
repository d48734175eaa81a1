/*
 * Binds a list of GoodsNewListBean to grid cells that show the name, the price after a yuan sign,
 * and the image. It reuses the item_grid_goods layout and keeps cells for reuse through a
 * ViewHolder in the view tag. Unlike the login-aware goods grid, it always shows the price and
 * attaches no click handling.
 */
package com.mivetix.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.GoodsNewListBean;
import com.mivetix.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品列表适配器
 * 
 * @ClassName: HomeGoodsGridAdapter
 */
public class HomeGoodsGridAdapter extends BaseAdapter {

    /**
     * Kept by reference and not null-checked in getCount; changes to it appear only after the
     * caller calls notifyDataSetChanged.
     */
    private List<GoodsNewListBean> mDatas;

    private LayoutInflater mInflater;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    public HomeGoodsGridAdapter(Context context, List<GoodsNewListBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions();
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
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            // Only the image, name and price views are looked up; any other view in the layout
            // keeps whatever the layout gives it.
            view = mInflater.inflate(R.layout.item_grid_goods, null);
            vh.goods_img = (ImageView) view.findViewById(R.id.goods_img);
            vh.goods_name = (TextView) view.findViewById(R.id.goods_name);
            vh.goods_price = (TextView) view.findViewById(R.id.goods_price);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // 绑定数据
        GoodsNewListBean bean = mDatas.get(pos);
        vh.goods_name.setText(bean.getGoods_name());
        // The price is shown whether or not anyone is logged in.
        vh.goods_price.setText("¥ " + bean.getFenxiao_price());
        // Runs on every bind so a reused cell's image view is pointed at this item's image URL.
        imageLoader.displayImage(bean.getDefault_image(), vh.goods_img, options);
        return view;
    }

    static class ViewHolder {
        ImageView goods_img;
        TextView goods_name;
        TextView goods_price;
    }

}
