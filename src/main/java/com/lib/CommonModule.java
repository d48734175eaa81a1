/*
 * React Native bridge module that gives JavaScript a set of unrelated helpers: a multi-image share
 * through an explicitly named external share screen, opening a URL, reading and clearing the app's
 * cache directories, and starting an update check. The methods share no state. All of them except
 * openUrl answer through a Promise with string codes: "0000" for success, "0001" for a failure or
 * exception, and "0002" for a bad command. share, openUrl and onToUpdateApp use the current
 * activity, while the two cache methods use only the application context.
 */
package com.lib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.lib.update.AppUtils;
import com.lib.update.UpdateChecker;
import com.lib.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 常见类方法封装
 */
public class CommonModule extends ReactContextBaseJavaModule {

    /**
     * Request code passed to startActivityForResult for the share intent. Nothing in this class
     * reads the result.
     */
    public final int WX_CODE = 1000;

    public CommonModule (ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.CommonModule.
        return "CommonModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Adds no constants of its own and returns only what the base class provides.
        return super.getConstants();
    }

    //多图分享
    @ReactMethod
    public void share(final ReadableMap options, final Promise promise) {
        try {

            // On API 23 and up this asks for storage permission at runtime, but requestPermissions
            // does not block. The share goes on in the same call without waiting for the user's
            // answer.
            if (Build.VERSION.SDK_INT >= 23) {
                int REQUEST_CODE_CONTACT = 101;
                String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                //验证是否许可权限
                for (String str : permissions) {
                    // Whenever one permission is missing, the whole array is requested again.
                    if (getCurrentActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        getCurrentActivity().requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    }
                }
            }
            Log.i("===share", "options:" + options);
            // The cast needs options to be a ReadableNativeMap. Any other map type throws here,
            // and the catch below rejects with 0001.
            ReadableNativeMap readableNativeMap = (ReadableNativeMap) options;
            readableNativeMap.toHashMap();
            // If cmd is null, the equals call throws, and the catch rejects with 0001. Only the
            // value "1" leads to a share.
            String cmd = options.getString("cmd");  //命令

            if (cmd.equals("1")) {
                boolean flag = false;
                ReadableArray imgs = options.getArray("imgs");//图片地址
                String namePrefix = options.getString("prefix");
                String description = options.getString("desc");

                // Images are saved at the root of external storage as prefix + index + ".jpeg".
                // For example, the prefix "p" gives p0.jpeg, p1.jpeg and so on.
                String saveDir = Environment.getExternalStorageDirectory() + File.separator;
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for (int i = 0; i < imgs.size(); i++) {
                    String urlstr = imgs.getString(i);
                    Log.i("===", "url:" + urlstr);
                    String fileName = namePrefix + i + ".jpeg";
                    flag = Utils.File.getImgSave(urlstr, saveDir, fileName, getCurrentActivity());
                    Log.i("===", "flag:" + flag + "|" + "i:" + i);
                    if (flag) {
                        // Only images that saved are added, so the file indices in imageUris can
                        // have gaps.
                        imageUris.add(Uri.fromFile(new File(saveDir, fileName)));
                    }
                    // 最多处理前9张图片
                    if (i == 8) {
                        // Setting i to the size makes the loop's i++ end the loop, so only indices
                        // 0 to 8 are handled. Given 12 URLs, only the first 9 are downloaded.
                        i = imgs.size();
                    }
                }

                // flag holds the outcome of the last processed image only, and imageUris holds
                // just the images that saved. An empty imgs array leaves flag false and rejects
                // with 0001.
                if (flag) {
                    Log.i("===", "开始分享测试:=======");
                    Intent thumbIntent = new Intent();
                    // The target component is named explicitly. If that app is not installed, an
                    // ActivityNotFoundException is thrown, and the catch turns it into a 0001
                    // rejection.
                    thumbIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    thumbIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    thumbIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    thumbIntent.putExtra("Kdescription", description);
                    thumbIntent.setType("image/*");
                    getCurrentActivity().startActivityForResult(thumbIntent, WX_CODE);
                    // Resolves as soon as the share screen is launched, not when the user finishes
                    // sharing.
                    promise.resolve("0000");
                } else {
                    promise.reject("0001", "图片保存失败");
                }

            } else {
                promise.reject("0002", "cmd 参数错误");
            }
        } catch (Exception e) {
            promise.reject("0001", "异常" + e.toString());
        }

    }

    //网页开启
    @ReactMethod
    public void openUrl(String urlstr) {
        System.out.println("==openUrl==" + urlstr + "==");
        // The string is parsed without checks and handed to whichever app handles VIEW for it.
        // JavaScript gets no result back.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlstr));
        getCurrentActivity().startActivity(intent);
    }


    //获取缓存大小,注意返回的是proMise异步方法
    @ReactMethod
    public void getHttpCacheSize(Promise promise) {
        try {
            // Adds the internal cache size to the external cache size, the latter only when
            // external storage is mounted. The total goes back as a decimal string in whatever
            // unit getFolderSize uses; for example, 1024 + 2048 gives "3072".
            long cacheSize = Utils.File.getFolderSize(getReactApplicationContext().getCacheDir());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheSize += Utils.File.getFolderSize(getReactApplicationContext().getExternalCacheDir());
            }
            Log.i("==getHttpCacheSize==", "cacheSize:" + cacheSize);
            promise.resolve(cacheSize + "");
        } catch (Exception e) {
            promise.reject("0001", e.toString());
        }
    }


    //清除缓存,注意返回的是proMise异步方法
    @ReactMethod
    public void clearCache(Promise promise) {
        try {
            // Clears the internal cache, then the external one if storage is mounted. It resolves
            // "0000" no matter what deleteDir returns.
            Utils.File.deleteDir(getReactApplicationContext().getCacheDir());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Utils.File.deleteDir(getReactApplicationContext().getExternalCacheDir());
            }
            promise.resolve("0000");
        } catch (Exception e) {
            promise.reject("0001", e.toString());
        }

    }



    //检查更新
    @ReactMethod
    public void onToUpdateApp(Promise promise) {
        try {
            // Any exception from the check or the version lookup is only logged. The promise below
            // always resolves "0000".
            UpdateChecker.checkForDialog(getCurrentActivity());
            System.out.println("===当前版本信息: versionName = " + AppUtils.getVersionName(getCurrentActivity()) + " versionCode = " + AppUtils.getVersionCode(getCurrentActivity()));
        } catch (Exception e) {
            Log.e("UpdateChecker", "=======updata===========" + e.toString());
        }
        promise.resolve("0000");

    }



}
