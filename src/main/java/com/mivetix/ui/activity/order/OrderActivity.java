/*
 * Builds the checkout screen for either a cart checkout for one supplier or a single "buy now"
 * item, chosen by an intent flag read in initData. On create it requests the order information;
 * the callback fills the goods list, the shipping method, the default address and the totals.
 * Picking another address returns through onActivityResult, which swaps the shown address and asks
 * for the shipping fee of that region. Submitting posts the address, note, shipping and amount to
 * the endpoint for the current mode, then opens the payment screen and finishes. ship_fee,
 * total_amount, shipping_id and mAddressBean are the shared state these steps read and overwrite.
 */
package com.mivetix.ui.activity.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.bean.AddressBean;
import com.mivetix.bean.CarGoodsItemBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.activity.AddressActivity;
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.ImageLoaderUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderActivity extends BaseActivity {
	/**
	 * Request code for the address picker, matched again in onActivityResult.
	 */
	private static final int REQUEST_ADDR = 1;
	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.rl_address)
	private RelativeLayout rl_address;
	
	@ViewInject(R.id.tv_person_name)
	private TextView tv_person_name;
	@ViewInject(R.id.tv_person_phone)
	private TextView tv_person_phone;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_provider)
	private TextView tv_provider;
	@ViewInject(R.id.tv_shipfree)
	private TextView tv_shipfree;
	@ViewInject(R.id.tv_all_account)
	private TextView tv_all_account;
	@ViewInject(R.id.tv_goods_account)
	private TextView tv_goods_account;
	@ViewInject(R.id.et_leave_message)
	private EditText et_leave_message;
	@ViewInject(R.id.ll_list_layout)
	private LinearLayout ll_list_layout;
	@ViewInject(R.id.tv_null_hint)
	private TextView tv_null_hint;
	
	/**
	 * Addresses from the last order info response; the position sent back by the address screen is
	 * used as an index into this list.
	 */
	private List<AddressBean> address_list;
	/**
	 * Address used for display and submission; it stays null until a default address is found or
	 * one is picked, and submission is refused while it is null.
	 */
	private AddressBean mAddressBean;
	private LoadingDialog mLoadingDialog;
	/**
	 * Only set in cart mode; buy-now mode identifies the goods by spec_id and quantity instead.
	 */
	private String supplier_id;
	/**
	 * One callback instance, reused every time the order information is reloaded.
	 */
	private GetOrderInfoCallBack mGetOrderInfoCB = new GetOrderInfoCallBack();
	/**
	 * Sum of price times quantity over the listed goods, rebuilt on each order info response.
	 */
	private double total_amount;
	/**
	 * Overwritten both by the order info response and by the region fee lookup, so the last
	 * response applied is the one shown and submitted.
	 */
	private double ship_fee; //运费
	/**
	 * Filled from shipping_info in the order info response and read by the fee lookup and the
	 * submit request.
	 */
	private String shipping_id;
	/**
	 * Set before a submit starts and cleared in both callbacks, so repeated taps send one request
	 * at a time.
	 */
	private boolean isSubmitting;
	private ProgressDialog mDialog;
	
	private boolean isBuyNow; // 是否为立即购买
	private String buy_url;
	private String spec_id;
	private String quantity_str;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order);
		// Injection must run before initView and the requests, because the annotated view fields
		// are null until then.
		ViewUtils.inject(this);
		initData();
		initView();
		getOrderInformation();
	}

	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = ImageLoaderUtils.getDefaultOptions();
		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
		
		// The flag decides every later URL and request body: buy-now mode uses the caller's url,
		// spec_id and quantity, and cart mode uses supplier_id.
		isBuyNow = getIntent().getBooleanExtra("isBuyNow", false);
		if(isBuyNow) {
			buy_url = getIntent().getStringExtra("url");
			spec_id = getIntent().getStringExtra("spec_id");
			quantity_str = getIntent().getStringExtra("quantity");
		}else {
			supplier_id = getIntent().getStringExtra("supplier_id");
		}
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle("订单");
		mTitleBar.showBackNoTxt(true);
	}
	
	/**
	 * 获取订单信息
	 */
	private void getOrderInformation(){	
		String url;
		// The cart URL is built here from the user id, mobile key and authorization value in
		// UserInfo; buy-now mode fetches the URL the caller passed in unchanged.
		if(!isBuyNow) {
			url = "https://api.shop.example/v1.2/cartReckon?"+"user_id="+UserInfo.getInstance().getUserId()+"&Mobile_key="+UserInfo.getInstance().getMobile_key()+"&Authorization="+UserInfo.getInstance().getApi_key()+"&supplier_id="+supplier_id;
		}else {
			url = buy_url;
		}
		mHttp.doGet(url, mGetOrderInfoCB);
	}
	
	/**
	 * 获取运费
	 * @param region_id
	 */
	private void getFeeFromNet(String region_id) {
		String url;
		// The cart fee endpoint is keyed by supplier and user, the buy-now endpoint by spec and
		// quantity; both need shipping_id and the region.
		if(!isBuyNow) {
			url = "https://api.shop.example/v1.2/cartShippingFree?"+"user_id="+UserInfo.getInstance().getUserId()+"&Mobile_key="+UserInfo.getInstance().getMobile_key()+"&Authorization="+UserInfo.getInstance().getApi_key()+"&supplier_id="+supplier_id
				+"&shipping_id="+shipping_id+"&region_id="+region_id;
		}else {
			url = "https://api.shop.example/v1.2/bn_SF?"+"Mobile_key="+UserInfo.getInstance().getMobile_key()+"&Authorization="+UserInfo.getInstance().getApi_key()+"&spec_id="+spec_id
				+"&quantity="+quantity_str+"&shipping_id="+shipping_id+"&region_id="+region_id;
		}		
		mHttp.doGet(url, new MyHttpCallback() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object = JSON.parseObject(responseInfo.result);
				// A code other than 200 leaves the current fee and totals untouched.
				if(object.getString("code").equals("200")) {
					JSONObject dataObj = JSON.parseObject(object.getString("response")).getJSONObject("data");
					if(!StringUtils.isEmpty(dataObj)) {
						String fee_str = dataObj.getString("shipping_free");
						// Only the fee changes here; the grand total reuses total_amount from the
						// last order info, e.g. goods 28.0 plus fee 5 gives formatPrice(33.0).
						ship_fee = Double.parseDouble(fee_str);
						tv_shipfree.setText("¥"+fee_str);
						tv_all_account.setText("¥"+StringUtils.formatPrice((ship_fee+total_amount)));
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				shortToast("获取运费失败，请稍后再试");
			}
		});
	}

	/**
	 * 提交
	 */
	private void doSubmit() {
		String url;
		if(!isBuyNow) {
			url = "https://api.shop.example/v1.2/submitOrder?"+"Mobile_key="+UserInfo.getInstance().getMobile_key()+"&Authorization="+UserInfo.getInstance().getApi_key();
		}else {
			url = "https://api.shop.example/v1.2/bn_SO?"+"Mobile_key="+UserInfo.getInstance().getMobile_key()+"&Authorization="+UserInfo.getInstance().getApi_key();
		}
		// Zipcode and landline are sent as fixed filler values, and save_address is always "0".
		RequestParams params = new RequestParams();
		params.addBodyParameter("consignee", mAddressBean.getConsignee());
		params.addBodyParameter("region_id", mAddressBean.getRegion_id());
		params.addBodyParameter("region_name", mAddressBean.getRegion_name());
		params.addBodyParameter("address", mAddressBean.getAddress());
		params.addBodyParameter("zipcode", " ");
		params.addBodyParameter("phone_tel", "");
		params.addBodyParameter("phone_mob", mAddressBean.getPhone_mob());
        params.addBodyParameter("save_address", "0");
		params.addBodyParameter("postscript", et_leave_message.getText().toString());
		params.addBodyParameter("shipping_id", shipping_id);
		// The fee goes out as Java's double text, e.g. 5 becomes "5.0", while order_amount goes
		// through formatPrice.
		params.addBodyParameter("shipping_free", ship_fee+"");
		params.addBodyParameter("order_amount", StringUtils.formatPrice((ship_fee+total_amount)));
		
		if(!isBuyNow) {
			params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
			params.addBodyParameter("supplier_id", supplier_id);
		}else {
			params.addBodyParameter("spec_id", spec_id);
			params.addBodyParameter("quantity", quantity_str);
		}
		
		// The dialog can be cancelled, but isSubmitting stays true until a callback runs, so
		// cancelling does not allow a second submit while the first is still pending.
		mDialog = ProgressDialog.show(OrderActivity.this, "", "请稍等...");
		mDialog.setCancelable(true);
		
		mHttp.doPost(url, params, new MyHttpCallback() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The guard and the dialog are reset before parsing, so a later retry is possible
				// whatever the response holds.
				isSubmitting = false;
				mDialog.dismiss();
				
				JSONObject object = JSON.parseObject(responseInfo.result);
				if(object.getString("code").equals("200")) {
					JSONObject dataObj = JSON.parseObject(object.getString("response")).getJSONObject("data");
					if(!StringUtils.isEmpty(dataObj)) {
						String order_sn = dataObj.getString("order_sn");
						String order_amount = dataObj.getString("order_amount");
						//通知更新个人信息
						sendBroadcast(new Intent("com.mivetix.activity.PersonalActivity.action.update_info"));
						// The order number and amount from the server, not the client totals, are
						// passed to the payment screen.
						startActivity(new Intent(mContext, PayActivity.class).putExtra("order_sn", order_sn).putExtra("order_amount", order_amount));
						finish();
					}
				}else {
					// Non-200 responses are expected to carry a message inside response.
					String msg = object.getJSONObject("response").getString("message");
					shortToast(msg);
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isSubmitting = false;
				mDialog.dismiss();
				onUrlFailure();
			}
		});
		
	}
	
	@OnClick({R.id.rl_address})
	private void onAddressClick(View v) {
		Intent intent = new Intent(mContext, AddressActivity.class);
		// The flag marks the launch as coming from checkout, so the picker returns a result
		// instead of being used only for editing.
		intent.putExtra("isFromOrder", true);
		startActivityForResult(intent, REQUEST_ADDR);
	}
	
	@OnClick({R.id.onesubmit_order})
	private void onSubmitClick(View v) {
		if(mAddressBean == null) {
			shortToast("请选择收货地址");
			return;
		}
		// Taps during a pending submit are ignored; the flag is set before doSubmit so the guard
		// is in place before the request starts.
		if(!isSubmitting){
			isSubmitting = true;
			doSubmit();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ADDR && resultCode == Activity.RESULT_OK) {
			// A result without a position reloads the whole order info, which also refreshes
			// address_list and the default address.
			int pos = data.getIntExtra("pos", -1);
			if(pos == -1) {
				getOrderInformation();
				return;
			}
			// The returned position indexes the list from the last load; if no list has been
			// loaded, the result is ignored.
			if(address_list != null) {
				mAddressBean = address_list.get(pos);
				tv_person_name.setText(mAddressBean.getConsignee());
				tv_person_phone.setText(mAddressBean.getPhone_mob());
				tv_address.setText(mAddressBean.getRegion_name()+" "+mAddressBean.getAddress());
				// The fee depends on the region, so changing the address always triggers a new fee
				// lookup.
				getFeeFromNet(mAddressBean.getRegion_id());
			}			
		}
	}

	/**
	 * Handles the order info response: it shows and hides the loading dialog and rebuilds all
	 * order state from the data object.
	 */
	private class GetOrderInfoCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			mLoadingDialog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mLoadingDialog.dismiss();
			JSONObject object = JSON.parseObject(responseInfo.result);
			String code = object.getString("code");
			if (code.equals("200")) {
				JSONObject responseObj = JSON.parseObject(object.getString("response"));
				JSONObject dataObj = responseObj.getJSONObject("data");
				if(!StringUtils.isEmpty(dataObj)) {
					// shipping_id must be set before the default address triggers getFeeFromNet,
					// which puts it in the fee URL.
					shipping_id = dataObj.getJSONObject("shipping_info").getString("shipping_id"); // 默认
					//收货地址
					String address_info = dataObj.getString("address_info");										
					// An empty address_info or an empty JSON array leaves the "no address" hint
					// visible and the address unset.
					if(!StringUtils.isEmpty(address_info) && !"[]".equals(address_info)) {
						tv_null_hint.setVisibility(View.GONE);
						address_list = JSON.parseArray(address_info, AddressBean.class);
						// The first address flagged as default wins; if none is flagged,
						// mAddressBean keeps its earlier value, null on first load.
						for (int i = 0; i < address_list.size(); i++) {
							if(address_list.get(i).getIs_default() == 1) { // 默认地址
								mAddressBean = address_list.get(i);
								tv_person_name.setText(mAddressBean.getConsignee());
								tv_person_phone.setText(mAddressBean.getPhone_mob());
								tv_address.setText(mAddressBean.getRegion_name()+" "+mAddressBean.getAddress());
								getFeeFromNet(mAddressBean.getRegion_id());
								break;
							}
						}
					}
					
					//购买的商品及供应商
					JSONObject goods_info_obj = dataObj.getJSONObject("goods_info");
					String supplier_name = goods_info_obj.getString("supplier_name");
					tv_provider.setText(supplier_name);
					//商品列表
					List<CarGoodsItemBean> carGoods = JSON.parseArray(goods_info_obj.getString("list"), CarGoodsItemBean.class);
                    // Resetting the total and clearing the rows lets a reload rebuild the list
                    // without counting goods twice.
                    total_amount = 0;
                    ll_list_layout.removeAllViews();
					for (int i = 0; i < carGoods.size(); i++) {
						View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, null);
						ImageView iv_goods_img = (ImageView) view.findViewById(R.id.iv_goods_img);
						TextView tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
						TextView tv_goods_guige = (TextView) view.findViewById(R.id.tv_goods_guige);
						TextView tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
						TextView tv_goods_num = (TextView) view.findViewById(R.id.tv_goods_num);
						
						CarGoodsItemBean gBean = carGoods.get(i);
						
						double price = Double.parseDouble(gBean.getPrice());
						int quantity = gBean.getQuantity();
						// For example, price "12.50" × 2 plus price "3" × 1 gives a total_amount
						// of 28.0.
						total_amount += (quantity*price);
						
						tv_goods_name.setText(gBean.getGoods_name());
						tv_goods_guige.setText(gBean.getSpecification());
						tv_goods_price.setText("¥"+price);										
						tv_goods_num.setText(String.valueOf(quantity));
						String imgUrl = gBean.getGoods_image();
						// Relative image paths are prefixed with the image host; values that
						// already start with http are used as they are.
						if(!imgUrl.startsWith("http")) {
							imgUrl = "http://pic.shop.example/" + imgUrl;
						}
						mImageLoader.displayImage(imgUrl, iv_goods_img, mImageOptions);
						// The goods id is carried in the row's tag so the shared click handler can
						// open the right detail page.
						view.setTag(gBean.getGoods_id());
						view.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View view) {
								String goods_id = (String) view.getTag();
								//跳转到商品详情页面
								startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("goods_id", goods_id));
							}
						});
						ll_list_layout.addView(view);
					}
					
					//总价
					String fee_str = dataObj.getString("shipping_free");
					ship_fee = Double.parseDouble(fee_str);
					tv_shipfree.setText("¥"+fee_str);
					tv_goods_account.setText(StringUtils.formatPrice(total_amount));
					tv_all_account.setText("¥"+StringUtils.formatPrice((ship_fee+total_amount)));
				}
			}else {
				shortToast("获取信息出错");
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The loading dialog is dismissed on failure as well, so it never stays on screen
			// after the request ends.
			mLoadingDialog.dismiss();
			onUrlFailure();
		}
	}
}
