package com.mivetix.ui.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.view.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 微店：商城手机站的页面
 */
public class MyStoreActivity extends BaseActivity {

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.webview)
	private WebView mWebView;

	protected String mTitle = "微店";
	protected String mApp = "store";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_common);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle(mTitle);
		mTitleBar.showBackNoTxt(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl("http://m.shop.example/new_index.php?route=wap&app=" + mApp + "&api_key="
				+ UserInfo.getInstance().getApi_key() + "&mobile_key=" + UserInfo.getInstance().getMobile_key());
	}
}
