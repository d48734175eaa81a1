/*
 * General web screen that loads the url and title passed as Intent extras, shows the title in a
 * title bar and opens product links in the native goods detail screen. onCreate injects the views
 * and reads the extras. It then installs a MyWebChromeClient that reports back to this activity
 * and a WebViewClient that catches every navigation. Three product URL shapes are parsed for a
 * goods id. Every other URL is loaded and recorded in mCurrentUrl for the refresh button. When the
 * page asks for a photo, an action sheet starts the camera or gallery, and onActivityResult passes
 * each result to the chrome client with setUploadMsg.
 */
package com.mivetix.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivetix.R;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.dialog.ActionSheetDialog;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class CommonWebActivity extends BaseActivity implements MyWebChromeClient.IWebChromeListener {
	@ViewInject(R.id.titlebar) private TitleBarView mTitleBar;
	@ViewInject(R.id.rl_network_error) private View rl_network_error;
	@ViewInject(R.id.webview) private WebView mWebView;
	
	private String mUrl;
	/**
	 * The title from the Intent. When it is empty, titles reported through onReceivedTitle are
	 * shown instead.
	 */
	private String mTitle;
	/**
	 * The last URL sent to the WebView; the error panel's refresh button reloads this one.
	 */
	private String mCurrentUrl;
	private LoadingDialog mLoadingDialog;
	private MyWebChromeClient mWebChromeClient;

	private final int REQUEST_PHOTO=100;
	private final int REQUEST_PICK=101;
	private String mFilePath;
	
	@OnClick(R.id.tv_refresh)
	public void onRefreshClick(View v) {		
		mLoadingDialog.show();
		// The error handler hid the WebView, so it is shown again and the error panel hidden
		// before reloading.
		mWebView.setVisibility(View.VISIBLE);
		rl_network_error.setVisibility(View.GONE);
		loadurl(mWebView, mCurrentUrl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_common);
		// Must come before initView, which uses mTitleBar and mWebView that ViewUtils injects.
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	protected void initData() {
		mTitle=getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("url");
	}

	@Override
	protected void initView() {
		mLoadingDialog=DialogUtils.getLoadingDialog(mContext);
		mTitleBar.setTitle(mTitle);
		mTitleBar.showBackNoTxt(true);
		mWebView=initWebView();
		mWebChromeClient=new MyWebChromeClient();
		// This activity is the chrome client's listener, and photo results reach the same instance
		// through setUploadMsg.
		mWebChromeClient.setListener(this);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Product links open the native goods detail screen
                if(url.startsWith("http://www.shop.example/product")){
                	// For a URL ending in product/123.html, end is the position of .html and index
                	// the last slash before it, so goods_id is 123. Without .html, end is -1 and
                	// the slash search from -1 also gives -1.
                	int end=url.indexOf(".html");
                	int index=url.lastIndexOf("/", end);
                	// If no id can be cut out, the page is neither opened natively nor loaded,
                	// because true is still returned at the end.
                	if(index!=-1&&end!=-1){
                		String goods_id=url.substring(index+1,end);
                		startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("goods_id", goods_id));
                	}
            	}else if(url.startsWith("http://admin.shop.example/index.php?app=f_goods_new&goods_id=")){
                	// The id is everything after the last equals sign, so a URL ending in
                	// goods_id=88 gives 88.
                	int index=url.lastIndexOf("=");
                	if(index!=-1){
                		String goods_id=url.substring(index+1);
                		startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("goods_id", goods_id));
                	}
            	}else if(url.startsWith("http://m.shop.example/goods-")){
            		int end=url.indexOf(".html");
            		// For a URL ending in goods-45.html, the last hyphen before .html gives
            		// goods_id 45.
            		int index=url.lastIndexOf("-", end);
                	if(index!=-1&&end!=-1){
                		String goods_id=url.substring(index+1,end);
                		startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("goods_id", goods_id));
                	}
            	}else{
            		// Recorded so that a refresh after an error reloads this page.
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
            public void onPageStarted(WebView view, String url,	Bitmap favicon) {
            	mLoadingDialog.show();
            	super.onPageStarted(view, url, favicon);
            }
            public void onReceivedError(WebView view, int errorCode,
        		    String description, String failingUrl) {
        		mLoadingDialog.dismiss();
        		// Hides the WebView behind the error panel; onRefreshClick undoes both changes.
        		rl_network_error.setVisibility(View.VISIBLE);
        		view.setVisibility(View.GONE);
            	super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
		mCurrentUrl=mUrl;
		loadurl(mWebView, mUrl);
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
		// Unlike the service screens, file access is off here and no cache mode is set, so the
		// WebView's default caching applies.
		websettings.setAllowFileAccess(false);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setLoadWithOverviewMode(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		return mWebView;
	}
	
	private void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	@Override
	public void onReceivedTitle(String title) {
		// The title from the Intent wins; the page title fills the bar only when no title was
		// passed.
		if(StringUtils.isEmpty(mTitle)){
			mTitleBar.setTitle(title);
		}
	}

	@Override
	public void onUploadPhotoClick() {
		// Back presses and outside touches cannot dismiss the sheet; the camera item leads to
		// doTakePicture and the gallery item to doChoosePicture.
		new ActionSheetDialog(mContext).builder().setCancelable(false).setCanceledOnTouchOutside(false)
		.addSheetItem("相机拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				doTakePicture();
			}
		}).addSheetItem("相册获取", ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				doChoosePicture();
			}
		}).show();
	}

	private void doTakePicture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is named by the current time in milliseconds and placed in the external cache
		// dir. EXTRA_OUTPUT makes the camera write there, and onActivityResult reads the photo
		// back from this path.
		mFilePath = getExternalCacheDir().getAbsolutePath() + File.separator
				+ String.valueOf(System.currentTimeMillis()) + ".jpg";
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
        startActivityForResult(takePictureIntent, REQUEST_PHOTO);
	}
	
	private void doChoosePicture() {
		// Clears the path of any earlier camera request; the picked image comes from the returned
		// Intent.
		mFilePath="";
		Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
		choosePictureIntent.setType("image/*");
        startActivityForResult(choosePictureIntent, REQUEST_PICK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each outcome of both requests ends in exactly one setUploadMsg call: a Uri on success,
		// null on cancel or failure.
		if(requestCode==REQUEST_PHOTO){
			if(resultCode==Activity.RESULT_OK){
				Uri uri=Uri.fromFile(new File(mFilePath));
				mWebChromeClient.setUploadMsg(uri);
			}else{
				mWebChromeClient.setUploadMsg(null);
				//如果取消了的话使刚才的照片无效
				File file = new File(mFilePath); 
        		// The reserved file is deleted only if the camera had already created it.
        		if(file.exists()&&file.isFile()){
        			file.delete();  
        		}  
			}
		}else if(requestCode==REQUEST_PICK){
			if(resultCode==Activity.RESULT_OK){
				Uri uri=null;
				// A successful pick that returns no Intent is still answered, with a null Uri.
				if(data!=null){
					uri=data.getData();
				}
				mWebChromeClient.setUploadMsg(uri);
			}else{
				mWebChromeClient.setUploadMsg(null);
			}
		}
	}
	
}
