/*
 * Shows the About screen: a title bar with a back button, and the app's version name read through
 * BaseUtils.
 */
package com.mivetix.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.BaseUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.tv_version)
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		// Has to run after setContentView so the annotated views can be found in the inflated
		// layout. initView then uses them.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle("关于我们");
		mTitleBar.showBackNoTxt(true);
		tv_version.setText("版本 " + BaseUtils.getVersionName(mContext));
	}
}
