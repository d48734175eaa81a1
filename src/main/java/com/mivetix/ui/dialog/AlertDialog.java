/*
 * Builds a confirmation dialog in code. builder() creates a vertical white panel with a bold
 * title, a message and a right-aligned row of negative and positive buttons, all hidden, and wraps
 * the panel in a title-less Dialog. Each setter fills one part and makes it visible, so only the
 * parts that were set appear. builder() must run before any setter or show(), because those use
 * the views and dialog it creates. Every button click runs the caller's listener and then
 * dismisses the dialog.
 */
package com.mivetix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：标题、内容、确定与取消按钮，点击按钮后关闭
 */
public class AlertDialog {

	private Context mContext;
	private Dialog mDialog;
	private TextView mTitle, mMsg;
	private Button mPositive, mNegative;

	public AlertDialog(Context context) {
		this.mContext = context;
	}

	public AlertDialog builder() {
		// Padding is 16dp converted to pixels by screen density; for example, density 2.0 gives
		// 32px.
		int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.WHITE);
		mTitle = addText(layout, 18);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mMsg = addText(layout, 15);
		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setGravity(Gravity.END);
		// The negative button is added first, so with END gravity it sits to the left of the
		// positive one.
		mNegative = addButton(buttons);
		mPositive = addButton(buttons);
		layout.addView(buttons);

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(layout);
		return this;
	}

	private TextView addText(LinearLayout layout, int size) {
		TextView text = new TextView(mContext);
		text.setTextSize(size);
		text.setTextColor(Color.BLACK);
		text.setGravity(Gravity.CENTER);
		// The view stays hidden until setTitle or setMsg runs, so an unset part takes no space in
		// the panel.
		text.setVisibility(View.GONE);
		layout.addView(text);
		return text;
	}

	private Button addButton(LinearLayout layout) {
		Button button = new Button(mContext);
		button.setVisibility(View.GONE);
		layout.addView(button);
		return button;
	}

	public AlertDialog setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		mMsg.setText(msg);
		mMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(mPositive, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(mNegative, text, listener);
		return this;
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the listener is null, the click still dismisses the dialog below.
				if (listener != null) {
					listener.onClick(v);
				}
				mDialog.dismiss();
			}
		});
	}

	public void show() {
		mDialog.show();
	}
}
