/*
 * Shows one message: the caller's title and time go on text views, and the article body is fetched
 * by id and wrapped in a small HTML page in a WebView. After that the message is reported as read.
 * Links tapped in the page are intercepted: three product URL shapes open the goods detail screen
 * with the extracted id. Any other link loads in place and is remembered so the error panel's
 * refresh can retry it. One loading dialog is shown on page start and hidden on finish, error or
 * HTTP result.
 */
package com.mivetix.ui.activity.msg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 消息某一条的详情界面
 */
public class MessageDetailActivity extends BaseActivity{
	@ViewInject(R.id.titlebar)
	private TitleBarView mTitlebar;
	@ViewInject(R.id.webview)
	private WebView mWebView;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.rl_network_error)
	private View rl_network_error;
	private LoadingDialog mLoadingDialog;
	private String mId;
	private String mTime;
	private String mTitle;
	/**
	 * Set only when a non-product link is followed inside the page; the refresh button reloads it.
	 */
	private String mCurrentUrl;//当前展示的url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msgdetail);
		// Injection fills the annotated views before initView uses them. initData runs first
		// because initView shows the title and time it reads.
		ViewUtils.inject(this);
		initData();
		initView();
		getDataFromNet();
	}

	@OnClick(R.id.tv_refresh)
	public void onRefreshClick(View v){
		// Undoes onReceivedError by showing the WebView again and hiding the error panel before
		// retrying.
		mLoadingDialog.show();
		mWebView.setVisibility(View.VISIBLE);
		rl_network_error.setVisibility(View.GONE);
		loadurl(mWebView, mCurrentUrl);
	}
	
	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
		//接收上一界面中的id 标题 时间
		mId = getIntent().getStringExtra("id");
		mTime = getIntent().getStringExtra("time");
		mTitle = getIntent().getStringExtra("title");
	}

	@Override
	protected void initView() {
		mTitlebar.setTitle("详情");
		mTitlebar.showBackNoTxt(true);
		tv_title.setText(mTitle);
		tv_time.setText(mTime);
		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
		mWebView = initWebView();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link whose path ends in /product/123.html gives endPos at ".html" and startPos
				// at the slash before it, so goods_id is "123". Without ".html", endPos is -1,
				// lastIndexOf with a negative start also returns -1, and nothing opens.
				if(url.startsWith("http://www.shop.example/product")){//商品连接 从而跳出商品详情页
					int endPos = url.indexOf(".html");
					int startPos = url.lastIndexOf("/", endPos);
					if(startPos!=-1&&endPos!=-1){
						String goods_id = url.substring(startPos+1, endPos);
						startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("goods_id", goods_id));
					}
				}else if(url.startsWith("http://admin.shop.example/index.php?app=f_goods_new&goods_id=")){//商品连接 从而跳出商品详情页
					// The id is everything after the last "=", so a link ending goods_id=456 gives
					// "456".
					int startPos = url.lastIndexOf("=");
					if(startPos!=-1){
						String goods_id = url.substring(startPos+1);
						startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("goods_id", goods_id));
					}
				}else if(url.startsWith("http://m.shop.example/goods-")){
					int endPos = url.indexOf(".html");
					// For a path ending goods-789.html, the last "-" before ".html" gives goods_id
					// "789".
					int startPos = url.lastIndexOf("-", endPos);
					if(startPos!=-1 && endPos != -1){
						String goods_id = url.substring(startPos+1,endPos);
						startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("goods_id", goods_id));
					}
				}else{
					mCurrentUrl = url;
					loadurl(view,url);
				}
				// Returning true for every link stops the WebView from navigating by itself, so
				// product links leave the current page in place.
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
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mLoadingDialog.dismiss();
				rl_network_error.setVisibility(View.VISIBLE);
				// Only onRefreshClick brings the WebView back after this swap.
				view.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		mLoadingDialog.show();
	}
	/**
	 * Configures the injected WebView and returns that same instance, so the assignment in
	 * initView leaves the field unchanged.
	 */
	public WebView initWebView() {
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSupportZoom(false);
		webSetting.setUseWideViewPort(true);// 该句使用webview加载超出手机屏幕宽度的的页面
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLightTouchEnabled(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
		webSetting.setLoadWithOverviewMode(false);// 和setUseWideViewPort()一起解决一个页面适应屏幕
		webSetting.setAllowFileAccess(true);// 设置是否可访问文件系统的文件
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 是否允许支持Window.Open，javascript默认是不允许open的
		webSetting.setLoadWithOverviewMode(false);// 和setUseWideViewPort()一起解决一个页面适应屏幕
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
		mWebView.setWebChromeClient(new WebChromeClient());
		return mWebView;

	}
	private void loadurl(final WebView view, String url) {
		view.loadUrl(url);
	}
	private void getDataFromNet() {
		//获取文章详情接口
		String url = "http://api.shop.example/v1.2/article/" +mId + "?is_parent=1";
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//将返回来的html文件展示在webview上
				try {
					mLoadingDialog.dismiss();
					String data = responseInfo.result;
					String mimeType = "text/html";
					String encoding = "utf-8";
					// The response body is treated as an HTML fragment inside a body whose style
					// stretches images to full width and caps tables at 95%.
					String html ="<html> \n<head> \n<style type='text/css'>body{ font-size:11pt} img{width: 100% !important;height: auto;}table{width:95%!important} </style>\n" +
							"<script>function ResizeImages(){var myimg,oldwidth;var maxwidth=320;for(i=0;i <document.images.length;i++){myimg = document.images[i];if(myimg.width > maxwidth){oldwidth = myimg.width;myimg.width = maxwidth;myimg.height = myimg.height * (maxwidth/oldwidth);}}</script>" +
							"<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"><body>" +
							data +"</body> \n </html>"; 

					mWebView.loadDataWithBaseURL(null, html, mimeType, encoding, null);

					//把该消息设置为已读状态
					setMsgRead();
				} catch (Exception ex) {
					// Any exception while building or loading the page shows a busy toast instead
					// of the content.
					shortToast("服务器繁忙,请稍后再试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mLoadingDialog.dismiss();
				onUrlFailure();
			}
		});
	}
	/**
	 * 把该消息设置为已读状态
	 */
	private void setMsgRead() {
		String url;
		// Without a user id the read call carries only the device key; with one it also sends
		// user_id. The reply is ignored.
		if(StringUtils.isEmpty(UserInfo.getInstance().getUserId())){//未登陆
			url = "http://api.shop.example/v1.2/readMessage/" + mId + "?Mobile_key=" + UserInfo.getInstance().getMobile_key() + "&is_parent=1";
		}else{//已登录
			url = "http://api.shop.example/v1.2/readMessage/" + mId + "?user_id=" + UserInfo.getInstance().getUserId() + "&Mobile_key=" + UserInfo.getInstance().getMobile_key() + "&is_parent=1";
		}
		mHttp.doGet(url, new MyHttpCallback());
	}



}
