/*
 * Shows a list of categories loaded from the server and, when one is tapped, submits it, saves it
 * in the shared UserInfo, registers its comma-separated tags with JPush and closes the page.
 * onCreate calls initData before initView because the adapter built in initView wraps the mDatas
 * list and reads the flag set in initData. The category request starts last, and GetCateCallBack
 * fills that same list. When the page is opened with isFromRegister, the ll_success banner is
 * shown and, once the categories arrive, slid upward by a background thread that posts steps to
 * mHandler. mHandler also carries tag-setting requests, including the delayed retries queued by
 * mTagsCallback.
 */
package com.mivetix.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.list.TagsListViewAdapter;
import com.mivetix.bean.TagsBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.BaseUtils;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 关注类目选择页面
 */

public class TagsChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.titlebar) private TitleBarView mTitleBar;
	@ViewInject(R.id.listview) private ListView mListview;
	@ViewInject(R.id.ll_success) private LinearLayout ll_success;
	
	private TagsListViewAdapter mAdapter;
	private List<TagsBean> mDatas;
	private ProgressDialog mDialog;
	private LoadingDialog mLoadingDialog;
	/**
	 * mHandler tells apart these message codes and MSG_SET_TAGS by msg.what alone, so all three
	 * values must stay distinct.
	 */
	private final int MSG_ANIM = 1;  //动画实现
	private final int MSG_ANIM_FINISH = 2;  //动画实现完成
	private boolean isFromRegister;
	/**
	 * Blocks a second submission while one request is pending; only doSubmit's two callbacks clear
	 * it.
	 */
	private boolean isUpdating;
	private final int MSG_SET_TAGS = 1002;
	//isFromRegister：true 表示从注册流程进来，隐藏返回键
	//false：显示返回键
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tags);
		ViewUtils.inject(this);
		initData();
		initView();
		String url="http://api.shop.example/v1.2/cate_list";
		mHttp.doGet(url, new GetCateCallBack());
		
	}
	
	@Override
	protected void initData() {
		mHttp=new MyHttpUtils(this);
		isFromRegister = getIntent().getBooleanExtra("isFromRegister", false);
		mDatas = new ArrayList<TagsBean>();
	}
	
	@Override
	protected void initView() {
		mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
		mTitleBar.setTitle("关注类目");
		if(!isFromRegister){
			mTitleBar.showLeftBtn(true);
		}
		mAdapter = new TagsListViewAdapter(mContext, mDatas , UserInfo.getInstance().getCate_str());
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
		if(isFromRegister){
			ll_success.setVisibility(View.VISIBLE);			
		}
	}
	
	//收回控件的自定义方法
	private void startAnim(){  
		new Thread(){
			@Override
			public void run() {
				// The loop counts from 100 down to 0, so it runs 101 times. Each pass posts one
				// step about 12 ms apart, so the slide takes roughly 1.2 s.
				for(int i=100;i >=0;i--){
					try {
						mHandler.sendEmptyMessage(MSG_ANIM);  //发送收回控件的消息
						sleep(12);  //滑动时间
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(MSG_ANIM_FINISH);
			};
		}.start();
	}
	 private Handler mHandler = new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			 if(msg.what == MSG_ANIM){
				 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_success.getLayoutParams();
				 // Each step raises the banner by height/100 using integer division. For example,
				 // a height of 250 moves it 2 px per step, and 101 steps give 202 px. This is why
				 // MSG_ANIM_FINISH sets topMargin to exactly -height before hiding the banner.
				 lp.topMargin -= lp.height/100;
				 ll_success.setLayoutParams(lp);
			 }else if(msg.what == MSG_ANIM_FINISH){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_success.getLayoutParams();
				lp.topMargin = -lp.height;
				ll_success.setLayoutParams(lp);
				ll_success.setVisibility(View.GONE);
			 }else if(msg.what == MSG_SET_TAGS){  //设置标签
				 // Runs on the main thread with a null alias and the tag set carried in msg.obj;
				 // the result goes to mTagsCallback.
				 JPushInterface.setAliasAndTags(getApplicationContext(), null,(Set<String>) msg.obj,mTagsCallback);
			 }
		}
	 };
	 private TagAliasCallback mTagsCallback = new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				switch (code) {
				// For result code 6002, the same tags are re-sent after 60000 ms, but only while
				// BaseUtils reports a connection; every other code is ignored.
				case 6002:
					if(BaseUtils.isConnected(getApplicationContext())){
					   mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS , tags), 1000 * 60);
					}
					break;
				default:
					break;
				}
			}
		};
	 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Taps arriving while isUpdating is set are dropped; pos indexes mDatas directly.
		if(!isUpdating){
			isUpdating = true;
			TagsBean bean = mDatas.get(pos);
			doSubmit(bean.getCate_str(), bean.getCate_name());
		}
	}
	public void doSubmit(final String cate_str , final String cate_name){
		// The dialog is cancelable, but dismissing it does not stop the request; the callback
		// still runs.
		mDialog = ProgressDialog.show(mContext, "", "正在提交数据...");
		mDialog.setCancelable(true);
		String authorization = UserInfo.getInstance().getApi_key();
		String mobile_key = UserInfo.getInstance().getMobile_key();  //手机标识
		String url="https://api.shop.example/v1.2/auto_cate?Mobile_key="+mobile_key+"&Authorization="+authorization+"&cate_str="+cate_str;
		mHttp.doGet(url,new MyHttpCallback(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				isUpdating = false;
				String text = responseInfo.result;
				JSONObject object = JSON.parseObject(text);
				String code = object.getString("code");
				// Any code other than 200 only closes the dialog and re-enables taps, leaving the
				// page open.
				if(code.equals("200")){
					UserInfo.getInstance().setCate_str(cate_str);
					UserInfo.getInstance().setCate_name(cate_name);
					// The choice is stored first, then the tags are set, listeners are notified
					// through the change_cate broadcast, and only then is the page finished.
					setTag(cate_str);
					TagsChooseActivity.this.sendBroadcast(new Intent("com.mivetix.activity.PersonalActivity.action.change_cate"));
					shortToast("关注类目成功");
					finish();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
				isUpdating = false;
				onUrlFailure();
			}
		});
	}
	/**
	 * 设置标签
	 * @param tag
	 */
	private void setTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			shortToast("标签为空");
			return;
		}
		//按","号分割字符串
		String[] sArray = tag.split(",");
		// A LinkedHashSet keeps split order and merges repeats. For example, "a,b,a" becomes {a,
		// b}. One invalid item aborts the whole set, so nothing is sent.
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String tagItem : sArray) {
			//检验标签格式是否合法
			if(!StringUtils.isValidTagAndAlias(tagItem)){
				shortToast("标签无效");
				return;
			}
			tagSet.add(tagItem);
		}
		// Routed through mHandler so that the first call and later retries reach JPush the same
		// way.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}
	class GetCateCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			mLoadingDialog.show();
		}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					mLoadingDialog.dismiss();
					String text = responseInfo.result;
						JSONObject object = JSON.parseObject(text);
						String code = object.getString("code");
						JSONObject responseObj = JSON.parseObject(object.getString("response"));
						if(code.equals("200")){
							List<TagsBean> datas = JSON.parseArray(responseObj.getString("data"), TagsBean.class);
							// Appends to mDatas, the list the adapter holds, so
							// notifyDataSetChanged is enough to show the rows.
							mDatas.addAll(datas);
							mAdapter.notifyDataSetChanged();
							// The banner slides away only after the list has been filled.
							if(isFromRegister){
								startAnim();
							}
						}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					mLoadingDialog.dismiss();
					onUrlFailure();
				}
		};
			
}
