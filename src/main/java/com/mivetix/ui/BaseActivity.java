/*
 * A shared base for the app's activities. It holds the context, the HTTP helper and the
 * image-loader fields that subclasses fill in, plus toast shortcuts and one common failure
 * message. Subclasses override the empty initView and initData hooks and call them from their own
 * onCreate.
 */
package com.mivetix.ui;

import android.app.Activity;
import android.content.Context;

import com.mivetix.R;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {

	/**
	 * Set at field initialization, because the activity is its own Context.
	 */
	protected Context mContext = this;
	/**
	 * Left null here, so each subclass that makes requests must assign it before use.
	 */
	protected MyHttpUtils mHttp;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mImageOptions;

	protected void initView() {
	}

	protected void initData() {
	}

	protected void shortToast(String msg) {
		ToastUtils.shortToast(this, msg);
	}

	protected void shortToast(int resId) {
		ToastUtils.shortToast(this, resId);
	}

	/** 网络请求失败 */
	protected void onUrlFailure() {
		// Chooses the message by connectivity: a connected device gets the request-error text and
		// an offline one gets the network-error text.
		if (MyHttpUtils.isNetworkConnected(this)) {
			shortToast(R.string.es_request_error);
		} else {
			shortToast(R.string.es_network_error);
		}
	}
}
