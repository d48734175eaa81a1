/*
 * Shows a comment page from the web in a WebView and turns its special links into native screen
 * changes. onCreate injects the views, builds the start URL from the current user's keys, then
 * configures the WebView and loads it. A WebViewClient catches every navigation: links with a
 * jump: prefix switch a MainActivity tab or close the screen, and all other URLs are loaded
 * explicitly and recorded in mCurrentUrl. Page start and finish show and hide a loading dialog. A
 * load error swaps the WebView for an error panel whose refresh button reloads mCurrentUrl.
 */
package com.mivetix.ui.web;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.mivetix.ui.activity.MainActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.util.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ClientFeedbackActivity extends BaseActivity {
	@ViewInject(R.id.rl_network_error) private View rl_network_error;
	@ViewInject(R.id.webview) private WebView mWebView;
	private String mUrl;
	/**
	 * The last URL sent to the WebView. Refresh reloads this one, so a failed page is retried
	 * instead of the start page.
	 */
	private String mCurrentUrl;
	private LoadingDialog mLoadingDialog;

	@OnClick(R.id.tv_refresh)
	public void onRefreshClick(View v) {		
		// The error handler hid the WebView, so it is shown again and the error panel hidden
		// before the reload.
		mLoadingDialog.show();
		mWebView.setVisibility(View.VISIBLE);
		rl_network_error.setVisibility(View.GONE);
		loadurl(mWebView, mCurrentUrl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_client_service);
		// Injection must run before initData and initView, because initWebView reads mWebView,
		// which stays null until ViewUtils fills the annotated fields.
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	protected void initData() {
		// The UserInfo singleton's api_key and mobile_key are read once here and put in the query,
		// so the start page always uses the keys held at creation time.
		mUrl = "https://m.shop.example/new_index.php?route=wap&app=service&act=comment&status=app&api_key="+UserInfo.getInstance().getApi_key()+"&mobile_key="+UserInfo.getInstance().getMobile_key();
	}

	@Override
	protected void initView() {
		mLoadingDialog=DialogUtils.getLoadingDialog(mContext);
		mWebView=initWebView();
		// Every branch below returns true, so the WebView never navigates by itself. Each URL
		// either leaves for a native screen or is passed to loadurl here.
		mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "jump:" links from the page switch to native screens
                if(url.startsWith("jump:index")){
        			redirect(R.id.main_tab_home);
        		}else if(url.startsWith("jump:messages")){
        			redirect(R.id.main_tab_message);
        		}else if(url.startsWith("jump:category")){
        			redirect(R.id.main_tab_category);
        		}else if(url.startsWith("jump:member")){
        			redirect(R.id.main_tab_person);
        		}else if(url.startsWith("jump:cart")){
        			redirect(R.id.main_tab_cart);
        		}else if(url.startsWith("jump:back")){
        			finish();
        		}else{
        			mCurrentUrl=url;
        			loadurl(view, url);
        		}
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
            // Hides the WebView behind the error panel; onRefreshClick undoes both visibility
            // changes.
            public void onReceivedError(WebView view, int errorCode,
        		    String description, String failingUrl) {
        		mLoadingDialog.dismiss();
        		rl_network_error.setVisibility(View.VISIBLE);
        		view.setVisibility(View.GONE);
            	super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
		mCurrentUrl=mUrl;
		loadurl(mWebView, mUrl);
	}

	/**
	 * Brings up MainActivity, broadcasts the chosen tab id on the changeview action and finishes,
	 * so this screen does not stay beneath the selected tab.
	 */
	private void redirect(int id){
		Intent it=new Intent(mContext, MainActivity.class);
		startActivity(it);
		Intent i=new Intent("com.mivetix.activity.MainActivity.action.changeview");
		i.putExtra("id", id);
		sendBroadcast(i);
		finish();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public WebView initWebView() {
		WebSettings websettings = mWebView.getSettings();
		websettings.setSupportZoom(false);
		websettings.setUseWideViewPort(true);
		websettings.setJavaScriptEnabled(true);
		websettings.setLightTouchEnabled(true);
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		websettings.setLoadWithOverviewMode(false);
		websettings.setAllowFileAccess(true);
		// This later call replaces the SINGLE_COLUMN set above, so NORMAL is the layout algorithm
		// in effect.
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setHorizontalScrollBarEnabled(false);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setLoadWithOverviewMode(false);
		// Pages are always fetched from the network and never from the WebView cache.
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebChromeClient chromeClient = new WebChromeClient();
		mWebView.setWebChromeClient(chromeClient);
		return mWebView;
	}
	
	private void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}
}
