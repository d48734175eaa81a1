/*
 * Runs a product search screen. Before a search it shows hot keywords fetched from the server and
 * a keyword history kept in shared preferences. A keyword picked from the box, a hot tag or a
 * history row goes through showSearchView, which switches to the result panel, records the keyword
 * and calls getSearchDatas. The sort tabs, the pull-to-refresh handlers and the filter popup
 * change the shared request state (mKeyword, order_num, priceDescType, select_url, mCurrPage)
 * before each call, and isLoadingData blocks new requests until GetDataSearchCallBack clears it.
 * Grid and list adapters share one goods list, mGoodDatas, so switching views never refetches.
 */
package com.mivetix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.grid.GoodsGridAdapter;
import com.mivetix.adapter.list.GoodsListAdapter;
import com.mivetix.adapter.list.SearchHistoryListAdapter;
import com.mivetix.adapter.list.SelectListAdapter;
import com.mivetix.bean.GoodsBean;
import com.mivetix.bean.SearchSelectBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.popview.SelectPopWindow;
import com.mivetix.ui.view.FlowLayout;
import com.mivetix.util.BaseUtils;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 搜索
 *
 */
public class SearchActivity extends BaseActivity implements
		SelectPopWindow.ISelectPopWindowListener, GoodsListAdapter.IGoodsListListener,
		GoodsGridAdapter.IGoodsGridListener {
	/**
	 * Anchor view for the filter popup, also handed out through getRootView.
	 */
	@ViewInject(R.id.rootview)
	private View rootview;
	/* 搜索界面元素 */
	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(R.id.fl_hot_search)
	private FlowLayout fl_hot_search;
	@ViewInject(R.id.lv_history_search)
	private ListView lv_history_search;
	/**
	 * History panel, hidden by showSearchView when the result panel is shown.
	 */
	@ViewInject(R.id.sv_search_history)
	private View sv_search_history;
	@ViewInject(R.id.ll_show_history_list)
	private LinearLayout ll_show_his_list;
	@ViewInject(R.id.tv_search_history_null)
	private TextView tv_search_history_null;
	@ViewInject(R.id.tv_change)
	private TextView tv_change;

	/* 搜索结果界面元素 */
	@ViewInject(R.id.rl_search_result)
	private View rl_search_result;
	@ViewInject(R.id.refresh_listview)
	private PullToRefreshListView refresh_listview;
	@ViewInject(R.id.refresh_gridview)
	private PullToRefreshGridView refresh_gridview;
	/**
	 * Inner views taken from the pull-to-refresh wrappers in initView; the adapters and item
	 * clicks are attached to these, not to the wrappers.
	 */
	private ListView mListView;
	private GridView mGridView;
	@ViewInject(R.id.tv_search_result_common)
	private TextView tv_search_result_common;
	@ViewInject(R.id.tv_search_result_sales)
	private TextView tv_search_result_sales;
	@ViewInject(R.id.tv_search_result_price)
	private TextView tv_search_result_price;
	@ViewInject(R.id.iv_select_price)
	private ImageView iv_select_price;

	@ViewInject(R.id.ll_search_result_select)
	private LinearLayout ll_search_result_select;
	@ViewInject(R.id.iv_select_view_change)
	private ImageView iv_select_view_change;

	/**
	 * Built on the first filter tap and reused afterwards.
	 */
	private SelectPopWindow selectPopWindow;

	/**
	 * History preferences, assigned only in flushHistorySearch, which onCreate calls after
	 * initView; setHistoryList and the clear button depend on that having run.
	 */
	private SharedPreferences mSp;
	private static final int  RC_LOGIN = 1;
	/**
	 * Holds the chosen position per filter key written by putSelect; emptied by clearSelect.
	 */
	private SharedPreferences spSelect;
	private LayoutInflater mInflater;
	private LoadingDialog mLoadingDialog;
	private List<String> hotList;
	private List<String> selectList;// 筛选列表数据
	private SelectListAdapter mSelectAdapter;
	private List<String> historyList;
	private SearchHistoryListAdapter historyAdapter;
	/**
	 * Maps each property name from the response's prop_list to its values, whose first entry is an
	 * all-values choice with no vid; selectList holds the same names in response order.
	 */
	private Map<String, List<SearchSelectBean>> proMap;
	/**
	 * Filter key to value pairs that onSelectSureClick turns into select_url.
	 */
	private Map<String, String> selectionMap;
	// 获取数据
	private List<GoodsBean> mGoodDatas;
	private GoodsGridAdapter mGoodGridAdapter;
	private GoodsListAdapter mGoodListAdapter;
	/**
	 * Sent as the sort parameter only while isPriceClick is true; 0 after the first price tap,
	 * then alternating with 1.
	 */
	private int priceDescType;
	// 保存筛选条件
	private String select_url = "&t=";
	private String order_num = "0";// 排序方式 0综合排序，1销量排序 2价格排序
	private String mKeyword;
	/**
	 * Zero-based page index; raised before a pull-up request and lowered again if that page fails
	 * or comes back empty.
	 */
	private int mCurrPage;
	private boolean isPriceDesc;
	private boolean isChanging;// 标志是否在热词请求中
	/**
	 * Guards against overlapping result requests; set before each request and cleared in both
	 * result callback paths.
	 */
	private boolean isLoadingData;
	private boolean isPriceClick; // 标志价格点击事件
	private boolean isGridView = true; // 是否是GridView 默认是GridView

	public SharedPreferences getSpSelect() {
		return spSelect;
	}

	/**
	 * commit writes synchronously, so the position is stored before this returns.
	 */
	public void putSelect(String key, int position) {
		SharedPreferences.Editor editor = spSelect.edit();
		editor.putInt(key, position);
		editor.commit();
	}

	/**
	 * Resets the stored positions, the in-memory choices and select_url together, so the next
	 * request carries no filter; called for every new keyword and on destroy.
	 */
	public void clearSelect() {
		SharedPreferences.Editor editor = spSelect.edit();
		editor.clear();
		editor.commit();
		select_url = "&t=";
		selectionMap.clear();
	}

	public View getRootView() {
		return rootview;
	}

	public Map<String, List<SearchSelectBean>> getProMap() {
		return proMap;
	}

	public Map<String, String> getSelectionMap() {
		return selectionMap;
	}

	public SelectListAdapter getSelectAdapter() {
		return mSelectAdapter;
	}

	@OnClick(R.id.tv_search)
	private void onSearchClick(View view) {
		// Text is taken as typed; surrounding spaces are not trimmed.
		mKeyword = et_search.getText().toString();
		if (!StringUtils.isEmpty(mKeyword)) {
			if (mKeyword.equals("<")) {// 瞎jb输入没用
				shortToast("请输入正确的关键字");
			} else {
				// The dialog stays up until GetDataSearchCallBack dismisses it.
				mLoadingDialog.show();
				showSearchView();
			}
		} else {
			shortToast("请输入搜索内容");
		}

	}

	@OnClick(R.id.tv_change)
	private void onChangeTagClick(View view) {
		// isChanging blocks a second hot word request while one is pending; the label stays red
		// until either callback restores its colour.
		if (!isChanging) {
			isChanging = true;
			tv_change.setTextColor(getResources().getColor(R.color.red));
			mHttp.doGet("http://api.mall.example/v1.2/searchWord", mGetHotCallBack);
		}

	}

	@OnClick(R.id.tv_clear_history)
	private void onClearHistoryClick(View view) {
		// An empty string is the no-history value, which getListFromHistoryStr turns into an empty
		// list.
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString("search_history", "");
		editor.commit();
		historyList.clear();
		historyAdapter.notifyDataSetChanged();
		setListViewHeight(lv_history_search);
		ll_show_his_list.setVisibility(View.GONE);
		tv_search_history_null.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.iv_select_view_change)
	private void onChangeViewClick(View view) {
		// Only visibility changes, since both adapters read mGoodDatas; the icon shows the mode a
		// tap will switch to.
		if (isGridView) {
			refresh_gridview.setVisibility(View.GONE);
			refresh_listview.setVisibility(View.VISIBLE);
			iv_select_view_change.setImageResource(R.drawable.select_grid_icon);
		} else {
			refresh_listview.setVisibility(View.GONE);
			refresh_gridview.setVisibility(View.VISIBLE);
			iv_select_view_change.setImageResource(R.drawable.select_list_icon);
		}
		isGridView = !isGridView;
	}

	@OnClick(R.id.tv_search_result_common)
	private void onClickDefault(View view) {
		// Tapping the active tab, or tapping while a request runs, does nothing. Otherwise the
		// page goes back to 0 so the callback replaces the list instead of appending.
		if (order_num.equals("0") || isLoadingData) {
			return;
		}
		// Clearing isPriceClick drops the sort parameter from the URL.
		isPriceClick = false;
		isLoadingData = true;
		mLoadingDialog.show();
		setTextColorDefault();
		tv_search_result_common.setTextColor(getResources().getColor(
				R.color.red));
		order_num = "0";
		mCurrPage = 0;
		getSearchDatas(mCurrPage, select_url);
	}

	@OnClick(R.id.tv_search_result_sales)
	private void onClickSales(View view) {
		if (order_num.equals("1") || isLoadingData) {
			return;
		}
		isPriceClick = false;
		isLoadingData = true;
		mLoadingDialog.show();
		setTextColorDefault();
		tv_search_result_sales.setTextColor(getResources().getColor(R.color.red));
		order_num = "1";
		mCurrPage = 0;
		getSearchDatas(mCurrPage, select_url);
	}

	@OnClick(R.id.ll_search_result_price)
	private void onSearchResultPrice(View view) {
		// Unlike the other tabs, repeated taps are allowed because each tap flips the direction.
		if (isLoadingData)
			return;
		isLoadingData = true;
		mLoadingDialog.show();
		isPriceClick = true;
		// setTextColorDefault resets the price arrow, so it must run before the arrow for the new
		// direction is set below.
		setTextColorDefault();
		tv_search_result_price.setTextColor(getResources().getColor(R.color.red));
		// Trace: isPriceDesc starts false, so the first tap shows the descending icon and sends
		// sort 0; the second shows the ascending icon and sends sort 1.
		if (isPriceDesc) {
			iv_select_price.setImageResource(R.drawable.select_price_increse);
			priceDescType = 1;
			isPriceDesc = false;
		} else {
			iv_select_price.setImageResource(R.drawable.select_price_desc);
			isPriceDesc = true;
			priceDescType = 0;
		}
		if (!order_num.equals("2")) {
			order_num = "2";
		}
		mCurrPage = 0;
		getSearchDatas(mCurrPage, select_url);
	}

	@OnClick(R.id.ll_search_result_select)
	private void onSearchResultSelect(View view) {
		// Created lazily with the shared select adapter, so later changes to selectList reach the
		// same popup.
		if (selectPopWindow == null) {
			selectPopWindow = new SelectPopWindow(this, mSelectAdapter);
			selectPopWindow.setListener(this);
		}
		selectPopWindow.showPopupWindow(rootview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		// Injection must come before initData and initView, which touch the annotated views.
		ViewUtils.inject(this);
		initData();
		initView();
		// Hot words load once at start; the change label can request them again.
		mHttp.doGet("http://api.mall.example/v1.2/searchWord", mGetHotCallBack);
		flushHistorySearch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Filter positions are persisted, so they are wiped here to keep them from surviving into
		// a later visit.
		clearSelect();
	}

	@Override
	protected void initData() {
		// Stores the filter positions that clearSelect and putSelect manage.
		spSelect = getSharedPreferences("selection", Context.MODE_PRIVATE);
		mInflater = LayoutInflater.from(this);
		mHttp = new MyHttpUtils(this);
		hotList = new ArrayList<String>();
		selectList = new ArrayList<String>();
		mSelectAdapter = new SelectListAdapter(this, selectList);
		historyList = new ArrayList<String>();
		historyAdapter = new SearchHistoryListAdapter(this, historyList);
		proMap = new HashMap<String, List<SearchSelectBean>>();
		selectionMap = new HashMap<String, String>();
		// 获取数据
		mGoodDatas = new ArrayList<GoodsBean>();
		mGoodGridAdapter = new GoodsGridAdapter(this, mGoodDatas);
		mGoodListAdapter = new GoodsListAdapter(this, mGoodDatas);
		mGoodGridAdapter.setListener(this);
		mGoodListAdapter.setListener(this);

		// Both callbacks must exist before onCreate issues the first hot word request.
		mGetHotCallBack = new GetHotSearchCallBack();
		mGetDataCallBack = new GetDataSearchCallBack();
	}

	@Override
	protected void initView() {
		// 初始化动画条
		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
		// Each row opens a new search for its stored keyword, following the same path as the
		// search button.
		lv_history_search.setDivider(null);
		lv_history_search.setAdapter(historyAdapter);
		lv_history_search
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mKeyword = historyList.get(position);
						et_search.setText(mKeyword);
						mLoadingDialog.show();
						showSearchView();
					}
				});

		mGridView = refresh_gridview.getRefreshableView();
		// BOTH enables pull-down, which reloads page 0, and pull-up, which asks for the next page.
		refresh_gridview.setMode(PullToRefreshBase.Mode.BOTH);
		refresh_gridview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if (!isLoadingData) {
					isLoadingData = true;
					mCurrPage = 0;
					getSearchDatas(mCurrPage, select_url);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if (!isLoadingData) {
					isLoadingData = true;
					// Pre-increment asks for the page after the last loaded one; the callback
					// steps mCurrPage back if nothing arrives.
					getSearchDatas(++mCurrPage, select_url);
				}
			}
		});
		mGridView.setAdapter(mGoodGridAdapter);

		mListView = refresh_listview.getRefreshableView();
		refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
		refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isLoadingData) {
					isLoadingData = true;
					mCurrPage = 0;
					getSearchDatas(mCurrPage, select_url);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoadingData) {
					isLoadingData = true;
					getSearchDatas(++mCurrPage, select_url);
				}
			}
		});
		mListView.setAdapter(mGoodListAdapter);
		// Hidden at start to match isGridView being true.
		refresh_listview.setVisibility(View.GONE);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Grid positions match mGoodDatas indexes directly.
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("goods_id", mGoodDatas.get(position)
						.getGoods_id());
				startActivity(intent);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// This list's positions run one ahead of mGoodDatas, so one is subtracted.
				intent.putExtra("goods_id", mGoodDatas.get(position - 1)
						.getGoods_id());
				startActivity(intent);
			}
		});
	}

	private void flushHistorySearch() {
		// History is stored as one comma-joined string, newest first.
		mSp = getSharedPreferences("search_history_config", Context.MODE_PRIVATE);
		String history_str = mSp.getString("search_history", "");
		historyList.addAll(getListFromHistoryStr(history_str));
		if (BaseUtils.isEmpty(historyList)) {
			ll_show_his_list.setVisibility(View.GONE);
			tv_search_history_null.setVisibility(View.VISIBLE);
		} else {
			ll_show_his_list.setVisibility(View.VISIBLE);
			tv_search_history_null.setVisibility(View.GONE);
			historyAdapter.notifyDataSetChanged();
			setListViewHeight(lv_history_search);
		}
	}

	/**
	 * 显示热词
	 *
	 * @param list
	 */
	private void setHotWordContent(List<String> list) {
		// 12dp is converted to pixels for the right and bottom gaps between tags.
		int margin = BaseUtils.dp2px(mContext, 12);
		for (int i = 0; i < list.size(); i++) {
			// Inflated without a parent; layout params are set by hand below before the tag is
			// added to the flow layout.
			TextView tv = (TextView) mInflater.inflate(R.layout.item_hot_tag, null);
			tv.setText(list.get(i));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = margin;
			lp.bottomMargin = margin;
			tv.setLayoutParams(lp);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mKeyword = ((TextView) v).getText().toString();
					et_search.setText(mKeyword);
					mLoadingDialog.show();
					showSearchView();
				}
			});
			fl_hot_search.addView(tv);
		}
	}

	/**
	 * Prepends the keyword unless it equals the newest entry. For history "b,a", searching "c"
	 * stores "c,b,a", searching "b" changes nothing, and searching "a" stores "a,b,a".
	 */
	private void setHistoryList(String search_key) {
		String his_str = mSp.getString("search_history", "");
		if (his_str.length() > 0) {
			String[] strs = his_str.split(",");
			String firstStr = strs[0];
			if (!search_key.equals(firstStr)) {
				his_str = search_key + "," + his_str;
				SharedPreferences.Editor editor = mSp.edit();
				editor.putString("search_history", his_str);
				editor.commit();
				historyList.add(0, search_key);
				historyAdapter.notifyDataSetChanged();
			}
		} else {
			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("search_history", search_key);
			editor.commit();
			historyList.add(0, search_key);
			historyAdapter.notifyDataSetChanged();
		}
		// The panel may have been hidden by an empty history or by the clear button, so it is
		// shown again here.
		if (!ll_show_his_list.isShown()) {
			ll_show_his_list.setVisibility(View.VISIBLE);
		}
		if (tv_search_history_null.isShown()) {
			tv_search_history_null.setVisibility(View.GONE);
		}
		setListViewHeight(lv_history_search);
	}

	/**
	 * 给历史搜索ListView设置高度
	 */
	private void setListViewHeight(ListView listView) {
		int totalHeight = 0;
		int listCount = 0;
		// At most ten rows are measured, so the list grows to ten rows in height; with 14 entries
		// only the first 10 count.
		if (historyAdapter.getCount() >= 10) {
			listCount = 10;
		} else {
			listCount = historyAdapter.getCount();
		}
		for (int i = 0; i < listCount; i++) {
			View listItem = historyAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED both ways, giving each row its natural size.
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (historyAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	private List<String> getListFromHistoryStr(String history_str) {
		List<String> dataList = new ArrayList<String>();
		// Empty input gives an empty list rather than one blank entry from split.
		if (!"".equals(history_str)) {
			String[] history = history_str.split(",");
			for (int i = 0; i < history.length; i++) {
				dataList.add(history[i]);
			}
		}
		return dataList;
	}

	/**
	 * The select_url parameter shadows the field; showSearchView passes "" so the first request
	 * for a keyword has no t parameter.
	 */
	private void getSearchDatas(int currpage, String select_url) {
		// The keyword is URL-encoded, ten goods make a page, select_url is appended as built, and
		// the account values come from the UserInfo singleton at request time.
		String url =
				"https://api.mall.example/v1.2/search"
						+ "?kw=" + Uri.encode(mKeyword)
						+ "&order=" + order_num
						+ "&page=" + currpage
						+ "&limit=10"
						+ select_url
						+ "&user_id=" + UserInfo.getInstance().getUserId()
						+ "&Authorization=" + UserInfo.getInstance().getApi_key()
						+ "&Mobile_key=" + UserInfo.getInstance().getMobile_key();
		// Sort goes out only after a price tap; the other tabs clear isPriceClick.
		if (isPriceClick) {
			url += "&sort=" + priceDescType;
		}
		mHttp.doGet(url, mGetDataCallBack);
	}

	/**
	 * Appends to mGoodDatas without clearing; the callback clears it first for page 0.
	 */
	private void parseGoodDatas(JSONArray jArr) {
		for (int i = 0; i < jArr.size(); i++) {
			GoodsBean bean = new GoodsBean();
			String goods_id = jArr.getJSONObject(i).getString("goods_id");
			String goods_name = jArr.getJSONObject(i).getString("goods_name");
			String fenxiao_price = jArr.getJSONObject(i).getString("fenxiao_price");
			String virtual_seles = jArr.getJSONObject(i).getString("virtual_seles");
			String default_image;
			// Image paths not starting with "http" are treated as relative and get the image base
			// prefixed; full addresses are kept.
			if (jArr.getJSONObject(i).getString("default_image").startsWith("http")) {
				default_image = jArr.getJSONObject(i).getString("default_image");
			} else {
				default_image = "http://pic.mall.example/" + jArr.getJSONObject(i).getString("default_image");
			}
			bean.setGoods_id(goods_id);
			bean.setGoods_name(goods_name);
			bean.setDefault_image(default_image);
			bean.setFenxiao_price(fenxiao_price);
			bean.setVirtual_seles(virtual_seles);
			mGoodDatas.add(bean);
		}
	}

	/**
	 * Rebuilds the filter data from scratch, so properties from an earlier response do not remain.
	 */
	private void handlePropList(JSONArray jArr) {
		proMap.clear();
		selectList.clear();
		for (int i = 0; i < jArr.size(); i++) {
			JSONObject propObject = jArr.getJSONObject(i);
			String pid = propObject.getString("pid");
			String pname = propObject.getString("pname");
			JSONArray jArray = JSON.parseArray(propObject.getString("vlist"));
			List<SearchSelectBean> list = new ArrayList<SearchSelectBean>();
			selectList.add(pname);// 将属性名添加到筛选列表中
			// The leading entry has a pid but no vid and stands for no restriction on this
			// property.
			SearchSelectBean beanFirst = new SearchSelectBean();
			beanFirst.setVname("全部");
			beanFirst.setPid(pid);
			list.add(beanFirst);
			for (int h = 0; h < jArray.size(); h++) {
				SearchSelectBean bean = new SearchSelectBean();
				bean.setPid(pid);
				bean.setVid(jArray.getJSONObject(h).getString("vid"));
				bean.setVname(jArray.getJSONObject(h).getString("vname"));

				list.add(bean);
			}
			proMap.put(pname, list);
			mSelectAdapter.notifyDataSetChanged();
		}

	}

	private void showSearchView() {
		// 新关键字不带上一次的筛选
		clearSelect();
		// Filter data from the previous keyword is dropped before the new response arrives.
		proMap.clear();
		selectList.clear();
		if (mSelectAdapter != null) {
			mSelectAdapter.notifyDataSetChanged();
		}
		sv_search_history.setVisibility(View.GONE);
		rl_search_result.setVisibility(View.VISIBLE);
		// 更新历史记录
		setHistoryList(mKeyword);
		mCurrPage = 0;
		// A fresh keyword always starts at page 0 and without filters.
		getSearchDatas(mCurrPage, "");
	}

	/**
	 * Greys all three tabs and resets the price arrow; callers then highlight the active tab.
	 */
	private void setTextColorDefault() {
		tv_search_result_common.setTextColor(getResources().getColor(
				R.color.black_text_light));
		tv_search_result_sales.setTextColor(getResources().getColor(
				R.color.black_text_light));
		tv_search_result_price.setTextColor(getResources().getColor(
				R.color.black_text_light));
		iv_select_price.setImageResource(R.drawable.select_price_icon);
	}

	@Override
	public void onSelectSureClick() {
		mLoadingDialog.show();
		select_url = "&t=";
		Set<Map.Entry<String, String>> entrySet = selectionMap.entrySet();
		Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			String key = next.getKey();
			String value = next.getValue();

			select_url = select_url + key + "," + value + "_";
		}
		if (select_url.endsWith("_")) {
			select_url = select_url.substring(0, select_url.length() - 1);
		}
		mCurrPage = 0;
		getSearchDatas(mCurrPage, select_url);
	}

	@Override
	public void onListPriceClick() {
		// A price tap in either adapter opens the login screen; onActivityResult redraws both
		// adapters on success.
		startActivityForResult(new Intent(mContext, LoginActivity.class), RC_LOGIN);
	}

	@Override
	public void onGridPriceClick() {
		startActivityForResult(new Intent(mContext, LoginActivity.class), RC_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login result for RC_LOGIN triggers a redraw; a cancelled login leaves
		// the items as they were.
		if (requestCode == RC_LOGIN && resultCode == RESULT_OK) {
			mGoodGridAdapter.notifyDataSetChanged();
			mGoodListAdapter.notifyDataSetChanged();
		}
	}

	/*---------------------- Http Callback ----------------------*/

	private GetHotSearchCallBack mGetHotCallBack;
	private GetDataSearchCallBack mGetDataCallBack;

	// 获取热词条
	class GetHotSearchCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Reset before parsing so the change label works again even if the body is not usable.
			isChanging = false;
			tv_change.setTextColor(getResources().getColor(R.color.black_text_light));
			JSONObject jobject = JSON.parseObject(responseInfo.result);
			// The code is compared as a string, so a numeric 200 in the JSON still matches after
			// getString.
			if (jobject.getString("code").equals("200")) {
				JSONObject responseObj = JSON.parseObject(jobject.getString("response"));
				boolean error = responseObj.getBooleanValue("error");
				if (!error) {
					hotList.clear();
					// Old tags are removed first; without this each refresh would add a second set
					// to the flow layout.
					fl_hot_search.removeAllViews();
					JSONArray hotArray = JSON.parseArray(responseObj.getString("data"));
					for (int i = 0; i < hotArray.size(); i++) {
						JSONObject hotObject = hotArray.getJSONObject(i);
						hotList.add(hotObject.getString("title"));
					}
					setHotWordContent(hotList);
				}
			}
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			isChanging = false;
			tv_change.setTextColor(getResources().getColor(R.color.black_text_light));
			onUrlFailure();
		}
	}

	// 获取搜索数据
	class GetDataSearchCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Loading state and refresh spinners are cleared before parsing, so every outcome
			// below leaves the screen usable.
			isLoadingData = false;
			refresh_gridview.onRefreshComplete();
			refresh_listview.onRefreshComplete();
			mLoadingDialog.dismiss();

			JSONObject jObject = JSON.parseObject(responseInfo.result);
			if (jObject.getString("code").equals("200")) {
				JSONObject responseObj = JSON.parseObject(jObject.getString("response"));
				boolean error = responseObj.getBooleanValue("error");
				if (!error) {
					String data_str = responseObj.getString("data");
					if (!StringUtils.isEmpty(data_str)) {
						JSONObject data_obj = JSON.parseObject(data_str);
						JSONArray goods_list = JSON.parseArray(data_obj.getString("goods"));
						JSONArray prop_list = JSON.parseArray(data_obj.getString("prop_list"));

						if (!StringUtils.isEmpty(goods_list)) { // 商品信息不为空
							// Page 0 replaces the list; later pages append.
							if (mCurrPage == 0) {
								mGoodDatas.clear();
							}
							parseGoodDatas(goods_list);

							// Filter properties are taken only from responses that also contain
							// goods.
							if (!StringUtils.isEmpty(prop_list)) {
								handlePropList(prop_list);
							}
							mGoodGridAdapter.notifyDataSetChanged();
							mGoodListAdapter.notifyDataSetChanged();
						} else { // 商品信息为空
							if (mCurrPage == 0) { // 第一次没数据情况
								mGoodDatas.clear();
								mGoodGridAdapter.notifyDataSetChanged();
								mGoodListAdapter.notifyDataSetChanged();
								shortToast("没有符合条件的商品哦");
							} else { // 之后没数据情况
								// An empty later page undoes the increment, so the next pull-up
								// asks for the same page again.
								mCurrPage--;
								shortToast("已全部加载完");
							}
						}
					} else {
						// No data block at all is treated like an empty first page, whatever page
						// was requested.
						mGoodDatas.clear();
						mGoodGridAdapter.notifyDataSetChanged();
						mGoodListAdapter.notifyDataSetChanged();
						shortToast("没有符合条件的商品哦");
					}
				} else {
					shortToast("访问出错");
				}
			} else {
				shortToast("访问出错");
			}
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			// Mirrors the success path's reset so a failed request does not block later ones.
			isLoadingData = false;
			refresh_gridview.onRefreshComplete();
			refresh_listview.onRefreshComplete();
			mLoadingDialog.dismiss();
			// Steps back a failed pull-up page; page 0 cannot go below zero.
			if (mCurrPage > 0) {
				mCurrPage--;
			}
			onUrlFailure();
		}

	}
}
