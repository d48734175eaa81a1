/*
 * A personal-centre screen that shows the signed-in user's profile and per-status order counts,
 * and routes taps to other screens. onCreate injects the views, registers a broadcast receiver
 * and, when signed in, fetches user-centre data; GetInfoCallBack stores the profile on the
 * UserInfo singleton and fills the name, category, avatar and order badges. Broadcasts from
 * elsewhere become handler messages that refresh the data, clear it, or redraw the category.
 * Store, service, points and recommend taps first run isValidApiKey, and mMSGIndex remembers which
 * screen to open once the check returns 200. A scanned code comes back through onActivityResult,
 * is posted through the handler, and ScanCodeCallBack opens either a web page or a goods page.
 */
package com.mivetix.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.activity.order.OrderListActivity;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.ui.web.ClientServiceActivity;
import com.mivetix.ui.web.CommonWebActivity;
import com.mivetix.ui.web.MyStoreActivity;
import com.mivetix.ui.web.RecommendActivity;
import com.mivetix.util.ImageLoaderUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.SharedPreferUtils;
import com.mivetix.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

public class PersonalActivity extends BaseActivity {

	/**
	 * Action strings that other components broadcast to this screen; the three below are
	 * registered in initData and mapped to handler messages by UpdateBroadcastReceiver.
	 */
	public static final String ACT = "com.mivetix.activity.PersonalActivity.action";
	public static final String ACT_UPDATE_INFO = ACT + ".update_info";
	public static final String ACT_LOGOUT = ACT + ".logout";
	public static final String ACT_CHANGE_CATE = ACT + ".change_cate";

	/**
	 * Fields marked ViewInject stay null until ViewUtils.inject runs in onCreate, so nothing may
	 * touch them before that call.
	 */
	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;

	@ViewInject(R.id.refresh_listview)
	private PullToRefreshScrollView mRefreshView;

	@ViewInject(R.id.fl_login)
	private FrameLayout fl_login;

	@ViewInject(R.id.rl_userinfo)
	private RelativeLayout rl_userinfo;

	@ViewInject(R.id.ll_up_goods)
	private LinearLayout ll_up_goods;

	@ViewInject(R.id.ll_my_foot)
	private LinearLayout ll_my_foot;

	@ViewInject(R.id.ll_favore)
	private LinearLayout ll_favore;

	@ViewInject(R.id.rl_order_nopay)
	private RelativeLayout rl_order_nopay;

	@ViewInject(R.id.rl_order_nosend)
	private RelativeLayout rl_order_nosend;

	@ViewInject(R.id.rl_order_send)
	private RelativeLayout rl_order_send;

	@ViewInject(R.id.rl_order_finish)
	private RelativeLayout rl_order_finish;

	@ViewInject(R.id.rl_order_change)
	private RelativeLayout rl_order_change;

	@ViewInject(R.id.rl_weidian)
	private RelativeLayout rl_weidian;

	@ViewInject(R.id.rl_client)
	private RelativeLayout rl_client;

	@ViewInject(R.id.rl_points)
	private RelativeLayout rl_points;

	@ViewInject(R.id.rl_share)
	private RelativeLayout rl_share;

	@ViewInject(R.id.iv_scan)
	private ImageView iv_scan;

	@ViewInject(R.id.tv_username)
	private TextView tv_username;

	@ViewInject(R.id.tv_category)
	private TextView tv_category;

	@ViewInject(R.id.tv_order_nopay_num)
	private TextView tv_order_nopay_num;

	@ViewInject(R.id.tv_order_nosend_num)
	private TextView tv_order_nosend_num;

	@ViewInject(R.id.tv_order_send_num)
	private TextView tv_order_send_num;

	@ViewInject(R.id.tv_order_finish_num)
	private TextView tv_order_finish_num;

	@ViewInject(R.id.tv_order_change_num)
	private TextView tv_order_change_num;

	@ViewInject(R.id.iv_user_head)
	private ImageView iv_user_head;

	/**
	 * Registered in initData and unregistered in onDestroy only when non-null, so each activity
	 * instance holds one registration.
	 */
	private UpdateBroadcastReceiver mReceiver;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Created on the first validity check and reused for every later one.
	 */
	private ProgressDialog mProDialog;

