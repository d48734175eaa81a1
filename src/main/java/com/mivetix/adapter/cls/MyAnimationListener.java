/*
 * Gives every AnimationListener callback an empty body, so start, end and repeat events do nothing
 * unless a subclass overrides them.
 */
package com.mivetix.adapter.cls;

import android.view.animation.Animation;

/**
 * 动画监听，只需重写用到的方法
 */
public class MyAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
