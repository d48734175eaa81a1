/*
 * Passes page titles to a listener and holds a page's file chooser callback until the host
 * supplies the chosen image. onShowFileChooser stores the callback and asks the listener to pick a
 * photo. The host must then call setUploadMsg with a Uri, or with null, to answer the page.
 */
package com.mivetix.ui.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页标题回调与网页上传文件(拍照或相册)
 */
public class MyWebChromeClient extends WebChromeClient {

	public interface IWebChromeListener {
		void onReceivedTitle(String title);

		void onUploadPhotoClick();
	}

	private IWebChromeListener mListener;
	private ValueCallback<Uri[]> mUploadMsg;

	public void setListener(IWebChromeListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (mListener != null) {
			mListener.onReceivedTitle(title);
		}
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		mUploadMsg = filePathCallback;
		if (mListener != null) {
			mListener.onUploadPhotoClick();
		}
		// Returning true tells the WebView that the chooser is handled here, so the stored
		// callback is left waiting for setUploadMsg.
		return true;
	}

	/** 把选中的图片交给网页，null 表示取消 */
	public void setUploadMsg(Uri uri) {
		if (mUploadMsg != null) {
			mUploadMsg.onReceiveValue(uri == null ? null : new Uri[] { uri });
			// The callback is cleared so each chooser request is answered only once.
			mUploadMsg = null;
		}
	}
}
