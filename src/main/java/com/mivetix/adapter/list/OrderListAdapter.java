/*
 * Renders OrderBean items into item_order rows showing the order number, shipping fee, amount and
 * logistics number with a copy button, plus an expandable block of the order's goods. The status
 * given to the constructor is fixed for the adapter and applies to every row. Expand, cancel and
 * pay listeners are attached once per inflated row and read the position from their view's tag,
 * which getView rewrites on each bind. Expanding flips the order's showGoods flag in the shared
 * list and calls notifyDataSetChanged, which rebuilds the goods block. Cancel, pay and copy taps
 * reach IOnOrderListListener as positions.
 */
package com.mivetix.adapter.list;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.OrderBean;
import com.mivetix.bean.OrderGoodsBean;
import com.mivetix.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<OrderBean> mDatas;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private IOnOrderListListener mListener;
    /**
     * Fixed for the adapter's lifetime; only the value 11 changes row layout, showing the pay and
     * cancel bar and hiding rl_is.
     */
    private int mStatus;    // 状态
    private Context mContext;

    /**
     * Label prefixes read once from string resources in the constructor, so getView only
     * concatenates them.
     */
    private String strOrderSn, strShipFre, strCount;

    /**
     * Each position is the adapter position read from a view tag written during that row's latest
     * bind.
     */
    public interface IOnOrderListListener {
        void onOrderCancel(int position);
        void onPayOrder(int position);
        void onCopy(int position);
    }

    public void setListener(IOnOrderListListener listener) {
        this.mListener = listener;
    }

    public OrderListAdapter(Context context, List<OrderBean> datas, int status) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.mStatus = status;

        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions();

        Resources res = context.getResources();
        strOrderSn = res.getString(R.string.order_sn);
        strShipFre = res.getString(R.string.order_ship_fre);
        strCount = res.getString(R.string.order_acount);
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

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_order, null);
            holder.tv_order_sn = (TextView) convertView.findViewById(R.id.tv_order_sn);
            holder.tv_ship_fre = (TextView) convertView.findViewById(R.id.tv_ship_fre);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
            holder.rl_button = (RelativeLayout) convertView.findViewById(R.id.rl_button);
            holder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
            holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
            holder.good_list = (LinearLayout) convertView.findViewById(R.id.good_list);
            holder.rl_is = (RelativeLayout) convertView.findViewById(R.id.rl_is);
            holder.tv_logistics_number = (TextView) convertView.findViewById(R.id.tv_logistics_number);
            holder.btt_copy = (Button) convertView.findViewById(R.id.btt_copy);
            
            // The expanded state lives on the bean, not the view, so it follows the order when
            // rows are recycled; notifyDataSetChanged then redraws the list so the goods block is
            // built or hidden.
            holder.iv_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    mDatas.get(pos).setShowGoods(!mDatas.get(pos).isShowGoods());
                    notifyDataSetChanged(); // 更新listview
                }
            });

            holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (mListener != null) {
                        mListener.onOrderCancel(pos);
                    }
                }
            });

            holder.btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (mListener != null) {
                        mListener.onPayOrder(pos);
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderBean bean = mDatas.get(pos);
        // Tags are rewritten on every bind so listeners attached when the row was first inflated
        // act on the order now displayed.
        holder.iv_expand.setTag(pos);
        holder.btn_cancel.setTag(pos);
        holder.btn_pay.setTag(pos);
        holder.btt_copy.setTag(pos);
        
        holder.tv_order_sn.setText(strOrderSn + " " + bean.getOrder_sn());
        holder.tv_order_sn.setTag(" " + bean.getOrder_id());
        
        holder.tv_ship_fre.setText(strShipFre + " ¥" + bean.getShipping_fee());
        holder.tv_count.setText(strCount + " ¥" + bean.getOrder_amount());

        // Both checks read the same fixed status, so all rows take the same branch: with 11 the
        // button bar shows and rl_is is hidden, while any other status hides the bar and leaves
        // rl_is as the layout defines it.
        if (mStatus == 11) {
            holder.rl_button.setVisibility(View.VISIBLE);
        } else {
            holder.rl_button.setVisibility(View.GONE);
        }
        if (mStatus == 11) {
            holder.rl_is.setVisibility(View.GONE);
        }

        // The label is built here and then read back, so the copied text depends on this exact
        // prefix; a null invoice number becomes the text "null".
        holder.tv_logistics_number.setText("物流号:"+bean.getInvoice_no());
        final String logistics =  holder.tv_logistics_number.getText().toString();
        // substring(4) strips the four-character label prefix; for example, invoice number SF123
        // gives the label 物流号:SF123, and SF123 is copied.
        final String invoice_no  = logistics.substring(4,logistics.length());
        // Unlike the other listeners, this one is replaced on every bind because it captures this
        // row's invoice number. The clipboard is written only when a listener is registered, right
        // after onCopy.
        holder.btt_copy.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		int pos = (Integer) v.getTag();
        		if (mListener != null) {
        			mListener.onCopy(pos);
        			ClipboardManager cm = (ClipboardManager)mContext
        					.getSystemService(Context.CLIPBOARD_SERVICE);
        			// 将文本内容放到系统剪贴板里。
        			cm.setText(invoice_no);
        		}
        	}
        });

        // Goods views are rebuilt from scratch on each bind; removeAllViews comes first so a
        // recycled row or a repeated bind does not stack duplicate goods.
        if (bean.isShowGoods()) {
            holder.good_list.setVisibility(View.VISIBLE);
            holder.good_list.removeAllViews();

            int goodsCount = bean.getGoods().size();
            for (int i = 0; i < goodsCount; i++) {
                OrderGoodsBean gBean = bean.getGoods().get(i);

                // Inflating against the container without attaching gives the child the
                // LinearLayout's layout params; it is added explicitly at the end of the loop.
                final View goodView = mInflater.inflate(R.layout.item_order_list_good, holder.good_list,false);
                ImageView iv_good_img = (ImageView) goodView.findViewById(R.id.iv_good_img);
                TextView tv_good_name = (TextView) goodView.findViewById(R.id.tv_good_name);
                TextView tv_good_price = (TextView) goodView.findViewById(R.id.tv_good_price);
                TextView tv_good_org_price = (TextView) goodView.findViewById(R.id.tv_good_org_price);
                TextView tv_good_num = (TextView) goodView.findViewById(R.id.tv_good_num);
                TextView tv_good_guige = (TextView) goodView.findViewById(R.id.tv_good_guige);
                
                tv_good_name.setText(gBean.getGoods_name());
                tv_good_price.setText("现价: ¥" + gBean.getPrice());
                tv_good_org_price.setText("原价: ¥" + gBean.getOriginal_price());
                tv_good_num.setText("数量: " + gBean.getQuantity());
                tv_good_guige.setText("规格: " + gBean.getSpecification());
                
                String url = gBean.getGoods_image();
              
                // Goods images may be stored as full URLs or relative paths; only values not
                // starting with "http" get the fixed image host prefix.
                if (!url.startsWith("http"))
                {
                	url = "http://pic.mall.example/" + url;
                }
                
                imageLoader.displayImage(url, iv_good_img, options);
                holder.good_list.addView(goodView);
            }
        } else {

            // Collapsing only hides the container; its old goods views stay until the next
            // expansion clears them.
            holder.good_list.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView tv_order_sn, tv_ship_fre, tv_count;
        ImageView iv_expand;
        RelativeLayout rl_button;
        RelativeLayout rl_is;
        Button btn_cancel, btn_pay, btt_copy;
        LinearLayout good_list;
        TextView tv_logistics_number;
    }

}
