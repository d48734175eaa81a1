/*
 * First-launch guide screen. Tapping enter stores is_guide_show as true, opens MainActivity and
 * finishes this activity, so back does not return here.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivetix.R;
import com.mivetix.ui.BaseActivity;
import com.mivetix.util.SharedPreferUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 首次启动的引导页，看过后不再显示
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.btn_enter)
	private void onEnterClick(View v) {
		SharedPreferUtils.setConfig(mContext, "is_guide_show", true);
		startActivity(new Intent(mContext, MainActivity.class));
		finish();
	}
}
