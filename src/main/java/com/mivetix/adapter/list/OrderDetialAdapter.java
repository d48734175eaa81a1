/*
 * Shows the goods of one order: name, spec text, price, quantity and a thumbnail loaded through
 * the global image loader. Rows are recycled with a holder stored in the view tag. Every field is
 * rewritten on each bind, so reused rows never show stale data.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.OrderDetailBean;
import com.mivetix.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单详情中的商品
 */
public class OrderDetialAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference and not copied, so the owner's list is what getCount and getView read.
     */
    private List<OrderDetailBean> mDatas;

    public OrderDetialAdapter(Context context, List<OrderDetailBean> datas) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, null);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_goods_guige = (TextView) convertView.findViewById(R.id.tv_goods_guige);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
            holder.iv_goods_img = (ImageView) convertView.findViewById(R.id.iv_goods_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderDetailBean bean = mDatas.get(position);
        holder.tv_goods_name.setText(bean.getGoods_name());
        holder.tv_goods_guige.setText(bean.getSpecification());
        // Price and quantity are strings joined to a prefix. For example, price "12.50" and
        // quantity "2" show as ¥12.50 and x2, and a null value prints as the word null.
        holder.tv_goods_price.setText("¥" + bean.getPrice());
        holder.tv_goods_num.setText("x" + bean.getQuantity());
        // Called on every bind, so a recycled ImageView is pointed at the current row's image.
        ImageLoader.getInstance().displayImage(bean.getGoods_image(), holder.iv_goods_img,
                ImageLoaderUtils.getDefaultOptions());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_goods_name;
        TextView tv_goods_guige;
        TextView tv_goods_price;
        TextView tv_goods_num;
        ImageView iv_goods_img;
    }
}
