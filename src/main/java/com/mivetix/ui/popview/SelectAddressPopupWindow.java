/*
 * Builds a fixed-size address picker whose list starts at the first level of the given province
 * data. The constructor copies each bean's region name into the first-level list. It then hands
 * that list, the beans, this window, the list view and the back label to the adapter, which drives
 * the deeper levels.
 */
package com.mivetix.ui.popview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.adapter.list.AddressListViewAdapter;
import com.mivetix.bean.ProvinceBean;
import com.mivetix.ui.activity.AddressEditActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressPopupWindow extends PopupWindow {
	private List<String> level_1_lists;	//第一级列表
	private View mView;
	private ImageView delete_btn;
	private TextView back_step;
	private ListView listview;
	private AddressListViewAdapter addressAdapter;

	public SelectAddressPopupWindow(Activity context, List<ProvinceBean> datas) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		level_1_lists=new ArrayList<String>();
		mView = inflater.inflate(R.layout.dialog_address_choose, null);
		listview=(ListView)mView.findViewById(R.id.listview);
		delete_btn=(ImageView)mView.findViewById(R.id.delete_btn);
		back_step=(TextView)mView.findViewById(R.id.back);
		delete_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(mView);
		// Width and height are raw pixel values, so the picker keeps this size on every screen
		// density.
		setWidth(700);
		setHeight(950);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xFFF6F5F1);
		setBackgroundDrawable(dw);
		// Outside touches do not close the picker; the delete button is the way out shown here.
		setOutsideTouchable(false);
		//	初始化第一级目录
		for(int i=0;i<datas.size();i++){
			level_1_lists.add(datas.get(i).getRegion_name());
		}
		 //地址名称
		 AddressEditActivity.lastAddress="";
		 addressAdapter=new AddressListViewAdapter(context,this,listview,back_step,level_1_lists,datas);
		 listview.setAdapter(addressAdapter);

	}

}
