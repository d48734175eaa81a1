/*
 * Shows a three-level category browser: a list of top-level categories, and for the selected one,
 * a section per second-level category, each with a grid of third-level entries. onCreate first
 * fills the three lists from the local database cache. When the device is online, it then fetches
 * the category tree; parseCategoryData flattens the JSON into the lists, linked by parent_id, and
 * saves them on a background thread. showDetailList rebuilds the detail pane from those lists and
 * mCurrentPos. initData must run before initView and the loaders, since they use the adapter it
 * builds.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.App;
import com.mivetix.R;
import com.mivetix.adapter.grid.CategoryGridviewAdapter;
import com.mivetix.adapter.list.CategoryListViewAdapter;
import com.mivetix.bean.CategoryBean;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.NoScrollGridView;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面
 */
public class CategoryActivity extends BaseActivity{

	@ViewInject(R.id.category_listview)
	private ListView mListView;
	@ViewInject(R.id.main_layout)
	private LinearLayout main_layout;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	
	/**
	 * Flat per-level lists: level-1 rows point to a level-0 cate_id through parent_id, and level-2
	 * rows to a level-1 cate_id. The adapter holds mFirstBean, so it is changed in place and never
	 * replaced.
	 */
	private List<CategoryBean> mFirstBean;
	private List<CategoryBean> mSecondBean;
	private List<CategoryBean> mThirdBean;
	private DbUtils mDb;
	private LoadingDialog mLoadingDialog;
	private CategoryListViewAdapter mListAdapter;
	/**
	 * Index in mFirstBean of the category whose children fill the detail pane.
	 */
	private int mCurrentPos = 0;
	
	@OnClick(R.id.search_view)
	private void onSearchClick(View v){
		startActivity(new Intent(mContext, SearchActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category);
		// Injection must come before initView, or mListView and the layouts are still null.
		ViewUtils.inject(this);
		initData();
		initView();
		getDataFromDB();
		if (MyHttpUtils.isNetworkConnected(this)){
			mLoadingDialog.show();
			getCategoryList();
		}
	}
	
	@Override
	protected void initData(){
		mHttp = new MyHttpUtils(this);
		mFirstBean = new ArrayList<CategoryBean>();
		mSecondBean = new ArrayList<CategoryBean>();
		mThirdBean = new ArrayList<CategoryBean>();
		mDb = DbUtils.create(App.getInstance());
		try {
			// The table is created before any query so getDataFromDB can read it on first run; a
			// failure is only logged.
			mDb.createTableIfNotExist(CategoryBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		mListAdapter = new CategoryListViewAdapter(mContext, mFirstBean);
	}
	
	@Override
	protected void initView(){
		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Tapping the row already shown does nothing, so the same pane is not rebuilt.
				if (mCurrentPos == pos){
					return;
				}
				for (int i = 0 ; i < mFirstBean.size(); i++){
					mFirstBean.get(i).setSelected(false);
				}
				mFirstBean.get(pos).setSelected(true);
				mListAdapter.notifyDataSetChanged();
				showDetailList(pos);
				mCurrentPos = pos;
			}
		});
	}
	
