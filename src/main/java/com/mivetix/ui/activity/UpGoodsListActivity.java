/*
 * Lists the user's on-shelf goods page by page, with a drop-down popup that filters between all
 * items, shown items (if_show "1") and hidden items (if_show "0"). getUpshelfGoods adds every
 * loaded page to three master lists. It then rebuilds mDatas, the list the adapter displays, from
 * the master list chosen by mType. The popup's click handlers do the same rebuild without a new
 * request. mPage starts at 0 for the first load, and each pull-down requests the next page.
 * Tapping a row opens GoodsDetailActivity with that item's goods_id.
 */
package com.mivetix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.bean.UpGoodsBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.ui.view.UpGoodsListAdapter;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 已上架商品
 * 
 * @description 已上架商品列表
 * 
 */
public class UpGoodsListActivity extends BaseActivity {

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.listview)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * mDatas always holds a copy of one master list. The masters share the same bean objects by
	 * reference, so a shown item is also present in the all list.
	 */
	private List<UpGoodsBean> mDatas, upGoods_all_lists, upGoods_sales_lists,
			upGoods_down_lists;
	private UpGoodsListAdapter mAdapter;
	private TypePopWindow mPopView;
	private LoadingDialog mDialog;
	private ListView listView;
	/**
	 * mPage is the last page requested. mType selects the filter (0 all, 1 shown, 2 hidden) and
	 * persists across loads, so a new page is displayed under the current filter.
	 */
	private int mPage, mType;

	/**
	 * These handlers are bound to the popup's views by ViewUtils.inject in TypePopWindow's
	 * constructor. They therefore fire only after mPopView has been assigned.
	 */
	@OnClick(R.id.tv_goods_all)
	private void onClickGoodsAll(View v) {
		mType = 0;
		mDatas.clear();
		int size_all = upGoods_all_lists.size();
		for (int i = 0; i < size_all; i++) {
			mDatas.add(upGoods_all_lists.get(i));
		}
		mAdapter.notifyDataSetChanged();
		mPopView.dismiss();
	}

	@OnClick(R.id.tv_goods_sales)
	private void onClickGoodsSales(View v) {
		mType = 1;
		mDatas.clear();
		int size_sales = upGoods_sales_lists.size();
		for (int i = 0; i < size_sales; i++) {
			mDatas.add(upGoods_sales_lists.get(i));
		}
		mAdapter.notifyDataSetChanged();
		mPopView.dismiss();
	}

	@OnClick(R.id.tv_goods_downsales)
	private void onClickGoodsDown(View v) {
		mType = 2;
		mDatas.clear();
		int size_down = upGoods_down_lists.size();
		for (int i = 0; i < size_down; i++) {
			mDatas.add(upGoods_down_lists.get(i));
		}
		mAdapter.notifyDataSetChanged();
		mPopView.dismiss();
	}

	/**
	 * A drop-down under the title bar's add button, holding the three filter entries.
	 */
	public class TypePopWindow extends PopupWindow {

		private View contentView;

		@SuppressWarnings("deprecation")
		public TypePopWindow(Activity context) {
			contentView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.upgoods_popupview, null);
			// Binds the activity's @OnClick methods to views inside this popup rather than the
			// activity layout.
			ViewUtils.inject(context, contentView);
			setAnimationStyle(R.style.order_status_popup_anim);
			setContentView(contentView);
			// 设置弹出窗体的宽
			int w = context.getWindowManager().getDefaultDisplay().getWidth();
			// One third of the screen width; for example, a 1080 px display gives a 360 px popup.
			this.setWidth(w / 3);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// Together with the transparent background set below, this lets a touch outside the
			// popup close it.
			this.setOutsideTouchable(true);
			// 刷新状态
			this.update();
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);

		}

		/**
		 * 显示popupWindow
		 *
		 * @param parent
		 */
		public void showPopupWindow(View parent) {
			// Repeated taps on the anchor alternate between showing and dismissing the popup.
			if (!this.isShowing()) {
				// 以下拉方式显示popupwindow
				this.showAsDropDown(parent, 0, 0);
			} else {
				this.dismiss();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upgoods);
		ViewUtils.inject(this);
		initData();
		initView();
		getUpshelfGoods(mPage);
	}

	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<UpGoodsBean>();
		upGoods_all_lists = new ArrayList<UpGoodsBean>();
		upGoods_sales_lists = new ArrayList<UpGoodsBean>();
		upGoods_down_lists = new ArrayList<UpGoodsBean>();
		mAdapter = new UpGoodsListAdapter(mContext, mDatas);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle("上架商品");
		mTitleBar.showBackNoTxt(true);
		mTitleBar.showAddBtn(true, new View.OnClickListener() { // 右上角弹出框

					@Override
					public void onClick(View v) {
						// The popup is built on the first tap and reused afterwards.
						if (mPopView == null)
							mPopView = new TypePopWindow((Activity) mContext);
						mPopView.showPopupWindow(mTitleBar.getFlViewAdd());
					}
				});
		mDialog = DialogUtils.getLoadingDialog(mContext);
		listView = mPullRefreshListView.getRefreshableView();
		// Only pull-from-top is enabled, and each pull loads the next page rather than reloading
		// page 0.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						getUpshelfGoods(++mPage);
					}
				});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Position 0 is treated as a row ahead of the data, so row pos maps to mDatas
				// index pos-1.
				String goods_id = mDatas.get(pos - 1).getGoods_id();
				startActivity(new Intent(mContext, GoodsDetailActivity.class)
						.putExtra("goods_id", goods_id));
			}
		});
		// Shown before the first request and dismissed by either callback.
		mDialog.show();
	}
