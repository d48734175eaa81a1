/*
 * Builds a title bar with back, title, cart and setting slots from an inflated layout, and wires
 * its click handlers in the constructor, so callers only use the setters. Back finishes the
 * hosting Activity, so the Context must be an Activity, and a cart tap is passed to an optional
 * ITitleBarListener. The show methods only reveal the cart and setting slots or hide the back
 * slot; otherwise each slot keeps the visibility its layout gives it. showCartIcon(true) creates
 * the cart badge, and setCartQuantity then updates it.
 */
package com.mivetix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivetix.R;

public class DualModeTitlebar extends FrameLayout {
    private FrameLayout mFlBack;
    private FrameLayout mFlCart;
    private TextView mTvTitle;
    private FrameLayout mFlSetting;
    private Context mContext;
    /**
     * Optional receiver of cart taps; while it is null, tapping the cart does nothing.
     */
    private ITitleBarListener mListener;
    /**
     * Public and null until showCartIcon(true) attaches a badge to the cart frame.
     */
    public BadgeView mBadge;

    public interface ITitleBarListener {
        void onCartIconClick();
    }

    public ITitleBarListener getListener() {
        return mListener;
    }

    public void setListener(ITitleBarListener mListener) {
        this.mListener = mListener;
    }

    public DualModeTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Inflating with this view as root adds the layout's views as children, so the
        // findViewById calls in initView must come after this line.
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);
        initView();
    }

    private void initView() {
        mFlBack = (FrameLayout) findViewById(R.id.titlebar_fl_back);
        mTvTitle = (TextView) findViewById(R.id.titlebar_tv_title);
        mFlCart = (FrameLayout) findViewById(R.id.fl_cart_layout);
        mFlSetting = (FrameLayout) findViewById(R.id.fl_setting_layout);
        // The cast assumes the view was built with an Activity context; with any other Context a
        // tap throws ClassCastException.
        mFlBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        mFlCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onCartIconClick();
                }
            }
        });
        mFlSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void showBackIcon(boolean isShow) {
        // Only hides the slot; passing true leaves the back slot as the layout defines it.
        if (!isShow)
            mFlBack.setVisibility(View.GONE);
    }

    public void showCartIcon(boolean isShow) {

        // Passing false does nothing, and no badge is created, so setCartQuantity stays inert.
        if (isShow) {
            mFlCart.setVisibility(View.VISIBLE);
            // 在购物车图标上显示数量角标
            mBadge = new BadgeView(mContext, mFlCart);
            mBadge.setTextSize(9f);
        }
    }

    public void setCartQuantity(int quantity) {
        // This has no effect until showCartIcon(true) has created the badge. A zero quantity
        // hides it.
        if (null != mBadge) {
            mBadge.setText(String.valueOf(quantity));
            if (quantity != 0) {
                mBadge.show();
            } else {
                mBadge.setVisibility(View.GONE);
            }
        }
    }

    public void showSettingIcon(boolean isShow) {
        if (isShow) {
            mFlSetting.setVisibility(View.VISIBLE);
        }
    }

}
