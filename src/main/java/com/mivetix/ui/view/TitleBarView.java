/*
 * Inflates the shared title bar layout into itself and offers show methods that reveal single
 * buttons and attach their click handling. The back and left buttons finish the host Activity. The
 * settings button opens the login screen or the settings screen depending on login state. The
 * right button forwards to an ITitleBarListener, and the add, list, cart and share buttons take
 * listeners from the caller. Each show method acts only when passed true; false leaves visibility
 * and listeners as they were.
 */
package com.mivetix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.activity.LoginActivity;
import com.mivetix.ui.activity.SettingActivity;

/**
 * ActionBar组件
 */
public class TitleBarView extends FrameLayout {

	/**
	 * Must be an Activity, because the back, left and settings handlers cast it to finish it or
	 * start other screens.
	 */
	private Context mContext;
	/**
	 * 标题
	 */
	private TextView tv_title;
	/**
	 * 无字体左边菜单（通常按钮项）
	 */
	private FrameLayout fl_back_no_txt;
	/**
	 * 设置
	 */
	private FrameLayout fl_setting;
	/**
	 * 字体左边菜单（通常按钮项）
	 */
	private FrameLayout fl_back;
	/**
	 * 左边菜单
	 */
	private FrameLayout fl_left;
	/**
	 * 右边菜单
	 */
	private FrameLayout fl_right;
	/**
	 * 加号菜单（通常按钮项）
	 */
	private FrameLayout fl_add;
	/**
	 * 列表菜单（通常按钮项）
	 */
	private FrameLayout fl_liebiao;
	/**
	 * 购物车
	 */
	private FrameLayout fl_goods_cart;	
	/**
	 * 商品分享
	 */
	private FrameLayout fl_goods_share;	
	
	/**
	 * Exposes the add-button container so callers can change it directly.
	 */
	public FrameLayout getFlViewAdd() {
		return fl_add;
	}

	public void setListener(ITitleBarListener listener) {
		this.mListener = listener;
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating with this view as root attaches the layout's children, so the findViewById
		// lookups in initView search them.
		LayoutInflater.from(context).inflate(R.layout.view_common_titlebar, this);
		initView();
	}

	/**
	 * Set through setListener. The right-button handler reads it at click time, so it may be set
	 * before or after showRightBtn.
	 */
	private ITitleBarListener mListener;

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_tv_title);
		fl_back_no_txt = (FrameLayout) findViewById(R.id.titlebar_fl_back_no_txt);
		fl_setting = (FrameLayout) findViewById(R.id.titlebar_fl_setting);
		fl_back = (FrameLayout) findViewById(R.id.titlebar_fl_back);
		fl_left = (FrameLayout) findViewById(R.id.titlebar_fl_left);
		fl_right = (FrameLayout) findViewById(R.id.titlebar_fl_right);
		fl_add = (FrameLayout) findViewById(R.id.titlebar_fl_add);
		fl_liebiao = (FrameLayout) findViewById(R.id.titlebar_fl_liebiao);
		fl_goods_cart = (FrameLayout) findViewById(R.id.titlebar_fl_goods_cart);
		fl_goods_share = (FrameLayout) findViewById(R.id.titlebar_fl_goods_share);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	/**
	 * 无字的返回键
	 * 
	 * @param isShow
	 */
	public void showBackNoTxt(boolean isShow) {
		// Passing false does nothing: the view is not hidden and no listener is removed.
		if (isShow) {
			fl_back_no_txt.setVisibility(View.VISIBLE);
			fl_back_no_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) mContext).finish();
				}
			});
		}
	}

	/**
	 * 返回键
	 * 
	 * @param isShow
	 */
	public void showBack(boolean isShow) {
		if (isShow) {
			fl_back.setVisibility(View.VISIBLE);
			fl_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) mContext).finish();
				}
			});
		}
	}

	/**
	 * 设置
	 * 
	 * @param isShow
	 */
	public void showSetting(boolean isShow) {
		if (isShow) {
			fl_setting.setVisibility(View.VISIBLE);
			fl_setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login state is checked on each tap, not when the button is shown.
					if (!UserInfo.getInstance().isLogin()) {
						((Activity) mContext).startActivity(new Intent(
								mContext, LoginActivity.class));
					} else {
						((Activity) mContext).startActivity(new Intent(
								mContext, SettingActivity.class));
					}
				}
			});
		}
	}

	/**
	 * 左边按钮
	 * 
	 * @param isShow
	 */
	public void showLeftBtn(boolean isShow) {
		if (isShow) {
			fl_left.setVisibility(View.VISIBLE);
			fl_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) mContext).finish();
				}
			});
		}
	}

	/**
	 * 右边按钮
	 * 
	 * @param isShow
	 */
	public void showRightBtn(boolean isShow) {
		if (isShow) {
			// Passing "" keeps whatever text the right label already has.
			showRightBtn(isShow, "");
		}
	}

	/**
	 * 右边按钮
	 * 
	 * @param isShow
	 */
	public void showRightBtn(boolean isShow, String text) {
		if (isShow) {
			if (!"".equals(text)) {
				TextView tv = (TextView) fl_right
						.findViewById(R.id.titlebar_fl_right_tv);
				tv.setText(text);
			}
			fl_right.setVisibility(View.VISIBLE);
			fl_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, a tap is ignored.
					if (mListener != null) {
						mListener.onRightBtnClick();
					}
				}
			});
		}
	}

	/**
	 * 加号按钮
	 * 
	 * @param isShow
	 * @param listener
	 */
	public void showAddBtn(boolean isShow, OnClickListener listener) {
		if (isShow) {
			fl_add.setVisibility(View.VISIBLE);
			// A null listener keeps any listener set earlier.
			if (listener != null) {
				fl_add.setOnClickListener(listener);
			}
		}
	}

	/**
	 * 列表按钮
	 * 
	 * @param isShow
	 * @param listener
	 */
	public void showLieBiaoBtn(boolean isShow, OnClickListener listener) {
		if (isShow) {
			fl_liebiao.setVisibility(View.VISIBLE);
			if (listener != null) {
				fl_liebiao.setOnClickListener(listener);
			}
		}
	}
	
	
	/**
	 * 商品（购物车 分享）工具
	 * 
	 * @param isShow
	 * @param cartListener
	 * @param shareListener
	 */
	public void showGoodsTools(boolean isShow, OnClickListener cartListener,OnClickListener shareListener){
		// Share and cart are shown together; each listener is attached only when it is non-null.
		if (isShow) {
			fl_goods_share.setVisibility(View.VISIBLE);
			if (shareListener != null) {
				fl_goods_share.setOnClickListener(shareListener);
			}
			fl_goods_cart.setVisibility(View.VISIBLE);
			if (cartListener != null) {
				fl_goods_cart.setOnClickListener(cartListener);
			}
		}
	}

	/**
	 * 标题回调
	 * 
	 * 
	 */
	public interface ITitleBarListener {
		/**
		 * Implemented by screens that want taps on the right button.
		 */
		public void onRightBtnClick();
	}
}
