/*
 * Creates a new LoadingDialog on every call, and the caller shows and dismisses it.
 */
package com.mivetix.util;

import android.content.Context;

import com.mivetix.ui.dialog.LoadingDialog;

/**
 * 对话框工具
 */
public class DialogUtils {

	public static LoadingDialog getLoadingDialog(Context context) {
		return new LoadingDialog(context);
	}
}
