/*
 * Lists the user's orders for one status and lets the user switch status, cancel, pay or open an
 * order. The starting status comes from the intent, 11 by default. It goes through the same
 * onOrderStatusItemClick path as a popup choice, which sets mStatus, updates the title, installs a
 * fresh adapter over the shared mDatas and calls getOrders. getOrders runs again in onRestart, and
 * its callback ignores responses for a status that is no longer current. Cancelling asks for
 * confirmation, then removes the order locally and sends a broadcast.
 */
package com.mivetix.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.list.OrderListAdapter;
import com.mivetix.bean.OrderBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.AlertDialog;
import com.mivetix.ui.popview.OrderStatusPopWindow;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表：按状态(11待付款 20待发货 30已发货 40交易完成 31退货)显示，右上角切换状态
 */
public class OrderListActivity extends BaseActivity implements OrderListAdapter.IOnOrderListListener,
		OrderStatusPopWindow.IOnItemClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.listview)
	private ListView mListView;

	private List<OrderBean> mDatas = new ArrayList<OrderBean>();
	private OrderStatusPopWindow mPopWindow;
	/**
	 * The current status filter. getOrders captures it for each request so that late responses can
	 * be checked against it.
	 */
	private int mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_list);
		ViewUtils.inject(this);
		mHttp = new MyHttpUtils(this);
		initView();
		// Uses the full status switch, so the title, popup text colour, adapter and first load all
		// come from one place.
		onOrderStatusItemClick(getIntent().getIntExtra("status", 11));
	}

	/** 从订单详情、支付等页面返回时，按服务器上的订单重新显示 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the current status into the existing adapter, so the list refreshes in place.
		getOrders();
	}

	@Override
	protected void initView() {
		mTitleBar.showBackNoTxt(true);
		mPopWindow = new OrderStatusPopWindow(this);
		mPopWindow.setListener(this);
		mTitleBar.showLieBiaoBtn(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.showPopupWindow(v);
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onOrderStatusItemClick(int orderStatus) {
		mStatus = orderStatus;
		mPopWindow.changeTextColor(orderStatus);
		// Pairs of status code and title. The loop steps by 2 and compares the codes at even
		// indexes: for example, 30 matches index 4 and takes the title at index 5. An unknown code
		// leaves the previous title.
		String[] titles = { "11", "待付款", "20", "待发货", "30", "已发货", "40", "交易完成", "31", "退货" };
		for (int i = 0; i < titles.length; i += 2) {
			if (titles[i].equals(String.valueOf(orderStatus))) {
				mTitleBar.setTitle(titles[i + 1]);
			}
		}
		// The list is cleared and a new adapter made before loading, so rows from the old status
		// never show under the new title.
		mDatas.clear();
		OrderListAdapter adapter = new OrderListAdapter(mContext, mDatas, orderStatus);
		adapter.setListener(this);
		mListView.setAdapter(adapter);
		getOrders();
	}

	private void getOrders() {
		// Captured so the callback can tell whether the user switched status in the meantime. For
		// example, switching from 11 to 20 before the 11 response arrives makes that response be
		// ignored.
		final int status = mStatus;
		String url = "https://api.orderhub.example/v1.2/orderList?user_id=" + UserInfo.getInstance().getUserId() + "&Mobile_key="
				+ UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key() + "&status=" + status;
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object = JSON.parseObject(responseInfo.result);
				if (status == mStatus && "200".equals(object.getString("code"))) {
					mDatas.clear();
					mDatas.addAll(JSON.parseArray(JSON.parseObject(object.getString("response")).getString("data"), OrderBean.class));
					((OrderListAdapter) mListView.getAdapter()).notifyDataSetChanged();
					// An empty result with code 200 still refreshes the list, then shows the
					// no-orders toast.
					if (mDatas.isEmpty()) {
						shortToast("暂无订单");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				onUrlFailure();
			}
		});
	}

	@Override
	public void onOrderCancel(final int position) {
		// Nothing is sent until the positive button is tapped.
		new AlertDialog(mContext).builder().setMsg("确定取消该订单吗?").setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is looked up by position when the button is tapped, not when the
				// dialog opens.
				cancelOrder(mDatas.get(position));
			}
		}).setNegativeButton("取消", null).show();
	}

	private void cancelOrder(final OrderBean order) {
		// The cancel is sent as an order-status change with status=0.
		String url = "https://api.orderhub.example/v1.2/orderStatus/" + order.getOrder_id() + "?Authorization="
				+ UserInfo.getInstance().getApi_key() + "&Mobile_key=" + UserInfo.getInstance().getMobile_key() + "&status=0";
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object = JSON.parseObject(responseInfo.result);
				// Success is judged by the response message text rather than the code field,
				// unlike the list load.
				if ("Operate success".equals(JSON.parseObject(object.getString("response")).getString("message"))) {
					// The OrderBean object itself is removed, so its earlier position does not
					// matter.
					mDatas.remove(order);
					((OrderListAdapter) mListView.getAdapter()).notifyDataSetChanged();
					// Any receiver registered for this exact action string is told that an order
					// changed. The string has to match the receiver's filter character for
					// character.
					sendBroadcast(new Intent("com.mivetix.activity.PersonalActivity.action.update_info"));
					shortToast("取消成功");
				} else {
					shortToast("取消失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				onUrlFailure();
			}
		});
	}

	@Override
	public void onPayOrder(int position) {
		// PayActivity reads order_sn and order_amount to show and pay the order.
		startActivity(new Intent(mContext, PayActivity.class).putExtra("order_sn", mDatas.get(position).getOrder_sn())
				.putExtra("order_amount", mDatas.get(position).getOrder_amount()));
	}

	@Override
	public void onCopy(int position) {
		shortToast("物流号已复制");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the detail by order_id. Coming back triggers onRestart, which reloads the list.
		startActivity(new Intent(mContext, OrderDetailActivity.class).putExtra("orderId", mDatas.get(position).getOrder_id()));
	}
}
