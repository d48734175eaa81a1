/*
 * Fetches the goods for a message type id and shows them in a grid; tapping a cell opens goods
 * detail for that item. onCreate sends the request once. The JSON reply is parsed into GoodsBean
 * objects in a list the adapter shares, so the adapter only needs a change notice. A price tap
 * asks for login, and a successful login redraws the grid.
 */
package com.mivetix.ui.activity.msg;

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
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.activity.LoginActivity;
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

public class MessageGoodsListActivity extends BaseActivity implements GoodsGridAdapter.IGoodsGridListener{
	@ViewInject(R.id.titlebar)private TitleBarView mTitlebar;
	@ViewInject(R.id.gridview)private GridView mGridView;
	private GoodsGridAdapter mAdapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
	 */
	private List<GoodsBean> mDatas;
	private LoadingDialog mLoadingDialog;
	private String mId;
	private String mTitle;
	/**
	 * Lets onActivityResult tell the login result apart.
	 */
	private final int RC_LOGIN = 1;//登录请求码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msg_goods);
		ViewUtils.inject(this);
		initData();
		initView();
		getDataFromNet();
	}

	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
		// 接收上一界面中的id 标题
		mId = getIntent().getStringExtra("type_id");
		mTitle = getIntent().getStringExtra("title");
		mDatas = new ArrayList<>();
		mAdapter = new GoodsGridAdapter(mContext, mDatas);
		mAdapter.setListener(this);
	}

	@Override
	protected void initView() {
		mTitlebar.setTitle(mTitle);
		mTitlebar.showBackNoTxt(true);
		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				//说明是商品详情
				String goods_id = mDatas.get(pos).getGoods_id();
				startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("goods_id", goods_id));
			}
		});
	}
	
	private void getDataFromNet() {
		String url = "http://api.shop.example/v1.2/goodsMessage?goods_id=" + mId;
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onStart() {
				super.onStart();
				mLoadingDialog.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mLoadingDialog.dismiss();
				JSONObject object = JSON.parseObject(responseInfo.result);
				// The outer code is compared as a string; only "200" goes on to parse the payload.
				if (object.getString("code").equals("200")) {
					parseGoodsJson(object);
				} else {
					shortToast("访问出错");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mLoadingDialog.dismiss();
				onUrlFailure();

			}
		});
	}

	private void parseGoodsJson(JSONObject object) {
		// The payload under "response" is itself JSON text, so it is parsed a second time. Its
		// error flag decides between filling the grid and an error toast.
		JSONObject respObj = JSON.parseObject(object.getString("response"));
		boolean error = respObj.getBooleanValue("error");
		if (!error) {
			// Clearing first means an empty reply leaves the grid empty instead of showing older
			// items.
			mDatas.clear();
			JSONArray dataArr = JSON.parseArray(respObj.getString("data"));
			String data_str = respObj.getString("data");
			// An empty string, a literal "[]" or an empty parsed array all count as no data and
			// show the all-loaded toast.
			if (StringUtils.isEmpty(data_str) || "[]".equals(data_str)|| StringUtils.isEmpty(dataArr)) {
				//为空，没有更多数据
				shortToast("已全部加载完");
			} else {
				for (int i = 0; i < dataArr.size(); i++) {
					GoodsBean bean = new GoodsBean();
					JSONObject jObj = dataArr.getJSONObject(i);
					String goods_id = jObj.getString("goods_id");
					String goods_name = jObj.getString("goods_name");
					String fenxiao_price = jObj.getString("fenxiao_price");
					String virtual_seles = jObj.getString("virtual_seles");//虚拟销量
					String goods_image = jObj.getString("default_image");
					// Relative image paths get the picture host prefixed; values already starting
					// with "http" are kept.
					if(!goods_image.startsWith("http")){
						goods_image = "http://pic.shop.example/" + goods_image;
					}
					bean.setGoods_id(goods_id);
					bean.setGoods_name(goods_name);
					bean.setDefault_image(goods_image);
					bean.setFenxiao_price(fenxiao_price);
					bean.setVirtual_seles(virtual_seles);
					mDatas.add(bean);
				}
			}

			// Runs on both the empty and the filled path, so the grid always matches the list.
			mAdapter.notifyDataSetChanged();
		} else {
			shortToast("访问出错");
		}

	}

	@Override
	public void onGridPriceClick() {
		// The adapter calls this through IGoodsGridListener when a price is tapped.
		startActivityForResult(new Intent(mContext, LoginActivity.class), RC_LOGIN);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the login request redraws the grid; the list is not fetched again.
		if(requestCode==RC_LOGIN&&resultCode==Activity.RESULT_OK){
			//刷新当前
			mAdapter.notifyDataSetChanged();
		}
	}
}
