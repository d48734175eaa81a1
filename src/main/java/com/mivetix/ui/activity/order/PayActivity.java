/*
 * Shows an order's number and amount from the intent. Pressing pay opens the shop's mobile pay
 * page in CommonWebActivity, with order_sn plus the user's api_key and mobile_key from UserInfo in
 * the URL.
 */
package com.mivetix.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.ui.web.CommonWebActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 支付：显示订单号与金额，在商城手机支付页完成付款
 */
public class PayActivity extends BaseActivity {

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.tv_order_sn)
	private TextView tv_order_sn;
	@ViewInject(R.id.tv_order_amount)
	private TextView tv_order_amount;

	/**
	 * Kept from the intent in initView so that onPayClick can put it in the pay URL.
	 */
	private String order_sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle("支付");
		mTitleBar.showBackNoTxt(true);
		order_sn = getIntent().getStringExtra("order_sn");
		tv_order_sn.setText(order_sn);
		// The amount is shown exactly as received, with a currency sign in front; it is not parsed
		// or formatted.
		tv_order_amount.setText("¥" + getIntent().getStringExtra("order_amount"));
	}

	@OnClick(R.id.btn_pay)
	private void onPayClick(View v) {
		String url = "https://m.shop.example/new_index.php?route=wap&app=pay&order_sn=" + order_sn + "&api_key="
				+ UserInfo.getInstance().getApi_key() + "&mobile_key=" + UserInfo.getInstance().getMobile_key();
		startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("title", "支付").putExtra("url", url));
	}
}
