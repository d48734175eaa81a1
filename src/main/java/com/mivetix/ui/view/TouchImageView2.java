/*
 * An ImageView that switches to matrix scaling on the first touch. After that, two fingers zoom
 * between 1x and mMaxZoom, and one finger drags the image while it is zoomed. mBase holds the
 * matrix the image had when first touched, and mMatrix adds scale and translation on top of it.
 * mScale tracks the total zoom so that each pinch step can be clamped.
 */
package com.mivetix.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、缩放后可拖动的图片
 */
public class TouchImageView2 extends ImageView {

	private final Matrix mBase = new Matrix();
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final PointF mLast = new PointF();
	private float mScale = 1f;
	private float mMaxZoom = 3f;

	public TouchImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the total zoom and then applies only its ratio to the previous zoom. For
				// example, at 2.5x with a maximum of 3 and a step factor of 1.5, scale becomes 3
				// and the applied factor is 1.2.
				float scale = Math.max(1f, Math.min(mMaxZoom, mScale * detector.getScaleFactor()));
				float factor = scale / mScale;
				mScale = scale;
				if (mScale == 1f) {
					// Back at 1x the matrix is reset to the base, which drops any panning.
					mMatrix.set(mBase);
				} else {
					mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				}
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.mMaxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX) {
			// 首次触摸时以当前显示位置为缩放基准
			mBase.set(getImageMatrix());
			mMatrix.set(mBase);
			setScaleType(ScaleType.MATRIX);
		}
		mScaleDetector.onTouchEvent(event);
		// Drags only when zoomed in and not in the middle of a pinch, moving the image by the
		// distance since the previous event.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mScale > 1f && !mScaleDetector.isInProgress()) {
			mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
			setImageMatrix(mMatrix);
		}
		mLast.set(event.getX(), event.getY());
		// While the image is zoomed the parent may not intercept touches, so a drag pans the image
		// instead of scrolling the container.
		getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		return true;
	}
}
