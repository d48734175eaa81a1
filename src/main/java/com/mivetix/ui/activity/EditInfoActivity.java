/*
 * Edits one field of the current user, email or gender, chosen by the index extra: initView shows
 * the matching section filled from UserInfo, the sex rows update mGender through setSelected, and
 * the title bar's right button checks and posts the change. UpdateCallBack shows a progress dialog
 * for the request and, on code 200, copies the sent value into UserInfo before closing the screen,
 * so the stored profile changes only after the server accepts it.
 */
package com.mivetix.ui.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改用户信息界面
 * @ClassName: EditInfoActivity
 */
public class EditInfoActivity extends BaseActivity implements TitleBarView.ITitleBarListener {
	/**
	 * Values of the index extra; they choose which section initView shows and which field
	 * onRightBtnClick sends, and any other value shows neither.
	 */
	public static final int INDEX_NONE = 0;
	public static final int INDEX_EMAIL = 1;
	public static final int INDEX_SEX = 2;
	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;

	@ViewInject(R.id.iv_error)
	private ImageView iv_error;
	@ViewInject(R.id.et_edit_info)
	private EditText et_edit_info;
	@ViewInject(R.id.rl_email)
	private RelativeLayout rl_email;

	@ViewInject(R.id.ll_sex)
	private LinearLayout ll_sex;
	@ViewInject(R.id.rl_sex_none)
	private RelativeLayout rl_sex_none;
	@ViewInject(R.id.rl_sex_man)
	private RelativeLayout rl_sex_man;
	@ViewInject(R.id.rl_sex_wman)
	private RelativeLayout rl_sex_wman;
	@ViewInject(R.id.iv_sex_none_ic)
	private ImageView iv_sex_none_ic;
	@ViewInject(R.id.iv_sex_man_ic)
	private ImageView iv_sex_man_ic;
	@ViewInject(R.id.iv_sex_wman_ic)
	private ImageView iv_sex_wman_ic;

	private String mTitle;
	/**
	 * Copy of the index extra, one of the INDEX constants; the callback reads it again to know
	 * which field to store.
	 */
	private int mState;// 0,1,2
	private String mEmail;
	/**
	 * 0, 1 or 2 for rl_sex_none, rl_sex_man and rl_sex_wman in that order; it is sent and stored
	 * as text.
	 */
	private int mGender;// 0,1,2
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_editinfo);
		ViewUtils.inject(this);
		mHttp = new MyHttpUtils(this);
		mTitle = getIntent().getStringExtra("title");
		// Falls back to INDEX_NONE when the extra is missing.
		mState = getIntent().getIntExtra("index", INDEX_NONE);
		initView();
	}

	@Override
	public void initView() {
		mTitleBar.setTitle(mTitle);
		mTitleBar.showLeftBtn(true);
		mTitleBar.showRightBtn(true);
		mTitleBar.setListener(this);

		if (mState == INDEX_EMAIL) {
			rl_email.setVisibility(View.VISIBLE);
			et_edit_info.setText(UserInfo.getInstance().getEmail());
		} else if (mState == INDEX_SEX) {
			String sex = UserInfo.getInstance().getSex();
			// An empty stored sex means index 0; otherwise the text is parsed as the index, e.g. 2
			// ticks the third row.
			if (StringUtils.isEmpty(sex)) {
				setSelected(0);
			} else {
				setSelected(Integer.valueOf(sex));
			}
			ll_sex.setVisibility(View.VISIBLE);
		}

		// The error icon clears the email field.
		iv_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_edit_info.setText("");
			}
		});

	}

	@OnClick(R.id.rl_sex_man)
	private void onSexManClick(View v) {
		setSelected(1);
	}

	@OnClick(R.id.rl_sex_wman)
	private void onSexWManClick(View v) {
		setSelected(2);
	}

	@OnClick(R.id.rl_sex_none)
	private void onSexNoneClick(View v) {
		setSelected(0);
	}

	/**
	 * Ticks only the row for index and blanks the other two with an empty ColorDrawable; an index
	 * outside 0 to 2 blanks all three but is still stored in mGender.
	 */
	private void setSelected(int index) {
		if (index == 0) {
			iv_sex_none_ic.setImageResource(R.drawable.ic_tick);
		} else {
			iv_sex_none_ic.setImageDrawable(new ColorDrawable());
		}

		if (index == 1) {
			iv_sex_man_ic.setImageResource(R.drawable.ic_tick);
		} else {
			iv_sex_man_ic.setImageDrawable(new ColorDrawable());
		}

		if (index == 2) {
			iv_sex_wman_ic.setImageResource(R.drawable.ic_tick);
		} else {
			iv_sex_wman_ic.setImageDrawable(new ColorDrawable());
		}
		mGender = index;
	}

	@Override
	public void onRightBtnClick() {
		// The credentials go in the query string, while the changed field goes in the POST body.
		String url = "https://api.shop.example/v1.2/editMember" + "?Mobile_key=" + UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key();
		RequestParams params = new RequestParams();
		// The email must be non-empty and pass emailValidate; otherwise a toast is shown and
		// nothing is sent.
		if (mState == INDEX_EMAIL) {
			mEmail = et_edit_info.getText().toString();
			if (StringUtils.isEmpty(mEmail)) {
				shortToast("请输入邮箱");
				return;
			}

			if (!(StringUtils.emailValidate(mEmail))) {
				shortToast("请输入正确的邮箱格式");
				return;
			}
			params.addBodyParameter("email", mEmail);
		} else if (mState == INDEX_SEX) {
			// mGender already holds a value here, because initView called setSelected for the sex
			// section.
			params.addBodyParameter("gender", mGender + "");
		}
		mHttp.doPost(url, params, new UpdateCallBack());
	}

	class UpdateCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			// The dialog can be cancelled, which only hides it; the request goes on.
			mDialog = ProgressDialog.show(mContext, "", "正在提交...");
			mDialog.setCancelable(true);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mDialog.dismiss();
			JSONObject jObj = JSON.parseObject(responseInfo.result);
			String code = jObj.getString("code");
			if ("200".equals(code)) {
				// Only the field that was sent is written to UserInfo, and only after code 200.
				if (mState == INDEX_EMAIL) {
					UserInfo.getInstance().setEmail(mEmail);
				} else if (mState == INDEX_SEX) {
					UserInfo.getInstance().setSex(mGender+"");
				}
				shortToast("修改成功");
				finish();
			} else {
				shortToast("修改失败");
			}
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			// A failed request leaves UserInfo and the screen as they were.
			mDialog.dismiss();
			onUrlFailure();
		}
	}

}
