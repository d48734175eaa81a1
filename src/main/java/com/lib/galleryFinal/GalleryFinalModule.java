package com.lib.galleryFinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.PauseOnScrollListener;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.io.stream.ByteArrayOutputStream;

import com.mivetix.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择
 */
public class GalleryFinalModule extends ReactContextBaseJavaModule {
    /**
     * Both request codes go to GalleryFinal, but the callback never branches on them.
     */
    private final int REQUEST_CODE_GALLERY = 1001;
    private final int REQUEST_CODE_CAMERA = 1000;


    /**
     * Collects every photo from every success and is never cleared here. Earlier picks therefore
     * show as already selected on later opens.
     */
    private List<PhotoInfo> mPhotoList;
    /**
     * Rebuilt for each successful result and reset after it is emitted.
     */
    private WritableArray writableArray;
    /**
     * Kept so the result callback can reach the JavaScript event emitter.
     */
    private ReactApplicationContext mRAC;

    /**
     * Read only by mEmitResultRunnable inside the result callback.
     */
    private String result = "1111";

    public GalleryFinalModule (ReactApplicationContext reactContext) {
        super(reactContext);
        mPhotoList = new ArrayList<>();
        mRAC = reactContext;
    }


    /**
     * Native模块名在JavaScript端访问是要用的。在下一行返回的字符串就是模块名
     */
    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.GalleryFinal.
        return "GalleryFinal";
    }

    /**
     * 选择图片
     *
     * @param type    0:多图选择 ,其他:拍照
     * @param maxSize 最大数量
     */
    @ReactMethod
    public void openGallery(int type, int maxSize) {
        final ThemeConfig themeConfig = new ThemeConfig.Builder()
                .setTitleBarBgColor(Color.rgb(0xFF, 0x00, 0x00))
                .setTitleBarTextColor(Color.WHITE)
                .setTitleBarIconColor(Color.WHITE)
                .setFabNornalColor(Color.RED)
                .setFabPressedColor(Color.BLUE)
                .setCheckNornalColor(Color.WHITE)
                .setCheckSelectedColor(Color.RED)
                .setIconBack(R.mipmap.back_img)
                .setIconCrop(R.mipmap.ic_action_crop)
                .setIconCamera(R.mipmap.camera_img)
                .setIconRotate(R.mipmap.ic_action_repeat)
                .build();

        FunctionConfig.Builder configBuilder = new FunctionConfig.Builder();
        // maxSize from JavaScript caps how many photos can be picked in multi-select mode.
        configBuilder.setMutiSelectMaxSize(maxSize);  //最大选择数
        configBuilder.setEnableEdit(false);
        configBuilder.setEnableCrop(false);
        configBuilder.setEnableCamera(true);
        configBuilder.setEnablePreview(true);
        configBuilder.setEnableRotate(false);
        configBuilder.setSelected(mPhotoList);/*添加过滤集合*/
        final FunctionConfig functionConfig = configBuilder.build();


        ImageLoader imageloader = new UILImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(false, true);
        CoreConfig coreConfig = new CoreConfig.Builder(getReactApplicationContext(), imageloader, themeConfig)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(pauseOnScrollListener)
                .build();
        // Replaces GalleryFinal's global configuration on every call, so the latest call's theme
        // and maxSize apply.
        GalleryFinal.init(coreConfig);
        // Type 0 opens multi-select with REQUEST_CODE_GALLERY. Any other value, such as 1 or -1,
        // opens the camera.
        if (type == 0) {
            GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
        } else {
            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, mOnHanlderResultCallback);
        }
        // Runs after the picker launch, on every openGallery call.
        initImageLoader(getReactApplicationContext());
    }

    //<------------------------------多图选择功能start----------------------------------->

    private void initImageLoader(Context context)//初始化ImageLoader引擎
    {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so the loader threads run at priority 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO serves the most recent load requests first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null result list sends no event.
            if (resultList != null) {
                mPhotoList.addAll(resultList);
                writableArray = new WritableNativeArray();              //构造返回给JS的图片数组
                for (int i = 0; i < resultList.size(); i++) {
                    WritableMap writableMap = Arguments.createMap();
                    PhotoInfo photoInfo = resultList.get(i);
                    // The full file is decoded and recompressed only to log its size. The map
                    // below still uses the original path, so this work does not change what
                    // JavaScript receives.
                    Bitmap iconVal = BitmapFactory.decodeFile(photoInfo.getPhotoPath());
                    if (iconVal != null) {
                        Bitmap newBitmap = compressImage(iconVal);
                        int height = newBitmap.getHeight();
                        int width = newBitmap.getWidth();
                        Log.e("通过bitmap获取到的图片大小", "width:" + width + "height" + height);
                    }
                    writableMap.putString("uri", "file://" + photoInfo.getPhotoPath());
                    // The name comes from the photo's position in this result and always ends in
                    // .png, whatever the real format is. For example, the third photo becomes
                    // "image-2.png".
                    writableMap.putString("name", "image-" + i + ".png");
                    writableMap.putInt("type", 1);
                    writableMap.putBoolean("isStatic", true);
                    System.out.println("writableMap====" + writableMap);
                    writableArray.pushMap(writableMap);
                }
                System.out.println("writableArray====" + String.valueOf(writableArray));
                // JavaScript must subscribe with DeviceEventEmitter.addListener("GalleryFinal",
                // ...) to receive the array.
                mRAC.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)   //获取DeviceEventEmitter实例
                        .emit("GalleryFinal", writableArray);
                // Reset so the next success starts from an empty array.
                writableArray = new WritableNativeArray();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // On failure the error message is only toasted, and JavaScript gets no event.
            Toast.makeText(getReactApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        Runnable mEmitResultRunnable = new Runnable() {
            @Override
            public void run() {
                if (result == null | result == "") {
                    Toast.makeText(getCurrentActivity(), "扫描无效", Toast.LENGTH_LONG).show();
                } else {
                    System.out.println("点击测试数据。。。。。。" + result);
                    // When result is present, it is sent to JavaScript as the "CESHISHUJU" event.
                    mRAC.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)   //获取DeviceEventEmitter实例
                            .emit("CESHISHUJU", result);
                }
            }
        };

    };

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory, then decodes those bytes into a new
     * bitmap of the same dimensions. decodeStream returns null if the bytes cannot be decoded.
     */
    private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Integer division gives whole kilobytes rounded down; for example, 150,000 bytes gives
        // 146.
        int length = baos.toByteArray().length / 1024;
        System.out.println("原始图片大小=====" + length);
        System.out.println("压缩后的图片大小=====" + baos.toByteArray().length);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }


    //<-----------------------------多图选择功能end------------------------------------>
}
