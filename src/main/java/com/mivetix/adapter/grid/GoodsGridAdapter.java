/*
 * Feeds a grid of goods cells from a list of GoodsBean, reusing inflated cells through a
 * ViewHolder kept in each view's tag. What a cell shows depends on the login state of the UserInfo
 * singleton, which is read again on every bind. A logged-in user sees the price and the sold
 * count. Anyone else sees a login prompt in the price slot, and a tap on it is passed to the
 * optional IGoodsGridListener. Images load through the shared ImageLoader with the default display
 * options.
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
import com.mivetix.bean.GoodsBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.util.ImageLoaderUtils;
import com.mivetix.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品列表适配器
 * 
 * @ClassName: GoodsGridAdapter
 */
public class GoodsGridAdapter extends BaseAdapter {

    /**
     * Held by reference and read on every bind; getCount calls size() without a null check, so
     * this list must not be null.
     */
    private List<GoodsBean> mDatas;

    private LayoutInflater mInflater;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    /**
     * May stay null, in which case a tap on the login prompt does nothing.
     */
    private IGoodsGridListener mListener;

    public void setListener(IGoodsGridListener mListener) {
        this.mListener = mListener;
    }

    public GoodsGridAdapter(Context context, List<GoodsBean> datas) {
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
            view = mInflater.inflate(R.layout.item_grid_goods, null);
            vh.goods_img = (ImageView) view.findViewById(R.id.goods_img);
            vh.goods_name = (TextView) view.findViewById(R.id.goods_name);
            vh.goods_price = (TextView) view.findViewById(R.id.goods_price);
            vh.goods_count = (TextView) view.findViewById(R.id.goods_count);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // 绑定数据
        GoodsBean bean = mDatas.get(pos);
        vh.goods_name.setText(bean.getGoods_name());
        // Login is checked per bind, so cells already on screen change only when the grid is
        // rebound, for example after notifyDataSetChanged.
        if(UserInfo.getInstance().isLogin()){
            vh.goods_price.setText("¥ " + bean.getFenxiao_price());
            // An empty sold count clears the text rather than leaving it, since a reused cell may
            // still show another item's count.
            if(StringUtils.isEmpty(bean.getVirtual_seles())){
            	vh.goods_count.setText("");
            }else{
            	vh.goods_count.setText("已售" + bean.getVirtual_seles() + "件");
            }
            // Removes any login-prompt listener a reused cell kept from a logged-out bind, so a
            // logged-in price cannot trigger the callback.
            vh.goods_price.setOnClickListener(null);
        }else{
            vh.goods_price.setText("点击登录查看价格");
            // Logged-out cells hide the sold count along with the price.
            vh.goods_count.setText("");
            vh.goods_price.setOnClickListener(
                new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onGridPriceClick();
                        }
                    }
                }
            );
        }
        // Runs on every bind, including reused cells, so the image view is pointed at this item's
        // image each time.
        imageLoader.displayImage(bean.getDefault_image(), vh.goods_img, options);
        return view;
    }

    static class ViewHolder {
        ImageView goods_img;
        TextView goods_name;
        TextView goods_price;
        TextView goods_count;
    }
    
    /**
     * Called when a logged-out user taps the price prompt.
     */
    public interface IGoodsGridListener{
        void onGridPriceClick();
    }

}
