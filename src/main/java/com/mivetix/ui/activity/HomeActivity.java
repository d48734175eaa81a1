/*
 * Builds the shop's home screen: it downloads one home payload when the screen is created and
 * again on each pull-to-refresh, then fills the ad carousel, six topic image slots and the
 * new-goods grid from it. Most taps open a page in CommonWebActivity with a fixed or downloaded
 * address. The store, referral and expert entries first send the saved api and mobile keys to the
 * server, and only a "200" reply posts the chosen message to mHandler. Scanning needs a login; the
 * scanned value is posted to the server, and ScanCodeCallBack opens either a web page or a goods
 * detail screen. mAdsList and mGoodsList are shared with the gallery clicks and the grid adapter,
 * so they are cleared and refilled in place rather than replaced.
 */
package com.mivetix.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.grid.HomeGoodsGridAdapter;
import com.mivetix.bean.Adsbean;
import com.mivetix.bean.GoodsNewListBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.view.MyAdGallery;
import com.mivetix.ui.view.NoScrollGridView;
import com.mivetix.ui.view.SizeAwareImageView;
import com.mivetix.ui.view.SizeAwareImageView2;
import com.mivetix.ui.view.SizeAwareImageView3;
import com.mivetix.ui.web.CommonWebActivity;
import com.mivetix.ui.web.MyStoreActivity;
import com.mivetix.ui.web.RecommendActivity;
import com.mivetix.util.ImageLoaderUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 首页
 * 
 */

public class HomeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, MyAdGallery.MyOnItemClickListener {
	/**
	 * Refilled by parseAdsData in the order of the "ad" array, so an index here is the same as a
	 * carousel position given to onAdItemClick.
	 */
	private List<Adsbean> mAdsList;
	/**
	 * The adapter keeps this same list instance from initData on, so it must be mutated rather
	 * than reassigned, or the grid would keep showing the old list.
	 */
	private List<GoodsNewListBean> mGoodsList;
	private HomeGoodsGridAdapter mAdapter;
	@ViewInject(value = R.id.gallery_ad)
	private MyAdGallery mGallery;
	@ViewInject(value = R.id.ll_points)
	private LinearLayout mPointLL;
	@ViewInject(value = R.id.pull_refreshview)
	private PullToRefreshScrollView mRefreshView;
	@ViewInject(value = R.id.gv_new_list)
	private NoScrollGridView mNewListView;
	@ViewInject(value = R.id.home_zhuantihuodong)
	private View homeZhuanTiHuoDong;
	private DisplayImageOptions mImageOptions;
	private ImageLoader mImageLoader;
	@ViewInject(value = R.id.svi_zhuanti_img_1)
	private SizeAwareImageView sviZhuanTiImg1;
	@ViewInject(value = R.id.svi_zhuanti_img_2)
	private SizeAwareImageView2 sviZhuanTiImg2;
	@ViewInject(value = R.id.svi_zhuanti_img_3)
	private SizeAwareImageView2 sviZhuanTiImg3;
	@ViewInject(value = R.id.svi_zhuanti_img_4)
	private SizeAwareImageView2 sviZhuanTiImg4;
	@ViewInject(value = R.id.svi_zhuanti_img_5)
	private SizeAwareImageView2 sviZhuanTiImg5;
	@ViewInject(value = R.id.svi_zhuanti_img_6)
	private SizeAwareImageView3 sviZhuanTiImgAds;
	/**
	 * Request code for CaptureActivity; onActivityResult ignores any other code.
	 */
	private final int RC_CODE = 1;

	/**
	 * Message codes for mHandler: the first three are sent only after isValidApiKey succeeds, and
	 * MSG_CODE is sent after a scan.
	 */
	private final int MSG_GOTO_WEIDIAN = 100;
	private final int MSG_GOTO_RECOM = 101;
	private final int MSG_GOTO_EXPERT = 102;
	private final int MSG_CODE = 110;
	/** 校验APIKEY成功与否所发的标记 */
	private int mMSGIndex;
	/**
	 * Topic targets stay empty until initZhuanTiView fills them from the matching img_N object; a
	 * slot missing from a later response keeps its previous value.
	 */
	private String mZhuanTiImageUrl1 = "";
	private String mZhuanTiImageUrl2 = "";
	private String mZhuanTiImageUrl3 = "";
	private String mZhuanTiImageUrl4 = "";
	private String mZhuanTiImageUrl5 = "";
	private String mZhuanTiImageUrlAds = "";
	/**
	 * Taken from "more_url" on every successful load, so it is null when the key is absent.
	 */
	private String mZhuantiMoreUrl;
	/**
	 * Written in onActivityResult and read later when the handler posts the join request.
	 */
	private String meeting_id;
	/**
	 * Created on the first key check and reused for later ones.
	 */
	public ProgressDialog mProDialog;
	@OnClick(R.id.rl_searchhead)
	private void onSearchClick(View v) {
		startActivity(new Intent(this, SearchActivity.class));
	}