	/**
	 * Both the edit icon and the user name open the profile editor, with no login check.
	 */
	@OnClick({ R.id.iv_edit, R.id.tv_username })
	private void onEditClick(View v) {
		Intent intent = new Intent(mContext, MyInfoActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.tv_login)
	private void onLoginClick(View v) {
		startActivity(new Intent(mContext, LoginActivity.class));
	}

	@OnClick(R.id.rl_scan)
	private void onScanLayoutClick(View v) {
		Intent intent = new Intent(mContext, CaptureActivity.class);
		// The scanner's answer returns in onActivityResult under this same request code.
		startActivityForResult(intent, RC_CODE);
	}

	/**
	 * Every gated entry below follows one pattern: a signed-out user is sent to login and the
	 * target screen is never opened.
	 */
	@OnClick(R.id.ll_up_goods)
	private void onUpGoodsClick(View v) {
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		startActivity(new Intent(mContext, UpGoodsListActivity.class));
	}

	@OnClick(R.id.ll_favore)
	private void onFavoreClick(View v) {
		// 我的收藏
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		startActivity(new Intent(mContext, MyCollectActivity.class));
	}

	@OnClick(R.id.ll_my_foot)
	private void onMyFootClick(View v) {
		// 我的足迹
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		startActivity(new Intent(mContext, FootMarkActivity.class));
	}

	@OnClick(R.id.rl_order_nopay)
	private void onOrderNoPayClick(View v) {
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		// Each order row opens the same list screen with a different integer "status" extra: 11
		// here, then 20, 30, 40 and 31 in the rows that follow.
		startActivity(new Intent(mContext, OrderListActivity.class).putExtra(
				"status", 11));
	}

	@OnClick(R.id.rl_order_nosend)
	private void onOrderNoSendClick(View v) {
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		startActivity(new Intent(mContext, OrderListActivity.class).putExtra(
				"status", 20));
	}

	@OnClick(R.id.rl_order_send)
	private void onOrderSendClick(View v) {
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		startActivity(new Intent(mContext, OrderListActivity.class).putExtra(
				"status", 30));
	}

	@OnClick(R.id.rl_order_finish)
	private void onOrderFinishClick(View v) {
		// 已完成订单
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		startActivity(new Intent(mContext, OrderListActivity.class).putExtra(
				"status", 40));
	}

	@OnClick(R.id.rl_order_change)
	private void onOrderChangeClick(View v) {
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		startActivity(new Intent(mContext, OrderListActivity.class).putExtra(
				"status", 31));
	}

	@OnClick(R.id.rl_weidian)
	private void onWeiDianClick(View v) {
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		// The store is not opened here; it opens only after ValidCallback gets code 200 and sends
		// the message saved in mMSGIndex.
		isValidApiKey(MSG_GOTO_WEIDIAN);
	}

	@OnClick(R.id.rl_client)
	private void onClientClick(View v) {
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		isValidApiKey(MSG_GOTO_CLIENT);
	}

	@OnClick(R.id.rl_points)
	private void onPointsClick(View v) {
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		isValidApiKey(MSG_GOTO_POINTS);
	}

	@OnClick(R.id.rl_share)
	private void onShareClick(View v) {
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		isValidApiKey(MSG_GOTO_RECOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_personal);
		// Injection must come before initView, which calls methods on mTitleBar and mRefreshView.
		ViewUtils.inject(this);
		initData();
		initView();
		// A signed-out user keeps the default layout until a broadcast or a refresh changes it.
		if (UserInfo.getInstance().isLogin()) {
			getInformation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check keeps onDestroy from unregistering a receiver that was never created.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * RC_CODE is a request code for startActivityForResult, while the MSG_ values are handler
	 * message codes; they are separate channels, so RC_CODE and MSG_UPDATE_INFO can both be 1.
	 */
	private final int RC_CODE = 1;
	private final int MSG_UPDATE_INFO = 1;
	private final int MSG_LOGOUT = 2;
	private final int MSG_CHANGE_CATE = 3;
	private final int MSG_CODE = 10;

	/**
	 * These four are passed to isValidApiKey and come back through mMSGIndex, so each needs a
	 * matching branch in handleMessage.
	 */
	private final int MSG_GOTO_WEIDIAN = 100;
	private final int MSG_GOTO_CLIENT = 101;
	private final int MSG_GOTO_POINTS = 102;
	private final int MSG_GOTO_RECOM = 103;

	/**
	 * Broadcasts, scan results and the validity check all reach UI work through this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_INFO) {
				getInformation();
			} else if (msg.what == MSG_LOGOUT) {
				logout();
			} else if (msg.what == MSG_CHANGE_CATE) {
				// The category name is read from UserInfo when the message is handled, so it shows
				// whatever value is stored at that moment.
				tv_category.setText("关注类目:"
						+ UserInfo.getInstance().getCate_name());
			} else if (msg.what == MSG_GOTO_WEIDIAN) {
				startActivity(new Intent(mContext, MyStoreActivity.class));
			} else if (msg.what == MSG_GOTO_CLIENT) {
				startActivity(new Intent(mContext, ClientServiceActivity.class));
			} else if (msg.what == MSG_GOTO_POINTS) {
				// The points page is a web page whose address carries the api key and mobile key
				// as query parameters.
				String url = "https://m.shop.example/new_index.php?route=wap&app=points&api_key="
						+ UserInfo.getInstance().getApi_key()
						+ "&mobile_key="
						+ UserInfo.getInstance().getMobile_key();
				Intent intent = new Intent(mContext, CommonWebActivity.class);
				intent.putExtra("title", "我的积分");
				intent.putExtra("url", url);
				startActivity(intent);
			} else if (msg.what == MSG_GOTO_RECOM) {
				startActivity(new Intent(mContext, RecommendActivity.class));
			} else if (msg.what == MSG_CODE) {
				// Sends the scanned meeting id with the current user id; ScanCodeCallBack handles
				// the reply.
				RequestParams params = new RequestParams();
				params.addBodyParameter("meeting_id", meeting_id);
				params.addBodyParameter("user_id", UserInfo.getInstance()
						.getUserId());
				mHttp.doPost("http://www.shop.example/shop_api/v1.2/addMeetingMember", params,
						new ScanCodeCallBack());
			}
		}
	};

	@Override
	protected void initData() {
		// Every request made by this screen goes through this one helper.
		mHttp = new MyHttpUtils(this);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();
		mReceiver = new UpdateBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACT_UPDATE_INFO);
		filter.addAction(ACT_LOGOUT);
		filter.addAction(ACT_CHANGE_CATE);
		// The receiver stays registered from here until onDestroy.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle("我的");
		mTitleBar.showSetting(true);
		mRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// For a signed-out user there is nothing to fetch, so only the refresh
						// spinner is stopped.
						if (UserInfo.getInstance().isLogin()) {
							getInformation();
						} else {
							mRefreshView.onRefreshComplete();
						}
					}

				});
	}

	private void getInformation() {
		// The profile panel is shown before the request returns, so old values stay visible until
		// GetInfoCallBack overwrites them.
		rl_userinfo.setVisibility(View.VISIBLE);
		fl_login.setVisibility(View.GONE);
		// The api key and mobile key travel as query parameters, read fresh from UserInfo on every
		// call.
		String url = "https://api.shop.example/v1.2/userCenter?Authorization="
				+ UserInfo.getInstance().getApi_key() + "&Mobile_key="
				+ UserInfo.getInstance().getMobile_key();
		mHttp.doGet(url, new GetInfoCallBack());
	}

	/**
	 * Only the views are reset; UserInfo and the stored preferences are left unchanged.
	 */
	private void logout() {
		fl_login.setVisibility(View.VISIBLE);
		rl_userinfo.setVisibility(View.GONE);
		tv_username.setText("");
		tv_category.setText("");
		tv_order_nopay_num.setText("");
		tv_order_nopay_num.setVisibility(View.GONE);
		tv_order_nosend_num.setText("");
		tv_order_nosend_num.setVisibility(View.GONE);
		tv_order_send_num.setText("");
		tv_order_send_num.setVisibility(View.GONE);
		tv_order_finish_num.setText("");
		tv_order_finish_num.setVisibility(View.GONE);
		tv_order_change_num.setText("");
		tv_order_change_num.setVisibility(View.GONE);
	}

	/**
	 * Read when a response arrives, not when the request was sent, so it always holds the target
	 * of the latest isValidApiKey call.
	 */
	private int mMSGIndex;

	private void isValidApiKey(int index) {
		// Saved before the request so that ValidCallback knows which message to send on success.
		mMSGIndex = index;
		String url = "https://api.shop.example/v1.2/isValidApiKey?Authorization="
				+ UserInfo.getInstance().getApi_key() + "&Mobile_key="
				+ UserInfo.getInstance().getMobile_key();
		mHttp.doGet(url, new ValidCallback());
	}

	private String meeting_id;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// The scanner's decoded text is read from the "result" extra and kept in
				// meeting_id for the MSG_CODE branch to send.
				meeting_id = data.getExtras().getString("result");
				mHandler.sendEmptyMessage(MSG_CODE);
			}
		}
	}

