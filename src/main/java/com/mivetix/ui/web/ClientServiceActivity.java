/*
 * Hosts the customer service page in a WebView, sends its special links to native actions and
 * returns photos to the page's upload field. onCreate injects the views, builds the start URL and
 * a WPA object from a QQAuth token, then installs two clients. A MyWebChromeClient has this
 * activity as its listener. A WebViewClient catches every navigation. When the page asks for an
 * upload, an action sheet opens. The camera or gallery result comes back through onActivityResult
 * and is passed to the chrome client with setUploadMsg. The loading dialog, the error panel and
 * refresh all work on mCurrentUrl, the last URL loaded.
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
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.activity.OnLineServiceActivity;
import com.mivetix.ui.dialog.ActionSheetDialog;
import com.mivetix.ui.dialog.AlertDialog;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.util.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.connect.auth.QQAuth;
import com.tencent.wpa.WPA;

import java.io.File;

public class ClientServiceActivity extends BaseActivity implements MyWebChromeClient.IWebChromeListener {
	@ViewInject(R.id.rl_network_error) private View rl_network_error;
	@ViewInject(R.id.webview) private WebView mWebView;
	
	private String mUrl;
	/**
	 * The last URL sent to the WebView. Refresh reloads it, so a page that failed is retried
	 * rather than the start page.
	 */
	private String mCurrentUrl;
	private LoadingDialog mLoadingDialog;
	private static WPA mWPA;
	private MyWebChromeClient mWebChromeClient;

	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private final int REQUEST_PHOTO=100;
	private final int REQUEST_PICK=101;	
	/**
	 * The file the camera is told to write to. doTakePicture sets it and the REQUEST_PHOTO branch
	 * of onActivityResult reads it back.
	 */
	private String mFilePath;
	
	@OnClick(R.id.tv_refresh)
	public void onRefreshClick(View v) {		
		mLoadingDialog.show();
		// The error handler hid the WebView, so it is made visible again and the error panel
		// hidden before reloading.
		mWebView.setVisibility(View.VISIBLE);
		rl_network_error.setVisibility(View.GONE);
		loadurl(mWebView, mCurrentUrl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_client_service);
		// Must run before initData and initView, because initWebView reads mWebView, which is null
		// until ViewUtils injects it.
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	protected void initData() {
		// The UserInfo singleton's api_key and mobile_key are read once and added to the query, so
		// the start page uses the keys held when the screen was created.
		mUrl = "https://m.shop.example/new_index.php?route=wap&app=service&status=app&api_key="+UserInfo.getInstance().getApi_key()+"&mobile_key="+UserInfo.getInstance().getMobile_key();
		QQAuth qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		mWPA = new WPA(this, qqAuth.getQQToken());
	}

	@Override
	protected void initView() {
		mLoadingDialog=DialogUtils.getLoadingDialog(mContext);
		mWebView=initWebView();
		mWebChromeClient=new MyWebChromeClient();
		// The chrome client gets this activity as its IWebChromeListener. Photo results go back to
		// the same client instance through setUploadMsg.
		mWebChromeClient.setListener(this);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
              	// "jump:" links and the hotline link from the page are handled natively
              	if(url.startsWith("jump:qq")){
              		doQQServer();
            	}else if(url.startsWith("tel:4001234567")){
            		takeCallDialog();
            	}else if(url.startsWith("jump:index")){
        			redirect(R.id.main_tab_home);
        		}else if(url.startsWith("jump:messages")){
        			redirect(R.id.main_tab_message);
        		}else if(url.startsWith("jump:category")){
        			redirect(R.id.main_tab_category);
        		}else if(url.startsWith("jump:member")){
        			redirect(R.id.main_tab_person);
        		}else if(url.startsWith("jump:cart")){
        			redirect(R.id.main_tab_cart);
        		}else if(url.startsWith("jump:return")){
					finish();
				}else if(url.startsWith("jump:list")){
					Intent intent=new Intent(mContext, ClientFeedbackActivity.class);
					startActivity(intent);
				}else{
        			// Recorded before loading so a refresh after an error returns to this page.
        			mCurrentUrl=url;
        			loadurl(view, url);
        		}
                // Returning true for every URL keeps the WebView from navigating on its own; each
                // branch above handles the URL itself.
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

	/**
	 * Only broadcasts the tab id on the changeview action and finishes. Unlike the feedback
	 * screen, it does not start MainActivity first.
	 */
	private void redirect(int id){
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
		// This later call overrides the SINGLE_COLUMN set above, so NORMAL is the layout algorithm
		// in effect.
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setHorizontalScrollBarEnabled(false);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setLoadWithOverviewMode(false);
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		return mWebView;
	}
	
	private void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}
	
	private void takeCallDialog() {
		// The confirm button dials the hotline through takeCall; the cancel button has no listener
		// and only closes the dialog.
		new AlertDialog(this).builder().setMsg(this.getResources().getString(R.string.dlg_call_client)).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeCall("4001234567");
			}
		}).setNegativeButton("取消", null).show();
	}
	
	private void takeCall(String phoneNum) {
		if(phoneNum!=null&&!phoneNum.equals("")){
			// ACTION_CALL dials at once instead of opening the dialer with the number filled in. A
			// null or empty number shows a toast instead.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phoneNum));
			startActivity(intent);
		}else{
			shortToast("还没有电话号码！");
		}
	}
	
	public void doQQServer() {
		Intent i=new Intent(ClientServiceActivity.this,OnLineServiceActivity.class);
		i.putExtra("title", "在线客服");
		startActivity(i);
	}

	
	@Override
	public void onReceivedTitle(String title) {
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
		// dir. EXTRA_OUTPUT makes the camera write the full image there, so the result Intent is
		// not needed for photos.
		mFilePath = getExternalCacheDir().getAbsolutePath() + File.separator
				+ String.valueOf(System.currentTimeMillis()) + ".jpg";
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
        startActivityForResult(takePictureIntent, REQUEST_PHOTO);
	}
	
	private void doChoosePicture() {
		// Clears any path left by an earlier camera request; a gallery result is read from the
		// returned Intent instead.
		mFilePath="";
		Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
		choosePictureIntent.setType("image/*");
        startActivityForResult(choosePictureIntent, REQUEST_PICK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every outcome of both requests ends in exactly one setUploadMsg call: a Uri on success,
		// null on cancel or failure.
		if(requestCode==REQUEST_PHOTO){
			if(resultCode==Activity.RESULT_OK){
				// The photo is read from the path chosen before the camera started, not from the
				// returned Intent.
				Uri uri=Uri.fromFile(new File(mFilePath));
				System.out.println(uri+"---------");
				mWebChromeClient.setUploadMsg(uri);
			}else{
				mWebChromeClient.setUploadMsg(null);
				//如果取消了的话使刚才的照片无效
				File file = new File(mFilePath); 
        		// The file is deleted only if the camera had already created it at the reserved
        		// path.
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