	/** 微店 */
	@OnClick(R.id.iv_brand_logo)
	private void onWeiFenXiaoClick(View view) {
		// The store screen opens only after the server accepts the saved keys; otherwise the login
		// screen opens.
		isValidApiKey(MSG_GOTO_WEIDIAN);
	}

	/** 爆货动 */
	@OnClick(R.id.iv_baohuodong)
	private void onBaoHuoDongClick(View view) {
		Intent intent = new Intent(this, CommonWebActivity.class);
		// Opens a fixed page directly, without the login or key check.
		String url = "http://m.mall.example/new_index.php?route=wap&app=join_investment#m1";
		intent.putExtra("title", getResources()
				.getString(R.string.is_baohuodong));
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/** 推荐有奖 */
	@OnClick(R.id.iv_happy_share)
	private void onTuiJianYouJiangClick(View view) {
		isValidApiKey(MSG_GOTO_RECOM);
	}

	/** 个人中心 */
	@OnClick(R.id.iv_persion_center)
	private void onPersonCenterClick(View view) {
		isValidApiKey(MSG_GOTO_EXPERT);
	}

	/** 腾讯课堂 */
	@OnClick(R.id.iv_classroom)
	private void onTencentClassroomClick(View view) {
		Intent intent = new Intent(this, CommonWebActivity.class);
		String url = "http://www.mall.example/new_index.php?route=wap&app=wap_single_page&act=app_video";
		intent.putExtra("title", getResources().getString(R.string.ic_classroom));
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/** 女装 */
	@OnClick(R.id.rl_home_cate_women)
	private void onHomeCateWomenClick(View view) {
		// Category tiles pass a fixed title and address to the shared web page helper.
		showZhuanTiOrCate("女装专区", "http://m.mall.example/nvzhuang/");
	}

	/** 箱包 */
	@OnClick(R.id.rl_home_cate_bag)
	private void onHomeCateBagClick(View view) {
		showZhuanTiOrCate("箱包配饰", "http://m.mall.example/bags/");
	}

	/** 鞋 */
	@OnClick(R.id.rl_home_cate_shoe)
	private void onHomeCateShoeClick(View view) {
		showZhuanTiOrCate("鞋靴专区", "http://m.mall.example/xie/");
	}

	/** 美妆 */
	@OnClick(R.id.rl_home_cate_meizhuang)
	private void onHomeCateMeiZhuangClick(View view) {
		showZhuanTiOrCate("护肤美妆", "http://m.mall.example/beauty/");
	}

	/** 男装 */
	@OnClick(R.id.rl_home_cate_men)
	private void onHomeCateMenClick(View view) {
		showZhuanTiOrCate("男装专区", "http://m.mall.example/nanzhuang/");
	}

	/** 家电 */
	@OnClick(R.id.rl_home_cate_family)
	private void onHomeCateFamilyClick(View view) {
		showZhuanTiOrCate("家用电器", "http://m.mall.example/jiadian/");
	}

	/** 母婴 */
	@OnClick(R.id.rl_home_cate_muying)
	private void onHomeCateMuYingClick(View view) {
		showZhuanTiOrCate("母婴专区", "http://m.mall.example/muying/");
	}

	/** 美味 */
	@OnClick(R.id.rl_home_cate_meiwei)
	private void onHomeCateMeiWeiClick(View view) {
		showZhuanTiOrCate("美味食品", "http://m.mall.example/shipin/");
	}

	/** 专题1 */
	@OnClick(R.id.rl_zhuanti_1)
	private void onZhuanTiImg1Click(View view) {
		// Uses the target address from the last successful home response.
		showZhuanTiOrCate("专题活动", mZhuanTiImageUrl1);
	}

	/** 专题2 */
	@OnClick(R.id.rl_zhuanti_2)
	private void onZhuanTiImg2Click(View view) {
		showZhuanTiOrCate("专题活动", mZhuanTiImageUrl2);
	}

	/** 专题3 */
	@OnClick(R.id.rl_zhuanti_3)
	private void onZhuanTiImg3Click(View view) {
		showZhuanTiOrCate("专题活动", mZhuanTiImageUrl3);
	}

	/** 专题4 */
	@OnClick(R.id.rl_zhuanti_4)
	private void onZhuanTiImg4Click(View view) {
		showZhuanTiOrCate("专题活动", mZhuanTiImageUrl4);
	}

	/** 专题5 */
	@OnClick(R.id.rl_zhuanti_5)
	private void onZhuanTiImg5Click(View view) {
		showZhuanTiOrCate("专题活动", mZhuanTiImageUrl5);
	}

	/** 专题广告位 */
	@OnClick(R.id.rl_zhuanti_ads)
	private void onZhuanTiImgAdsClick(View view) {
		showZhuanTiOrCate("专题活动", mZhuanTiImageUrlAds);
	}

	@OnClick(R.id.rl_zhuanti_more)
	private void onZhuanTiMoreClick(View v) {
		showZhuanTiOrCate("更多专题", mZhuantiMoreUrl);
	}

	@OnClick(R.id.rl_scan)
	private void onScanClick(View v) {
		// Without a login the scanner is skipped, so no scan result comes back.
		if (UserInfo.getInstance().isLogin()) {
			Intent intent = new Intent(mContext, CaptureActivity.class);
			startActivityForResult(intent, RC_CODE);
		} else {
			startActivity(new Intent(mContext, LoginActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		// Must run after setContentView so the @ViewInject fields resolve and the @OnClick
		// handlers bind; initView reads those fields.
		ViewUtils.inject(this);
		// initData runs first because initView attaches mAdapter and initHomeData uses mHttp, both
		// created there.
		initData();
		initView();
		initHomeData();
	}

	@Override
	protected void initData() {
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = ImageLoaderUtils.getDefaultOptions();
		mAdsList = new ArrayList<Adsbean>();
		mGoodsList = new ArrayList<GoodsNewListBean>();
		// The grid reads mGoodsList through this adapter, and handleNewList refreshes it after
		// each refill.
		mAdapter = new HomeGoodsGridAdapter(mContext, mGoodsList);
		mHttp = new MyHttpUtils(this);

	}

	@Override
	protected void initView() {
		// Keeps the grid from taking focus, so the enclosing scroll view is not moved to it when
		// the data arrives.
		mNewListView.setFocusable(false);
		mNewListView.setAdapter(mAdapter);
		mNewListView.setOnItemClickListener(this);
		mGallery.setListener(this);
		// Only a pull from the top is allowed, and each pull repeats the full home request.
		mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initHomeData();
			}
		});
	}

	/**
	 * 获取首页数据
	 * */
	private void initHomeData() {
		String url = "http://api.mall.example/v1.2/index";
		// user_id is added only when the user is logged in and the id is not empty; otherwise the
		// plain address is requested.
		if (UserInfo.getInstance().isLogin() && !StringUtils.isEmpty(UserInfo.getInstance().getUserId())) {
			url += "?user_id=" + UserInfo.getInstance().getUserId();
		}
		mHttp.doGet(url, new GetHomeDataCallBack());
	}

	/** 获取首页数据响应 */
	class GetHomeDataCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The refresh indicator stops before any parsing, so it ends whatever code the body
			// carries.
			mRefreshView.onRefreshComplete();
			JSONObject object = JSON.parseObject(responseInfo.result);
			// The body is nested: "code" is at the top level, "response" holds a JSON string, and
			// its "data" holds another, so each level is parsed from a string.
			if (object.getString("code").equals("200")) {
				JSONObject data_object = JSON.parseObject(JSON.parseObject(
						object.getString("response")).getString("data"));
				JSONArray json_ads = JSON.parseArray(data_object.getString("ad"));
				// The carousel is rebuilt only when the ad array has entries; otherwise the ads
				// from the previous load stay.
				if (!StringUtils.isEmpty(json_ads) && !"[]".equals(json_ads.toString())) {
					parseAdsData(json_ads);
				}
				// The topic section is made visible and refilled on every "200" response.
				initZhuanTiView(data_object);

				JSONArray json_new_list = JSON.parseArray(data_object
						.getString("xinpin"));

				// handleNewList clears and refills the list the grid adapter reads.
				if (!StringUtils.isEmpty(json_new_list) && !"[]".equals(json_new_list)) {
					handleNewList(json_new_list);
				}
			}
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			// Stops the indicator, then hands over to onUrlFailure; the lists and views keep their
			// previous contents.
			mRefreshView.onRefreshComplete();
			onUrlFailure();
		}
	}

