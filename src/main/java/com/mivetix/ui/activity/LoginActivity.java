/*
 * Signs a user in by posting the trimmed user name, the password and a device key, and on success
 * stores the returned id, name and api key in the UserInfo singleton and in shared preferences. It
 * then registers the user id as a JPush alias and the comma-separated cate_str as tags, broadcasts
 * a profile update and finishes with RESULT_OK. The isLogining flag keeps one request in flight
 * and is cleared on every way out. Push registration goes through mHandler so that calls answered
 * with code 6002 can be sent again a minute later, and onDestroy drops those pending messages.
 */
package com.mivetix.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.mivetix.adapter.cls.MyTextWatcher;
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
 * 登录
 */
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back; // 返回按钮
	@ViewInject(R.id.et_username)
	private EditText et_username; // 用户名
	@ViewInject(R.id.et_password)
	private EditText et_password; // 密码
	@ViewInject(R.id.btn_login)
	private Button btn_login; // 登录
	@ViewInject(R.id.btn_regist)
	private Button btn_regist; // 注册
	private String mUserName;
	private String mUserPwd;
	private ProgressDialog mDialog;
	private boolean isLogining;
	/**
	 * A broadcast with this action closes this screen through MyReceiver; the receiver is
	 * registered in initView and unregistered in onDestroy.
	 */
	public static final String ACT_FINISH = "com.mivetix.activity.LoginActivity.action_finish";
	private MyReceiver mMyReceiver;
	/**
	 * Red marks the login button as usable, black as disabled; both are read once in initData.
	 */
	private int mColorBlack, mColorRed; // button字体颜色

	@OnClick(R.id.rl_back)
	private void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.btn_regist)
	private void onRegisterClick(View v) {
		// 跳转到注册界面
		startActivity(new Intent(mContext, RegisterActivity.class));
	}

	@OnClick(R.id.btn_login)
	private void onLoginClick(View v) {
		// Taps are ignored while a request is running; doLogin and LoginCallBack reset the flag on
		// each way out.
		if (!isLogining) {
			isLogining = true;
			// 请求登录
			doLogin();
		}
	}

	@OnClick(R.id.tv_forget_pwd)
	private void onForgetPwdClick(View v) {
		// 跳转忘记密码界面
		startActivity(new Intent(mContext, FindPasswordActivity.class));
	}

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		ViewUtils.inject(this);

		initData();
		initView();
	}

	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
		mColorRed = getResources().getColor(R.color.red);
		mColorBlack = getResources().getColor(R.color.black);
	}

	@Override
	protected void initView() {

		// Both watchers run the same check on raw lengths, so the button is usable only when both
		// fields hold at least one character, spaces included.
		btn_login.setClickable(false); // 默认不能点击

		et_username.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_username.length() > 0 && et_password.length() > 0) {
					btn_login.setClickable(true);
					btn_login.setTextColor(mColorRed);
				} else {
					btn_login.setClickable(false);
					btn_login.setTextColor(mColorBlack);
				}
			}
		});
		et_password.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_username.length() > 0 && et_password.length() > 0) {
					btn_login.setClickable(true);
					btn_login.setTextColor(mColorRed);
				} else {
					btn_login.setClickable(false);
					btn_login.setTextColor(mColorBlack);
				}
			}
		});

		// 注册广播
		mMyReceiver = new MyReceiver();
		registerReceiver(mMyReceiver, new IntentFilter(ACT_FINISH));
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Drops pending alias and tag messages, including the one-minute retries, so none of them
		// fire after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// 注销BroadcastReceiver
		unregisterReceiver(mMyReceiver);
	}

	/**
	 * 请求登录
	 */
	private void doLogin() {
		mUserName = et_username.getText().toString().trim();
		mUserPwd = et_password.getText().toString().trim();

		// Checked again after trimming because the watchers count spaces: a name of three spaces
		// enables the button but stops here with a toast.
		if (StringUtils.isEmpty(mUserName)) {
			shortToast("请输入用户名");
			isLogining = false;
			return;
		}
		if (StringUtils.isEmpty(mUserPwd)) {
			shortToast("请输入密码");
			isLogining = false;
			return;
		}

		final String LOGIN_URL = "https://api.shop.example/v1.2/login";
		mDialog = ProgressDialog.show(mContext, "", "正在登录...");
		mDialog.setCancelable(true);
		// The device id is put on UserInfo before the request is sent, so it is set even if the
		// login fails.
		String mobile_key = BaseUtils.getLocalDeviceId(this);
		UserInfo.getInstance().setMobile_key(mobile_key);

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", mUserName);
		params.addBodyParameter("password", mUserPwd);
		params.addBodyParameter("mobile_key", mobile_key);
		mHttp.doPost(LOGIN_URL, params, new LoginCallBack());
	}

	class LoginCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mDialog.dismiss();
			isLogining = false;
			String str = responseInfo.result;
			// A reply that starts with an HTML doctype is treated as a server error page rather
			// than as JSON.
			if (str.startsWith("<!DOCTYPE")) { // 请求出错
				shortToast("登录失败");
			} else {
				JSONObject object = JSON.parseObject(str);
				String code = object.getString("code");
				JSONObject responseObj = JSON.parseObject(object.getString("response"));
				// Only code 200 together with error false counts as success; 401 means wrong
				// credentials, and any other code gives a generic failure toast.
				if (code.equals("200")) { // 请求成功
					boolean error = responseObj.getBooleanValue("error");
					if (!error) { // 状态码正常200，登录成功
						// 获得返回的数据
						JSONObject dataObj = JSON.parseObject(responseObj.getString("data"));
						// 保存数据到SharedPreferences
						UserInfo.getInstance().setUserId(dataObj.getString("user_id"));
						UserInfo.getInstance().setUserName(dataObj.getString("user_name"));
						UserInfo.getInstance().setApi_key(dataObj.getString("api_key"));
						UserInfo.getInstance().setLogin(true);

						SharedPreferUtils.setConfig(mContext, "userId", UserInfo.getInstance().getUserId());
						// The stored name is the trimmed text the user typed, while UserInfo holds
						// the user_name the server returned.
						SharedPreferUtils.setConfig(mContext, "userName", mUserName);
						SharedPreferUtils.setConfig(mContext, "api_key", UserInfo.getInstance().getApi_key());
						SharedPreferUtils.setConfig(mContext, "isLogin", true);

						// 极光推送设置别名与标签
						setAlias(dataObj.getString("user_id"));
						// cate_str is a comma-separated tag list that setTag turns into a set
						// before it is sent.
						setTag(dataObj.getString("cate_str"));

						// 更新个人信息
						sendBroadcast(new Intent("com.mivetix.activity.PersonalActivity.action.update_info"));

						setResult(RESULT_OK);
						finish();
					} else {
						shortToast("登录失败");
					}
				} else if (code.equals("401")) {
					shortToast("账号或密码错误");
				} else {
					shortToast("请求出错，请重试");
				}
			}
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			// A network failure also clears isLogining, so the next tap sends a new request.
			mDialog.dismiss();
			isLogining = false;
			onUrlFailure();
		}
	}

	private final int MSG_SET_ALIAS = 1001;
	private final int MSG_SET_TAGS = 1002;

	/**
	 * MSG_SET_ALIAS carries a String alias and MSG_SET_TAGS a Set of tags; routing both through
	 * this handler lets the 6002 callbacks send the same request again with a delay.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// Passing null for the tags here, and null for the alias in the tag case, makes
				// each call change only one of the two values.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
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

		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private void setTag(String tag) { // 多个用逗号分割
		// ","隔开的多个转换成Set
		if (!TextUtils.isEmpty(tag)) {
			// Example: "a,b,a" gives the ordered set {a, b}, because LinkedHashSet drops repeats
			// and keeps first order; split also drops trailing empty items, so "a,b," gives the
			// same two tags.
			String[] sArray = tag.split(",");
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String tagItem : sArray) {
				// One invalid item cancels the whole set with a toast, and no tags are sent.
				if (!StringUtils.isValidTagAndAlias(tagItem)) {
					shortToast("标签无效");
					return;
				}
				tagSet.add(tagItem);
			}
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
		} else {
			shortToast("标签为空");
		}
	}

	private TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only code 6002 is handled: when a network is connected, the same alias is sent again
			// after 60,000 ms, and this repeats for as long as 6002 comes back; other codes are
			// ignored.
			switch (code) {
			case 6002:
				// 延迟60秒来调用Handler设置别名
				if (BaseUtils.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			}
		}
	};

	private TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// Same retry rule as for the alias, sending again the tag set that this callback
			// received.
			case 6002:
				// 延迟60秒来调用Handler设置标签
				if (BaseUtils.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				}
				break;
			}
		}
	};

}
