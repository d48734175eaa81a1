/*
 * Opens a fixed web page in a WebView with JavaScript enabled, under a title taken from the
 * "title" intent extra. http and https links stay inside the WebView; any other scheme is handed
 * to the system as an ACTION_VIEW intent, and the tap is ignored if no app can open it.
 */
package com.mivetix.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivetix.R;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.view.TitleBarView;

public class OnLineServiceActivity extends BaseActivity {
	
	public WebView mWebview;
	public TitleBarView mTitleBar;
	public String mTitle;
	public String sUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_online_service);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		mTitle = getIntent().getStringExtra("title");
		mWebview = (WebView) findViewById(R.id.webView);
		mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
		mTitleBar.setTitle(mTitle);
		mTitleBar.showBackNoTxt(true);

		sUrl = "http://share.mp.qq.com/cgi/share.php?uin=YOUR_QQ_UIN&account_flag=0&jumptype=1&card_type=crm";
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load web links itself, while other schemes go
				// to an external app and returning true stops the WebView from loading them.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 没有能打开该链接的应用
				}
				return true;
			}
		});

		mWebview.loadUrl(sUrl);

	}

}