	/** 解析首页轮播图片数据 */
	private void parseAdsData(JSONArray jArr) {
		// Cleared first, so a refresh replaces the ads instead of appending to them.
		mAdsList.clear();
		for (int i = 0; i < jArr.size(); i++) {
			Adsbean bean = new Adsbean();
			JSONObject object_ad = jArr.getJSONObject(i);
			String img_url;
			// Addresses that do not start with "http" are treated as relative and prefixed with
			// the picture host.
			if (object_ad.getString("img_url").startsWith("http")) {
				img_url = object_ad.getString("img_url");
			} else {
				img_url = "http://pic.mall.example/"
						+ object_ad.getString("img_url");
			}
			String name = object_ad.getString("name");
			String goods_id = object_ad.getString("goods_id");
			String channel_url = object_ad.getString("channel_url");
			String sort_order = object_ad.getString("sort_order");
			bean.setImg_url(img_url);
			if (StringUtils.isEmpty(name)) {
				// This fallback name becomes the page title when the ad opens a channel page.
				bean.setName("示例商城分销");
			} else {
				bean.setName(name);
			}
			// An empty channel_url is left unset, which makes onAdItemClick open the goods detail
			// screen instead.
			if (!StringUtils.isEmpty(channel_url)) {
				bean.setChannel_url(channel_url);
			}
			if (!StringUtils.isEmpty(goods_id)) {
				bean.setGoods_id(goods_id);
			} else {
				// Without a goods_id the fixed id "11" is stored, so a click always has an id to
				// pass on.
				bean.setGoods_id("11");
			}
			bean.setSort_order(sort_order);
			mAdsList.add(bean);

		}
		// Restarts the carousel once the whole list is built.
		initAds();
	}

