/*
 * First step of password recovery: the user enters a phone number and the text of a generated
 * image code. Only when the number passes the phone check and the code matches, ignoring case,
 * does it open ResetPasswordActivity with the number and isFromInfo, then close. When started with
 * isFromInfo, the number is filled in and locked. mCode is reread from Code each time a new bitmap
 * is drawn.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivetix.R;
import com.mivetix.ui.BaseActivity;
import com.mivetix.util.Code;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 找回密码
 * @ClassName: FindPasswordActivity
 */
public class FindPasswordActivity extends BaseActivity {

	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.iv_code)
	private ImageView iv_code;
	@ViewInject(R.id.btn_next)
	private Button btn_next;
	
	/**产生的图片验证码 */
	private String mCode;
	private boolean isFromInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_pwd);
		ViewUtils.inject(this);
		
		// getCode is read right after createBitmap, the same order used when the image is tapped.
		iv_code.setImageBitmap(Code.getInstance().createBitmap());
		mCode = Code.getInstance().getCode();
		isFromInfo = getIntent().getBooleanExtra("isFromInfo", false);
		if(isFromInfo){
			String phoneNumber = getIntent().getStringExtra("phoneNumber");
			et_phone.setText(phoneNumber);
			et_phone.setClickable(false);
			et_phone.setEnabled(false);
		}
	}
	
	@OnClick(R.id.rl_back)
	private void onBackClick(View v){
		finish();
	}
	
	@OnClick(R.id.btn_next)
	private void onNextClick(View v){
		onFindPwdNext();
	}
	
	@OnClick(R.id.iv_code)
	private void onIvCodeClick(View v){
		// Tapping the image draws a new code and replaces mCode, so an answer typed for the old
		// image fails.
		iv_code.setImageBitmap(Code.getInstance().createBitmap());
		mCode = Code.getInstance().getCode();
	}
	

	/**下一步此时验证手机号和输入code命名 */
	private void onFindPwdNext() {
		String phone = et_phone.getText().toString();
		if(StringUtils.isEmpty(phone)||!StringUtils.isPhone(phone)){
			shortToast("请填写正确的手机号码!");
			return;
		}
		
		String code = et_code.getText().toString();
		// Both sides are lower-cased, so e.g. aB3x typed for AB3X passes.
		if (!(mCode.toLowerCase().equals(code.toLowerCase()))) {
			shortToast(R.string.es_imgcode_error);
			return;
		}
		
		Intent intent = new Intent(mContext, ResetPasswordActivity.class);
		intent.putExtra("phoneNumber", phone);
		intent.putExtra("isFromInfo", isFromInfo);
		startActivity(intent);
		// This screen closes, so going back from the reset screen does not return here.
		finish();
		
	}
}
