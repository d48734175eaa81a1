/*
 * Shows the goods of one supplier in a grid, using the supplier id and name passed in the intent.
 * initData builds the list and an adapter that shares it, and initView attaches the adapter and
 * creates the loading dialog. getDataFromNet then fetches the goods, and parseGoodsJson refills
 * the shared list before notifying the adapter. Tapping an item opens its detail screen, while the
 * adapter's price click opens login for a result and redraws the grid on success.
 */
package com.mivetix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.grid.GoodsGridAdapter;
import com.mivetix.bean.GoodsBean;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SupplerAllGoodsActivity extends BaseActivity implements GoodsGridAdapter.IGoodsGridListener{

	/**
	 * Request code that matches the login result in onActivityResult.
	 */
	private final int RC_LOGIN = 1;

	@ViewInject(R.id.gridview)
	private GridView mGridView;

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitlebar;

	private String suppler_id;
	private String suppler_name;
	
	private GoodsGridAdapter mAdapter;

	/**
	 * Shared by reference with mAdapter, so it must be changed in place rather than reassigned.
	 */
	private List<GoodsBean> mDatas;
	
	private LoadingDialog mLoadingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msg_goods);
		ViewUtils.inject(this);

		// Order matters: initView needs the adapter from initData, and the request's onStart shows
		// the dialog that initView creates.
		initData();
		initView();
		getDataFromNet();
	}


	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
		suppler_id = getIntent().getStringExtra("suppler_id");
		suppler_name = getIntent().getStringExtra("suppler_name");
		mDatas = new ArrayList<GoodsBean>();
		mAdapter = new GoodsGridAdapter(mContext, mDatas);
		mAdapter.setListener(this);
	}

	@Override
	protected void initView() {
		mTitlebar.setTitle(suppler_name);
		mTitlebar.showBackNoTxt(true);

		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes mDatas directly, which works because the adapter is backed by the
				// same list.
				String goods_id = mDatas.get(pos).getGoods_id();
				startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("goods_id", goods_id));
			}


		});
	}

	private void getDataFromNet(){
		String url = "http://api.storefront.example/v1.2/supplier_goods/" + suppler_id;
		mHttp.doGet(url, new MyHttpCallback(){

			@Override
			public void onStart() {
				super.onStart();
				mLoadingDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mLoadingDialog.dismiss();
				JSONObject object = JSON.parseObject(responseInfo.result);

				String code = object.getString("code");
				// The code is compared as a string; any value other than "200" shows a generic
				// error.
				if (code.equals("200")){
					parseGoodsJson(object);
				}else{
					shortToast("访问出错");
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				mLoadingDialog.dismiss();
				onUrlFailure();
			}
		});
	}

	private void parseGoodsJson(JSONObject object){

		// The payload is a JSON string under response, so it is parsed a second time.
		JSONObject respObj = JSON.parseObject(object.getString("response"));

		// fastjson's getBooleanValue returns false when the key is missing, so a response without
		// error is treated as success.
		boolean error = respObj.getBooleanValue("error");

		if (!error){
			// Clearing first means each load replaces the grid's contents instead of appending to
			// them.
			mDatas.clear();

			JSONArray dataArr = JSON.parseArray(respObj.getString("data"));
			String data_str = respObj.getString("data");
			// The list counts as empty if the data string is empty or "[]" or the parsed array is
			// empty; the grid is then left cleared.
			if (StringUtils.isEmpty(data_str) || "[]".equals(data_str) || StringUtils.isEmpty(dataArr)){
				shortToast("已全部加载完");
			}else{

				for (int i = 0; i < dataArr.size(); i++) {
					GoodsBean bean = new GoodsBean();
					JSONObject jObj = dataArr.getJSONObject(i);
					String goods_id = jObj.getString("goods_id");
					String goods_name = jObj.getString("goods_name");
					String fenxiao_price = jObj.getString("fenxiao_price");
					String virtual_seles = jObj.getString("virtual_seles");
					String goods_image = jObj.getString("default_image");
					// Image paths that do not start with "http" are treated as relative and
					// prefixed with a fixed image host; for example, "a/b.jpg" becomes that host
					// followed by "a/b.jpg".
					if (!goods_image.startsWith("http")){
						goods_image = "http://pic.storefront.example/" + goods_image;
					}

					bean.setGoods_id(goods_id);
					bean.setGoods_name(goods_name);
					bean.setDefault_image(goods_image);
					bean.setFenxiao_price(fenxiao_price);
					bean.setVirtual_seles(virtual_seles);
					mDatas.add(bean);
				}
			}
			// Runs in both the empty and filled cases, so a cleared list is also redrawn.
			mAdapter.notifyDataSetChanged();
		}else{
			shortToast("访问出错");
		}
	}

	@Override
	public void onGridPriceClick() {
		startActivityForResult(new Intent(mContext, LoginActivity.class), RC_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login the same data is redrawn, so the adapter can re-render its
		// items; other results are ignored.
		if (requestCode == RC_LOGIN && resultCode == Activity.RESULT_OK){
			mAdapter.notifyDataSetChanged();
		}
	}

	

}
