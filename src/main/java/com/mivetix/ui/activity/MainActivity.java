/*
 * Hosts five tab screens in a TabHost under a bottom bar of radio buttons, loads the saved login
 * into the UserInfo singleton, and fetches region and version data at startup. onCreate must run
 * initData before initView and getVersion, because initData sets up mResources, mHttp and db,
 * which the later steps and the HTTP callbacks use. initView builds tabHost, which every
 * resetTabState call needs. Tab switches come from button clicks, from ACTION_CHANGE_VIEW
 * broadcasts and from a stored "isHasMessage" flag read on resume, and all of them go through
 * resetTabState. Two Back presses within two seconds finish the screen.
 */
package com.mivetix.ui.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.bean.DbProvinceBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.popview.VersionPopupWindow;
import com.mivetix.util.BaseUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.SharedPreferUtils;
import com.mivetix.util.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 主页面，底部5个Tab主Activity
 */
public class MainActivity extends TabActivity {

	@ViewInject(R.id.main_tab_home)
	private RadioButton main_tab_home;
	@ViewInject(R.id.main_tab_category)
	private RadioButton main_tab_category;
	@ViewInject(R.id.main_tab_cart)
	private RadioButton main_tab_cart;
	@ViewInject(R.id.main_tab_message)
	private RadioButton main_tab_message;
	@ViewInject(R.id.main_tab_person)
	private RadioButton main_tab_person;

	private Context mContext;
	private MyHttpUtils mHttp;
	private Resources mResources;
	private ChangeViewReceiver mReceiver;
	/**
	 * Broadcast action that switches tabs. Its int extra "id" holds a tab button id and falls back
	 * to the home button when absent.
	 */
	public static final String ACTION_CHANGE_VIEW = "com.mivetix.activity.MainActivity.action.changeview";
	
	/**
	 * Time in milliseconds of the last Back press that opened the exit window. It starts at 0, so
	 * the first press only shows the toast.
	 */
	private long firstTime;
	private TabHost tabHost;
	private DbUtils db;
	
	private String linkStr;
	private String contentStr;
	private double localVersion;
	/**
	 * Both versions are doubles and are compared as numbers. For example, "1.10" becomes 1.1,
	 * which is below "1.9" as 1.9.
	 */
	private double serverVersion;
	private VersionPopupWindow mPopupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// Must follow setContentView so that the @ViewInject fields find their views in act_main
		// and onTabClick gets bound.
		ViewUtils.inject(this);
		
