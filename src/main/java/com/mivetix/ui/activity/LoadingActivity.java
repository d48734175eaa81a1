/*
 * Shows a splash screen that fades in over three seconds while it asks a server whether a screen
 * ad should be shown, then hands off to the guide or main screen. The ad reply, the fade's end,
 * the countdown, the skip tap and the return from the ad page can all call enterMainActivity, and
 * its isEntered flag lets only the first of them launch the next screen. The ad appears only if
 * its image finished loading before the fade ended; otherwise the fade's end moves straight on.
 * Once the ad is shown, a one-second timer leaves after about five ticks unless the user skips or
 * opens the ad.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.cls.MyAnimationListener;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.web.CommonWebActivity;
import com.mivetix.util.ImageLoaderUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.SharedPreferUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity {

	@ViewInject(R.id.rootview)
	private ViewGroup mRootView;
	@ViewInject(R.id.tv_skip)
	private TextView tv_skip;
	@ViewInject(R.id.iv_ads)
	private ImageView iv_ads;
	private AlphaAnimation mAlphaAnim;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Countdown decremented once per timer tick; it is read and changed on the timer's own thread.
	 */
	private int mTimeCount = 5;
	/**
	 * Set only when the ad image finished loading; the fade's end reads it to choose between
	 * showing the ad and leaving at once.
	 */
	private boolean isLoadImageFinish;
	private String mAdsUrl;
	private String mAdsTitle;
	private String mAdsImgUrl;
	private boolean isEntered;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);
		ViewUtils.inject(this);

		initData();
		initView();
		isAdsShow(); // 判断广告是否显示
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		mHttp = new MyHttpUtils(mContext);
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = ImageLoaderUtils.getDefaultOptions();
		// Fades the root view from 40% to full opacity over 3000 ms; the end of this fade is the
		// point where the ad is either shown or skipped.
		mAlphaAnim = new AlphaAnimation(0.4f, 1.0f);
		mAlphaAnim.setDuration(3000L);
	}

	/**
	 * 初始化视图
	 */
	protected void initView() {
		mRootView.startAnimation(mAlphaAnim);
		mAlphaAnim.setAnimationListener(new MyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isLoadImageFinish) {
					tv_skip.setVisibility(View.VISIBLE);
					iv_ads.setVisibility(View.VISIBLE);
					startTimeCount();
				} else {
					enterMainActivity();
				}
			}
		});
	}

	/**
	 * 判断广告是否显示，isShow=1,显示，isShow!=1,不显示
	 */
	private void isAdsShow() {
		final String ADS_URL = "http://api.shop.example/v1.2/screenAd"; // 请求广告图片地址
		mHttp.doGet(ADS_URL, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> respInfo) {
				// Only a code of "200" and an is_show of "1" lead to the ad; any other reply,
				// including a null parse, falls through to enterMainActivity at once, which can
				// happen before the fade ends.
				JSONObject respObject = JSON.parseObject(respInfo.result);
				if (respObject != null && "200".equals(respObject.getString("code"))) {
					// 解析response
					JSONObject responseObj = JSON.parseObject(respObject.getString("response"));
					if (responseObj != null && "1".equals(responseObj.getString("is_show"))) {
						// 广告显示
						JSONObject adsObj = JSON.parseObject(JSON.parseObject(responseObj.getString("data")).getString("1"));
						mAdsUrl = adsObj.getString("url");
						mAdsTitle = adsObj.getString("title");
						mAdsImgUrl = "http://www.shop.example/" + adsObj.getString("image1");
						displayAdsImage(); // 显示广告图片
						return;
					}
				}
				// 广告不显示，直接跳转主界面
				enterMainActivity();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				onUrlFailure();
			}
		});
	}

	/**
	 * 开始定时器
	 * 
	 */
	public void startTimeCount() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				// Trace with mTimeCount 5 and ticks every second from 0 ms: the ticks at 0 to 4 s
				// bring it down to 0, and the tick at 5 s sees 0, stops the timer and enters the
				// next screen.
				if (mTimeCount <= 0) {
					clearTimer();
					enterMainActivity();
				}
				mTimeCount--;
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 显示广告图片
	 * 
	 */
	private void displayAdsImage() {
		// The address was built with an http prefix in isAdsShow, so this check passes whenever
		// that path set it; the listener only flags completion, and the view is made visible at
		// the fade's end.
		if (mAdsImgUrl.startsWith("http")) {
			mImageLoader.displayImage(mAdsImgUrl, iv_ads, mImageOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					isLoadImageFinish = true;
				}
			});
		}
	}

	/**
	 * 进入主界面（只进入一次：动画结束、广告回复、倒计时和跳过都会走到这里）
	 * 
	 */
	private synchronized void enterMainActivity() {
		// Later callers return here, so the several triggers launch the next screen only once; the
		// method is synchronized because the timer calls it from its own thread.
		if (isEntered) {
			return;
		}
		isEntered = true;
		// The is_guide_show flag, false by default, sends the user to the guide on first run and
		// to the main screen afterwards.
		boolean isGuideShow = SharedPreferUtils.getBoolean("is_guide_show", false, getApplicationContext());
		if (isGuideShow) {
			// 引导页已经显示过，直接进入主界面
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
		} else {
			// 第一次，显示引导页
			startActivity(new Intent(getApplicationContext(), GuideActivity.class));
		}
		finish();
	}

	/**
	 * 关闭定时器
	 */
	private void clearTimer() {
		if (mTimerTask != null)
			mTimerTask.cancel();
		if (mTimer != null)
			mTimer.cancel();
	}

	/**
	 * 点击广告图片，查看广告详情
	 */
	@OnClick(R.id.iv_ads)
	private void onAdsClick(View v) {
		// Stopping the timer keeps the countdown from leaving while the ad page is open;
		// onActivityResult moves on once that page returns.
		clearTimer(); // 关闭定时器
		Intent intent = new Intent(mContext, CommonWebActivity.class);
		intent.putExtra("title", mAdsTitle);
		intent.putExtra("url", mAdsUrl);
		startActivityForResult(intent, 0);
	}

	/**
	 * 点击跳过，直接进入主界面
	 */
	@OnClick(R.id.tv_skip)
	private void onSkipClick(View v) {
		clearTimer(); // 关闭定时器
		enterMainActivity();
	}

	/**
	 * 从广告详情界面返回后直接进入主界面
	 */
	@Override
	protected void onDestroy() {
		// Cancels a countdown still pending when the splash goes away; before startTimeCount both
		// fields are null and nothing is cancelled.
		clearTimer();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the ad page opened in onAdsClick; whatever its result, the splash
		// moves on to the next screen.
		if (requestCode == 0) {
			finish();
			enterMainActivity();
		}
	}

}
