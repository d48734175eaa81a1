/*
 * Collects a new delivery address and saves it to the server. The area is chosen in
 * SelectAddressPopupWindow, which is built from the region list stored in the local database. The
 * chosen area ends up as tv_area's text and tag, and the save step reads the tag as
 * comma-separated region ids. onRightBtnClick validates the fields, posts them, and on success
 * returns RESULT_OK so the address list reloads.
 */
package com.mivetix.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.bean.DbProvinceBean;
import com.mivetix.bean.ProvinceBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.popview.SelectAddressPopupWindow;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.BaseUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 新增收货地址：所在地区由省、市、区逐级选择，文字与地区id(tag)写入 tv_area
 */
public class AddressEditActivity extends BaseActivity implements TitleBarView.ITitleBarListener {

	/** 地区选择弹窗直接写入 */
	public static TextView tv_area;
	public static String lastAddress;

	@ViewInject(R.id.titlebar)
	private TitleBarView mTitleBar;
	@ViewInject(R.id.et_consignee)
	private EditText et_consignee;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.cb_default)
	private CheckBox cb_default;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_edit);
		ViewUtils.inject(this);
		// Assigned by hand, since the static field carries no injection annotation. Each onCreate
		// points it at the current screen's view.
		tv_area = (TextView) findViewById(R.id.tv_area);
		lastAddress = "";
		mHttp = new MyHttpUtils(this);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar.setTitle("新增地址");
		mTitleBar.showLeftBtn(true);
		mTitleBar.showRightBtn(true);
		mTitleBar.setListener(this);
	}

	/** 地区数据来自首页保存的地区列表 */
	@OnClick(R.id.tv_area)
	private void onAreaClick(View v) {
		try {
			// Reads every cached row but uses only the first one. Its data column holds the whole
			// province list as JSON.
			List<DbProvinceBean> rows = DbUtils.create(this).findAll(DbProvinceBean.class);
			// No stored rows means the region list has not been saved yet, so the picker is not
			// opened.
			if (BaseUtils.isEmpty(rows)) {
				shortToast("地区数据尚未加载");
				return;
			}
			List<ProvinceBean> provinces = JSON.parseArray(rows.get(0).getData(), ProvinceBean.class);
			new SelectAddressPopupWindow(this, provinces).showAtLocation(tv_area, Gravity.CENTER, 0, 0);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRightBtnClick() {
		String consignee = et_consignee.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		// The checks run in screen order and stop at the first failure, so only one message shows
		// at a time.
		if (StringUtils.isEmpty(consignee)) {
			shortToast("请输入收货人");
			return;
		}
		if (!StringUtils.isPhone(phone)) {
			shortToast("请输入正确的手机号码");
			return;
		}
		// A null tag means no area has been chosen yet. The text alone is not enough, because
		// region_id comes from the tag.
		if (tv_area.getTag() == null) {
			shortToast("请选择所在地区");
			return;
		}
		if (StringUtils.isEmpty(address)) {
			shortToast("请输入详细地址");
			return;
		}
		// The tag is split on commas and the last part is sent as region_id. For example, a tag
		// "1,2,3" posts region_id 3, the deepest level picked.
		String[] ids = ((String) tv_area.getTag()).split(",");
		String url = "https://api.shop.example/v1.2/addressSave?Mobile_key=" + UserInfo.getInstance().getMobile_key()
				+ "&Authorization=" + UserInfo.getInstance().getApi_key();
		RequestParams params = new RequestParams();
		params.addBodyParameter("consignee", consignee);
		params.addBodyParameter("phone_mob", phone);
		params.addBodyParameter("region_id", ids[ids.length - 1]);
		params.addBodyParameter("region_name", tv_area.getText().toString());
		params.addBodyParameter("address", address);
		params.addBodyParameter("is_default", cb_default.isChecked() ? "1" : "0");
		mHttp.doPost(url, params, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object = JSON.parseObject(responseInfo.result);
				if ("200".equals(object.getString("code"))) {
					shortToast("保存成功");
					// RESULT_OK tells AddressActivity to fetch its list again.
					setResult(RESULT_OK);
					finish();
				} else {
					// On a non-200 code the server's own message is shown and the screen stays
					// open so the user can correct the input.
					shortToast(JSON.parseObject(object.getString("response")).getString("message"));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				onUrlFailure();
			}
		});
	}
}
