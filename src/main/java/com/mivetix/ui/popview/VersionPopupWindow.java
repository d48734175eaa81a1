/*
 * Shows a full-screen version-update prompt with the new version after a tip string and the update
 * notes below it. Confirm opens the given URL through an ACTION_VIEW intent, so whichever app
 * handles the link shows it, and then closes the prompt; cancel only closes it.
 */
package com.mivetix.ui.popview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivetix.R;

/**
 * 检查版本更新
 */
public class VersionPopupWindow extends PopupWindow{

	@SuppressWarnings("deprecation")
	public VersionPopupWindow(final Context context,String version,String content,final String url){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.dlg_version_update, null);
		
		Button btnConfirm = (Button) view.findViewById(R.id.btn_dlg_confirm);
		Button btnCancel = (Button) view.findViewById(R.id.btn_dlg_cancel);
		
		TextView tvVersion = (TextView) view.findViewById(R.id.tv_dlg_version);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_dlg_update_content);
		tvContent.setText(content);
		// The version is appended directly to the localized tip, with nothing inserted between
		// them.
		tvVersion.setText(context.getString(R.string.is_version_code_tip)+version);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW);  
		        it.setData(Uri.parse(url));  
		        context.startActivity(it);  
		        dismiss();
			}
		});
		
		this.setContentView(view);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// Being focusable lets the prompt receive key events, so the back key can close it as well
		// as the two buttons.
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x88000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
