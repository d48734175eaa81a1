/*
 * Lets JavaScript trigger an event back to itself: callEvent raises the static isCall flag and
 * emits an "isNewCall" event whose map carries that flag, using the instance stored by initialize.
 * Both fields are static, so every module object shares them, and the last one initialized is the
 * one that emits.
 */
package com.lib.myevents;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Native模块
 * **/
public class AllEventsModule extends ReactContextBaseJavaModule {

    /**
     * Set only in initialize; while it is null, sendEvent does nothing and isCall stays true.
     */
    private static AllEventsModule gModules = null;
    private static boolean isCall = false;

    public AllEventsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();
        gModules = this;
    }

    /**
     * 返回的这个名字在javascript端获取NativeModule是需要用到。
     */
    @Override
    public String getName() {
        return "RNAllEvents";
    }

    /**
     * 发送事件到 JS 端
     *
     */
    @ReactMethod
    public void callEvent() {
        System.out.println("callEvent 被调用");
        isCall = true;
        sendEvent(gModules,"isNewCall");
    }

    /**
     * 通知JS,发送事件
     * **/
    private static void sendEvent(AllEventsModule modules,String eventName) {
        if (modules!=null) {
            System.out.println("callEvent sendEvent");
            WritableNativeMap params = new WritableNativeMap();
            params.putBoolean("isNewCall",isCall);
            modules.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
            // Cleared only after an emit, so each event reports the flag set by its own call.
            isCall = false;
        }
    }
}
