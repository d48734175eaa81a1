/*
 * Shows one goods item and handles the actions on it. onCreate reads goods_id and sets up the
 * title bar and detail view. getGoodsInfo then loads the goods, spec, images, params and
 * description into mGoods, mAttrBean and the detail view. Add-to-cart and buy-now both open the
 * spec popup after checkLogin; its sure button either starts OrderActivity with a buy-now URL or
 * adds the item to the cart here. Collect and put-away also need login and loaded goods, and a
 * successful return from login resets the price view.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.bean.GoodsAttributeBean;
import com.mivetix.bean.GoodsBean;
import com.mivetix.bean.GoodsParamaterBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.activity.order.OrderActivity;
import com.mivetix.ui.view.GoodsDetailView;
import com.mivetix.ui.view.SelectProducrtAttPopupWindow;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.ui.web.GoodsPutAwayActivity;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements SelectProducrtAttPopupWindow.IOnPopupWindowListener {

	/**
	 * Request code for the login screen. onActivityResult reacts only to this code with RESULT_OK.
	 */
	private final int RC_LOGIN = 1;

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.goods_detail_view)
	private GoodsDetailView mDetailView;

	private String mGoodsId;
	/**
	 * Null until getGoodsInfo succeeds. checkLogin and onShareClick test it before anything uses
	 * it.
	 */
	private GoodsBean mGoods;
	private GoodsAttributeBean mAttrBean;
	private SelectProducrtAttPopupWindow mPopupWindow;
	/**
	 * Set when the popup opens and read in onSureBtnClick to choose between ordering and adding to
	 * the cart.
	 */
	private boolean isBuyNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_detail);
		ViewUtils.inject(this);
		initData();
		initView();
		getGoodsInfo();
	}

	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
		mGoodsId = getIntent().getStringExtra("goods_id");
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle("商品详情");
		mTitleBar.showBackNoTxt(true);
		mTitleBar.showGoodsTools(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, CartActivity.class).putExtra("isNotFromMainView", true));
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareClick();
			}
		});
		mDetailView.initView();
	}

	/** 获取商品详情(登录时同时记录浏览足迹) */
	private void getGoodsInfo() {
		String url = "https://api.shop.example/v1.2/goodsInfo/" + mGoodsId + "?user_id=" + UserInfo.getInstance().getUserId()
				+ "&Mobile_key=" + UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key();
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object = JSON.parseObject(responseInfo.result);
				// The response body is parsed before the code check because the error path needs
				// its message.
				JSONObject respObj = JSON.parseObject(object.getString("response"));
				if (!"200".equals(object.getString("code"))) {
					shortToast(respObj.getString("message"));
					return;
				}
				JSONObject data = respObj.getJSONObject("data");
				mGoods = JSON.parseObject(data.getString("goods"), GoodsBean.class);
				mAttrBean = JSON.parseObject(data.getString("spec"), GoodsAttributeBean.class);
				List<String> images = JSON.parseArray(data.getString("images"), String.class);
				List<GoodsParamaterBean> params = JSON.parseArray(data.getString("params"), GoodsParamaterBean.class);
				// The images arrive as a JSON string array and are turned into a String[] for
				// setViewData.
				mDetailView.setViewData(mGoods, images.toArray(new String[images.size()]));
				mDetailView.getDetailSecondView().setWebHtml(data.getString("description"));
				mDetailView.getDetailSecondView().setParams(params);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				onUrlFailure();
			}
		});
	}

	/** 未登录时先登录，返回后刷新价格 */
	private boolean checkLogin() {
		// A logged-in user still gets false while the goods have not loaded, so callers skip the
		// action instead of using a null mGoods.
		if (UserInfo.getInstance().isLogin()) {
			return mGoods != null;
		}
		// A logged-out user is sent to login and the click is dropped. They must tap again after
		// returning.
		startActivityForResult(new Intent(mContext, LoginActivity.class), RC_LOGIN);
		return false;
	}

	@OnClick(R.id.tv_add_cart)
	private void onAddCartClick(View v) {
		showAttrPopup(false);
	}

	@OnClick(R.id.tv_buy_now)
	private void onBuyNowClick(View v) {
		showAttrPopup(true);
	}

	private void showAttrPopup(boolean buyNow) {
		if (checkLogin()) {
			isBuyNow = buyNow;
			// A new popup is built on every open, from the loaded spec and the goods' default
			// image.
			mPopupWindow = new SelectProducrtAttPopupWindow(mContext, mAttrBean, mGoods.getDefault_image());
			mPopupWindow.setListener(this);
			mPopupWindow.showAtLocation(mDetailView, Gravity.BOTTOM, 0, 0);
		}
	}

	@OnClick(R.id.tv_collect)
	private void onCollectClick(View v) {
		if (!checkLogin()) {
			return;
		}
		// Unlike the other calls, this URL carries no Mobile_key or Authorization, only user_id, a
		// type of 0 and the goods id.
		String url = "http://api.shop.example/v1.2/add_favorite?user_id=" + UserInfo.getInstance().getUserId() + "&type=0&id=" + mGoodsId;
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object = JSON.parseObject(responseInfo.result);
				if ("200".equals(object.getString("code"))) {
					shortToast("收藏成功");
				} else {
					shortToast(JSON.parseObject(object.getString("response")).getString("message"));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				onUrlFailure();
			}
		});
	}

	@OnClick(R.id.tv_put_away)
	private void onPutAwayClick(View v) {
		// Passes the loaded goods' stock together with goods_id to the put-away screen.
		if (checkLogin()) {
			startActivity(new Intent(mContext, GoodsPutAwayActivity.class).putExtra("goods_id", mGoodsId)
					.putExtra("stock", mGoods.getStock()));
		}
	}

	private void onShareClick() {
		// Sharing is ignored until the details load, because the text needs the name and supplier
		// id.
		if (mGoods == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text is the goods name followed by a mobile page link built from the supplier
		// id and the goods id.
		intent.putExtra(Intent.EXTRA_TEXT, mGoods.getGoods_name() + " http://m.shop.example/goods-" + mGoods.getSupplier_id()
				+ "-" + mGoodsId + ".html");
		startActivity(Intent.createChooser(intent, "分享"));
	}

	@Override
	public void onAttViewDismiss() {
		// Dismissal clears isAdding, just as both cart-request callbacks do.
		mPopupWindow.isAdding = false;
	}

	@Override
	public void onSureBtnClick(String spec_id, String goods_num) {
		// Buy-now makes no request here. The popup closes, and OrderActivity receives the prepared
		// reckon URL plus spec_id and quantity so it can make the request itself.
		if (isBuyNow) {
			mPopupWindow.dismiss();
			String url = "https://api.shop.example/v1.2/bn_reckon?Mobile_key=" + UserInfo.getInstance().getMobile_key() + "&Authorization="
					+ UserInfo.getInstance().getApi_key() + "&spec_id=" + spec_id + "&quantity=" + goods_num;
			startActivity(new Intent(mContext, OrderActivity.class).putExtra("isBuyNow", true).putExtra("url", url)
					.putExtra("spec_id", spec_id).putExtra("quantity", goods_num));
			return;
		}
		// isAdding stays true while the cart request is in flight and is cleared in both
		// callbacks.
		mPopupWindow.isAdding = true;
		String url = "https://api.shop.example/v1.2/cartAdd?user_id=" + UserInfo.getInstance().getUserId() + "&Mobile_key="
				+ UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key()
				+ "&spec_id=" + spec_id + "&quantity=" + goods_num;
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mPopupWindow.isAdding = false;
				JSONObject object = JSON.parseObject(responseInfo.result);
				if ("200".equals(object.getString("code"))) {
					// The popup stays open on a non-200 code, so the user can change the spec or
					// count and retry.
					mPopupWindow.dismiss();
					shortToast("已加入购物车");
				} else {
					shortToast(JSON.parseObject(object.getString("response")).getString("message"));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPopupWindow.isAdding = false;
				onUrlFailure();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_LOGIN && resultCode == RESULT_OK) {
			// Only the price view is reset; the goods details are not fetched again.
			mDetailView.getDetailFirstView().resetPriceView();
		}
	}
}
