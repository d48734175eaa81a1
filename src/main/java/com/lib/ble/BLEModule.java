/*
 * Bridge module that helps the user turn Bluetooth on. openDeviceBle first checks that the device
 * supports BLE, then starts the system enable request if the adapter is missing or off. The
 * listener registered in the constructor picks up that request's result by its request code and
 * shows a toast saying whether Bluetooth was enabled.
 */
package com.lib.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.mivetix.R;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * BLE蓝牙模块
 */
public class BLEModule extends ReactContextBaseJavaModule {

    /**
     * Read once in the constructor. It is null on devices without Bluetooth, and in that case
     * openDeviceBle still sends the enable request.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private final int REQUEST_ENABLE_BT = 2;


    public BLEModule(ReactApplicationContext reactContext) {
        super(reactContext);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "BLEOPEN";
    }


    /**
     * Field initializers run before the rest of the constructor body, so this listener already
     * exists when it is registered in the constructor.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            switch (requestCode) {
                // Results with any other request code are ignored, so results meant for other
                // activities pass through without action.
                case REQUEST_ENABLE_BT:
                    if (resultCode == Activity.RESULT_OK) {
                        Toast.makeText(getReactApplicationContext(), "蓝牙已启用", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getReactApplicationContext(), "蓝牙未启用", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    @ReactMethod
    public void openDeviceBle() {
        if (!getCurrentActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getReactApplicationContext(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        } else if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getCurrentActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }
}
