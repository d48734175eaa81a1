/*
 * Resets a password for the phone number passed in the Intent extra "phoneNumber". An SMS code is
 * requested as soon as the screen opens, with the button disabled, and a success starts a
 * 60-second countdown. Submitting checks the SMS code and password, uses isReseting so only one
 * request runs at a time, and posts the phone, password, device id and code. On "200" it stores
 * the user id, name, api key and login flag in UserInfo and shared preferences. Unless isFromInfo
 * is set, it also registers a JPush alias and tags through mHandler and broadcasts update and
 * finish intents. The push callbacks post the same message again after a minute when they get code
 * 6002 while connected.
 */
package com.mivetix.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.util.BaseUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.SharedPreferUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.btn_code)
    private Button btn_get_code;
    @ViewInject(R.id.btn_next)
    private Button btn_next;

    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.et_verifycode)
    private EditText et_verifycode;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int mCount;
    /**
     * Set once in onCreate from the Intent; every request in this class sends it as "phoneNumber".
     */
    private String mPhoneNumber;

    /**
     * True while a reset request is in flight; it is cleared in both callback outcomes so the user
     * can submit again.
     */
    private boolean isReseting;
    /**
     * Taken from the "isFromInfo" extra, defaulting to false; when true, a successful reset skips
     * push registration and the broadcasts.
     */
    private boolean isFromInfo;

    @OnClick(R.id.rl_back)
    private void onBackClick(View v) {
        this.finish();
    }

    @OnClick(R.id.btn_code)
    private void onBtnCodeClick(View v) {
        // Disables the button before posting; getCodeFromServer's callbacks enable it again on
        // error or failure.
        btn_get_code.setBackgroundResource(R.drawable.submit_normal);
        btn_get_code.setEnabled(false);
        getCodeFromServer();
    }

    @OnClick(R.id.btn_next)
    private void onNextClick(View v) {
        onResetPassword();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_pwd);
        ViewUtils.inject(this);
        mHttp= new MyHttpUtils(this);
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        // The button starts disabled because a code is requested right away, without a tap.
        btn_get_code.setBackgroundResource(R.drawable.submit_normal);
        btn_get_code.setEnabled(false);
        isFromInfo = getIntent().getBooleanExtra("isFromInfo",false);
        getCodeFromServer();
    }

    private void getCodeFromServer() {
        String url = "http://api.shop.example/v1.2/recoverPassword/0";
        RequestParams params = new RequestParams();
        params.addBodyParameter("phoneNumber", mPhoneNumber);
        mHttp.doPost(url,
                params,
                new MyHttpCallback() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject object = JSON.parseObject(responseInfo.result);
                        if (object.getString("code").equals("200")) {
                            shortToast("验证码已经发送,注意查收");
                            startCount();
                        } else {
                            // On a non-"200" status, the "response" string is parsed again as JSON
                            // to read the server's message.
                            JSONObject responseObj = JSON.parseObject(object.getString("response"));
                            shortToast(responseObj.getString("message"));
                            btn_get_code.setEnabled(true);
                            btn_get_code.setBackgroundResource(R.drawable.submit_bg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        btn_get_code.setEnabled(true);
                        btn_get_code.setBackgroundResource(R.drawable.submit_bg);
                        onUrlFailure();
                    }
                }
        );
    }

    public void startCount() {
        // Same countdown as registration: ticks show 60 down to 1, and the 61st tick restores the
        // button and cancels the timer. Earlier timers are cancelled first so only one task counts
        // down.
        mCount = 60;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mCount > 0) {
                    final String tipStr = mContext.getString(R.string.es_zuokuohao) + mCount + mContext.getString(R.string.es_youkuohao) + mContext.getString(R.string.es_get_code_again);
                    // TimerTask runs off the UI thread, so the view changes are posted with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_get_code.setText(tipStr);
                            btn_get_code.setBackgroundResource(R.drawable.submit_normal);
                            btn_get_code.setEnabled(false);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_get_code.setText(mContext.getString(R.string.es_register_get_code));
                            btn_get_code.setBackgroundResource(R.drawable.submit_bg);
                            btn_get_code.setEnabled(true);
                        }
                    });
                    mTimer.cancel();
                }
                mCount--;
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops pending and delayed alias or tag messages, including the one-minute retries, so
        // none run after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //重置密码按钮的逻辑
    private void onResetPassword(){
        // Input checks run in order and each returns early. The isReseting guard comes after them,
        // so invalid input always gets a message even while a request is pending.
        String vCode = et_verifycode.getText().toString();
        String password = et_pwd.getText().toString().trim();
        if (StringUtils.isEmpty(vCode)) {
            shortToast(R.string.es_captcher_error);
            return;
        }
        if (StringUtils.isEmpty(password)) {
            shortToast("请输入密码!");
            return;
        }
        if (!StringUtils.passwordValidate(password)) {
            shortToast("输入的密码格式不正确!");
            return;
        }
        if (isReseting) {
            return;
        }
        isReseting = true;

        // The device id is stored in UserInfo before the request and sent as "mobile_key".
        String mobile_key = BaseUtils.getLocalDeviceId(this);
        UserInfo.getInstance().setMobile_key(mobile_key);
        String url = "https://api.shop.example/v1.2/recoverPassword/1";
        RequestParams params = new RequestParams();
        params.addBodyParameter("phoneNumber",mPhoneNumber);
        params.addBodyParameter("password",  password);
        params.addBodyParameter("mobile_key",  mobile_key);
        // the server checks the SMS code against the phone number before it sets the password
        params.addBodyParameter("verifyCode", vCode);
        mHttp.doPost(url, params, new ResetPwdCallBack());
    }

    /**
     * Shows a cancelable progress dialog for the reset request and handles the reply. Both
     * onSuccess and onFailure dismiss the dialog and clear isReseting.
     */
    class ResetPwdCallBack extends MyHttpCallback {
        private ProgressDialog mDialog;

        @Override
        public void onStart() {
            mDialog = ProgressDialog.show(mContext,"","正在重置密码...");
            mDialog.setCancelable(true);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mDialog.dismiss();
            isReseting = false;
            JSONObject object = JSON.parseObject(responseInfo.result);
            String code = object.getString("code");

            // "response" is parsed before the status is checked, so both the "200" and "400"
            // branches can use it.
            JSONObject responseObj = JSON.parseObject(object.getString("response"));
            if (code.equals("200")) {
                // "data" is itself a JSON string inside "response", giving a third level of
                // parsing.
                JSONObject dataObj = JSON.parseObject(responseObj.getString("data"));
                //保存用户信息到对象
                UserInfo.getInstance().setUserId(dataObj.getString("user_id"));
                UserInfo.getInstance().setUserName(dataObj.getString("user_name"));
                UserInfo.getInstance().setApi_key(dataObj.getString("api_key"));
                UserInfo.getInstance().setLogin(true);
                //将对象赋值到xml中
                SharedPreferUtils.setConfig(mContext, "userId", UserInfo.getInstance().getUserId());
                SharedPreferUtils.setConfig(mContext, "userName", dataObj.getString("user_name"));
                SharedPreferUtils.setConfig(mContext, "api_key", UserInfo.getInstance().getApi_key());
                SharedPreferUtils.setConfig(mContext, "isLogin", true);
                shortToast("密码重置成功");
                if(!isFromInfo) {
                    //登录成功，调用极光推送设置别名和标签
                    setAlias(UserInfo.getInstance().getUserId());
                    setTag(dataObj.getString("cate_str"));

                    //更新个人信息
                    sendBroadcast(new Intent("com.mivetix.activity.PersonalActivity.action.update_info"));

                    //关闭登录界面
                    sendBroadcast(new Intent("com.mivetix.activity.LoginActivity.action_finish"));
                }
                //当前界面结束
                finish();
            } else if (code.equals("400")) {
                String msgStr = responseObj.getString("message");
                // A "400" with an empty message falls back to the generic failure toast.
                if (StringUtils.isEmpty(msgStr)) {
                    shortToast("密码重置失败");
                } else {
                    shortToast(msgStr);
                }
            } else {
                shortToast("密码重置失败");
            }
        }

        @Override
        public void onFailure(HttpException error, String message) {
            mDialog.dismiss();
            isReseting = false;
            onUrlFailure();
        }
    }

    /**
     * Message ids for mHandler: an alias message carries a String, a tags message carries a Set of
     * Strings.
     */
    private final int MSG_SET_ALIAS = 1001;
    private final int MSG_SET_TAGS = 1002;
    /**
     * Runs each JPush call from a message. Each call passes null for the part it does not set and
     * gets its own callback, which lets each callback re-post only its own message.
     */
    private final Handler mHandler = new Handler( ) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    // 调用 JPush 接口来设置标签。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null,
                            (Set<String>) msg.obj,
                            mTagsCallback);
                    break;
            }
        }
    };

    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            shortToast("别名为空");
            return;
        }
        if (!StringUtils.isValidTagAndAlias(alias)) {
            shortToast("别名无效");
            return;
        }

        //调用JPush api设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * When the result code is 6002 and the device is connected, posts the same alias again after
     * 60,000 ms (1000 * 60); other codes are ignored.
     */
    private TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    if (BaseUtils.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                                1000 * 60);
                    }
                    break;
            }
        }
    };

    /**
     * Splits a comma-separated tag string into an ordered set. For example, "a,b,a" becomes {a,
     * b}. If any one item fails isValidTagAndAlias, no tags are sent.
     */
    private void setTag(String tag) {
        // 检查 tag 的有效性
        if (TextUtils.isEmpty(tag)) {
            shortToast("标签为空");
            return;
        }

        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        // LinkedHashSet keeps the split order and drops repeated tags.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String tagItem : sArray) {
            if (!StringUtils.isValidTagAndAlias(tagItem)) {
                shortToast("标签无效");
                return;
            }
            tagSet.add(tagItem);
        }

        //调用JPush api设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

    }
    /**
     * Same retry rule as mAliasCallback: a 6002 result while connected posts the received tags
     * again after one minute.
     */
    private TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    if (BaseUtils.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_TAGS, tags),
                                1000 * 60);
                    }
                    break;
            }

        }

    };

}