	private void getDataFromDB(){
		try {
			// Cached rows are split by the same level values 0, 1 and 2 that parseCategoryData
			// writes.
			List<CategoryBean> firstBeans = mDb.findAll(Selector.from(CategoryBean.class).where("level", "=", 0));
			List<CategoryBean> secondBeans = mDb.findAll(Selector.from(CategoryBean.class).where("level", "=", 1));
			List<CategoryBean> thirdBeans = mDb.findAll(Selector.from(CategoryBean.class).where("level", "=", 2));
			mFirstBean.addAll(firstBeans);
			mSecondBean.addAll(secondBeans);
			mThirdBean.addAll(thirdBeans);
			// The pane is drawn only when all three levels are cached; with an empty table it
			// stays blank until network data arrives.
			if (mFirstBean.size() > 0 && mSecondBean.size() > 0 && mThirdBean.size() > 0){
				mListAdapter.notifyDataSetChanged();
				showDetailList(mCurrentPos);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void getCategoryList(){
		mHttp.doGet("http://api.shop.example/v1.2/cateTree", new MyHttpCallback() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mLoadingDialog.dismiss();
				JSONObject object = JSON.parseObject(responseInfo.result);
				// Only code "200" counts as success; the response field holds a JSON string that
				// is parsed a second time to reach data.
				if (object.getString("code").equals("200")){
					JSONObject responseObj = JSON.parseObject(object.getString("response"));
					JSONArray dataArray = responseObj.getJSONArray("data");
					parseCategoryData(dataArray);
					showDetailList(mCurrentPos);
				}else {
					shortToast("获取数据失败");
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				mLoadingDialog.dismiss();
				onUrlFailure();
			}
		});
	}
	
	private void parseCategoryData(JSONArray dataArray){
		try {
			// The old cache is cleared first, so the rows saved afterwards hold only the latest
			// tree.
			mDb.deleteAll(CategoryBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		mFirstBean.clear();
		mSecondBean.clear();
		mThirdBean.clear();
		for (int i = 0; i < dataArray.size(); i++){
			JSONObject jBean = dataArray.getJSONObject(i);
			CategoryBean bean = new CategoryBean();
			bean.setCate_id(jBean.getString("cate_id"));
			bean.setCate_name(jBean.getString("cate_name"));
			bean.setParent_id("0");
			bean.setLevel(0);
			bean.setSelected(false);
			mFirstBean.add(bean);
			// Second-level entries are read under the key chilid, third-level ones under child.
			JSONArray secondChilds = jBean.getJSONArray("chilid");
			if (!StringUtils.isEmpty(secondChilds)){
				for (int j = 0; j < secondChilds.size(); j++){
					JSONObject secondJBean = secondChilds.getJSONObject(j);
					CategoryBean secondBean = new CategoryBean();
					secondBean.setCate_id(secondJBean.getString("cate_id"));
					secondBean.setCate_name(secondJBean.getString("cate_name"));
					secondBean.setParent_id(bean.getCate_id());
					secondBean.setLevel(1);
					mSecondBean.add(secondBean);
					JSONArray thirdChilds = secondJBean.getJSONArray("child");
					// A missing or empty child array gives that second-level entry no grid items,
					// so showDetailList skips its section.
					if (thirdChilds != null && thirdChilds.size() > 0){
						for (int k = 0; k < thirdChilds.size(); k++){
							JSONObject thirdJBean = thirdChilds.getJSONObject(k);
							CategoryBean thirdBean = new CategoryBean();
							thirdBean.setCate_id(thirdJBean.getString("cate_id"));
							thirdBean.setCate_name(thirdJBean.getString("cate_name"));
							thirdBean.setParent_id(secondBean.getCate_id());
							thirdBean.setLevel(2);
							mThirdBean.add(thirdBean);
						}
					}
				}
			}
		}
		// The first top-level row is marked selected and shown, so the list shows a highlighted
		// entry after a reload.
		if (mFirstBean.size() > 0) {
			mFirstBean.get(0).setSelected(true);
		}
		// Reset to match the row just marked selected, so highlight and detail pane agree.
		mCurrentPos = 0;
		mListAdapter.notifyDataSetChanged();
		// The three lists are written on a background thread so the UI is not blocked;
		// getDataFromDB reads them back on the next launch.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mDb.saveAll(mFirstBean);
					mDb.saveAll(mSecondBean);
					mDb.saveAll(mThirdBean);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@SuppressWarnings("deprecation")
	private void showDetailList(int pos){
		// The pane is scrolled to the top and emptied each time, so switching categories never
		// stacks sections.
		scrollview.smoothScrollTo(0, 0);
		main_layout.removeAllViews();
		// An out-of-range pos, such as 0 with an empty list, leaves the pane empty.
		if (pos >= mFirstBean.size()) {
			return;
		}
		CategoryBean firstBean = mFirstBean.get(pos);
		for (int i = 0; i < mSecondBean.size(); i++){
			CategoryBean secBean = mSecondBean.get(i);
			// Sections come from second-level rows whose parent_id equals the selected cate_id;
			// for cate_id "5", only rows with parent_id "5" match.
			if (!firstBean.getCate_id().equals(secBean.getParent_id())){
				continue;
			}
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_category_child, null); 
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(secBean.getCate_name());
			NoScrollGridView gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
			List<CategoryBean> tempCategorys = new ArrayList<CategoryBean>();
			for (int j = 0; j < mThirdBean.size(); j++){
				CategoryBean thirdBean = mThirdBean.get(j);
				if (!secBean.getCate_id().equals(thirdBean.getParent_id())){
					continue;
				}
				// The image URL is built from cate_id, so id 12 ends in 12.jpg; it is set on the
				// shared bean whenever the pane is built.
				thirdBean.setCate_image_url("http://pic.shop.example/static/images/app_cates/" + thirdBean.getCate_id() + ".jpg");
				tempCategorys.add(thirdBean);
			}
			// A section is added only when it has at least one third-level item.
			if (tempCategorys.size() > 0){
				CategoryGridviewAdapter adapter = new CategoryGridviewAdapter(mContext, tempCategorys);
				gridview.setAdapter(adapter);
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						TextView tv_name = (TextView) view.findViewById(R.id.tv_cate_name);
						Intent intent = new Intent(mContext, CategoryGoodsActivity.class);
						// The id comes from the tag on the cell's tv_cate_name view, cast to
						// String, and the title from its text.
						intent.putExtra("category_id", (String)tv_name.getTag());
						intent.putExtra("title", tv_name.getText());
						startActivity(intent);
					}
				});
				main_layout.addView(view);
			}
		}
	}
	
}
