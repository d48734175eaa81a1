/*
 * Shows the cart grouped by store. Each row is one CarItemBean with the store name, a total, a pay
 * button and a nested list of goods views that is rebuilt on every bind. Each clickable view keeps
 * what it needs in its tag: the row position for store-level buttons, a CartOpearteParams for
 * buttons on a goods item, and the goods id for the goods view. Shared listener fields read that
 * tag and pass it to the optional ICartListListener. The adapter changes no cart data itself;
 * quantity, deletion, payment and navigation are all handled by that listener.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.CarGoodsItemBean;
import com.mivetix.bean.CarItemBean;
import com.mivetix.bean.CartOpearteParams;
import com.mivetix.util.ImageLoaderUtils;
import com.mivetix.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CartListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<CarItemBean> mDatas;

    /**
     * May be null; every listener checks it, so taps are ignored until a listener is set.
     */
    private ICartListListener mListener;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    public void setListener(ICartListListener listener) {
        this.mListener = listener;
    }

    public CartListAdapter(Context context, List<CarItemBean> datas) {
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
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cart, null);
            vh.tv_provider = (TextView) convertView
                    .findViewById(R.id.tv_provider);
            vh.tv_amount = (TextView) convertView
                    .findViewById(R.id.tv_amount);
            vh.tv_pay = (TextView) convertView
                    .findViewById(R.id.tv_pay);
            vh.ll_goods = (LinearLayout) convertView
                    .findViewById(R.id.ll_goods);
            // The shared listener fields are set up with the instance, before any getView call, so
            // they can be attached once per inflated row; only the tags change per bind.
            vh.tv_provider.setOnClickListener(seeAllGoodsListener);
            vh.tv_pay.setOnClickListener(payListener);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // 数据绑定
        CarItemBean bean = mDatas.get(pos);
        // Set again on every bind because a reused row may now show a different store;
        // seeAllGoodsListener and payListener cast the boxed Integer back.
        vh.tv_provider.setTag(pos);
        vh.tv_pay.setTag(pos);
        vh.tv_provider.setText(bean.getStore_name());
        vh.tv_amount.setText("¥ "
                + StringUtils.formatPrice(bean.getAmount()));

        // Clearing the old children keeps a previous store's goods out of a reused row. The inner
        // goods views are not reused, so each bind inflates one view per goods item.
        vh.ll_goods.removeAllViews();
        int goods_size = bean.getGoods().size();
        for (int i = 0; i < goods_size; i++) {
            CarGoodsItemBean cbean = bean.getGoods().get(i);
            View view = mInflater.inflate(R.layout.item_cart_goods, null);
            ImageView goods_image = (ImageView) view
                    .findViewById(R.id.iv_goods_img);
            TextView tv_goods_name = (TextView) view
                    .findViewById(R.id.tv_goods_name);
            TextView tv_goods_guige = (TextView) view
                    .findViewById(R.id.tv_goods_guige);
            TextView tv_goods_price = (TextView) view
                    .findViewById(R.id.tv_goods_price);
            TextView sub_btn = (TextView) view.findViewById(R.id.sub_btn);
            TextView goods_num = (TextView) view.findViewById(R.id.goods_num);
            TextView add_btn = (TextView) view.findViewById(R.id.add_btn);
            ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
            // One params object per goods item, shared by its delete, add and subtract buttons.
            // For example, the second goods item of the first store gets pos 0 and g_pos 1, plus
            // the cart record id, the quantity and price at bind time, and the outer row view.
            CartOpearteParams params = new CartOpearteParams();
            params.setPos(pos);
            params.setG_pos(i);
            params.setRec_id(cbean.getRec_id());
            params.setGoods_num(cbean.getQuantity());
            params.setGoods_price(cbean.getPrice());
            params.setGoods_view(convertView);

            iv_del.setTag(params);
            add_btn.setTag(params);
            sub_btn.setTag(params);
            // goodsDetailClickListener casts this tag to String, so getGoods_id must return a
            // String or the cast throws.
            view.setTag(cbean.getGoods_id());
            iv_del.setOnClickListener(delCartGoodsListener);
            sub_btn.setOnClickListener(subGoodsNumListener);
            add_btn.setOnClickListener(addGoodsNumListener);
            view.setOnClickListener(goodsDetailClickListener);

            tv_goods_name.setText(cbean.getGoods_name());
            tv_goods_guige.setText(cbean.getSpecification());
            tv_goods_price.setText("¥ " + cbean.getPrice());
            goods_num.setText(cbean.getQuantity() + "");
            // 相对路径补全图片域名
            String imgUrl = cbean.getGoods_image();
            // Relative image paths become full URLs by adding a fixed image host in front; any
            // value starting with "http", including "https", is used as it is. getGoods_image must
            // not return null because startsWith is called on it.
            if(!imgUrl.startsWith("http")){
            	imgUrl = "http://pic.shop.example/" + imgUrl;
            }
            imageLoader.displayImage(imgUrl, goods_image, options);
            vh.ll_goods.addView(view);
        }

        return convertView;
    }

    /**
     * Passes on the row position of the tapped store name.
     */
    View.OnClickListener seeAllGoodsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSeeAllGoods((Integer) v.getTag());
            }
        }
    };

    View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onPayClick((Integer) v.getTag());
            }
        }
    };

    /**
     * This listener and the add and subtract ones below pass on the CartOpearteParams stored in
     * the tapped button's tag.
     */
    View.OnClickListener delCartGoodsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onDeleteCartGoods((CartOpearteParams) v.getTag());
            }
        }
    };

    View.OnClickListener addGoodsNumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onAddGoodsNum((CartOpearteParams) v.getTag());
            }
        }
    };

    View.OnClickListener subGoodsNumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSubGoodsNum((CartOpearteParams) v.getTag());
            }
        }
    };

    /**
     * 商品item点击监听
     */
    View.OnClickListener goodsDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onGoodsDetailClick((String) v.getTag());
            }
        }
    };

    static class ViewHolder {
        TextView tv_provider;// 供货商
        TextView tv_amount;// 总计
        TextView tv_pay;// 付款
        LinearLayout ll_goods;
    }
    
    /**
     * Callbacks for cart actions: pos is the store row index, and params identify one goods item
     * within that store.
     */
    public interface ICartListListener {
        void onSeeAllGoods(int pos);
        
        void onPayClick(int pos);
        
        void onDeleteCartGoods(CartOpearteParams params);
        
        void onAddGoodsNum(CartOpearteParams params);
        
        void onSubGoodsNum(CartOpearteParams params);
        
        void onGoodsDetailClick(String goodsId);
    }
}
