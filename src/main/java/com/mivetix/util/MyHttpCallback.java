/*
 * A RequestCallBack whose success and failure handlers do nothing, so callers override only the
 * results they need and ignore the rest.
 */
package com.mivetix.util;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 网络请求回调，默认不处理结果
 */
public class MyHttpCallback extends RequestCallBack<String> {

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
	}

	@Override
	public void onFailure(HttpException error, String msg) {
	}
}
