/*
 * Binds GoodsBean items to item_list_goods2 rows showing an image, name, price and a delete icon,
 * reusing rows through a ViewHolder tag. The delete icon's click listener is attached once, when
 * the row is inflated. It reads the row position from the icon's tag, which getView rewrites on
 * every bind, and passes that position to IOnGoodsListListener. The adapter never removes items
 * itself, so the listener must update the list and refresh the adapter.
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
import com.mivetix.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsListAdapter2 extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GoodsBean> mDatas;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private IOnGoodsListListener mListener;

    /**
     * Receives the adapter position of the row whose delete icon was tapped.
     */
    public interface IOnGoodsListListener {
        void onImgDeleteClick(int position);
    }

    public void setListener(IOnGoodsListListener listener) {
        this.mListener = listener;
    }

    public GoodsListAdapter2(Context context, List<GoodsBean> datas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;

        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions();
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int pos) {
        return mDatas.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_goods2, null);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            
            //删除
            holder.iv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
                        mListener.onImgDeleteClick((Integer) v.getTag());
                    }
				}
			});
            

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Must run on every bind so the delete listener reports the position now shown; for
        // example, a row first bound at 3 and recycled for 12 then reports 12.
        holder.iv_del.setTag(pos);
        
        GoodsBean goods = mDatas.get(pos);

        holder.tv_name.setText(goods.getGoods_name());
        holder.tv_price.setText("¥ " + goods.getFenxiao_price());

        // The stored image value is a relative path, joined to a fixed image host prefix before
        // loading.
        imageLoader.displayImage("http://pic.mall.example/" + goods.getDefault_image(), holder.iv_img,
        		options);

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_img;
        ImageView iv_del;
        TextView tv_name, tv_price;
    }

}