	/** 处理首页新品列表数据 */
	private void handleNewList(JSONArray jArr) {
		mGoodsList.clear();
		for (int i = 0; i < jArr.size(); i++) {
			GoodsNewListBean bean = new GoodsNewListBean();
			JSONObject jObj = jArr.getJSONObject(i);

			String goods_id = jObj.getString("goods_id");
			String goods_name = jObj.getString("goods_name");
			String fenxiao_price = jObj.getString("fenxiao_price");
			String img_url;
			if (jObj.getString("default_image").startsWith("http")) {
				img_url = jObj.getString("default_image");
			} else {
				img_url = "http://pic.mall.example/"
						+ jObj.getString("default_image");
			}

			bean.setGoods_id(goods_id);
			bean.setGoods_name(goods_name);
			bean.setDefault_image(img_url);
			bean.setFenxiao_price(fenxiao_price);
			mGoodsList.add(bean);
		}
		// Notified once, after the full refill, so the grid redraws from the new contents.
		mAdapter.notifyDataSetChanged();
	}

	/** 首页轮播图片 */
	private void initAds() {
		// The array has one slot per ad in the same order, so a gallery position maps directly to
		// an index in mAdsList.
		String[] resource = new String[mAdsList.size()];
		for (int i = 0; i < mAdsList.size(); i++) {
			String url = mAdsList.get(i).getImg_url();
			resource[i] = url;
		}
		mGallery.start(this, resource, 4000, mPointLL,
				R.drawable.ic_point_check, R.drawable.ic_point_normal);
	}

