/*
 * Static aliases that forward to the network check in MyHttpUtils and the empty-string check in
 * StringUtils.
 */
package com.mivetix.util;

import android.content.Context;

/**
 * 工具类
 */
public class Utils {

	public static boolean isNetworkConnected(Context context) {
		return MyHttpUtils.isNetworkConnected(context);
	}

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}
}
