/*
 * Shows a server page for putting one goods item up for sale inside a WebView, with a loading
 * dialog and a network error panel. The order in onCreate matters: view injection fills the
 * fields, initData builds the start address from the intent extras, and initView configures the
 * WebView and loads that address. The WebViewClient keeps every followed link inside the WebView
 * and records it in mCurrentUrl. On a load error it swaps the WebView for the error panel, and the
 * refresh button reverses that swap and reloads the page.
 */
package com.mivetix.ui.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 一键上架
 */
public class GoodsPutAwayActivity extends BaseActivity {

	/**
	 * ViewUtils.inject in onCreate fills these annotated fields, so they stay null until
	 * setContentView and inject have run.
	 */
	@ViewInject(R.id.webview)
	private WebView mWebView;

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;

	@ViewInject(R.id.rl_network_error)
	private View rl_network_error;

	/**
	 * Start address is built once in initData, while mCurrentUrl stays null until the first link
	 * is followed.
	 */
	private String mUrl;
	private LoadingDialog mLoadingDialog;
	private String mCurrentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_common);
		// Must follow setContentView so injection can find the views of the web_common layout.
		ViewUtils.inject(this);
		// initData must run first because initView loads mUrl at its end.
		initData();
		initView();
	}

	@Override
	protected void initData() {
		String goodsId = getIntent().getStringExtra("goods_id");
		String stock = getIntent().getStringExtra("stock");
		mUrl = getSyncUrl(goodsId, stock);
	}

	/**
	 * The address is built only for a logged-in user, with user id, goods id and stock as query
	 * parameters; otherwise the initial value is returned.
	 */
	private String getSyncUrl(String goods_id, String stock) {
		String syncUrl = "";
		if (UserInfo.getInstance().isLogin()) {
			syncUrl = "https://api.shop.example/v1.2/sync_taobao?user_id=" + UserInfo.getInstance().getUserId() + "&goods_id=" + goods_id + "&stock=" + stock;
		}
		return syncUrl;
	}

	@Override
	protected void initView() {
		// Created before the client is attached because its callbacks show and dismiss this
		// dialog.
		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
		mTitleBar.setTitle("一键上架");
		mTitleBar.showBackNoTxt(true);
		mWebView = initWebView();
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mCurrentUrl = url;
				loadurl(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoadingDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mLoadingDialog.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Hiding the WebView behind the error panel is undone only by onRefreshClick.
				mLoadingDialog.dismiss();
				rl_network_error.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		loadurl(mWebView, mUrl);
	}

	public WebView initWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setLightTouchEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(false);

		settings.setAllowFileAccess(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setLoadWithOverviewMode(false);

		mWebView.setHorizontalScrollBarEnabled(false);
		return mWebView;
	}

	private void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	@OnClick({ R.id.tv_refresh })
	public void onRefreshClick(View view) {
		// Reverses the panel swap from onReceivedError before reloading.
		mLoadingDialog.show();
		mWebView.setVisibility(View.VISIBLE);
		rl_network_error.setVisibility(View.GONE);
		// Fall back to the start page when no link has been followed yet
		loadurl(mWebView, mCurrentUrl != null ? mCurrentUrl : mUrl);
	}
}
