/*
 * Binds a list of GoodsBean items to item_list_goods rows, reusing inflated rows through a
 * ViewHolder kept in the row's tag. Each bind sets the name, then reads the login state from the
 * UserInfo singleton to pick one of two displays. A logged-in user sees the distribution price and
 * sold count. Otherwise the price text becomes a login prompt whose tap is forwarded to
 * IGoodsListListener. Images are loaded through the shared ImageLoader with the default options
 * from ImageLoaderUtils, and the list is held by reference, so the caller changes it and then
 * notifies the adapter.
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
import com.mivetix.bean.GoodsBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GoodsBean> mDatas;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Optional callback; while it is null, taps on the login prompt do nothing.
     */
    private IGoodsListListener mListener;

    /**
     * Receives taps on the price text, which is clickable only while the user is not logged in.
     */
    public interface IGoodsListListener {
        void onListPriceClick();
    }

    public void setListener(IGoodsListListener listener) {
        this.mListener = listener;
    }

    public GoodsListAdapter(Context context, List<GoodsBean> datas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;

        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions();
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Child views are looked up only for a freshly inflated row; a recycled row reuses its
        // holder, so each login branch below must reset every view the other branch sets, or
        // values from another item would remain.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_goods, null);
            holder.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
            holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
            holder.goods_count = (TextView) convertView.findViewById(R.id.goods_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GoodsBean goods = mDatas.get(pos);

        holder.goods_name.setText(goods.getGoods_name());
        if (UserInfo.getInstance().isLogin()) {
            holder.goods_price.setText("¥ " + goods.getFenxiao_price());
            holder.goods_count.setText("已售" + goods.getVirtual_seles()+"件");
            // Removes any listener left by a logged-out bind of this recycled row, so tapping a
            // real price does nothing.
            holder.goods_price.setOnClickListener(null);
        } else {
            holder.goods_price.setText("点击登录查看价格");
            // Empties the sold count that a recycled row may still show from a logged-in bind.
            holder.goods_count.setText("");
            holder.goods_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onListPriceClick();
                    }
                }
            });
        }

        // Runs on every bind so a recycled row's ImageView is pointed at this item's image; the
        // stored value is passed as the URL unchanged.
        imageLoader.displayImage(goods.getDefault_image(), holder.goods_img, options);

        return convertView;
    }

    static class ViewHolder {
        ImageView goods_img;
        TextView goods_name, goods_price, goods_count;
    }

}
