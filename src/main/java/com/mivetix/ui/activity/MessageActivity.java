/*
 * Shows a paged list of messages fetched from the server and lets the user filter it by type
 * through a drop-down popup. getMessageFromServer sends the request. GetDataCallBack parses each
 * result into one of three lists: order messages, feedback messages, and everything else.
 * changeData then rebuilds the adapter's list mDatas from those lists for the type in mType.
 * mCurrentPage and isRefreshMsg are shared by the lifecycle methods, the pull listener and the
 * callback, and isRefreshMsg decides whether onResume reloads and whether the list scrolls to its
 * end. TypePopWindow's views are injected into this activity, so the type click handlers here
 * receive their clicks.
 */
package com.mivetix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.list.MessageListAdapter;
import com.mivetix.bean.MessageBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.activity.msg.MessageDetailActivity;
import com.mivetix.ui.activity.msg.MessageGoodsListActivity;
import com.mivetix.ui.activity.order.OrderListActivity;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.ui.web.ClientFeedbackActivity;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**消息列表页面
 * 
 * */
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code for every child screen opened from a list item; onActivityResult uses it to
	 * skip the reload on the next onResume.
	 */
	private final int REQUEST_MSG_ACT = 1;
	@ViewInject(value = R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(value = R.id.refresh_listview)
	private PullToRefreshListView mRefreshView;
	private ListView mListView;
	private MessageListAdapter mAdapter;
	/**
	 * Backing list handed to the adapter in initData; changeData clears and refills this same
	 * object, then calls notifyDataSetChanged.
	 */
	private List<MessageBean> mDatas;
	private boolean isAddOrderItem;//是否有最新订单item
	private boolean isAddMessageItem;//是否有最新客户反馈item
	@ViewInject(value = R.id.rl_network_error)
	private RelativeLayout rl_network_error;
	private LoadingDialog mLoadingDialog;
	/**
	 * Starts true so the first onResume loads page 1. A pull or a returning child screen sets it
	 * false, and changeData or the failure paths set it back to true.
	 */
	private boolean isRefreshMsg = true;//是否刷新消息列表
	/**
	 * The URL reads this value. Every full load sets it to 1 first and a pull pre-increments it. A
	 * failed or empty response decrements it, so the next pull asks for the same page again.
	 */
	private int mCurrentPage = 0;//当前请求页
	private int mLimit = 10;//每次请求数量
	@ViewInject(value = R.id.ll_no_more_msg)
	private LinearLayout ll_no_more_msg;
	private GetDataCallBack mCallBack;
	/**
	 * Value passed to changeData: "0" to "5" each pick one kind, and any other value, starting
	 * with "-1", shows the combined view.
	 */
	private String mType = "-1";//选中类型
	private TypePopWindow mPopWindow;
	/**
	 * Holds the messages of every type other than 2 and 5; changeData filters it by type for the
	 * 0, 1, 3 and 4 views.
	 */
	private List<MessageBean> mInfos;
	private List<MessageBean> mOrders;
	private List<MessageBean> mMessages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);
		// Injection must run before initView, which uses the injected title bar and refresh view.
		ViewUtils.inject(this);
		initData();
		initView();
	}
	
	@OnClick(value = { R.id.btn_re_load })
	private void onNoneNetworkClick(View v) {
		if (MyHttpUtils.isNetworkConnected(this)) {
			rl_network_error.setVisibility(View.GONE);
			mLoadingDialog.show();
			// Page 1 makes getMessageFromServer clear the cached lists before the reload, so
			// nothing is shown twice.
			mCurrentPage = 1;
			getMessageFromServer(mCurrentPage, mLimit);
		} else {
			shortToast("请检查网络是否已经连接");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (MyHttpUtils.isNetworkConnected(this)) {
			rl_network_error.setVisibility(View.GONE);
			// False only right after a child screen returns; that resume skips the reload once and
			// re-arms the flag.
			if (isRefreshMsg) {
				mLoadingDialog.show();
				mCurrentPage = 1;
				getMessageFromServer(mCurrentPage, mLimit);
			} else {
				isRefreshMsg = true;
			}
		} else {
			rl_network_error.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
   protected void initData() {
		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<MessageBean>();
		mOrders = new ArrayList<MessageBean>();
		mMessages = new ArrayList<MessageBean>();
		mInfos = new ArrayList<MessageBean>();
		mAdapter = new MessageListAdapter(mContext, mDatas);
		mCallBack = new GetDataCallBack();
   }
	@Override
	protected void initView() {
		mTitleBar.setTitle("所有消息");
		mTitleBar.showLieBiaoBtn(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built lazily on the first tap; a tap while it is open closes it
				// through showPopupWindow.
				if (mPopWindow == null) {
					mPopWindow = new TypePopWindow((Activity) mContext);
				}
				if (!MyHttpUtils.isNetworkConnected(mContext)) {
					shortToast("请检查网络是否已经连接");
				} else {
					mPopWindow.showPopupWindow(v);
				}
			}
		});
		mLoadingDialog = DialogUtils.getLoadingDialog(this);
		mListView = mRefreshView.getRefreshableView();
		// Only pulling from the top is enabled, and that pull loads the next page rather than
		// reloading page 1.
		mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (MyHttpUtils.isNetworkConnected(mContext)) {
					// Stops changeData from jumping to the last row when this page arrives. Parsed
					// items are inserted at the front, so the new rows appear at the top where the
					// user is.
					isRefreshMsg = false;
					getMessageFromServer(++mCurrentPage, mLimit);
				} else {
					// Without a network the spinner stops at once and the page counter is left
					// untouched.
					mRefreshView.onRefreshComplete();
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void getMessageFromServer(int page, int limit) {
		String cate_str = "jewelry";
		// The URL reads the mCurrentPage and mLimit fields, not the parameters. page only
		// decides whether the lists are cleared, so callers set mCurrentPage before calling.
		String url = "https://api.shop.example/v1.2/moreMessage?cate_str="+ cate_str +"&page=" + mCurrentPage + "&limit=" + mLimit;
		// user_id is appended only for a logged-in user with a non-empty id; otherwise the request
		// goes out without it.
		if (UserInfo.getInstance().isLogin() && !StringUtils.isEmpty(UserInfo.getInstance().getUserId())) {
			url = url + "&user_id=" + UserInfo.getInstance().getUserId();
		}
		// Only page 1 drops the cached messages; any other page adds to what is already held.
		if (page == 1) {
			mDatas.clear();
			mOrders.clear();
			mMessages.clear();
			mInfos.clear();
		}
		mHttp.doGet(url, mCallBack);
	}
	
	/**
	 * Types 0, 1, 3 and 4 filter mInfos by bean type, while 2 and 5 copy mOrders or mMessages
	 * whole. Any other value shows all of mInfos plus one item from each of the other two lists.
	 * With mInfos [a, b], mOrders [o2, o1] and mMessages [m1], the combined view is a, b, m1, o1.
	 */
	private void changeData(String type) {
		if (type.equals("0")) {
			mTitleBar.setTitle("文本消息");
			mDatas.clear();
			for (MessageBean bean : mInfos) {
				if (bean.getType().equals("0")) {
					mDatas.add(bean);
				} 
			}
			if (mDatas.size() == 0) {
				ll_no_more_msg.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.GONE);
			} else {
				ll_no_more_msg.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		} else if (type.equals("1")) {
			mTitleBar.setTitle("产品消息");
			mDatas.clear();
			for (MessageBean bean : mInfos) {
				if (bean.getType().equals("1")) {
					mDatas.add(bean);
				} 
			}
			if (mDatas.size() == 0) {
				ll_no_more_msg.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.GONE);
			} else {
				ll_no_more_msg.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		} else if (type.equals("2")) {
			mTitleBar.setTitle("订单消息");
			mDatas.clear();
			mDatas.addAll(mOrders);
			if (mDatas.size() == 0) {
				ll_no_more_msg.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.GONE);
			} else {
				ll_no_more_msg.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		} else if (type.equals("3")) {
			mTitleBar.setTitle("产品上架");
			mDatas.clear();
			for (MessageBean bean : mInfos) {
				if (bean.getType().equals("3")) {
					mDatas.add(bean);
				} 
			}
			if (mDatas.size() == 0) {
				ll_no_more_msg.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.GONE);
			} else {
				ll_no_more_msg.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		} else if (type.equals("4")) {
			mTitleBar.setTitle("产品下架");
			mDatas.clear();
			for (MessageBean bean : mInfos) {
				if (bean.getType().equals("4")) {
					mDatas.add(bean);
				} 
			}
			if (mDatas.size() == 0) {
				ll_no_more_msg.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.GONE);
			} else {
				ll_no_more_msg.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		} else if (type.equals("5")) {
			mTitleBar.setTitle("客户反馈");
			mDatas.clear();
			mDatas.addAll(mMessages);
			if (mDatas.size() == 0) {
				ll_no_more_msg.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.GONE);
			} else {
				ll_no_more_msg.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			mTitleBar.setTitle("所有消息");
			mDatas.clear();
			// Both flags are reset just before they are tested, so the combined view always
			// appends the last element of mMessages and of mOrders when those lists are non-empty.
			// Because items are inserted at index 0, that last element is the earliest one
			// inserted since the last page-1 reload.
			isAddMessageItem = false;
			isAddOrderItem = false;
			mDatas.addAll(mInfos);
			if (!isAddMessageItem && mMessages.size() > 0) {
				mDatas.add(mMessages.get(mMessages.size() - 1));
				isAddMessageItem = true;
			}
			if (!isAddOrderItem && mOrders.size() > 0) {
				mDatas.add(mOrders.get(mOrders.size() - 1));
				isAddOrderItem = true;
			}
			if (mDatas.size() == 0) {
				ll_no_more_msg.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.GONE);
			} else {
				ll_no_more_msg.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}
		// After a page-1 load or a filter change the list jumps to its last row. After a pull the
		// position is kept and the flag is re-armed for the next call.
		if (isRefreshMsg) {
			mListView.setSelectionFromTop(mDatas.size(), 0);
		} else {
			isRefreshMsg = true;
		}
	}
	
	/**
	 * One shared instance handles every response of getMessageFromServer; both outcomes close the
	 * loading dialog and the pull spinner first.
	 */
	class GetDataCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mLoadingDialog.dismiss();
			mRefreshView.onRefreshComplete();
			String data = responseInfo.result;
			// Expects the body as an object whose response member carries error, message and data.
			JSONObject responseObj = JSON.parseObject(data).getJSONObject("response");
			boolean error = responseObj.getBooleanValue("error");
			String message = responseObj.getString("message");
			if (!error) {
				String dataStr = responseObj.getString("data");
				if (!StringUtils.isEmpty(dataStr)) {
					// data is an array of arrays. Only element 0 of each inner array is read, as a
					// string that is parsed again into a MessageBean.
					JSONArray jArr = responseObj.getJSONArray("data");
					for (int i = 0; i < jArr.size(); i++) {
						JSONArray childArr = jArr.getJSONArray(i);
						String beanStr = childArr.getString(0);
						MessageBean bean = JSON.parseObject(beanStr, MessageBean.class);
						String type = bean.getType();
						bean.setTitle(StringUtils.ToDBC(bean.getTitle()));
						bean.setContent(StringUtils.ToDBC(bean.getContent()));
						//订单消息、客户反馈和其他消息分别插到各自列表的第0条
						if (type.equals("2")) {
							// Each list therefore holds items in reverse arrival order: a data
							// array [x, y] becomes [y, x] in front of the earlier contents.
							mOrders.add(0, bean);
						} else if (type.equals("5")) {
							mMessages.add(0, bean);
						} else {
							mInfos.add(0, bean);
						}
					}
					// New items are shown through the current filter, so a pull while a type is
					// selected adds only rows of that type to the view.
					changeData(mType);
				} else {
					shortToast("没有更多的数据了");
					// An empty data field is treated as the end of the pages. The counter steps
					// back, and isRefreshMsg is re-armed here because changeData, which would
					// otherwise do it, is not called.
					mCurrentPage = mCurrentPage - 1;
					isRefreshMsg = true;
				}
			} else {
				shortToast(message);
				mCurrentPage = mCurrentPage - 1;
				isRefreshMsg = true;
			}
		}

		@Override
		public void onFailure(HttpException exception, String errorMsg) {
			mLoadingDialog.dismiss();
			mRefreshView.onRefreshComplete();
			// Same rollback as the empty-data path, so the next pull retries the failed page.
			mCurrentPage = mCurrentPage - 1;
			isRefreshMsg = true;
			onUrlFailure();
		}
	}
	
	/**点击消息条目*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos - 1 maps the list position to mDatas, treating position 0 as not a data row. Types
		// outside 0 to 5 open nothing.
		MessageBean bean = mDatas.get(pos - 1);
		String type = bean.getType();
		if (type.equals("0")) {//文本消息
			startActivityForResult(new Intent(mContext, MessageDetailActivity.class)
			.putExtra("id", bean.getId()).putExtra("time", bean.getPush_time()).putExtra("title", bean.getTitle()), REQUEST_MSG_ACT);
		} else if (type.equals("1")) {//产品消息
			startActivityForResult(new Intent(mContext, MessageGoodsListActivity.class).putExtra("title", bean.getTitle()).putExtra("type_id", bean.getType_id()), REQUEST_MSG_ACT);
		} else if (type.equals("2")) {//订单消息,跳转到订单列表
			startActivityForResult(new Intent(mContext, OrderListActivity.class).putExtra("status", 30), REQUEST_MSG_ACT);
		} else if (type.equals("3")) {//产品上架
			// Types 3 and 4 open the same screen with no extras.
			startActivityForResult(new Intent(mContext, UpGoodsListActivity.class), REQUEST_MSG_ACT);
		} else if (type.equals("4")) {//产品下架
			startActivityForResult(new Intent(mContext, UpGoodsListActivity.class), REQUEST_MSG_ACT);
		} else if (type.equals("5")) {//客户反馈
			Intent intent = new Intent(mContext, ClientFeedbackActivity.class);
			startActivityForResult(intent, REQUEST_MSG_ACT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a screen opened here, whatever its result code, makes the following
		// onResume skip the reload.
		if (requestCode == REQUEST_MSG_ACT) {
			isRefreshMsg = false;
		}
	}
	
	/**
	 * These handlers are bound to views in the popup's layout, which TypePopWindow injects into
	 * this activity, so the popup exists whenever they run. Each sets mType first so later page
	 * loads keep the same filter.
	 */
	@OnClick(value = R.id.ll_type_text)
	private void onTypeTextClick(View view) {
		mType = "0";
		changeData(mType);
		mPopWindow.dismiss();
	}
	@OnClick(value = R.id.ll_type_produt)
	private void onTypeProdutClick(View view) {
		mType = "1";
		changeData(mType);
		mPopWindow.dismiss();
	}
	@OnClick(value = R.id.ll_type_order)
	private void onTypeOrderClick(View view) {
		mType = "2";
		changeData(mType);
		mPopWindow.dismiss();
	}
	@OnClick(value = R.id.ll_type_up)
	private void onTypeUpClick(View view) {
		mType = "3";
		changeData(mType);
		mPopWindow.dismiss();
	}
	@OnClick(value = R.id.ll_type_down)
	private void onTypeDownClick(View view) {
		mType = "4";
		changeData(mType);
		mPopWindow.dismiss();
	}
	@OnClick(value = R.id.ll_type_client)
	private void onTypeClientClick(View view) {
		mType = "5";
		changeData(mType);
		mPopWindow.dismiss();
	}
	@OnClick(value = R.id.ll_type_all)
	private void onTypeAllClick(View view) {
		mType = "-1";
		changeData(mType);
		mPopWindow.dismiss();
	}
	
	/**
	 * Filled from the popup layout when TypePopWindow's constructor injects its content view into
	 * the activity.
	 */
	@ViewInject(value = R.id.ll_type_all)
	private LinearLayout ll_type_all;
	@ViewInject(value = R.id.ll_type_text)
	private LinearLayout ll_type_text;
	@ViewInject(value = R.id.ll_type_produt)
	private LinearLayout ll_type_produt;
	@ViewInject(value = R.id.ll_type_order)
	private LinearLayout ll_type_order;
	@ViewInject(value = R.id.ll_type_up)
	private LinearLayout ll_type_up;
	@ViewInject(value = R.id.ll_type_down)
	private LinearLayout ll_type_down;
	@ViewInject(value = R.id.ll_type_client)
	private LinearLayout ll_type_client;
	
	/**
	 * Drop-down holding the type choices; it is a third of the screen width wide and as tall as
	 * its content.
	 */
	public class TypePopWindow extends PopupWindow {
		private View contentView;
		
		public TypePopWindow(Activity context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.popview_msg_type, null);
			// Injecting with the activity as target binds these views to the activity's ll_type_
			// fields and onType handlers, which is how a choice reaches changeData.
			ViewUtils.inject(context, contentView);
			// 设置弹出和消失效果
			setAnimationStyle(R.style.order_status_popup_anim);
			// 设置弹出窗体的View
			setContentView(contentView);
			int w = context.getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕的宽度
			setWidth(w / 3);// 设置弹出窗体的宽
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
			// Together with outside-touchable, a touch outside the popup dismisses it.
			setFocusable(true);
			setOutsideTouchable(true);
			update();
			ColorDrawable dw = new ColorDrawable(0);// 实例化一个透明的ColorDrawable
			setBackgroundDrawable(dw);// 设置弹出窗体的背景
		}

		/**
		 * Toggles the popup: opens it directly below the anchor with no offset, or closes it if it
		 * is already showing.
		 */
		public void showPopupWindow(View parent) {
			if (!isShowing()) {
				// 以下拉方式显示popupwindow
				showAsDropDown(parent, 0, 0);
			} else {
				dismiss();
			}
		}
	}
}
