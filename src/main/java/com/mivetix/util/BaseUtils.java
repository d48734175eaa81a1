/*
 * Static helpers for screen size, dp conversion, the app version, a persistent device id, network
 * state and empty lists.
 */
package com.mivetix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.UUID;

/**
 * 基础工具
 */
public class BaseUtils {

	public static int getWindowWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static int dp2px(Context context, float dp) {
		// Adds 0.5 before truncating, which rounds to the nearest pixel; for example, 3dp at
		// density 1.5 gives 4.5 + 0.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package returns "0" instead of throwing.
			return "0";
		}
	}

	/** 设备标识：首次使用时生成，之后保持不变 */
	public static String getLocalDeviceId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String id = preferences.getString("device_id", null);
		if (id == null) {
			// The id is a random UUID with the hyphens removed, 32 hex characters, kept in its own
			// "device" preferences file.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is saved before it is returned.
			preferences.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static boolean isConnected(Context context) {
		return MyHttpUtils.isNetworkConnected(context);
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