		initData();
		initView();
		getVersion();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initData. Without it, the receiver would outlive
		// the activity.
		unregisterReceiver(mReceiver);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		
		boolean isHasMsg = SharedPreferUtils.getBooleanConfig(mContext, "isHasMessage");
		if (isHasMsg) {
			// The flag is cleared before switching, so the message tab is selected once per stored
			// flag and not on every resume.
			SharedPreferUtils.setConfig(mContext, "isHasMessage", false);
			resetTabState(R.id.main_tab_message);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@OnClick({R.id.main_tab_home,R.id.main_tab_category,R.id.main_tab_cart,R.id.main_tab_message,R.id.main_tab_person})
	private void onTabClick(View v){
		resetTabState(v.getId());
	}

	protected void initData(){
		mContext = this;
		mHttp = new MyHttpUtils(this);
		mResources = mContext.getResources();
		mReceiver = new ChangeViewReceiver();
		IntentFilter filter = new IntentFilter(ACTION_CHANGE_VIEW);
		// Stays registered until onDestroy, so broadcasts switch tabs while a child tab activity
		// is in front.
		registerReceiver(mReceiver, filter);
		
		db = DbUtils.create(this);
		try {
			List<DbProvinceBean> provinces = db.findAll(DbProvinceBean.class);
			// Runs the fetch on the first launch or whenever the province table is empty. The flag
			// is set as soon as the request starts, so on later launches only the empty-table
			// check can trigger another fetch.
			if (!SharedPreferUtils.getBooleanConfig(mContext, "Not_First_Time_Address") || BaseUtils.isEmpty(provinces)) {
				getAddress();
				SharedPreferUtils.setConfig(mContext, "Not_First_Time_Address", true);
			}
		} catch (DbException e) {
			// A database error skips the region fetch for this launch.
			e.printStackTrace();
		}
		
		/*是否已经登录*/
		boolean isLogin = SharedPreferUtils.getBooleanConfig(mContext, "isLogin");
		if (isLogin) {
			UserInfo.getInstance().setLogin(true);
			String user_id = SharedPreferUtils.getConfig(mContext, "userId");
			String user_name = SharedPreferUtils.getConfig(mContext, "userName");
			String api_key = SharedPreferUtils.getConfig(mContext, "api_key");
			UserInfo.getInstance().setUserId(user_id);
			UserInfo.getInstance().setUserName(user_name);
			UserInfo.getInstance().setApi_key(api_key);
			// The mobile key comes from the device id rather than from stored preferences.
			UserInfo.getInstance().setMobile_key(BaseUtils.getLocalDeviceId(mContext));
		}
	}

	protected void initView(){
		tabHost = getTabHost();
		// These tags are the strings resetTabState passes to setCurrentTabByTag. Renaming one
		// means changing both places.
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("category").setIndicator("category").setContent(new Intent(this, CategoryActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("cart").setIndicator("cart").setContent(new Intent(this, CartActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message").setContent(new Intent(this, MessageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("person").setIndicator("person").setContent(new Intent(this, PersonalActivity.class)));
	}
	
	/**
	 * Checks the five buttons independently. The button matching id gets its checked icon, pink
	 * text and its tab selected. Every other button goes back to its normal icon and light text.
	 * An id matching no button unchecks all five and leaves the current tab as it was.
	 */
	public void resetTabState(int id) {
		Drawable topIcon;
		if (id == R.id.main_tab_home) {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_home_check);
			main_tab_home.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_home.setTextColor(mResources.getColor(R.color.pink));
			tabHost.setCurrentTabByTag("home");
		} else {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_home_normal);
			main_tab_home.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_home.setTextColor(mResources.getColor(R.color.black_text_light));
		}
		if (id == R.id.main_tab_category) {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_category_check);
			main_tab_category.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_category.setTextColor(mResources.getColor(R.color.pink));
			tabHost.setCurrentTabByTag("category");
		} else {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_category_normal);
			main_tab_category.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_category.setTextColor(mResources.getColor(R.color.black_text_light));
		}
		if (id == R.id.main_tab_cart) {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_cart_check);
			main_tab_cart.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_cart.setTextColor(mResources.getColor(R.color.pink));
			tabHost.setCurrentTabByTag("cart");
		} else {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_cart_normal);
			main_tab_cart.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_cart.setTextColor(mResources.getColor(R.color.black_text_light));
		}
		if (id == R.id.main_tab_message) {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_message_check);
			main_tab_message.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_message.setTextColor(mResources.getColor(R.color.pink));
			tabHost.setCurrentTabByTag("message");
		} else {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_message_normal);
			main_tab_message.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_message.setTextColor(mResources.getColor(R.color.black_text_light));
		}
		if (id == R.id.main_tab_person) {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_person_check);
			main_tab_person.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_person.setTextColor(mResources.getColor(R.color.pink));
			tabHost.setCurrentTabByTag("person");
		} else {
			topIcon = mResources.getDrawable(R.drawable.ic_tab_person_normal);
			main_tab_person.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
			main_tab_person.setTextColor(mResources.getColor(R.color.black_text_light));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles only the first ACTION_DOWN of Back and ignores key repeats. Example: a press at
		// 10000 ms stores firstTime. A press at 11500 ms (1500 < 2000) finishes. A press at 12500
		// ms instead restarts the window.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - firstTime < 2000) {
				finish();
			} else {
				firstTime = System.currentTimeMillis();
				ToastUtils.shortToast(MainActivity.this, "再按一次退出");
			}
			// Returning false without calling super keeps a single Back press from reaching the
			// default handler, which would finish the activity.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	class ChangeViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = intent.getIntExtra("id", R.id.main_tab_home);
			resetTabState(id);
		}
	}

	private void getAddress() {
		mHttp.doGet("https://api.shop.example/v1.2/regionList", new MyHttpCallback() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = JSON.parseObject(responseInfo.result);
					// The code is compared as a string. If it is missing, this line throws
					// NullPointerException, which the catch below absorbs.
					if (jsonObject.getString("code").equals("200")) {
						// "response" holds a JSON string, so it is parsed a second time. Its
						// "data" is saved raw as one new DbProvinceBean row on each successful
						// fetch.
						JSONObject dataObject = JSON.parseObject(jsonObject.getString("response"));
						String data = dataObject.getString("data");
						DbProvinceBean bean = new DbProvinceBean();
						bean.setData(data);
						db.save(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getVersion() {
		mHttp.doGet("https://api.shop.example/v1.2/version", new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> respInfo) {
				try {
					JSONObject jObj = JSON.parseObject(respInfo.result);
					if ("200".equals(jObj.getString("code"))) {
						// The reply is parsed three times: the outer object, the "response"
						// string, then its "data" string.
						JSONObject dataObj = JSON.parseObject(JSON.parseObject(jObj.getString("response")).getString("data"));
						serverVersion = Double.parseDouble(dataObj.getString("version"));
						linkStr = dataObj.getString("link");
						contentStr = dataObj.getString("update_content");
						// Runs only after the three fields are set, because checkVersion reads
						// them.
						checkVersion();
					}
				} catch (Exception e) {
					// an error page or a reply without its fields: no update is offered
					e.printStackTrace();
				}
			}
		});
	}
	
	public void checkVersion(){
		// Parses the app's version name as a double. A name that isn't a plain number throws here,
		// and the exception reaches getVersion's catch.
		localVersion = Double.parseDouble(BaseUtils.getVersionName(mContext));
		if(localVersion<serverVersion){
			// The server version is shown as a double's text. For example, version "2" appears as
			// "2.0".
			mPopupWindow = new VersionPopupWindow(mContext, serverVersion+"", contentStr, linkStr);
			// Anchored to tabHost so the popup is centred over the whole screen.
			mPopupWindow.showAtLocation(tabHost, Gravity.CENTER, 0, 0);
		}
	}
}