/**
 * Page 0 clears the master lists, while later pages append to them. For example, after pages 0 and
 * 1 with 10 items each, the all list holds 20.
 */
private void getUpshelfGoods(final int page) {
		String url = "https://api.shop.example/v1.2/userUpshelfGoods?&Authorization="
				+ UserInfo.getInstance().getApi_key() + "&Mobile_key="
				+ UserInfo.getInstance().getMobile_key() + "&page=" + page
				+ "&limit=10";
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				// Stops the pull-to-refresh spinner whether the request came from a pull or the
				// initial load.
				mPullRefreshListView.onRefreshComplete();
				String result = responseInfo.result;
				JSONObject object = JSON.parseObject(result);
				String code = object.getString("code");
				if (code.equals("200")) {
					JSONObject response = JSON.parseObject(object
							.getString("response"));
					JSONArray upgoodsArray = JSON.parseArray(response
							.getString("data"));
					// When data is empty or missing, the lists and the display stay untouched, and
					// the toast depends on whether this was page 0.
					if (!StringUtils.isEmpty(upgoodsArray)) {
						int size = upgoodsArray.size();
						// mDatas is emptied and rebuilt in full from the selected master list on
						// each successful page.
						mDatas.clear();
						if (page == 0) {
							upGoods_all_lists.clear();
							upGoods_sales_lists.clear();
							upGoods_down_lists.clear();
						}
						for (int i = 0; i < size; i++) {
							UpGoodsBean bean = new UpGoodsBean();
							JSONObject jobj = upgoodsArray.getJSONObject(i);
							bean.setGoods_id(jobj.getString("goods_id"));
							bean.setGoods_name(jobj.getString("goods_name"));
							bean.setDefault_image(jobj
									.getString("default_image"));
							bean.setFenxiao_price(jobj
									.getString("fenxiao_price"));
							bean.setIf_show(jobj.getString("if_show"));
							bean.setClosed(jobj.getString("closed"));
							upGoods_all_lists.add(bean);
							// An item whose if_show is neither "1" nor "0" appears only under the
							// all filter.
							if (jobj.getString("if_show").equals("1")) {
								upGoods_sales_lists.add(bean);
							}
							if (jobj.getString("if_show").equals("0")) {
								upGoods_down_lists.add(bean);
							}
						}
						if (mType == 0) {
							int size_all = upGoods_all_lists.size();
							for (int i = 0; i < size_all; i++) {
								mDatas.add(upGoods_all_lists.get(i));
							}
						} else if (mType == 1) {
							int size_sales = upGoods_sales_lists.size();
							for (int i = 0; i < size_sales; i++) {
								mDatas.add(upGoods_sales_lists.get(i));
							}
						} else if (mType == 2) {
							int size_down = upGoods_down_lists.size();
							for (int i = 0; i < size_down; i++) {
								mDatas.add(upGoods_down_lists.get(i));
							}
						}
						mAdapter.notifyDataSetChanged();
					} else {
						if (page == 0) {
							shortToast("还没上架产品");
						} else {
							shortToast("已全部加载完");
						}
					}
				} else {
					// Any code other than 200 shows an error toast and leaves the current list as
					// it is.
					shortToast("访问出错");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
				// The spinner must also be stopped on failure, otherwise the list would stay in
				// its refreshing state.
				mPullRefreshListView.onRefreshComplete();
				onUrlFailure();
			}
		});
	}
}
