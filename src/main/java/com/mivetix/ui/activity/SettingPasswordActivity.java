/*
 * Finishes registration. It takes a password, an email and an optional invite code, adds the phone
 * number and verification code passed in the starting intent, and POSTs them. On success,
 * RegistCallBack stores the session in UserInfo and in preferences, then registers a push alias
 * (the user id) and a tag. Both registrations go through mHandler, which calls JPush; the alias
 * and tag callbacks retry through the same handler after 60 seconds when the result code is 6002
 * and the device is connected. Finally it broadcasts the change and opens the tag chooser.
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

/**
 * 密码设置
 * 
 */
public class SettingPasswordActivity extends BaseActivity {

	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.et_email)
	private EditText et_email;
	@ViewInject(R.id.btn_sure)
	private Button btn_sure;


	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;

	private String mPassword;
	private String mEmail;
	private String mCode;
	/**
	 * Read from the starting intent in onCreate and sent with the registration request.
	 */
	private String mPhoneNumber;

	/**
	 * Guards against duplicate submissions; it stays true until RegistCallBack's onSuccess or
	 * onFailure runs.
	 */
	private boolean isRegisting;

	@OnClick(R.id.rl_back)
	private void onBackClick(View v){
		finish();
	}

	@OnClick(R.id.btn_sure)
	private void onSureClick(View v){
		// Because of short-circuit evaluation, validation runs first and refreshes mPassword,
		// mEmail and mCode before the in-flight check.
		if (isInfoVerify() && !isRegisting){
			isRegisting = true;
			// The same device id is stored in UserInfo as mobile_key after a successful
			// registration.
			String mobile_key = BaseUtils.getLocalDeviceId(mContext);
			String url = "https://api.storefront.example/v1.2/newRegister/1";
			RequestParams params = new RequestParams();
			params.addBodyParameter("phoneNumber", mPhoneNumber);
			params.addBodyParameter("password", mPassword);
			params.addBodyParameter("email", mEmail);
			params.addBodyParameter("mobile_key", mobile_key);
			params.addBodyParameter("invite_code", mCode);
			// The verification code comes from the intent that started this screen and is read at
			// click time.
			params.addBodyParameter("verifyCode", getIntent().getStringExtra("verifyCode"));
			mHttp.doPost(url, params, new RegistCallBack());
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setpwd);
		ViewUtils.inject(this);
		mPhoneNumber = getIntent().getStringExtra("phoneNumber");
		mHttp = new MyHttpUtils(this);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending delayed alias or tag retries so they cannot run after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	/**
	 * Validates and stores the password and email. The invite code is accepted as typed, including
	 * empty.
	 */
	private boolean isInfoVerify(){
		mPassword = et_pwd.getText().toString();
		if (!StringUtils.passwordValidate(mPassword)){
			shortToast("输入的密码格式不正确!");
			return false;
		}
		mEmail = et_email.getText().toString();
		if (!StringUtils.emailValidate(mEmail)){
			shortToast("输入的邮箱格式不正确!");
			return false;
		}
		mCode = et_code.getText().toString();
		return true;
	}

	/**
	 * A new instance is created for each request and owns the progress dialog shown for that
	 * request.
	 */
	class RegistCallBack extends MyHttpCallback{

		private ProgressDialog mDialog;

		@Override
		public void onStart() {
			mDialog = ProgressDialog.show(mContext, "", "正在注册...");
			// Cancelling the dialog only hides it; isRegisting stays true until a callback runs.
			mDialog.setCancelable(true);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mDialog.dismiss();
			isRegisting = false;

			JSONObject object = JSON.parseObject(responseInfo.result);

			String code = object.getString("code");
			// The response object is parsed before the code is checked because both the 200 and
			// 400 branches read it.
			JSONObject responseObj = JSON.parseObject(object.getString("response"));

			if (code.equals("200")){
				JSONObject dataObj = JSON.parseObject(responseObj.getString("data"));
				UserInfo.getInstance().setUserId(dataObj.getString("user_id"));
				UserInfo.getInstance().setUserName(dataObj.getString("user_name"));
				UserInfo.getInstance().setApi_key(dataObj.getString("api_key"));
				UserInfo.getInstance().setMobile_key(BaseUtils.getLocalDeviceId(mContext));
				UserInfo.getInstance().setLogin(true);

				// Saves the session to preferences as well as the in-memory singleton, under the
				// same keys that logout resets.
				SharedPreferUtils.setConfig(mContext, "userId", UserInfo.getInstance().getUserId());
				SharedPreferUtils.setConfig(mContext, "userName", dataObj.getString("user_name"));
				SharedPreferUtils.setConfig(mContext, "api_key", UserInfo.getInstance().getApi_key());
				SharedPreferUtils.setConfig(mContext, "isLogin", true);

				shortToast("注册成功");
				
				//设置别名
				setAlias(UserInfo.getInstance().getUserId());
				// "bags" contains no comma, so setTag builds a one-element tag set.
				setTag("bags");

				// Two broadcasts notify receivers registered for these actions after the user is
				// logged in.
				sendBroadcast(new Intent("com.mivetix.activity.PersonalActivity.action.update_info"));
				sendBroadcast(new Intent("com.mivetix.activity.LoginActivity.action_finish"));

				Intent intent = new Intent(mContext, TagsChooseActivity.class);
				// The extra marks that the tag chooser was opened from registration.
				intent.putExtra("isFromRegister", true);
				startActivity(intent);
				// Finishing means the back button does not return to this form after registration.
				finish();

			}else if (code.equals("400")){
				// For code 400 the server's own message is shown, falling back to a generic
				// failure text when it is empty.
				String msgStr = responseObj.getString("message");
				if (StringUtils.isEmpty(msgStr)){
					shortToast("注册失败");
				}else{
					shortToast(msgStr);
				}

			}else{
				shortToast("注册失败");
			}

		}

		@Override
		public void onFailure(HttpException exception, String message) {
			mDialog.dismiss();
			isRegisting = false;
			onUrlFailure();
		}

	}




	/**
	 * Message ids that tell the handler whether a message carries an alias string or a tag set.
	 */
	private final int MSG_SET_ALIAS = 1001;
	private final int MSG_SET_TAGS = 1002;

	/**
	 * Created on the main thread with the no-argument constructor, so it runs messages on the main
	 * looper; immediate calls and delayed retries share this single path.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// Sets only the alias, passing null for tags.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				break;
			}
		}
	};

	private TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// Only result 6002 triggers a retry, 60 000 ms later and only when connected; all
			// other results, including success, end the attempt.
			case 6002:
				if (BaseUtils.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			default:
				break;
			}
		}
	};

	private TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				if (BaseUtils.isConnected(getApplicationContext())) {
					// The retry reuses the tag set returned by the callback, so the same tags are
					// sent again.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Empty or invalid aliases are reported with a toast and never reach the handler.
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			shortToast("别名为空");
			return;
		}
		if (!StringUtils.isValidTagAndAlias(alias)) {
			shortToast("别名无效");
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private void setTag(String tagString) {

		if (TextUtils.isEmpty(tagString)) {
			shortToast("标签为空");
			return;
		}

		// For example, "a,b,a" splits into three items and yields the ordered set {a, b}, because
		// LinkedHashSet keeps order and drops duplicates; one invalid item cancels the whole set.
		String[] sArray = tagString.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String tagItem : sArray) {
			if (!StringUtils.isValidTagAndAlias(tagItem)) {
				shortToast("标签无效");
				return;
			}
			tagSet.add(tagItem);
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}



}
