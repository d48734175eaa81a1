/*
 * Runs the first step of registration. The user types a phone number and the text shown in a
 * locally drawn picture code. An SMS code is requested from the server only when the typed picture
 * text matches mCode, and a success starts a 60-second countdown on the code button. The next
 * button checks the phone and picture code again and requires a non-empty SMS code. It then hands
 * the phone number and SMS code to SettingPasswordActivity and closes. mCode is replaced whenever
 * a new picture is drawn, and mPhoneNum is kept current by a text watcher.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.cls.MyTextWatcher;
import com.mivetix.ui.BaseActivity;
import com.mivetix.util.Code;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.btn_code)
    private Button btn_get_code;
    @ViewInject(R.id.btn_next)
    private Button btn_next;

    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_verifycode)
    private EditText et_verifycode;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;

    @ViewInject(R.id.iv_code)
    private ImageView iv_code;
    @ViewInject(R.id.et_code)
    private EditText et_code;

    /**
     * Written on every edit by the watcher set up in onCreate and again by the code button, so
     * onRegisterNext reads the trimmed number without touching the view.
     */
    private String mPhoneNum;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds left in the countdown; startCount sets it to 60 and each timer tick lowers it by
     * one.
     */
    private int mCount;
    /**
     * Text of the picture now shown in iv_code; both click paths compare the typed picture code
     * against it ignoring case, so a typed "ab3x" matches "AB3X".
     */
    private String mCode;

    @OnClick(R.id.rl_back)
    private void onBackClick(View v) {
        this.finish();
    }

    @OnClick(R.id.btn_code)
    private void onBtnCodeClick(View v) throws Exception {
        mPhoneNum = et_phone.getText().toString().trim();
        // The checks run in order and each returns early, so the picture code is compared only for
        // a number that passes isPhone.
        if (StringUtils.isEmpty(mPhoneNum)) {
            shortToast("请输入手机号码");
            return;
        }
        else if (!StringUtils.isPhone(mPhoneNum)){
            shortToast("请输入正确的手机号码");
            return;
        }
        else{
            String code=et_code.getText().toString();
            if (!mCode.toLowerCase().equals(code.toLowerCase())) {
                shortToast("请输入正确的验证码");
                return;
            }
            // The button is disabled before the request so repeated taps cannot send several
            // requests; the callback enables it again on any failure.
            btn_get_code.setBackgroundResource(R.drawable.submit_normal);
            btn_get_code.setEnabled(false);

            getCodeFromServer();
        }
    }

    @OnClick(R.id.btn_next)
    private void onNextClick(View v) {
        onRegisterNext();
    }

    @OnClick(R.id.iv_code)
    private void onIvCodeClick(View v){
        // getCode is read right after createBitmap, the same order used everywhere in this class,
        // pairing mCode with the image just drawn.
        iv_code.setImageBitmap(Code.getInstance().createBitmap());
        mCode = Code.getInstance().getCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        ViewUtils.inject(this);
        // mHttp is inherited and must be set here, before any click handler can post through it.
        mHttp= new MyHttpUtils(this);
        btn_get_code.setBackgroundResource(R.drawable.submit_bg);

        et_phone.addTextChangedListener(new MyTextWatcher(){
            @Override
            public void afterTextChanged(Editable et) {
                mPhoneNum = et_phone.getText().toString().trim();
            }
        });


        // Draws the first picture and sets mCode before either click handler compares against it.
        iv_code.setImageBitmap(Code.getInstance().createBitmap());
        mCode=Code.getInstance().getCode();
    }

    private void getCodeFromServer() throws Exception {
        String url = "http://api.shop.example/v1.2/newRegister/0";
        RequestParams params = new RequestParams();
        // The number is read again from the field, not from mPhoneNum, and trimmed the same way.
        params.addBodyParameter("phoneNumber", et_phone.getText().toString().trim());

        // read the request body back to print it
        InputStream input = params.getEntity().getContent();
        StringBuffer out = new StringBuffer();
        byte[]       b   = new byte[4096];
        // Reads the body in 4096-byte chunks until read returns -1, appending each chunk as text.
        for (int n; (n = input.read(b)) != -1;) {
            out.append(new String(b, 0, n));
        }
        System.out.println("params=======>" + out.toString());

        mHttp.doPost(url,
                params,
                new MyHttpCallback() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject object = JSON.parseObject(responseInfo.result);
                        // The status arrives as the string field "code"; any value other than
                        // "200" takes the error branch.
                        if (object.getString("code").equals("200")) {
                            shortToast("验证码已经发送,注意查收");
                            startCount();
                        } else {
                            // The "response" field holds JSON as a string, so it is parsed a
                            // second time to reach "message".
                            JSONObject resObject = JSON.parseObject(object.getString("response"));
                            btn_get_code.setEnabled(true);
                            btn_get_code.setBackgroundResource(R.drawable.submit_bg);
                            // A fresh picture is drawn after a rejection, so the user must read
                            // and enter a new picture code before asking again.
                            iv_code.setImageBitmap(Code.getInstance().createBitmap());
                            mCode = Code.getInstance().getCode();
                            shortToast(resObject.getString("message"));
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

    /**
     * Shows a per-second countdown on the code button and enables it again when the countdown
     * ends. Any earlier timer is cancelled first so two tasks never count down together.
     */
    public void startCount() {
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
                // Trace: the ticks show 60, 59, … 1. On the 61st tick mCount is 0, so the button
                // is restored and the timer is stopped; mCount then drops to -1.
                if (mCount > 0) {
                    final String tipStr = mContext.getString(R.string.es_zuokuohao) + mCount + mContext.getString(R.string.es_youkuohao) + mContext.getString(R.string.es_get_code_again);
                    // TimerTask runs on the Timer's own thread, so every view change is posted to
                    // the UI thread.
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
        // A delay of 0 makes the first tick show 60 at once, then one tick every 1000 ms.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so no task posts view updates after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }


    private void onRegisterNext() {
        String vCode = et_verifycode.getText().toString();
        String code = et_code.getText().toString();
        // The checks run in order and show only the first failure; an empty or malformed phone
        // number gets the same message.
        if (StringUtils.isEmpty(mPhoneNum)) {
            shortToast("请输入正确的手机号码");
        }
        else if (!StringUtils.isPhone(mPhoneNum)) {
            shortToast("请输入正确的手机号码");
        }
        else if (!mCode.toLowerCase().equals(code.toLowerCase())) {
            shortToast(R.string.es_imgcode_error);
        }
        else if (StringUtils.isEmpty(vCode)) {
            shortToast(R.string.es_captcher_error);
        }
        else {
            // the server checks the SMS code against the phone number when the account is made
            Intent intent = new Intent(mContext, SettingPasswordActivity.class);
            // SettingPasswordActivity reads these two extras under these exact keys.
            intent.putExtra("phoneNumber", mPhoneNum);
            intent.putExtra("verifyCode", vCode);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so back from the password screen
            // does not return here.
            finish();
        }
    }

}
