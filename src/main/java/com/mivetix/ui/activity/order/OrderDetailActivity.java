/*
 * Shows one order's details: onCreate injects the views, reads the order id from the launching
 * intent and starts an asynchronous GET. On a successful JSON response, parseOrderDetail fills the
 * status, amounts, address, goods list and shipping rows, and stores order_sn and order_amount in
 * fields. The button handlers then use those fields: pay forwards order_sn and order_amount to
 * PayActivity, and cancel opens a confirm dialog whose commit button runs cancelOrder. Because the
 * goods ListView sits inside a ScrollView, setListViewSize measures every row and fixes the list
 * height after the adapter is set. Comparing the status text with resource strings decides which
 * buttons and rows are shown.
 */
package com.mivetix.ui.activity.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.list.OrderDetialAdapter;
import com.mivetix.bean.OrderDetailBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.ui.web.ClientServiceActivity;
import com.mivetix.util.StringUtils;
import com.mivetix.util.ToastUtils;
import com.mivetix.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity {
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;// 标题栏
	@ViewInject(R.id.tv_status)
	private TextView tv_status;// 订单状态
	@ViewInject(R.id.tv_order_amount)
	private TextView tv_order_amount;// 订单金额
	@ViewInject(R.id.tv_shipping_fee)
	private TextView tv_shipping_fee;// 运费
	@ViewInject(R.id.tv_person_name)
	private TextView tv_person_name;// 收货 人姓名
	@ViewInject(R.id.tv_contact_phone)
	private TextView tv_contact_phone;// 联系电话
	@ViewInject(R.id.tv_address_name)
	private TextView tv_address_name;// 详细地址
	@ViewInject(R.id.iv_pay_icon)
	private ImageView iv_pay_icon;// 支付图标
	@ViewInject(R.id.order_pay_time)
	private TextView order_pay_time;// 支付时间
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;// 商家名称
	@ViewInject(R.id.tv_order_sn)
	private TextView tv_order_sn;// 订单编号
	@ViewInject(R.id.lv_good_list)
	private ListView lv_good_list;// 商品列表
	@ViewInject(R.id.tv_order_good_count)
	private TextView tv_order_good_count;// 商品数量
	@ViewInject(R.id.tv_shipping_name)
	private TextView tv_shipping_name;// 物流公司
	@ViewInject(R.id.tv_shipping_id)
	private TextView tv_shipping_id;// 物流单号
	@ViewInject(R.id.tv_shipping_price)
	private TextView tv_shipping_price;// 配送费
	@ViewInject(R.id.tv_points2money)
	private TextView tv_points2money;// 积分抵扣金额
	@ViewInject(R.id.tv_order_pay_total)
	private TextView tv_order_pay_total;// 实付款价
	@ViewInject(R.id.et_leave_message)
	private TextView et_leave_message;// 用户留言
	@ViewInject(R.id.btn_order_cancel)
	private Button btn_order_cancel;// 取消订单按钮
	@ViewInject(R.id.btn_order_contact)
	private Button btn_order_contact;// 联系客服
	@ViewInject(R.id.btn_order_pay)
	private Button btn_order_pay;// 支付按钮
	@ViewInject(R.id.rl_shipping)
	private RelativeLayout rl_shipping;// 物流公司与单号
	@ViewInject(R.id.act_aolution_sv)
	private ScrollView act_solution_sv;
	private String orderPayTime;// 支付时间
	/**
	 * Starts empty and is replaced by the server's status text in parseOrderDetail, where
	 * comparisons against resource strings pick the visible buttons and rows.
	 */
	private String status = "";// 订单状态
	private String order_amount;// 订单金额
	private String shipping_fee;// 运费
	private String shopName;// 店铺名称
	/**
	 * Set from the "orderId" intent extra in onCreate; onOrderCancel opens its dialog only when
	 * this is non-empty.
	 */
	private String order_id;// 订单ID
	private String goodInfo;// 商品信息
	private String shipping_name;// 物流公司名称
	private String points2money;// 积分抵扣金额
	private String postscript;// 订单留言信息
	/**
	 * Filled only when a detail response parses; it and order_amount are the extras onOrderPay
	 * sends.
	 */
	private String order_sn; // 订单编号
	/**
	 * Created in cancelOrder's onStart and dismissed in both its success and failure callbacks.
	 */
	private ProgressDialog dialog; // 取消订单时的 progressDialog
	/**
	 * Kept in a field so the dialog's own button listeners, which are created before the dialog
	 * exists, can dismiss it.
	 */
	private AlertDialog orderDialog;// 取消订单的提示框
	private String consignee;
	private String phone_mob;
	private String address;
	private List<OrderDetailBean> goodsList;
	private OrderDetialAdapter goodAdapter;
	/**
	 * Sum of the quantity fields of all goods, not the number of rows; reset to 0 before each
	 * parse.
	 */
	private int goodsCount = 0;
	private String invoice_no; // 物流单号

	/**
	 * 联系客服
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_order_contact)
	private void onOrderContact(View view) {
		Intent intent = new Intent(this, ClientServiceActivity.class);
		startActivity(intent);
	}

	/**
	 * 前往支付页面
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_order_pay)
	private void onOrderPay(View view) {
		// The order number and amount come from the last parsed response; finishing here removes
		// this screen from the back stack, so leaving payment does not return to it.
		startActivity(new Intent(mContext, PayActivity.class).putExtra(
				"order_sn", order_sn).putExtra("order_amount", order_amount));
		finish();
	}

	/**
	 * 取消未支付订单
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_order_cancel)
	private void onOrderCancel(View view) {
		// Skips the dialog when no order id arrived with the intent.
		if (!StringUtils.isEmpty(order_id)) {
			cancelNoPayOrderDialog(order_id);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_detail);
		// Must run before any view field is used, since the @ViewInject fields stay null until
		// injection.
		ViewUtils.inject(this);
		order_id = getIntent().getStringExtra("orderId");
		act_solution_sv.smoothScrollTo(0, 0);
		// The request is asynchronous, so initData and initView run before any order data arrives;
		// the views are filled later from onSuccess.
		getOrderDetailInfos(order_id);
		initData();
		initView();
	}

	/**
	 * 订单详情
	 * 
	 * @param orderId
	 */
	private void getOrderDetailInfos(String orderId) {
		System.out.println(orderId + "-------1");
		// With no logged-in user no request is made and the screen keeps its layout defaults.
		if (UserInfo.getInstance().isLogin()) {
			String url = "http://api.orderhub.example/v1.2/orderInfo/" + orderId + "?user_id="
					+ UserInfo.getInstance().getUserId();
			System.out.println(url + "-------2");
			HttpUtils httpUtils = new HttpUtils();
			// Cached GET responses for this url are reused for up to 10 seconds (10 * 1000 ms).
			httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressBar.setVisibility(View.GONE);
					String result = responseInfo.result;
					JSONObject object = JSON.parseObject(result);
					String code = object.getString("code");
					// Only a "code" of "200" is parsed; any other code leaves the screen unfilled
					// without a message.
					if ("200".equals(code)) {
						JSONObject responseObject = object
								.getJSONObject("response");
						String dataStr = responseObject.getString("data");
						parseOrderDetail(responseObject, dataStr);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressBar.setVisibility(View.GONE);
					// Tells a failed request on a working connection (request error toast) apart
					// from having no network (network error toast).
					if (Utils.isNetworkConnected(OrderDetailActivity.this)) {
						ToastUtils.shortToast(mContext,
								R.string.es_request_error);
					} else {
						ToastUtils.shortToast(mContext,
								R.string.es_network_error);
					}
				}
			});
		}
	}

	/**
	 * 解析订单详情
	 * 
	 * @param responseObject
	 * @param dataStr
	 */
	private void parseOrderDetail(JSONObject responseObject, String dataStr) {
		// dataStr serves only as a presence check; the fields are read from the "data" object
		// itself.
		if (!StringUtils.isEmpty(dataStr)) {
			JSONObject dataObject = responseObject.getJSONObject("data");
			status = dataObject.getString("status");
			tv_status.setText(status);
			// es_order_status is the status text for which cancel and pay are offered; every other
			// status shows only the contact button, moved to the parent's right edge.
			if (status.equals(getString(R.string.es_order_status))) {
				btn_order_cancel.setVisibility(View.VISIBLE);
				btn_order_contact.setVisibility(View.VISIBLE);
				btn_order_pay.setVisibility(View.VISIBLE);
			} else {
				btn_order_contact.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn_order_contact
						.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				btn_order_contact.setLayoutParams(lp);
			}
			order_amount = dataObject.getString("order_amount");
			tv_order_amount.setText(getString(R.string.es_tv_order_amount)
					+ getString(R.string.es_money) + order_amount);
			shipping_fee = dataObject.getString("shipping_fee");
			// The fee is compared as the exact text "0.00", so "0" or "0.0" would be shown as a
			// money amount rather than the free-shipping label.
			if ("0.00".equals(shipping_fee)) {
				tv_shipping_fee.setText(getString(R.string.es_tv_shipping_free)
						+ getString(R.string.es_shipping_free));
			} else {
				tv_shipping_fee.setText(getString(R.string.es_tv_shipping_free)
						+ getString(R.string.es_money) + shipping_fee);
			}
			consignee = dataObject.getString("consignee");
			tv_person_name.setText(consignee);
			phone_mob = dataObject.getString("phone_mob");
			tv_contact_phone.setText(phone_mob);
			// Region and street address are joined with no separator.
			address = dataObject.getString("region_name") + dataObject.getString("address");
			tv_address_name.setText(address);
			orderPayTime = dataObject.getString("pay_time");
			// Unpaid orders show no pay time and the not-yet-paid icon; other statuses show
			// pay_time and the paid icon.
			if (status.equals(getString(R.string.es_order_status))) {
				order_pay_time.setText("");
				iv_pay_icon.setBackgroundResource(R.drawable.order_on_pay);
			} else {
				order_pay_time.setText(orderPayTime);
				iv_pay_icon.setBackgroundResource(R.drawable.order_pay_already);
			}

			shopName = dataObject.getString("name");
			tv_shop_name.setText(shopName);
			order_sn = dataObject.getString("order_sn");
			tv_order_sn.setText(getString(R.string.es_order_sn) + order_sn);
			goodInfo = dataObject.getString("goods");
			// 显示商品信息
			goodsList = new ArrayList<OrderDetailBean>();
			goodsCount = 0;
			if (!StringUtils.isEmpty(goodInfo)) {
				JSONArray goodArray = JSON.parseArray(goodInfo);
				for (int i = 0; i < goodArray.size(); i++) {
					OrderDetailBean goodBean = new OrderDetailBean();
					JSONObject good = goodArray.getJSONObject(i);
					String goods_id = good.getString("goods_id");
					String goods_name = good.getString("goods_name");
					String specification = good.getString("specification");
					String ecduo_sku = good.getString("ecduo_sku");
					String price = good.getString("price");
					String quantity = good.getString("quantity");
					// Example: goods with quantities "2" and "3" give goodsCount 5 although the
					// list has two rows; a non-numeric quantity throws NumberFormatException here.
					goodsCount += Integer.parseInt(quantity);
					String goods_image = good.getString("goods_image");
					// Relative image paths get the picture host prefixed; values already starting
					// with "http", https included, are kept as they are.
					if (!goods_image.startsWith("http")) {
						goods_image = "http://pic.orderhub.example/" + goods_image;
					}
					goodBean.setGood_id(goods_id);
					goodBean.setGoods_name(goods_name);
					// A specification of exactly "Array Array" is shown as blank.
					if (specification.equals("Array Array")) {
						goodBean.setSpecification("");
					} else {
						goodBean.setSpecification(specification);
					}
					goodBean.setEcduo_sku(ecduo_sku);
					goodBean.setPrice(price);
					goodBean.setQuantity(quantity);
					goodBean.setGoods_image(goods_image);
					goodsList.add(goodBean);
				}
			}
			goodAdapter = new OrderDetialAdapter(this, goodsList);
			lv_good_list.setAdapter(goodAdapter);
			// Must follow setAdapter, because setListViewSize measures goodAdapter rather than the
			// list's own adapter.
			setListViewSize(lv_good_list);
			lv_good_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// goodsList is the same list the adapter holds, so the clicked position maps
					// directly to a bean.
					OrderDetailBean bean = goodsList.get(position);
					String goods_id = bean.getGood_id();
					Intent intent = new Intent(mContext,
							GoodsDetailActivity.class);
					intent.putExtra("goods_id", goods_id);
					startActivity(intent);
				}
			});

			tv_order_good_count.setText(getString(R.string.es_count)
					+ goodsCount + getString(R.string.es_goods_count_tip));
			shipping_name = dataObject.getString("ship_type");
			// With no ship_type the row shows the es_tv_shipping_free label alone; otherwise the
			// name is wrapped between the left and right resource strings.
			if (Utils.isEmpty(shipping_name)) {
				tv_shipping_name.setText(getString(R.string.es_tv_shipping_free));
			} else {
				tv_shipping_name.setText(getString(R.string.es_tv_shipping_left)
						+ shipping_name
						+ getString(R.string.es_tv_shipping_right));
			}
			// The shipping row is hidden for unpaid and unsent orders, and for other statuses when
			// invoice_no is empty; invoice_no is read only in that last case.
			if (status.equals(getString(R.string.es_order_status))
					|| status.equals(getString(R.string.order_no_send))) {
				rl_shipping.setVisibility(View.GONE);
			} else {
				invoice_no = dataObject.getString("invoice_no");
				if (Utils.isEmpty(invoice_no)) {
					rl_shipping.setVisibility(View.GONE);
				} else {
					tv_shipping_id.setText(invoice_no);
				}
			}
			if ("0.00".equals(shipping_fee)) {
				tv_shipping_price.setText(getString(R.string.es_shipping_free));
			} else {
				tv_shipping_price.setText(getString(R.string.es_money)
						+ shipping_fee);
			}
			points2money = dataObject.getString("points2money");
			tv_points2money.setText(getString(R.string.es_money)
					+ points2money);
			// The paid total shows order_amount, the same value as the header amount.
			tv_order_pay_total.setText(getString(R.string.es_money)
					+ order_amount);
			postscript = dataObject.getString("postscript");
			// The message row is hidden when the postscript is empty or equals the
			// es_leave_message resource text.
			if (postscript.equals("")
					|| postscript.equals(getString(R.string.es_leave_message))) {
				et_leave_message.setVisibility(View.GONE);
			} else {
				et_leave_message.setText(postscript);
			}
		}
	}

	@Override
	protected void initView() {
		mTitleBar.showBackNoTxt(true);
		mTitleBar.setTitle("订单详情");
	}

	/**
	 * 取消未支付订单提示框
	 */
	@SuppressLint("InflateParams")
	private void cancelNoPayOrderDialog(final String orderId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dlg_cancel_order,
				null);
		Button btn_cancel_commit = (Button) view
				.findViewById(R.id.btn_cancel_commit);
		Button btn_order_dismiss = (Button) view
				.findViewById(R.id.btn_order_dismiss);
		// Both buttons dismiss through the orderDialog field, which is assigned below before the
		// dialog is shown and so before any click can happen.
		btn_order_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderDialog.dismiss();
			}
		});
		btn_cancel_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is started before the dialog closes; its outcome is reported by
				// cancelOrder's callbacks, not here.
				cancelOrder(orderId);
				orderDialog.dismiss();
			}
		});
		orderDialog = builder.create();
		// Zero spacing lets the inflated layout fill the dialog.
		orderDialog.setView(view, 0, 0, 0, 0);
		orderDialog.show();
	}

	/**
	 * 提交取消订单
	 */
	private void cancelOrder(String orderId) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		// The order id goes in the path; the user's api key and mobile key, plus status=0, go as
		// query parameters of a GET.
		String url = "https://api.orderhub.example/v1.2/orderStatus/" + orderId + "?Authorization="
				+ UserInfo.getInstance().getApi_key()
				+ "&Mobile_key="
				+ UserInfo.getInstance().getMobile_key() + "&status=0";
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog = ProgressDialog.show(OrderDetailActivity.this,
								"", "正在取消订单...");
						// Back may dismiss the progress dialog, but the request keeps running and
						// its callbacks still fire.
						dialog.setCancelable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String str = responseInfo.result;
						JSONObject object = JSON.parseObject(str);
						// Success needs both code "200" and a response message of exactly "Operate
						// success"; anything else shows the failure toast and keeps the screen
						// open.
						if (object.getString("code").equals("200")) {
							JSONObject responseObj = JSON.parseObject(object
									.getString("response"));
							if (responseObj.getString("message").equals(
									"Operate success")) {
								ToastUtils.shortToast(mContext, "取消成功");
								// Sends the update_info action before finishing so receivers
								// registered for it can refresh.
								sendBroadcast(new Intent("com.mivetix.activity.PersonalActivity.action.update_info"));
								finish();
							}else {
								ToastUtils.shortToast(mContext, "取消失败");
							}
						} else {
							ToastUtils.shortToast(mContext, "取消失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.shortToast(mContext, "访问出错");
					}
				});
	}

	/**
	 * 解决scrollView嵌套的listview的高度问题
	 */
	private void setListViewSize(ListView listView) {
		if (listView != null) {
			int totalHeight = 0;
			ListAdapter listAdapter = goodAdapter;
			if (listAdapter != null) {
				int viewCount;
				// Measures at most 100 rows; with 150 rows the height covers the first 100 rows
				// plus 149 divider heights.
				if (listAdapter.getCount() >= 100) {
					viewCount = 100;
				} else {
					viewCount = listAdapter.getCount();
				}
				for (int j = 0; j < viewCount; j++) {
					View listItem = listAdapter.getView(j, null, listView);
					// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
					// height.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// n rows have n - 1 dividers between them; for example, 3 rows of 120 px with a 2
				// px divider give 360 + 4 = 364.
				params.height = totalHeight
						+ (listView.getDividerHeight() * (listAdapter
								.getCount() - 1));
				listView.setLayoutParams(params);
			}
		}
	}
}
