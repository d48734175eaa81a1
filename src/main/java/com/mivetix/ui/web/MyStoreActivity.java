/*
 * Opens a mobile shop page in a WebView under a title bar with only a back button. mApp chooses
 * the page, and the URL carries the current user's api and mobile keys. Subclasses change mTitle
 * and mApp in their constructor, which runs before onCreate reads them.
 */
package com.mivetix.ui.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.view.TitleBarView;

/**
 * 微店：商城手机站的页面
 */
public class MyStoreActivity extends BaseActivity {

	private TitleBarView mTitleBar;
	private WebView mWebView;

	protected String mTitle = "微店";
	protected String mApp = "store";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_common);
		// 子类(推荐有奖)也用这里的视图：注解注入只填实际类自己声明的字段
		mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
		mWebView = (WebView) findViewById(R.id.webview);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle(mTitle);
		mTitleBar.showBackNoTxt(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		// The keys are read from UserInfo once, when the view is set up, and the page does not
		// reload if they change later.
		mWebView.loadUrl("https://m.shop.example/new_index.php?route=wap&app=" + mApp + "&api_key="
				+ UserInfo.getInstance().getApi_key() + "&mobile_key=" + UserInfo.getInstance().getMobile_key());
	}
}
