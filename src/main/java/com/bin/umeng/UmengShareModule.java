/*
 * Exposes third-party login, social sharing and Weixin payment to React Native JavaScript through
 * the Umeng share SDK and the Weixin open SDK. setKeys registers platform ids and keys and, for
 * Weixin, creates the IWXAPI held in api, so it must run before wxpay. login, signOut, share and
 * shareXCX hand requests to UMShareAPI or ShareAction with listeners that settle the caller's
 * Promise. Results from activities the SDKs launch come back through the listener registered in
 * the constructor. Promises resolve with "0000" and reject with "0001" on errors or "0002" on
 * cancellation.
 */
package com.bin.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.security.MessageDigest;
import java.util.Map;

import javax.annotation.Nullable;

public class UmengShareModule extends ReactContextBaseJavaModule {
    /**
     * Base context taken in the constructor; the activity-result listener uses it to reach the
     * UMShareAPI instance.
     */
    private Context context;
    /**
     * Evaluated once at construction. share and shareXCX reassign it from getCurrentActivity()
     * before building media, so images are created against the activity that is current when
     * sharing starts.
     */
    private Activity currentActivity = getCurrentActivity();

    //需要监听回调
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener(){
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            // Hands every activity result to UMShareAPI, which uses it to finish the auth and
            // share flows started by login, signOut, share and shareXCX and to call their
            // listeners.
            UMShareAPI.get(context).onActivityResult(requestCode,resultCode,data);
        }
    };

    public UmengShareModule(ReactApplicationContext reactContext) {
        // The context must be stored before anything else, because the activity-result listener
        // reads it.
        super(reactContext);
        context = reactContext.getBaseContext();
        Config.DEBUG=true;
        // Obtains the UMShareAPI instance once at startup, so later get() calls in the methods
        // below reach an already initialised SDK.
        UMShareAPI.get(reactContext);
        // Without this registration, no activity results would reach the SDK.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "UmengShareModule";
    }

    @javax.annotation.Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Adds no constants of its own, so JavaScript sees only what the base class supplies.
        return super.getConstants();
    }

    @ReactMethod
    public void test(ReadableMap args, @Nullable Callback callback ){
        // Only logs the argument map; the callback is never invoked.
        Log.i("============test","test:"+args);
    }

    @ReactMethod
    public void setKeys(ReadableArray arr,Promise promise){
        Log.i("===setKeys","===arr size:"+(arr == null ? 0 : arr.size()));
        try {
            // Entries are applied in order. If one throws, for example a null name, the catch
            // rejects with "0001", but entries before it stay configured.
            for (int i=0;i<arr.size();i++) {

                ReadableMap map = arr.getMap(i);
                String name = map.getString("name");
                String id = map.getString("id");
                String key = map.getString("key");

                // "QQ" matches in any letter case, while "WEIXIN" below must match exactly. Any
                // other name is skipped without error.
                if (name.equalsIgnoreCase("QQ")) {
                    PlatformConfig.setQQZone(id,key);
                } else if(name.equals("WEIXIN")) {
                    PlatformConfig.setWeixin(id,key);
                    // A repeated WEIXIN entry overwrites wx_appId and replaces api, so the last
                    // entry wins.
                    wx_appId=id;
                    api = WXAPIFactory.createWXAPI(getReactApplicationContext(), wx_appId);
                    api.registerApp(wx_appId);
                }
            }
            // Resolves "0000" once every entry is processed, even if no name matched.
            promise.resolve("0000");
        } catch (Exception e) {
            promise.reject("0001", e.toString());
        }
    }

    @ReactMethod
    public void login(String channel, final Promise promise){
        try {
            //获取第三方平台的登录信息
            UMShareAPI.get(getReactApplicationContext()).getPlatformInfo(getCurrentActivity(), SHARE_MEDIA.convertToEmun(channel), new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    Log.i("===login==onComplete==",""+share_media);
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    Log.i("===onComplete==","map:"+map.keySet());
                    WritableMap params = Arguments.createMap();
                    // Copies each profile field as a string into a JS map. For example,
                    // {"uid":"42"} arrives in JavaScript as {uid: "42"}.
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        params.putString(entry.getKey(), entry.getValue());
                    }
                    promise.resolve(params);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    //错误信息，抛回js
                    Log.e("===onError==","map:"+share_media+","+throwable.getMessage());
                    promise.reject("0001", "error throwable");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    // A cancel rejects with code "0002" and the platform name as the message, so
                    // JavaScript can tell a cancel apart from an error.
                    promise.reject("0002", share_media.toString());
                }
            });
        } catch (Exception e) {
            promise.reject("0001", e.toString());
        }

    }

    @ReactMethod
    public void signOut(){
        // Always revokes the WEIXIN authorisation, whatever platform was used to log in. No
        // promise is taken, so the outcome only reaches the log.
        UMShareAPI.get(getReactApplicationContext()).deleteOauth(getCurrentActivity(), SHARE_MEDIA.convertToEmun("WEIXIN"), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.i("===login==onComplete==",""+share_media);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Log.i("===onComplete==","map:"+map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Log.e("===onError==","map:"+share_media+","+throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
        });
    }
    /*
    *设置分享的内容
    * */
    @ReactMethod
     public void share(ReadableMap map,final Promise promise){
        Log.i("===setSharePlatforms","=======map:"+map);

        // The fields are read on the calling thread and captured as finals, so the UI-thread
        // runnable below can use them.
        final String cmd = map.getString("cmd");
        final String url = map.getString("url");
        final String text = map.getString("text");
        final String title = map.getString("title");
        final String icon = map.getString("icon");
        currentActivity = getCurrentActivity();

        // The share panel is built and opened on the UI thread. Exceptions inside the runnable
        // reject the promise through the inner catch.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            try {
              ShareAction shareaction=new ShareAction(getCurrentActivity());
              // The panel offers exactly these four targets, whatever cmd is given.
              shareaction.setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);

              // cmd selects the media type: "1" web link, "2" image from imageurl, "3" music from
              // musicurl, "4" video from videourl, "5" emoji from imageurl. Each uses icon as the
              // thumbnail.
              if(cmd.equals("1")){
                  UMWeb web = new UMWeb(url);
                  web.setTitle(text);
                  web.setThumb(new UMImage(currentActivity, icon));
                  web.setDescription(title);
                  shareaction.withMedia(web);
              } else if(cmd.equals("2")){
                  String imageurl = map.getString("imageurl");
                  UMImage image = new UMImage(currentActivity,imageurl);
                  UMImage thumb =  new UMImage(currentActivity, icon);
                  image.setThumb(thumb);
                  shareaction.withMedia(image);
              } else if(cmd.equals("3")){
                  String musicurl = map.getString("musicurl");
                  UMusic music = new UMusic(musicurl);
                  music.setTitle(title);  //音乐标题
                  music.setThumb(new UMImage(currentActivity, icon));  //音乐图片
                  music.setDescription(text);//音乐描述
                  music.setmTargetUrl(url);  //音乐链接地址
                  shareaction.withMedia(music);
              } else if(cmd.equals("4")){
                  String videourl = map.getString("videourl");
                  UMVideo video = new UMVideo(videourl);
                  video.setThumb(new UMImage(currentActivity, icon));  //视频封面图片
                  video.setTitle(title);      //视频标题
                  video.setDescription(text);//视频描述
                  shareaction.withMedia(video);
              } else if(cmd.equals("5")) {
                  String imageurl = map.getString("imageurl");
                  UMEmoji uEmoji = new UMEmoji(currentActivity,imageurl);
                  UMImage thumb =  new UMImage(currentActivity, icon);
                  uEmoji.setThumb(thumb);
                  shareaction.withMedia(uEmoji);
              } else {
                  // An unknown cmd, such as "6", rejects here and returns before a callback is set
                  // or the panel opens.
                  promise.reject("0001", "cmd error");
                  return;
              }
              shareaction.setCallback(new UMShareListener() {
                  @Override
                  public void onStart(SHARE_MEDIA share_media) {
                  }

                  @Override
                  public void onResult(SHARE_MEDIA share_media) {
                      promise.resolve("0000");
                  }

                  @Override
                  public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                      promise.reject("0001", "error throwable");
                  }

                  @Override
                  public void onCancel(SHARE_MEDIA share_media) {
                      promise.reject("0002", share_media.toString());
                  }
              }).open();

            } catch (Exception e) {
                promise.reject("0001", e.toString());
            }
            }
        });

    }


    @ReactMethod
    public void shareXCX(ReadableMap map,final Promise promise){
        Log.i("===shareXCX","=======map:"+map);
        //分享方式
        String cmd = map.getString("cmd");
        String url = map.getString("url");
        String text = map.getString("text");
        String title = map.getString("title");
        String icon = map.getString("icon");
        String imageurl = map.getString("imageurl");
        String path = map.getString("path");
        String xcx_id = map.getString("xcx_id");
        currentActivity = getCurrentActivity();
        // The url passed to UMMin is the plain web link used where the mini-program card cannot be
        // shown.
        UMMin umMin = new UMMin(url); //兼容低版本的网页链接
        UMImage image = new UMImage(currentActivity,imageurl);
        UMImage thumb =  new UMImage(currentActivity, icon);
        image.setThumb(thumb);
        umMin.setThumb(thumb); // 小程序消息封面图片
        umMin.setTitle(title); // 小程序消息title
        umMin.setDescription(text); // 小程序消息描述
        umMin.setPath(path); //小程序页面路径
        // xcx_id is taken from the "xcx_id" key and goes into the card as the mini-program's
        // original id.
        umMin.setUserName(xcx_id); // 小程序原始id,在微信平台查询
        try {
             // Unlike share, this sends straight to WEIXIN with share() and shows no platform
             // panel. It is called on the bridge thread, not through runOnUiThread.
             new ShareAction(getCurrentActivity())
                    .withMedia(umMin)
                    .setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            promise.resolve("0000");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            promise.reject("0001", "error throwable");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            promise.reject("0002", share_media.toString());
                        }
                    }).share();

        } catch (Exception e) {
            promise.reject("0001", e.toString());
        }
    }

    /**
     * Created by setKeys when a WEIXIN entry is present. wxpay calls sendReq on it, so setKeys
     * must have run first.
     */
    private IWXAPI api=null;
    /**
     * Merchant key from the last type 1 payment. It is only used to sign that request.
     */
    public static String wx_appId_key;
    /**
     * Weixin app id from the last WEIXIN entry given to setKeys.
     */
    public static String wx_appId;

    @ReactMethod
    public void wxpay(ReadableMap data,Promise promise){
        // A type of 1 means the module signs the request itself with "wxkey". Any other type takes
        // a ready-made "sign" from the caller.
        int type = data.getInt("type");
        Log.i("===wxpay===type=======","type:"+type);

        PayReq payRequest = new PayReq();
        if(type==1){

            payRequest.appId = data.getString("appid");
            payRequest.partnerId = data.getString("partnerid");
            payRequest.prepayId = data.getString("prepayid");
            payRequest.nonceStr = data.getString("noncestr");
            payRequest.packageValue = data.getString("package");
            payRequest.timeStamp = data.getString("timestamp");

             wx_appId_key = data.getString("wxkey");
            // The parameters are joined in ascending key order (appid, noncestr, package,
            // partnerid, prepayid, timestamp) as key=value pairs, which fixes the exact text that
            // is hashed.
            String str="appid="+payRequest.appId+"&noncestr="+payRequest.nonceStr+"&package="+payRequest.packageValue+"&partnerid="+payRequest.partnerId+"&prepayid="+payRequest.prepayId+"&timestamp="+payRequest.timeStamp;

            Log.i("===wxpaystr:", str);

            // 签名串末尾附加商户密钥，不写入日志
            str = str+"&key="+wx_appId_key;

            // The lowercase hex MD5 of the string, including the appended key, is upper-cased to
            // form the sign.
            payRequest.sign = md5(str.getBytes()).toUpperCase();

            Log.i("====wxpay-md5-str====","|sige:"+payRequest.sign);
        }else {
            payRequest.appId = data.getString("appid");
            payRequest.partnerId = data.getString("partnerid");
            payRequest.prepayId = data.getString("prepayid");
            payRequest.packageValue = data.getString("package");
            payRequest.nonceStr = data.getString("noncestr");
            payRequest.timeStamp = data.getString("timestamp");
            payRequest.sign = data.getString("sign");
            Log.i("===payReqstr:", payRequest.appId + ";" + payRequest.partnerId + ";" + payRequest.prepayId + ";" + payRequest.packageValue + ";" + payRequest.nonceStr + ";" + payRequest.timeStamp + ";" + payRequest.sign);
        }

        // Resolves "0000" when sendReq reports the request was handed off, and rejects "0001"
        // otherwise. The payment outcome itself is not reported here.
        if(api.sendReq(payRequest)){
            promise.resolve("0000");
        }else {
            promise.reject("0001","发送失败");
        }
    }

    /**
     * Returns the MD5 digest of input as 32 lowercase hex characters, or null if the digest
     * throws.
     */
    public static final String md5( byte[] input) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            byte[] hash = digest.digest();
            int length = hash.length;
            char hex[] = new char[length * 2];
            int k = 0;
            for (int i = 0; i < length; i++) {
                byte b = hash[i];
                // The unsigned shift and mask select the high nibble despite sign extension. For
                // byte 0xA7 (-89), the int 0xFFFFFFA7 >>> 4 is 0x0FFFFFFA, masked to 0xA gives
                // 'a', and b & 0xf gives '7'.
                hex[k++] = hexDigits[b >>> 4 & 0xf];
                hex[k++] = hexDigits[b & 0xf];
            }
            // A 16-byte MD5 hash yields 32 characters.
            return new String(hex);
        } catch (Exception e) {
            return null;
        }
    }

}