	/** 初始化专题ＶＩＥＷ */
	private void initZhuanTiView(JSONObject data_object) {
		// Shown on each successful load, even if every slot below is missing.
		homeZhuanTiHuoDong.setVisibility(View.VISIBLE);
		String icon_url;
		mZhuantiMoreUrl = data_object.getString("more_url");
		String imgStr1 = data_object.getString("img_1");
		// Each slot value is a JSON string whose object holds an image path and a target address;
		// a relative image path gets the cache host prefix, and an empty slot is skipped without
		// clearing its view or target.
		if(!StringUtils.isEmpty(imgStr1)){
			JSONObject jObj = JSON.parseObject(imgStr1);
			mZhuanTiImageUrl1 = jObj.getString("img_1_url");
			icon_url = jObj.getString("img_1");
			if (!icon_url.startsWith("http")) {
			  icon_url = "http://cache.mall.example:8080/" + icon_url;
			}
			mImageLoader.displayImage(icon_url, sviZhuanTiImg1,mImageOptions);
		}
		String imgStr2 = data_object.getString("img_2");
		if(!StringUtils.isEmpty(imgStr2)){
			JSONObject jObj = JSON.parseObject(imgStr2);
		    mZhuanTiImageUrl2 = jObj.getString("img_2_url");
		    icon_url = jObj.getString("img_2");
		    if (!icon_url.startsWith("http")) {
			  icon_url = "http://cache.mall.example:8080/" + icon_url;
			}
		    mImageLoader.displayImage(icon_url, sviZhuanTiImg2,mImageOptions);
		}
		String imgStr3 = data_object.getString("img_3");
		if(!StringUtils.isEmpty(imgStr3)){
			JSONObject jObj = JSON.parseObject(imgStr3);
		    mZhuanTiImageUrl3 = jObj.getString("img_3_url");
		    icon_url = jObj.getString("img_3");
		    if (!icon_url.startsWith("http")) {
			  icon_url = "http://cache.mall.example:8080/" + icon_url;
		    }
	        mImageLoader.displayImage(icon_url, sviZhuanTiImg3, mImageOptions);
		}
		String imgStr4 = data_object.getString("img_4");
		if(!StringUtils.isEmpty(imgStr4)){
			JSONObject jObj = JSON.parseObject(imgStr4);
		    mZhuanTiImageUrl4 = jObj.getString("img_4_url");
		    icon_url = jObj.getString("img_4");
		    if (!icon_url.startsWith("http")) {
			  icon_url = "http://cache.mall.example:8080/" + icon_url;
		    }
	        mImageLoader.displayImage(icon_url, sviZhuanTiImg4, mImageOptions);
		}
		String imgStr5 = data_object.getString("img_5");
		if(!StringUtils.isEmpty(imgStr5)){	
			JSONObject img5Obj = JSON.parseObject(imgStr5);
		    mZhuanTiImageUrl5 = img5Obj.getString("img_5_url");
		    icon_url = img5Obj.getString("img_5");
		    if (!icon_url.startsWith("http")) {
			  icon_url = "http://cache.mall.example:8080/" + icon_url;
		    }	
		    mImageLoader.displayImage(icon_url, sviZhuanTiImg5, mImageOptions);
		}
		// The ad slot uses the keys "ad_img" and "ad_img_url" and shows in the SizeAwareImageView3
		// view.
		String adImgStr = data_object.getString("ad_img");
		if(!StringUtils.isEmpty(adImgStr)){
			 JSONObject adImgObj = JSON.parseObject(adImgStr);
		     mZhuanTiImageUrlAds = adImgObj.getString("ad_img_url");
		     icon_url = adImgObj.getString("ad_img");
		     if (!icon_url.startsWith("http")) {
			    icon_url = "http://cache.mall.example:8080/" + icon_url;
		     }
		    mImageLoader.displayImage(icon_url, sviZhuanTiImgAds,mImageOptions);
	   }
		
	}

	/** 显示专题或分类H5界面 */
	private void showZhuanTiOrCate(String title, String url) {
		// CommonWebActivity receives the title and address through these two extras.
		Intent intent = new Intent(mContext, CommonWebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * 校验登录 API KEY，成功后发送 index 对应的消息
	 */
	private void isValidApiKey(int index) {
		// Stored before the request, because ValidCallback reads it only when the reply arrives; a
		// second tap before then overwrites it, and only the last destination is sent.
		mMSGIndex = index;
		// Both keys come from UserInfo and go in the query string.
		String url = "https://api.mall.example/v1.2/isValidApiKey?Authorization="
				+ UserInfo.getInstance().getApi_key() + "&Mobile_key="
				+ UserInfo.getInstance().getMobile_key();
		mHttp.doGet(url, new ValidCallback());
	}

	class ScanCodeCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// "code" is at the top level, while "data" and "message" sit inside the "response"
			// string.
			JSONObject resObj = JSON.parseObject(responseInfo.result);
			if (!StringUtils.isEmpty(resObj)) {
				String code = resObj.getString("code");
				JSONObject rspObj = JSON.parseObject(resObj.getString("response"));
				if (!StringUtils.isEmpty(code) && code.equals("200")) {
					JSONObject dataObj = rspObj.getJSONObject("data");
					// Type 0 opens "url" in the web page screen with an empty title; any other
					// type opens the goods detail for "goodsId".
					int type = dataObj.getIntValue("type");
					if (type == 0) {
						//跳H5
						String url = dataObj.getString("url");
						Intent intent = new Intent(mContext,CommonWebActivity.class);
						intent.putExtra("title", "");
						intent.putExtra("url", url);
						startActivity(intent);
						
					} else {
						//跳到详情
						String goods_id = dataObj.getString("goodsId");
						startActivity(new Intent(mContext,GoodsDetailActivity.class)
							.putExtra("goods_id", goods_id));
					}
				} else {
					// On a non-200 code the server's message is shown as a toast.
					String message = rspObj.getString("message");
					shortToast(message);
				}
			}

		}

		@Override
		public void onFailure(HttpException exception, String message) {
			onUrlFailure();
		}
	}

