/*
 * Sends GET and POST requests through one xUtils HttpUtils per instance and passes the results to
 * a MyHttpCallback. It also has a static connectivity check that the other utilities forward to.
 */
package com.mivetix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网络请求
 */
public class MyHttpUtils {

	private HttpUtils mHttpUtils = new HttpUtils();

	public MyHttpUtils(Context context) {
	}

	public void doGet(String url, MyHttpCallback callback) {
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, callback);
	}

	public void doPost(String url, RequestParams params, MyHttpCallback callback) {
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, callback);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as disconnected; otherwise the result is whether that
		// network is connected.
		return info != null && info.isConnected();
	}
}
