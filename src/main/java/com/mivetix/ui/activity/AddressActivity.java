/*
 * Lists the user's delivery addresses and lets them add new ones. onCreate sets up the adapter,
 * then getAddressList fetches the list and refills the shared mDatas. After AddressEditActivity
 * reports a save, the list is fetched again. When the screen is opened with isFromOrder, tapping a
 * row returns its position to the caller, or -1 for any address added during this visit.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.list.AddressAdapter;
import com.mivetix.bean.AddressBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表。从订单进入时，点击地址返回其序号 pos；地址有新增时返回 -1，订单页重新加载
 */
public class AddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code for the add-address screen. onActivityResult reloads only when this code comes
	 * back with RESULT_OK.
	 */
	private final int REQUEST_EDIT = 1;

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.listview)
	private ListView mListView;

	/**
	 * Shared with mAdapter. It is cleared and refilled in place, so the adapter shows the changes
	 * after notifyDataSetChanged.
	 */
	private List<AddressBean> mDatas = new ArrayList<AddressBean>();
	private AddressAdapter mAdapter;
	private boolean isFromOrder;
	/** 打开时的地址数，新增的地址排在其后，订单页的列表中没有 */
	private int mOrderCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address);
		ViewUtils.inject(this);
		initData();
		initView();
		getAddressList();
	}

	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
		isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
		mAdapter = new AddressAdapter(mContext, mDatas);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle("收货地址");
		mTitleBar.showBackNoTxt(true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void getAddressList() {
		String url = "https://api.shop.example/v1.2/addressList?user_id=" + UserInfo.getInstance().getUserId() + "&Mobile_key="
				+ UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key();
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object = JSON.parseObject(responseInfo.result);
				// Any code other than 200 leaves the current list as it was and shows no message.
				if ("200".equals(object.getString("code"))) {
					mDatas.clear();
					mDatas.addAll(JSON.parseArray(JSON.parseObject(object.getString("response")).getString("data"), AddressBean.class));
					// Only the first successful load sets the count, so reloads after an add keep
					// the original size. Example: with 3 addresses at open and one added,
					// positions 0 to 2 map to the order page and position 3 returns -1.
					if (mOrderCount == -1) {
						mOrderCount = mDatas.size();
					}
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				onUrlFailure();
			}
		});
	}

	@OnClick(R.id.btn_add_address)
	private void onAddClick(View v) {
		startActivityForResult(new Intent(mContext, AddressEditActivity.class), REQUEST_EDIT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (isFromOrder) {
			// Example: with mOrderCount 3, pos 1 returns 1 and pos 3 returns -1. If the first load
			// has not finished, mOrderCount is still -1 and every tap returns -1. Outside the
			// order flow, a tap does nothing.
			setResult(RESULT_OK, new Intent().putExtra("pos", pos < mOrderCount ? pos : -1));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			getAddressList();
		}
	}
}
