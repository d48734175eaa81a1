/*
 * Starts a scan activity for a result and forwards the scanned text to JavaScript as an event
 * named by the caller's mark. initQRCode stores the mark and launches CaptureActivity with
 * RC_CODE; the listener registered in the constructor takes the matching OK result, stores its
 * "result" extra and posts the emit runnable to the UI thread. The mark and result are single
 * fields, so a second scan started before the first returns replaces the mark used for both.
 */
package com.lib.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zbar.lib.CaptureActivity;

/**
 * 二维码Module
 */

public class QRCodeModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mRAC;
    final private int RC_CODE = 1;
    private String result;
    private String mMarkName;

    @Override
    public String getName() {
        return "QRCode";
    }

    public QRCodeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mRAC = reactContext;
        // The listener must be registered before any scan starts, or its result is never seen.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    /**
    * 启动二维码扫描(message标识,自己的)
    * */
    @ReactMethod
    public void initQRCode(String markName){
        try{
            mMarkName = markName;
            Activity currentActivity = getCurrentActivity();
            // With no current activity nothing is launched and no event will follow.
            if (currentActivity!=null) {
                Intent mIntent = new Intent(currentActivity, CaptureActivity.class);
                currentActivity.startActivityForResult(mIntent, RC_CODE);
            }
        }catch(Exception e){
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    /**
     * 回调处理
     * **/
    private final ActivityEventListener mActivityEventListener = new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Results for other request codes, or not RESULT_OK, are ignored, so a cancelled scan
            // sends JavaScript no event.
            if (requestCode == RC_CODE && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    result = b.getString("result");
                    activity.runOnUiThread(mEmitResultRunnable);
                }
            }
        }

        @Override
        public void onNewIntent(Intent intent) {

        }
    };

    Runnable mEmitResultRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty or missing result shows a toast instead of emitting.
            if (result == null || result.isEmpty()) {
                Toast.makeText(getCurrentActivity(), "扫描无效", Toast.LENGTH_LONG).show();
            } else {
                System.out.println("点击测试数据。。。。。。"+result);
                mRAC.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(mMarkName,result);
            }
        }
    };
}
