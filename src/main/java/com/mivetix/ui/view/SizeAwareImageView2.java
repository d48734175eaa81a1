/*
 * Once a drawable is set, sizes the view to half the screen width with height at 6/10 of that
 * width. Without a drawable it measures normally.
 */
package com.mivetix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivetix.util.BaseUtils;

public class SizeAwareImageView2 extends ImageView {
	public SizeAwareImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity; the width is read once, at construction.
		screenWidth = BaseUtils.getWindowWidth((Activity) context);
	}

	private int screenWidth;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();

		if (d != null) {
			int width = screenWidth / 2;
			// A width of 1080 gives 540 by 540*6/10=324.
			int height = width * 6 / 10;
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
