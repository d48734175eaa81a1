/*
 * Reuses the shop page screen with its own title and page name.
 */
package com.mivetix.ui.web;

/**
 * 推荐有奖：商城手机站的页面
 */
public class RecommendActivity extends MyStoreActivity {

	public RecommendActivity() {
		mTitle = "推荐有奖";
		mApp = "recommend";
	}
}
