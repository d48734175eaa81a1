/*
 * Shows a full-screen, swipeable gallery of goods images passed in through the Intent's "imgs"
 * list, opening at the "curIndex" extra. initData inflates one zoomable page per image up front
 * and starts loading each image, and initView hands those pages to a ViewPager and keeps a 1-based
 * "current / total" counter in step with swipes.
 */
package com.mivetix.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.adapter.list.MyPagerAdapter;
import com.mivetix.bean.Adsbean;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.view.DualModeTitlebar;
import com.mivetix.ui.view.TouchImageView2;
import com.mivetix.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看商品大图的界面
 */
public class GoodsImageActivity extends BaseActivity {

	private DualModeTitlebar mTitlebar;
	private List<Adsbean> mImgs;
	private ViewPager mViewPager;
	private TextView tv_page, tv_total_page;
	private LayoutInflater mInflater;
	private List<View> mViewList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int curIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_imgs);
		this.initData();
		this.initView();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		mImgs = (List<Adsbean>) bundle.getSerializable("imgs");
		curIndex = bundle.getInt("curIndex");
		mInflater = LayoutInflater.from(this);
		mViewList = new ArrayList<View>();
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions(
				R.drawable.image_loading, Bitmap.Config.RGB_565);
		// Every page is built before the pager exists, so all images start loading at once and the
		// page count always equals mImgs.size().
		for (int i = 0; i < mImgs.size(); i++) {
			View v = mInflater.inflate(R.layout.view_pager_goods_img, null);
			// The image field is overwritten on every pass, so after the loop it refers only to
			// the last page's view.
			image = (TouchImageView2) v.findViewById(R.id.imgview);
			String url = mImgs.get(i).getImg_url();
			imageLoader.displayImage(url, image, options);
			image.setMaxZoom(4f);
			mViewList.add(v);
		}
	}

	@Override
	protected void initView() {
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("大图预览");

		tv_page = (TextView) findViewById(R.id.tv_page);
		tv_total_page = (TextView) findViewById(R.id.tv_total_page);


		tv_total_page.setText(mImgs.size() + "");
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyPagerAdapter(mViewList));
		// curIndex is zero-based while the label is one-based; for example, curIndex 2 selects the
		// third page and shows "3".
		mViewPager.setCurrentItem(curIndex);
		tv_page.setText((curIndex + 1) + "");
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The counter is refreshed only when a page becomes selected, not while the user
				// is still dragging.
				tv_page.setText((position + 1) + "");
			}
		});
	}

	TouchImageView2 image;

	long lastTime;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return super.onTouchEvent(ev);
	}
}
