/*
 * Shows the signed-in user's account details from the UserInfo singleton and lets the user change
 * the birthday and avatar here, or change email, sex, category, address and password on other
 * screens. A date picked in the picker is stored in mBirthday and posted through mHandler as an
 * xUtils POST, whose callback updates the label and the singleton only when the response code is
 * "200". An avatar goes from camera or gallery to a 200×200 crop, then to a JPEG in the external
 * cache, then to a multipart upload on a background thread that reports back to mHandler. All of
 * these stages share mUserHeadPath, so each one relies on the path the stage before it set.
 */
package com.mivetix.ui.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivetix.R;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.ActionSheetDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.ImageLoaderUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.NetUtil;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的账户
 * 
 */
public class MyInfoActivity extends BaseActivity {
	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.iv_user_head)
	private ImageView iv_user_head;
	@ViewInject(R.id.tv_username)
	private TextView tv_username;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_cate)
	private TextView tv_cate;
	@ViewInject(R.id.tv_email)
	private TextView tv_email;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;

	@ViewInject(R.id.rl_username)
	private RelativeLayout rl_username;
	@ViewInject(R.id.rl_phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.rl_email)
	private RelativeLayout rl_email;
	@ViewInject(R.id.rl_sex)
	private RelativeLayout rl_sex;
	@ViewInject(R.id.rl_date)
	private RelativeLayout rl_date;
	@ViewInject(R.id.rl_address)
	private RelativeLayout rl_address;
	@ViewInject(R.id.rl_safe)
	private RelativeLayout rl_safe;

	/**
	 * Created on the first date click and reused afterwards, so its starting date is taken from
	 * UserInfo only once.
	 */
	private DatePickerDialog mDateDialog;
	private ProgressDialog mDialog;

	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Last birthday submitted, in year-month-day form without zero padding; new picks are compared
	 * with it so that an unchanged date sends no request.
	 */
	private String mBirthday;

	/**
	 * Path of the temporary JPEG: first the camera output file, then the saved crop; an empty
	 * value means there is no file to delete.
	 */
	private String mUserHeadPath;
	private Bitmap mHeadBitmap;

	/**
	 * REQUEST_CATE and MSG_UPLOAD_SUCCESS are both 1, but one is matched only in onActivityResult
	 * and the other only in handleMessage, so they never meet.
	 */
	private final int REQUEST_CATE = 0x01;
	private final int REQUEST_PHOTO = 100;
	private final int REQUEST_CROP = 101;
	private final int MSG_UPLOAD_SUCCESS = 0x01;
	private final int MSG_UPLOAD_ERROR = 0x02;
	private final int MSG_DATE = 0x03;

	/**
	 * Created with the activity, so it is bound to the main looper; the upload thread and the date
	 * listener post here so that views are touched only on the main thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MSG_DATE){
				// The mobile key and API key from UserInfo travel as query parameters, while the
				// body carries only the birthday field.
				String url = "https://api.store.example/v1.2/editMember?Mobile_key="+UserInfo.getInstance().getMobile_key()+"&Authorization="+UserInfo.getInstance().getApi_key();
				RequestParams params = new RequestParams();
				params.addBodyParameter("birthday", mBirthday);
				mHttp.doPost(url, params, new UpdateCallBack());
			}else if (msg.what == MSG_UPLOAD_SUCCESS) {
				// mHeadBitmap is set from the crop result before the file is saved, so it is
				// non-null on the normal upload path.
				if (mHeadBitmap != null) {
					iv_user_head.setImageBitmap(mHeadBitmap);
					sendBroadcast(new Intent("com.mivetix.activity.PersonalActivity.action.update_info"));
					shortToast("上传头像成功");
				} else {
					shortToast("上传头像失败");
				}
				// deleteFile does nothing once mUserHeadPath is empty, so calling it here after
				// the upload thread's own cleanup is harmless.
				deleteFile();
			} else if (msg.what == MSG_UPLOAD_ERROR) {
				shortToast("上传头像失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myinfo);
		ViewUtils.inject(this);
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = ImageLoaderUtils.getDefaultOptions();
		initView();
		// mHttp is assigned after initView, so initView must not start any request.
		mHttp = new MyHttpUtils(this);
	}
	
	@Override
	public void initView() {
		mTitleBar.setTitle("我的账户");
		mTitleBar.showBack(true);
		tv_username.setText(UserInfo.getInstance().getUserName());
		tv_phone.setText(UserInfo.getInstance().getPhone_mob());
		tv_cate.setText(UserInfo.getInstance().getCate_name());
		// onDateClick later splits this same stored value on "-" to seed the picker.
		tv_date.setText(UserInfo.getInstance().getBirthday());
		String imgUrl = "http://pic.store.example/" + UserInfo.getInstance().getPortrait();
		mImageLoader.displayImage(imgUrl, iv_user_head, mImageOptions);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv_email.setText(UserInfo.getInstance().getEmail());
		String sex = UserInfo.getInstance().getSex();
		// Code "1" shows 男, "2" shows 女, and anything else, null included, shows 保密.
		if ("1".equals(sex)) {
			tv_sex.setText("男");
		} else if ("2".equals(sex)) {
			tv_sex.setText("女");
		} else {
			tv_sex.setText("保密");
		}
	}

	@OnClick({ R.id.rl_username })
	private void onUserNameClick(View v) {
		shortToast("用户名暂时不支持修改!");
	}

	@OnClick({ R.id.rl_phone })
	private void onPhoneClick(View v) {
		shortToast("手机号暂时不支持修改!");

	}

	@OnClick({ R.id.rl_email })
	private void onEmailClick(View v) {
		Intent intent = new Intent(mContext, EditInfoActivity.class);
		intent.putExtra("index", EditInfoActivity.INDEX_EMAIL);
		intent.putExtra("title", "修改邮箱");
		startActivity(intent);
	}

	@OnClick({ R.id.rl_sex })
	private void onSexClick(View v) {
		Intent intent = new Intent(mContext, EditInfoActivity.class);
		intent.putExtra("index", EditInfoActivity.INDEX_SEX);
		intent.putExtra("title", "修改性别");
		startActivity(intent);
	}

	@OnClick({ R.id.rl_date })
	private void onDateClick(View v) {
		if (mDateDialog == null) {
			String date = UserInfo.getInstance().getBirthday();
			int year;
			int month;
			int dayOfMonth;
			// Expects three dash-separated numbers; for example, "1990-05-07" gives year 1990,
			// month index 4 and day 7, because DatePickerDialog months are zero-based.
			if (!StringUtils.isEmpty(date)) {
				String[] parts = date.split("-");
				year = Integer.valueOf(parts[0]);
				month = Integer.valueOf(parts[1]) -1;
				dayOfMonth = Integer.valueOf(parts[2]);
			} else {
				// With no stored birthday the picker opens on today's date.
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			}
			mDateDialog = new DatePickerDialog(mContext, mDateListener, year,
					month, dayOfMonth);
			mDateDialog.setCancelable(true);
			mDateDialog.setCanceledOnTouchOutside(true);
		}
		mDateDialog.show();
	}


	@OnClick({ R.id.rl_cate })
	private void onCateClick(View v) {
		Intent intent = new Intent(mContext, TagsChooseActivity.class);
		// Any return from the tag screen, whatever its result code, refreshes the category label
		// in onActivityResult.
		startActivityForResult(intent, REQUEST_CATE);
	}

	@OnClick({ R.id.rl_address })
	private void onAddrClick(View v) {
		Intent intent = new Intent(mContext, AddressActivity.class);
		startActivity(intent);
	}

	@OnClick({ R.id.rl_safe })
	private void onSafeClick(View v) {
		String phone = UserInfo.getInstance().getPhone_mob();
		// The password screen is opened with the phone number as an extra, so an empty number only
		// shows a toast.
		if(StringUtils.isEmpty(phone)){
			shortToast("手机号码为空，不能修改密码！");
		}else{
			Intent intent = new Intent(mContext, FindPasswordActivity.class);
			intent.putExtra("isFromInfo", true);
			intent.putExtra("phoneNumber", UserInfo.getInstance().getPhone_mob());
			startActivity(intent);
		}
	}

	@OnClick({ R.id.iv_user_head })
	private void onUserHeadClick(View v) {
		new ActionSheetDialog(mContext).builder().setTitle("更换头像")
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("相机拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								doTakePicture();
							}
						})
				.addSheetItem("相册获取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								doChoosePicture();
							}
						}).show();

	}

	/**
	 * The picker's month is zero-based and updateDate adds 1; picking 7 March 1990 (monthOfYear 2)
	 * yields "1990-3-7".
	 */
	private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
		}
		
		private void updateDate() {
			String birthday = new StringBuilder().append(mYear).append("-")
					.append(mMonth + 1).append("-").append(mDay).toString();
			// Only a date that differs from the last one submitted sends MSG_DATE and so a
			// request.
			if (!birthday.equals(mBirthday)) {
				mBirthday = birthday;
				mHandler.sendEmptyMessage(MSG_DATE);
			}
		}
	};

	private void doTakePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Because EXTRA_OUTPUT is set, the camera writes the full image to this file and may
		// return no data intent, which is why onActivityResult falls back to this path.
		mUserHeadPath = getExternalCacheDir().getAbsolutePath() + File.separator
				+ String.valueOf(System.currentTimeMillis()) + ".jpg";
		Uri uri = Uri.fromFile(new File(mUserHeadPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	private void doChoosePicture() {
		// A gallery pick returns a content URI in the result intent, so no temporary file exists,
		// and the empty path makes deleteFile skip.
		mUserHeadPath = "";
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * Requests a square crop of outputX×outputY; with return-data set, the bitmap comes back in
	 * the result extras under "data", where onActivityResult reads it.
	 */
	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Deletes the file at mUserHeadPath if it exists and clears the path, so repeated calls do
	 * nothing.
	 */
	private void deleteFile() {
		if (!StringUtils.isEmpty(mUserHeadPath)) {
			File delFile = new File(mUserHeadPath);
			if (delFile != null && delFile.exists()) {
				delFile.delete();
			}
			mUserHeadPath = "";
		}
	}

	private void savePicInLocal(Bitmap bitmap) {
		// Removes the camera original before mUserHeadPath is pointed at the new crop file;
		// otherwise that original would no longer be reachable for deletion.
		deleteFile();
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] datas = baos.toByteArray();
			mUserHeadPath = getExternalCacheDir().getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
			File file = new File(mUserHeadPath);

			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(datas);
			// make sure the whole image is on disk before the upload reads it
			bos.flush();

			// The upload thread reads the file through mUserHeadPath, which now points at the file
			// just written.
			new Thread(uploadImageRunnable).start();
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on a worker thread; it touches no views and reports only through mHandler messages.
	 */
	Runnable uploadImageRunnable = new Runnable() {

		@Override
		public void run() {
			String urlStr = "https://api.store.example/v1.2/editMember?Mobile_key=" + UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key();
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlStr);
				File file = new File(mUserHeadPath);

				// A fixed text field is written before the portrait file part.
				textParams.put("aaa", "aaa");
				fileparams.put("portrait", file);

				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				NetUtil.writeStringParams(textParams, ds);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				os.close();

				// Only HTTP status 200 counts as success; the response body is not read.
				int code = conn.getResponseCode();
				if (code == 200) {
					mHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// The temporary JPEG is removed on every outcome, success or failure.
				deleteFile();
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CATE) {
			tv_cate.setText(UserInfo.getInstance().getCate_name());
		} else if (requestCode == REQUEST_PHOTO) {
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
				} else {
					uri = Uri.fromFile(new File(mUserHeadPath));
				}
				cropImage(uri, 200, 200, REQUEST_CROP);
			} else {
				// A cancelled pick or capture still leaves the camera's temporary file, so it is
				// removed here.
				deleteFile();
			}
		} else if (requestCode == REQUEST_CROP) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The 200×200 bitmap is kept in mHeadBitmap so that handleMessage can show it
					// once the upload succeeds.
					mHeadBitmap = (Bitmap) extras.get("data");
					savePicInLocal(mHeadBitmap);
				}
			} else {
				deleteFile();
			}
		}
	}
	
	/**
	 * Handles the birthday POST; the response is JSON whose "code" field must be "200" before the
	 * label and UserInfo are updated.
	 */
	class UpdateCallBack extends MyHttpCallback{

		@Override
		public void onStart() {
			// The progress dialog is dismissed in both onSuccess and onFailure.
			mDialog = ProgressDialog.show(mContext, "","正在提交...");
			mDialog.setCancelable(true);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mDialog.dismiss();
			String code = JSON.parseObject(responseInfo.result).getString("code");
			if("200".equals(code)){
				tv_date.setText(mBirthday);
				UserInfo.getInstance().setBirthday(mBirthday); 
			}else{
				shortToast("修改失败");
			}
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			mDialog.dismiss();
			onUrlFailure();
		}
		
	}
}