	/**
	 * Turns each registered action into a handler message; any other action is ignored.
	 */
	class UpdateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACT_UPDATE_INFO)) {
				mHandler.sendEmptyMessage(MSG_UPDATE_INFO);
			} else if (intent.getAction().equals(ACT_LOGOUT)) {
				mHandler.sendEmptyMessage(MSG_LOGOUT);
			} else if (intent.getAction().equals(ACT_CHANGE_CATE)) {
				mHandler.sendEmptyMessage(MSG_CHANGE_CATE);
			}
		}
	}

	class GetInfoCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The refresh indicator is stopped first, whatever code comes back.
			mRefreshView.onRefreshComplete();
			JSONObject object = JSON.parseObject(responseInfo.result);
			String code = object.getString("code");
			if (code.equals("200")) {
				// The nested values are read as strings and parsed again, which yields an object
				// whether the server sends them as objects or as encoded JSON text; base_info and
				// order are read the same way.
				JSONObject responseObj = JSON.parseObject(object
						.getString("response"));
				JSONObject dataObj = responseObj.getJSONObject("data");
				JSONObject base_info = JSON.parseObject(dataObj
						.getString("base_info"));
				JSONObject order = JSON.parseObject(dataObj
						.getString("order"));
				String user_name = base_info.getString("user_name");
				String phone_mob = base_info.getString("phone_mob");
				String email = base_info.getString("email");
				String cate_str = base_info.getString("cate_str");
				String cate_name = base_info.getString("cate_name");
				
				String sex = base_info.getString("gender");
				String birthday = base_info.getString("birthday");
				String portrait = base_info.getString("portrait");
				// The profile is stored on the UserInfo singleton, so other screens see the values
				// from this refresh.
				UserInfo.getInstance().setUserName(user_name);
				UserInfo.getInstance().setPhone_mob(phone_mob);
				UserInfo.getInstance().setEmail(email);
				UserInfo.getInstance().setCate_str(cate_str);
				UserInfo.getInstance().setCate_name(cate_name);
				UserInfo.getInstance().setSex(sex);
				UserInfo.getInstance().setBirthday(birthday);
				UserInfo.getInstance().setPortrait(portrait);
				// The display name falls back from user name to phone number to email, and the
				// email is shown even when it is empty.
				if (!StringUtils.isEmpty(user_name)) {
					tv_username.setText(user_name);
				} else if (!StringUtils.isEmpty(phone_mob)) {
					tv_username.setText(phone_mob);
				} else {
					tv_username.setText(email);
				}
				// An empty category name shows a fixed placeholder text instead of a bare label.
				if(StringUtils.isEmpty(cate_name)){
					tv_category.setText("关注类目:暂无关注");
				}else{
					tv_category.setText("关注类目:"+cate_name);
				}
				// 设置头像
				String imgUrl = "http://pic.shop.example/" + UserInfo.getInstance().getPortrait();
				// The portrait path from the profile is appended to the picture host and loaded
				// with the shared default options.
				imageLoader.displayImage(imgUrl, iv_user_head, options);

				String dfk = order.getString("dfk");
				String dfh = order.getString("dfh");
				String yfh = order.getString("yfh");
				String ysh = order.getString("ysh");
				String thh = order.getString("thh");
				// Counts are compared as strings: "5".compareTo("0") is positive, so the badge
				// shows 5; "0" compares equal, so the text becomes "0" and the badge is hidden.
				if (!StringUtils.isEmpty(dfk) && dfk.compareTo("0") > 0) {
					tv_order_nopay_num.setText(dfk);
					tv_order_nopay_num.setVisibility(View.VISIBLE);
				} else {
					tv_order_nopay_num.setText("0");
					tv_order_nopay_num.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(dfh) && dfh.compareTo("0") > 0) {
					tv_order_nosend_num.setText(dfh);
					tv_order_nosend_num.setVisibility(View.VISIBLE);
				} else {
					tv_order_nosend_num.setText("0");
					tv_order_nosend_num.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(yfh) && yfh.compareTo("0") > 0) {
					tv_order_send_num.setText(yfh);
					tv_order_send_num.setVisibility(View.VISIBLE);
				} else {
					tv_order_send_num.setText("0");
					tv_order_send_num.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(ysh) && ysh.compareTo("0") > 0) {
					tv_order_finish_num.setText(ysh);
					tv_order_finish_num.setVisibility(View.VISIBLE);
				} else {
					tv_order_finish_num.setText("0");
					tv_order_finish_num.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(thh) && thh.compareTo("0") > 0) {
					tv_order_change_num.setText(thh);
					tv_order_change_num.setVisibility(View.VISIBLE);
				} else {
					tv_order_change_num.setText("0");
					tv_order_change_num.setVisibility(View.GONE);
				}
			} else if (code.equals("401")) {// 401授权过期或者无效
				// On 401 the login panel is shown whether or not the app still thinks it is signed
				// in.
				rl_userinfo.setVisibility(View.GONE);
				fl_login.setVisibility(View.VISIBLE);

				// Only while still signed in are the toast shown, the identity fields cleared,
				// isLogin saved as false and login opened with isFromMain, so a repeated 401 does
				// not open login again.
				if (UserInfo.getInstance().isLogin()) {
					shortToast("您已在另一个地方登录,请重新登录");
					UserInfo.getInstance().setLogin(false);
					UserInfo.getInstance().setUserId(null);
					UserInfo.getInstance().setUserName(null);
					UserInfo.getInstance().setApi_key(null);
					SharedPreferUtils.setConfig(mContext, "isLogin", false);
					startActivity(new Intent(mContext,LoginActivity.class).putExtra("isFromMain", true));
				}
			}
		}

		@Override
		public void onFailure(HttpException exception, String errorMsg) {
			// Runs the shared failure handling in the parent, then stops the spinner and reports
			// the failure.
			super.onFailure(exception, errorMsg);
			mRefreshView.onRefreshComplete();
			onUrlFailure();
		}
	}

	class ValidCallback extends MyHttpCallback {

		@Override
		public void onStart() {
			// The dialog stays on screen until onSuccess or onFailure dismisses it.
			if (mProDialog == null) {
				mProDialog = new ProgressDialog(mContext);
				mProDialog.setMessage("正在校验登录状态...");
			}
			mProDialog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mProDialog.dismiss();
			String code = JSON.parseObject(responseInfo.result).getString(
					"code");
			// Writing "200".equals(code) also covers a missing code; any other value sends the
			// user to login instead of the target screen.
			if ("200".equals(code)) {
				// mMSGIndex is read at this moment, so the screen opened is the latest one
				// requested.
				mHandler.sendEmptyMessage(mMSGIndex);
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
		}

		@Override
		public void onFailure(HttpException exception, String errorMsg) {
			mProDialog.dismiss();
			onUrlFailure();
		}
	}

	class ScanCodeCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject resObj = JSON.parseObject(responseInfo.result);
			if (!StringUtils.isEmpty(resObj)) {
				String code = resObj.getString("code");
				JSONObject rspObj = JSON.parseObject(resObj
						.getString("response"));
				// A missing or non-200 code falls to the else branch and shows the server's
				// message.
				if (!StringUtils.isEmpty(code) && code.equals("200")) {
					JSONObject dataObj = rspObj.getJSONObject("data");
					int type = dataObj.getIntValue("type");
					// Type 0 opens the returned url in the web screen with an empty title; any
					// other type opens the goods page with goodsId.
					if (type == 0) {
						String url = dataObj.getString("url");
						Intent intent = new Intent(mContext,
								CommonWebActivity.class);
						intent.putExtra("title", "");
						intent.putExtra("url", url);
						startActivity(intent);
					} else {
						String goods_id = dataObj.getString("goodsId");
						startActivity(new Intent(mContext,
								GoodsDetailActivity.class).putExtra("goods_id",
								goods_id));
					}
				} else {
					// The server's message is shown as is, through a short toast.
					String message = rspObj.getString("message");
					shortToast(message);
				}
			}
		}

		@Override
		public void onFailure(HttpException exception, String errorMsg) {
			// No dialog is shown for this request, so only the shared failure handling runs.
			onUrlFailure();
		}
	}
}