	class ValidCallback extends MyHttpCallback {
		@Override
		public void onStart() {
			// The dialog is built on the first check and then only shown again.
			if (mProDialog == null) {
				mProDialog = new ProgressDialog(mContext);
				mProDialog.setMessage("正在校验登录状态...");
			}
			mProDialog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The dialog is dismissed on both success and failure, so it never stays open after a
			// reply.
			mProDialog.dismiss();
			String code = JSON.parseObject(responseInfo.result).getString("code");
			if ("200".equals(code)) {
				// The handler opens the screen for the stored index; any other code sends the user
				// to log in.
				mHandler.sendEmptyMessage(mMSGIndex);
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			mProDialog.dismiss();
			onUrlFailure();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		// pos indexes mGoodsList directly, because the adapter is built on that list.
		intent.putExtra("goods_id", mGoodsList.get(pos).getGoods_id());
		startActivity(intent);
	}

	// 首页广告位广告点击事件监听
	@Override
	public void onAdItemClick(int curIndex) {
		// curIndex indexes mAdsList in the same order as the image array passed to the gallery in
		// initAds.
		String channel_url = mAdsList.get(curIndex).getChannel_url();
		if (StringUtils.isEmpty(channel_url)) {
			mContext.startActivity(new Intent(mContext,
					GoodsDetailActivity.class).putExtra("goods_id", mAdsList.get(
					curIndex).getGoods_id()));
		} else {
			Intent intent = new Intent(mContext, CommonWebActivity.class);
			intent.putExtra("title", mAdsList.get(curIndex).getName());
			intent.putExtra("url", channel_url);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the scanner are handled; a cancelled scan leaves meeting_id unchanged.
		if (requestCode == RC_CODE) {
			switch (resultCode) {
			case RESULT_OK:
				// 扫码结果为会议 id
				meeting_id = data.getExtras().getString("result");
				// The join request goes through mHandler with MSG_CODE, not through a direct call.
				mHandler.sendEmptyMessage(MSG_CODE);
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created when the field is initialised and bound to that thread's looper; it dispatches on
	 * msg.what to the codes defined above.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GOTO_WEIDIAN) {
				// 进入微店
				startActivity(new Intent(mContext, MyStoreActivity.class));
			} else if (msg.what == MSG_GOTO_RECOM) {
				// 推荐有奖
				startActivity(new Intent(mContext, RecommendActivity.class));
			} else if (msg.what == MSG_GOTO_EXPERT) {
				// 专家咨询
				Intent intent = new Intent(mContext, CommonWebActivity.class);
				intent.putExtra("title", "专家咨询");
				// The saved keys are appended to the expert page address so the page gets the
				// user's credentials.
				intent.putExtra("url", "https://m.mall.example/new_index.php?route=wap&app=service&act=specialist&status=app&api_key="
						+ UserInfo.getInstance().getApi_key() + "&mobile_key="
						+ UserInfo.getInstance().getMobile_key());
				startActivity(intent);
			} else if(msg.what == MSG_CODE){
			    // 加入会议
				RequestParams params = new RequestParams();
				params.addBodyParameter("meeting_id",meeting_id);
				params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
				mHttp.doPost("http://www.mall.example/ecduo_api/v1.2/addMeetingMember", 
									params, new ScanCodeCallBack());
				
			}
		}
	};

}
