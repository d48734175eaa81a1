/*
 * Runs the settings screen, which can open the about screen, check for a newer app version and log
 * the user out. A version check starts with a tap, which shows a progress dialog and sends a GET
 * request. The success callback stores the server's version, link and update text in fields and
 * then calls checkVersion, which compares them with the installed version name. Logging out clears
 * the shared UserInfo session, saves the logged-out flag, sends a logout broadcast and closes the
 * screen.
 */
package com.mivetix.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.popview.VersionPopupWindow;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.BaseUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.SharedPreferUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingActivity extends BaseActivity{

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;

	@ViewInject(R.id.tv_version)
	private TextView tv_version;

	@ViewInject(R.id.rootview)
	private LinearLayout rootview;

	private VersionPopupWindow mPopupWindow;


	private ProgressDialog mDialog = null;

	/**
	 * Stops repeated taps from starting overlapping requests; it is set before the request and
	 * cleared in both callbacks.
	 */
	private boolean isChecking;
	/**
	 * serverVersion is written by the success callback and read by checkVersion, so checkVersion
	 * is only meaningful after a successful parse.
	 */
	private double serverVersion, localVersion;
	private String linkStr, contentStr;


	@OnClick(R.id.about_ll)
	private void onAboutClick(View v){
		startActivity(new Intent(mContext, AboutActivity.class));
	}

	@OnClick(R.id.version_ll)
	private void onVersionClick(View v){
		// While a check is in flight, further taps do nothing.
		if (!isChecking){
			isChecking = true;
			getVersion();
		}

	}

	@OnClick(R.id.logout_ll)
	private void onLogoutClick(View v){

		// Clears every in-memory session field, and the saved isLogin flag is then set to false to
		// match.
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
		UserInfo.getInstance().setUserName(null);
		UserInfo.getInstance().setApi_key(null);

		SharedPreferUtils.setConfig(mContext, "isLogin", false);

		// Notifies any receiver registered for this action that the user has logged out.
		sendBroadcast(new Intent("com.mivetix.activity.PersonalActivity.action.logout"));

		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		// Injection must follow setContentView so the annotated views exist, and must precede
		// initView, which uses them.
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	protected void initData() {
		mHttp = new MyHttpUtils(this);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle("设置");
		mTitleBar.showBackNoTxt(true);

		tv_version.setText("新版本检测(" + BaseUtils.getVersionName(mContext) + ")");
	}

	private void getVersion(){

		// The dialog is created on the first check and reused on later ones.
		if (mDialog == null){
			mDialog = ProgressDialog.show(mContext, "", "正在检测版本...");
		}else{
			mDialog.show();
		}
		// Not cancelable, so it stays up until one of the callbacks dismisses it.
		mDialog.setCancelable(false);

		mHttp.doGet("https://api.storefront.example/v1.2/version", new MyHttpCallback(){
			@Override
			public void onSuccess(ResponseInfo<String> respInfo) {

				// Dismissing and clearing the flag before parsing keeps the screen usable even if
				// parsing throws.
				mDialog.dismiss();
				isChecking = false;
				try{
					JSONObject jObj = JSON.parseObject(respInfo.result);

					String code = jObj.getString("code");
					if (code.equals("200")){

						// The body nests JSON strings: the code is at the top level, and the
						// payload sits under response, then data, each parsed in turn.
						JSONObject respObj = JSON.parseObject(jObj.getString("response"));
						JSONObject dataObj = JSON.parseObject(respObj.getString("data"));
						// A non-numeric version throws NumberFormatException, which the catch
						// below reports as a request error.
						serverVersion = Double.parseDouble(dataObj.getString("version"));
						linkStr = dataObj.getString("link");
						contentStr = dataObj.getString("update_content");

						checkVersion();

					}
				}catch (Exception e){
					// 回复或版本号无法解析
					shortToast(R.string.es_request_error);
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {

				mDialog.dismiss();
				isChecking = false;
				onUrlFailure();
			}
		});
	}


	public void checkVersion(){

		// The version name is parsed as a number; for example, local "1.2" gives 1.2, and a server
		// value of 1.3 opens the popup.
		localVersion = Double.parseDouble(BaseUtils.getVersionName(mContext));

		if (localVersion < serverVersion){
			// serverVersion + "" formats the double, so a server value of 2 is shown as "2.0".
			mPopupWindow = new VersionPopupWindow(mContext, serverVersion + "", contentStr, linkStr);
			mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		}else{
			shortToast("已经是最新版本");
		}
	}




}
