/*
 * Shows the signed-in user's favorited goods in a pull-to-refresh list that loads page by page
 * over HTTP. It also removes an item after the user confirms and opens a detail screen when an
 * item is tapped. onCreate builds the adapter over the shared mDatas list and requests page 0.
 * Pull-down resets mCurrentPage to 0, and pull-up raises it before each request. GetDataCallBack
 * clears the list only for page 0 and appends for later pages, stepping the counter back when a
 * later page is empty or fails. A delete tap stores the tapped bean in mGoods so DelDataCallBack
 * can remove that same object once the server answers 200.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.list.GoodsListAdapter2;
import com.mivetix.bean.GoodsBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.AlertDialog;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity implements
		GoodsListAdapter2.IOnGoodsListListener, AdapterView.OnItemClickListener {

	/**
	 * One callback instance serves every page request, so it reads mCurrentPage when the response
	 * arrives, not the page the request was sent with.
	 */
	private GetDataCallBack mGetDataCallBack;
	private GoodsListAdapter2 mAdapter;
	private List<GoodsBean> mDatas;
	private LoadingDialog mLoadingDialog;
	/**
	 * Bean picked for removal; the most recent delete tap decides which object DelDataCallBack
	 * removes.
	 */
	private GoodsBean mGoods;
	private int mLimit = 10;
	/**
	 * Zero-based index of the last page requested; it moves ahead before a pull-up and back on an
	 * empty later page or a failure.
	 */
	private int mCurrentPage = 0;

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;

	@ViewInject(R.id.refreshview)
	private PullToRefreshListView mRefreshView;

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mycollect);
		ViewUtils.inject(this);
		// mHttp must be assigned before getDatas below sends the first request.
		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<GoodsBean>();
		mAdapter = new GoodsListAdapter2(this, mDatas);
		mAdapter.setListener(this);
		mGetDataCallBack = new GetDataCallBack();
		initView();
		getDatas(mCurrentPage, mLimit);

	}

	/**
	 * The user id goes in the path, and page and limit go in the query string, so page 2 with
	 * limit 10 asks for that user's third block of ten.
	 */
	private void getDatas(int page, int limit) {
		mHttp.doGet("http://api.shop.example/v1.2/favorite_goods/" + UserInfo.getInstance().getUserId()
				+ "?page=" + page + "&limt=" + limit, mGetDataCallBack);
	}

	@Override
	public void initView() {
		mTitleBar.setTitle("我的收藏");
		mTitleBar.showBackNoTxt(true);
		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
		mListView = mRefreshView.getRefreshableView();
		// BOTH enables pull-down, which reloads from page 0, and pull-up, which loads the next
		// page.
		mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mCurrentPage = 0;
						getDatas(mCurrentPage, mLimit);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pre-increment: after page 0, pull-up requests page 1, and mCurrentPage
						// is already 1 when the response lands, so rows are appended rather than
						// cleared.
						getDatas(++mCurrentPage, mLimit);
					}
				});

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);

	}

	// 获取数据
	class GetDataCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDialog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mRefreshView.onRefreshComplete();
			mLoadingDialog.dismiss();
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			String code = resultObj.getString("code");
			if ("200".equals(code)) {
				JSONObject responseObj = JSON.parseObject(resultObj
						.getString("response"));
				// Only page 0 replaces the list; later pages add to the end.
				if (mCurrentPage == 0) {
					mDatas.clear();
				}
				String dataStr = responseObj.getString("data");
				// An empty data string adds nothing, but the adapter is still notified below.
				if (!StringUtils.isEmpty(dataStr)) {
					JSONArray dataArr = JSON.parseArray(dataStr);
					for (int i = 0; i < dataArr.size(); i++) {
						GoodsBean bean = new GoodsBean();
						JSONObject collect = dataArr.getJSONObject(i);
						bean.setGoods_id(collect.getString("goods_id"));
						bean.setGoods_name(collect.getString("goods_name"));
						bean.setFenxiao_price(collect.getString("fenxiao_price"));
						bean.setDefault_image(collect.getString("default_image"));
						mDatas.add(bean);
					}

				}
				mAdapter.notifyDataSetChanged();
			} else if ("400".equals(code)) {
				if (mCurrentPage == 0) {
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
					shortToast("暂时没有收藏记录");
				} else {
					mCurrentPage--;
					shortToast("没有更多数据了");
				}
			} else {
				shortToast("数据获取出错,请重试");
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			mRefreshView.onRefreshComplete();
			mLoadingDialog.dismiss();
			// Page 0 is never stepped below zero.
			if (mCurrentPage > 0) {
				mCurrentPage--;
			}
			onUrlFailure();
		}
	}

	@Override
	public void onImgDeleteClick(int pos) {
		// pos indexes mDatas directly, with no header offset, unlike onItemClick.
		mGoods = mDatas.get(pos);
		deleteDialog(mGoods.getGoods_id());
	}

	private void deleteDialog(final String goods_id) {
		new AlertDialog(this).builder()
				.setMsg("确定移除该商品收藏?")
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "http://api.shop.example/v1.2/move_favorite?user_id="
								+ UserInfo.getInstance().getUserId()
								+ "&type=0&id=" + goods_id;
						// The delete request uses the goods id captured when this dialog was
						// built.
						mHttp.doGet(url, new DelDataCallBack());
					}
				}).setNegativeButton("取消", null).show();
	}

	// 移除收藏
	class DelDataCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDialog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mRefreshView.onRefreshComplete();
			mLoadingDialog.dismiss();
			String code = JSON.parseObject(responseInfo.result).getString(
					"code");
			if ("200".equals(code)) {
				if (mGoods != null) {
					// Removes the stored bean from the same list the adapter shows, so notifying
					// redraws without reloading.
					mDatas.remove(mGoods);
					mAdapter.notifyDataSetChanged();
					shortToast("移除成功");
				}
			} else {
				shortToast("移除失败,请重试");
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			mRefreshView.onRefreshComplete();
			mLoadingDialog.dismiss();
			onUrlFailure();
		}
	}

	/**
	 * A tap on the first visible item gives pos 1 and reads mDatas.get(0).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// the pull-to-refresh list has a header view, so list positions start at 1
		startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra(
				"goods_id", mDatas.get(pos -1).getGoods_id()));
	}

}
