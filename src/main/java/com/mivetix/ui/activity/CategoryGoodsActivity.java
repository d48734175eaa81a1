/*
 * Shows the goods of one category, taken from the intent extras, in a pull-to-refresh grid or list
 * that both read one shared mDatas list, and lets the user switch between the two. Every load goes
 * through getCategoryList, which builds the request from category_id, order_num, the page and,
 * after a price tap, the sort direction. GetDataCallBack parses the reply, replaces the data on
 * page 0 or appends it otherwise, and notifies both adapters. isLoadingData blocks new pulls and
 * sort taps while a request they started is running, and failed or empty pages step mCurrPage
 * back. A price tap in either adapter opens login, and both views are redrawn when it returns OK.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.grid.GoodsGridAdapter;
import com.mivetix.adapter.list.GoodsListAdapter;
import com.mivetix.bean.GoodsBean;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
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
import java.util.List;

public class CategoryGoodsActivity extends BaseActivity implements GoodsListAdapter.IGoodsListListener, GoodsGridAdapter.IGoodsGridListener{
	
	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.iv_select_view_change)
	private ImageView iv_select_view_change;
	@ViewInject(R.id.iv_select_price)
	private ImageView iv_select_price;
	@ViewInject(R.id.tv_search_result_common)
	private TextView tv_search_result_common;
	@ViewInject(R.id.tv_search_result_price)
	private TextView tv_search_result_price;
	@ViewInject(R.id.tv_search_result_sales)
	private TextView tv_search_result_sales;
	@ViewInject(R.id.refresh_gridview)
	private PullToRefreshGridView refresh_gridview;
	@ViewInject(R.id.refresh_listview)
	private PullToRefreshListView refresh_listview;
	
	private String mTitle;
	private LoadingDialog mLoadingDialog;
	/**
	 * Request code for the login screen; onActivityResult matches it to know the result belongs to
	 * a price tap.
	 */
	private final int RC_LOGIN = 1;
	
	private ListView mListView;
	private GridView mGridView;
	private List<GoodsBean> mDatas;
	private GoodsListAdapter mGoodListAdapter;
	private GoodsGridAdapter mGoodGridAdapter;
	
	/**
	 * Zero-based page index sent to the server; page 0 means the reply replaces the list instead
	 * of appending to it.
	 */
	private int mCurrPage = 0;
	private String category_id ;
	/**
	 * Kept as a string so each click handler can compare it with the value it would set and skip
	 * the reload when the order is unchanged.
	 */
	private String order_num = "0";  //0默认，1销量,2价格
	
	/**加载更多数据的 */
	private boolean isLoadingData;
	/**价格隆序是否点击 */
	private boolean isPriceClick;
	/**是否降序 */
	private boolean isPriceDesc;
	/**
	 * Sort value sent only while isPriceClick is set: 0 after a tap that switches to descending, 1
	 * after one that switches to ascending.
	 */
	private int  priceDescType = 0;
	/**展示方式是否是grid */
	private boolean isGridView = true;
	/**
	 * One callback instance serves every page request, and it reads mCurrPage when the reply
	 * arrives, not the page the request was built with.
	 */
	private GetDataCallBack mGetDataCallBack = new GetDataCallBack();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category_goods);
		ViewUtils.inject(this);
		// initData must run first because initView hands the adapters it creates to the two views.
		initData();
		initView();
		// mLoadingDialog is created in initView, so it can only be shown after that call; this
		// first load does not set isLoadingData.
		mLoadingDialog.show();
		getCategoryList(mCurrPage);
	}
	
	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<GoodsBean>();
		// Both adapters wrap the same mDatas, so one clear or append changes whichever view is
		// visible, and both must be notified.
		mGoodGridAdapter = new GoodsGridAdapter(this, mDatas);
		mGoodListAdapter = new GoodsListAdapter(this, mDatas);
		
		mGoodGridAdapter.setListener(this);
		mGoodListAdapter.setListener(this);
		
		category_id = getIntent().getStringExtra("category_id");
		mTitle = getIntent().getStringExtra("title");
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle(mTitle);
		mTitleBar.showBackNoTxt(true);
		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
		
		//gridview
		mGridView = refresh_gridview.getRefreshableView();
		refresh_gridview.setMode(PullToRefreshBase.Mode.BOTH);  //上拉加载更多 下拉刷新
		refresh_gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) { //下拉头
				// A pull during a running load is ignored, so mCurrPage is not reset under a
				// pending reply; the header stays until that reply calls onRefreshComplete.
				if(!isLoadingData){
					isLoadingData = true;
					mCurrPage = 0;
					getCategoryList(mCurrPage);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {  //上拉加载更多
				if(!isLoadingData){
					isLoadingData = true;
					// The page is advanced before the request; GetDataCallBack steps it back on an
					// empty page or a failure, e.g. page 3 with no data returns mCurrPage to 2.
					mCurrPage ++;
					getCategoryList(mCurrPage);
				}
			}
		});

		mGridView.setAdapter(mGoodGridAdapter);
		
		//listview
		mListView = refresh_listview.getRefreshableView();
		refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
		refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same handlers as the grid; both views share mCurrPage and isLoadingData, so a
				// pull in either moves the same page counter.
				if(!isLoadingData){
					isLoadingData = true;
					mCurrPage = 0;
					getCategoryList(mCurrPage);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isLoadingData){
					isLoadingData = true;
					mCurrPage ++;
					getCategoryList(mCurrPage);
				}
				
			}
		});
		mListView.setAdapter(mGoodListAdapter);
		// Only the grid is shown at first, matching isGridView starting as true.
		refresh_listview.setVisibility(View.GONE);
		
		//gridview item点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// Grid positions map one-to-one onto mDatas.
				intent.putExtra("goods_id", mDatas.get(pos).getGoods_id());
				startActivity(intent);
			}
		});
		
		//listview item点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// The pull-to-refresh list puts a header row at position 0, so list positions are
				// one ahead of mDatas: the row at pos 1 is mDatas[0].
				intent.putExtra("goods_id", mDatas.get(pos - 1).getGoods_id());
				startActivity(intent);
			}
		});
		
	}

	@OnClick(R.id.iv_select_view_change)
	private void onChangeViewClick(View v) {
		// Only visibility changes; both views keep their adapters and the shared data, so no
		// reload is needed. The icon shows the mode the next tap switches to.
		if(isGridView){
			refresh_gridview.setVisibility(View.GONE);
			refresh_listview.setVisibility(View.VISIBLE);
			iv_select_view_change.setImageResource(R.drawable.select_grid_icon);
		}else{
			refresh_listview.setVisibility(View.GONE);
			refresh_gridview.setVisibility(View.VISIBLE);
			iv_select_view_change.setImageResource(R.drawable.select_list_icon);
		}
		
		isGridView = !isGridView;
	}
	
	@OnClick(R.id.tv_search_result_common)
	private void onClickDefault(View view){
		// Skipped when the default order is already active or a request is running.
		if(order_num.equals("0")||isLoadingData) return;
		// Clearing isPriceClick drops the sort parameter from the following requests.
		isPriceClick = false;
		isLoadingData = true;
		mLoadingDialog.show();
		// Resets all three labels and the price arrow before this label is highlighted.
		setTextColorDefault();
		tv_search_result_common.setTextColor(getResources().getColor(R.color.red));
		
		
		order_num = "0";
		// A new order always restarts at page 0, so the reply replaces the list.
		mCurrPage = 0;
		getCategoryList(mCurrPage);
	}
	
	@OnClick(R.id.tv_search_result_sales)
	private void onClickSales(View view){
		// Same guard as the default order, for sales order 1.
		if(order_num.equals("1")||isLoadingData) return;
		isPriceClick = false;
		isLoadingData = true;
		mLoadingDialog.show();
		setTextColorDefault();
		
		tv_search_result_sales.setTextColor(getResources().getColor(R.color.red));
		
		
		order_num = "1";
		mCurrPage = 0;
		getCategoryList(mCurrPage);
	}
	
	@OnClick(R.id.tv_search_result_price)
	private void onSearchResultPrice(View view) {
		// Unlike the other two orders, a repeated tap is allowed here: each one flips the
		// direction and reloads.
		if(isLoadingData)return;
		isLoadingData = true;
		mLoadingDialog.show();
		isPriceClick = true;
		setTextColorDefault();
		tv_search_result_price.setTextColor(getResources().getColor(R.color.red));
		// Direction flips on each tap: the first tap, with isPriceDesc false, picks descending and
		// sends sort 0; the next picks ascending and sends sort 1.
		if (isPriceDesc) {
			iv_select_price.setImageResource(R.drawable.select_price_increse);
			priceDescType = 1;
			isPriceDesc = false;
		} else {
			iv_select_price.setImageResource(R.drawable.select_price_desc);
			isPriceDesc = true;
			priceDescType = 0;
		}
		// Price ordering is order 2; the direction travels separately as the sort parameter.
		if (!order_num.equals("2")) {
			order_num = "2";
		}
		mCurrPage = 0;
		getCategoryList(mCurrPage);
	}
	
	private void getCategoryList(int page) {
		// Each request asks for ten items; e.g. default order on page 0 sends
		// order=0&page=0&limit=10 for the given category_id.
		String url = "http://api.shop.example/v1.2/category/" + category_id + "?order="+ order_num +"&page="+ page + "&limit=10";
		// The sort parameter is added only after a price tap and stays until the default or sales
		// order is chosen.
		if(isPriceClick){
			url += "&sort="+priceDescType;
		}
		// The request is asynchronous; its result arrives in mGetDataCallBack.
		mHttp.doGet(url,mGetDataCallBack);
	}
	
	/**
	 * Handles every page reply; both outcomes clear isLoadingData, close both refresh indicators
	 * and dismiss the dialog before the body is read.
	 */
	class GetDataCallBack extends MyHttpCallback{

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			isLoadingData = false;
			refresh_gridview.onRefreshComplete();
			refresh_listview.onRefreshComplete();
			mLoadingDialog.dismiss();
			
			JSONObject object = JSON.parseObject(responseInfo.result);
			// The reply carries code at the top level, and its response field is read as text and
			// parsed again for error and data; a code other than 200 is dropped without a message.
			if(object.getString("code").equals("200")){
				JSONObject respObj  = JSON.parseObject(object.getString("response"));
				boolean error = respObj.getBooleanValue("error");
				if(!error){
					JSONArray goods_list = JSON.parseArray(respObj.getString("data"));
					// An empty page counts as the end: on page 0 the old items stay, and on a
					// later page mCurrPage steps back so the next pull-up asks for the same page
					// again.
					if(!StringUtils.isEmpty(goods_list)){
						// Only the first page clears the list, so refreshes and new orders replace
						// the content while later pages append to it.
						if(mCurrPage==0){
							mDatas.clear();
						}
						parseDatas(goods_list);
						mGoodGridAdapter.notifyDataSetChanged();
						mGoodListAdapter.notifyDataSetChanged();
					}else{
						if(mCurrPage > 0){
							mCurrPage --;
						}
						shortToast("已全部加载完");
					}
				}else{
					shortToast("暂时没有数据");
				}
			}
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			isLoadingData = false;
			refresh_gridview.onRefreshComplete();
			refresh_listview.onRefreshComplete();
			mLoadingDialog.dismiss();
			// The failed page is undone so a retry asks for it again; page 0 stays 0.
			if(mCurrPage > 0){
				mCurrPage --;
			}
		    onUrlFailure();
		}
	}
	
    /**解析数据 */
	private void parseDatas(JSONArray jArr) {
		// Each array entry becomes one GoodsBean added to mDatas in server order, with every field
		// copied as a string.
		for (int i = 0; i < jArr.size(); i++) {
			GoodsBean bean = new GoodsBean();
			String goods_id = jArr.getJSONObject(i).getString("goods_id");
			String goods_name = jArr.getJSONObject(i).getString("goods_name");
			String fenxiao_price = jArr.getJSONObject(i).getString("fenxiao_price");
			String virtual_seles = jArr.getJSONObject(i).getString("virtual_seles");
			String default_image ;
			// Image values not starting with http are treated as relative paths and prefixed with
			// the image host, e.g. a/b.jpg becomes host plus a/b.jpg.
			if(jArr.getJSONObject(i).getString("default_image").startsWith("http")){
				default_image = jArr.getJSONObject(i).getString("default_image");
			}else{
				default_image= "http://pic.shop.example/"+jArr.getJSONObject(i).getString("default_image");
			}
	
			bean.setGoods_id(goods_id);
			bean.setGoods_name(goods_name);
			bean.setDefault_image(default_image);
			bean.setFenxiao_price(fenxiao_price);
			bean.setVirtual_seles(virtual_seles);
			mDatas.add(bean);
		}
	}
	
	/**设置默认颜色 */
	private void setTextColorDefault(){
		tv_search_result_common.setTextColor(getResources().getColor(R.color.black_text_light));
		tv_search_result_sales.setTextColor(getResources().getColor(R.color.black_text_light));
		tv_search_result_price.setTextColor(getResources().getColor(R.color.black_text_light));
		// The price arrow is reset here too, so onSearchResultPrice sets its own icon after
		// calling this.
		iv_select_price.setImageResource(R.drawable.select_price_icon);
	}

	@Override
	public void onListPriceClick() {
		// Price taps from the list and the grid both lead to the same login request.
		startActivityForResult(new Intent(mContext, LoginActivity.class), RC_LOGIN);
	}

	@Override
	public void onGridPriceClick() {
		startActivityForResult(new Intent(mContext, LoginActivity.class), RC_LOGIN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login both views are redrawn so their adapters rebuild every row; a
		// cancelled login changes nothing.
		if (requestCode == RC_LOGIN && resultCode == RESULT_OK) {
			mGoodGridAdapter.notifyDataSetChanged();
			mGoodListAdapter.notifyDataSetChanged();
		}
	}
	
}
