/*
 * Shows ad images in a Gallery that can advance on a timer, with an optional row of dot indicators
 * that follows the selection. start() stores the URLs, rebuilds one dot per image, sets a fresh
 * adapter and restarts the timer. Selection events then repaint the dots, and clicks pass the
 * image index to the listener. setAutoPlay takes effect at the next start(), and setSameSize takes
 * effect the next time an image view is bound.
 */
package com.mivetix.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivetix.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告轮播图：自动切换，下方圆点指示当前图片
 */
@SuppressWarnings("deprecation")
public class MyAdGallery extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	public interface MyOnItemClickListener {
		void onAdItemClick(int curIndex);
	}

	private MyOnItemClickListener mListener;
	/**
	 * The array starts empty rather than null, so the adapter and the switch task can read its
	 * length before start() is called.
	 */
	private String[] mUrls = new String[0];
	private LinearLayout mPointLayout;
	private int mFocusedDot, mNormalDot;
	private int mSwitchMillis;
	private boolean isAutoPlay = true;
	private boolean isSameSize;
	private final Handler mHandler = new Handler();
	/**
	 * Each run advances one image and wraps to 0 after the last; with 3 URLs the order is 0, 1, 2,
	 * 0. The task reposts itself on every run, even with one image or none, so only
	 * removeCallbacks stops the loop.
	 */
	private final Runnable mSwitchTask = new Runnable() {
		@Override
		public void run() {
			if (mUrls.length > 1) {
				setSelection((getSelectedItemPosition() + 1) % mUrls.length, true);
			}
			mHandler.postDelayed(this, mSwitchMillis);
		}
	};

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
	}

	public void setListener(MyOnItemClickListener listener) {
		this.mListener = listener;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.isAutoPlay = autoPlay;
	}

	/** true: 图片拉伸为相同大小；false: 按比例居中显示 */
	public void setSameSize(boolean sameSize) {
		this.isSameSize = sameSize;
	}

	/** 显示图片(可再次调用替换)，urls与pointLayout可为null */
	public void start(Context context, String[] urls, int switchMillis, LinearLayout pointLayout, int focusedDot, int normalDot) {
		// A null array becomes an empty one, which gives an empty gallery, no dots and no
		// switching.
		mUrls = urls == null ? new String[0] : urls;
		mSwitchMillis = switchMillis;
		mPointLayout = pointLayout;
		mFocusedDot = focusedDot;
		mNormalDot = normalDot;
		if (mPointLayout != null) {
			mPointLayout.removeAllViews();
			for (int i = 0; i < mUrls.length; i++) {
				ImageView dot = new ImageView(context);
				// This padding is in pixels, not dp.
				dot.setPadding(4, 0, 4, 0);
				mPointLayout.addView(dot);
			}
		}
		setAdapter(new AdAdapter());
		showDot(0);
		// Removing the old task first stops repeated start() calls from running several timers at
		// once.
		mHandler.removeCallbacks(mSwitchTask);
		if (isAutoPlay) {
			mHandler.postDelayed(mSwitchTask, mSwitchMillis);
		}
	}

	private void showDot(int index) {
		if (mPointLayout == null) {
			return;
		}
		// The loop uses the dots built in start(). The dot at index gets the focused image and
		// every other dot gets the normal image.
		for (int i = 0; i < mPointLayout.getChildCount(); i++) {
			((ImageView) mPointLayout.getChildAt(i)).setImageResource(i == index ? mFocusedDot : mNormalDot);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so it does not keep posting after the view leaves the window.
		mHandler.removeCallbacks(mSwitchTask);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			mListener.onAdItemClick(position);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		showDot(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	class AdAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return mUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view when the Gallery offers one.
			ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
			image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			image.setScaleType(isSameSize ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(mUrls[position], image, ImageLoaderUtils.getDefaultOptions());
			return image;
		}
	}
}
