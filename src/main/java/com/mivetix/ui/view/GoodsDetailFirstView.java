/*
 * Fills the first page of a goods detail screen, a scroll view nested in an outer pager, with an
 * image gallery, name, price, sales, stock, shelf count and supplier. init() must run after
 * inflation to bind views and start an empty gallery. setData then fills the views and marks the
 * page ready, after which resetPriceView can refresh the price when the login state changes. Touch
 * handling combines the scroll offset saved in onScrollChanged with the viewport height that the
 * outer view pushes through setContentHeight, to decide when the drag goes back to the
 * grandparent.
 */
package com.mivetix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.Adsbean;
import com.mivetix.bean.GoodsBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.activity.GoodsImageActivity;
import com.mivetix.ui.activity.LoginActivity;
import com.mivetix.ui.activity.SupplerAllGoodsActivity;
import com.mivetix.util.BaseUtils;
import com.mivetix.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailFirstView extends ScrollView implements
        MyAdGallery.MyOnItemClickListener {

    private MyAdGallery mGallery;
    private TextView tv_good_name;
    private TextView tv_good_price;
    private TextView tv_good_up;
    private TextView tv_good_sale;
    private TextView tv_good_stock;
    private LinearLayout pointLL;
    private TextView tv_supplier;

    private String suppler_id, suppler_name;

    private Button btn_all_goods;

    /**
     * Set at the end of setData; it keeps resetPriceView from touching the price view before data
     * exists.
     */
    private boolean isInitFinish;

    private Context mContext;

    /**
     * Price kept from setData so that resetPriceView can show it without the bean.
     */
    private String mPrice;

    /**
     * One entry per image, each tagged with the goods id; it is handed to the image viewer when a
     * gallery item is tapped.
     */
    private List<Adsbean> mAdsbean;

    public GoodsDetailFirstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // First estimate of the viewport: window height minus the pixel size of 90dp.
        // setContentHeight later replaces it with the outer view's measured height.
        mHeight = BaseUtils.getWindowHeight((Activity) context) - BaseUtils.dp2px(context, 90.0F);
    }

    public void init() {

        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_price = (TextView) findViewById(R.id.tv_good_price);
        tv_good_up = (TextView) findViewById(R.id.tv_good_up);
        tv_good_sale = (TextView) findViewById(R.id.tv_good_sale);
        tv_good_stock = (TextView) findViewById(R.id.tv_good_stock);
        tv_supplier = (TextView) findViewById(R.id.tv_supplier);
        btn_all_goods = (Button) findViewById(R.id.btn_all_goods);
        mGallery = (MyAdGallery) findViewById(R.id.gallery_ad);
        mGallery.setAutoPlay(false);
        mGallery.setSameSize(true);
        mGallery.setListener(this);
        pointLL = (LinearLayout) findViewById(R.id.ll_points);
        // Started here with no images so the point indicator is ready; setData starts it again
        // with the same arguments and the real URLs.
        mGallery.start(mContext, null, 4000, pointLL,
                R.drawable.ic_point_check, R.drawable.ic_point_normal);
    }

    public void setData(GoodsBean bean, String[] images) {

        mAdsbean = new ArrayList<>();
        // A null images array leaves the list empty, so onAdItemClick opens nothing and the
        // gallery keeps its empty start from init.
        for (int i = 0; images != null && i < images.length; i++) {
            Adsbean adsBean = new Adsbean();
            adsBean.setGoods_id(bean.getGoods_id());
            adsBean.setImg_url(images[i]);
            mAdsbean.add(adsBean);
        }

        tv_good_name.setText(bean.getGoods_name());
        tv_good_sale.setText("已售" + bean.getVirtual_seles() + "件");
        tv_good_stock.setText("库存" + bean.getStock() + "件");

        // An empty shelf count is shown as zero rather than as the raw empty value.
        if (StringUtils.isEmpty(bean.getUp_shelf_num())) {
            tv_good_up.setText("上架0次");
        } else {
            tv_good_up.setText("上架" + bean.getUp_shelf_num() + "次");
        }

        mPrice = bean.getFenxiao_price();

        // Logged-out users see a prompt in place of the price, and tapping it starts the login
        // screen for a result with request code 1.
        if (UserInfo.getInstance().isLogin()) {
            tv_good_price.setText("¥ " + bean.getFenxiao_price());
        } else {
            tv_good_price.setText(getResources()
                    .getString(R.string.login_see_price));
            tv_good_price.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) mContext).startActivityForResult(new Intent(
                            mContext, LoginActivity.class), 1);
                }
            });
        }

        tv_supplier.setText(bean.getSupplier_name());

        if (images != null) {
            mGallery.start(mContext, images, 4000, pointLL,
                    R.drawable.ic_point_check, R.drawable.ic_point_normal);
        }

        // Stored in fields so that the button listener reads them when it is clicked.
        suppler_id = bean.getSupplier_id();
        suppler_name = bean.getSupplier_name();

        btn_all_goods.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        SupplerAllGoodsActivity.class);
                intent.putExtra("suppler_id", suppler_id);
                intent.putExtra("suppler_name", suppler_name);
                ((Activity) mContext).startActivity(intent);
            }
        });

        isInitFinish = true;
    }

    public void resetPriceView() {
        // Before setData has run this does nothing.
        if (isInitFinish) {

            if (UserInfo.getInstance().isLogin()) {
                tv_good_price.setText("¥ " + mPrice);
                // Removes the login listener that setData may have attached.
                tv_good_price.setOnClickListener(null);
            } else {
                // When logged out, only the text changes; a login listener exists only if setData
                // itself ran while logged out.
                tv_good_price.setText(getResources().getString(
                        R.string.login_see_price));
            }
        }
    }

    /**
     * Y of the last ACTION_DOWN, used to tell the drag direction.
     */
    private float oldY;
    
    /**
     * Viewport height of the outer scroll view; together with the scroll offset it shows when this
     * page is scrolled to its bottom.
     */
    private int mHeight;
    
    /**
     * Latest vertical scroll offset, recorded in onScrollChanged.
     */
    private int t;


    /**
     * The grandparent is the outer GoodsDetailView. On down it is kept from intercepting; this page
     * wraps its content and leaves the touch unconsumed, so the outer view takes the drag and
     * scrolls from this page to the second one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int act = ev.getAction();
        
        if(act == MotionEvent.ACTION_DOWN){
            oldY = ev.getY();

            //getparent.getparent 是最顶上的scrollview
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }else if(act == MotionEvent.ACTION_MOVE){
            float y = ev.getY();
            // A negative dy means the finger moved up.
            float dy = y - oldY;
            
            int childHeight = getChildAt(0).getMeasuredHeight();
            
            // Content height minus the scroll offset equals mHeight only at the bottom, e.g.
            // content 2400 and offset 800 give 1600, which matches an mHeight of 1600.
            int padding = childHeight - t;



            // Equality is exact, so an upward drag short of the bottom keeps the outer view
            // blocked; each move event checks again.
            if (dy < 0 && padding == mHeight) {
                getParent().getParent().requestDisallowInterceptTouchEvent(false);
            }

        }else if(act == MotionEvent.ACTION_UP){
            // Clearing on up lets the outer view intercept again on the next gesture.
            getParent().getParent().requestDisallowInterceptTouchEvent(false);
        }

        return false;
    }
    
    public void setContentHeight(int height){
        mHeight = height;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Recorded for the bottom check in onTouchEvent.
        this.t = t;
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    public void onAdItemClick(int curIndex) {

        // Nothing opens when setData was given no images.
        if (mAdsbean != null && mAdsbean.size() > 0) {
            Intent intent = new Intent(getContext(), GoodsImageActivity.class);
            Bundle bd = new Bundle();
            // The list built in setData is an ArrayList, which is Serializable, so this cast
            // succeeds.
            bd.putSerializable("imgs", (Serializable) mAdsbean);
            bd.putInt("curIndex", curIndex);
            intent.putExtras(bd);
            ((Activity) mContext).startActivity(intent);
        }

    }

}
