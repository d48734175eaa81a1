/*
 * Builds a bottom-anchored option sheet entirely in code, with no layout file. builder must be
 * called first: it creates the vertical layout (hidden title, item container, cancel row) and the
 * Dialog that every other method uses. addSheetItem appends rows numbered from 1 in call order.
 * Tapping a row calls the listener with its number and closes the sheet.
 */
package com.mivetix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部选项菜单，点击选项后关闭
 */
public class ActionSheetDialog {

	/**
	 * Each constant carries a hex colour string that addSheetItem parses. Blue is the only one.
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mLayout;
	private LinearLayout mItems;
	private TextView mTitle;

	public ActionSheetDialog(Context context) {
		this.mContext = context;
	}

	/**
	 * Must run before setTitle, addSheetItem, setCancelable, setCanceledOnTouchOutside or show,
	 * all of which use the fields created here.
	 */
	public ActionSheetDialog builder() {
		mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setBackgroundColor(Color.WHITE);
		// The title row is created empty and hidden, and becomes visible only when setTitle is
		// called.
		mTitle = addItem(mLayout, "", Color.GRAY);
		mTitle.setVisibility(View.GONE);
		mItems = new LinearLayout(mContext);
		mItems.setOrientation(LinearLayout.VERTICAL);
		// Items go into their own container between the title and the cancel row, so later
		// additions always stay above cancel.
		mLayout.addView(mItems);
		TextView cancel = addItem(mLayout, "取消", Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and calls no listener.
				mDialog.dismiss();
			}
		});

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(mLayout);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full width and wrapped height, anchored to the bottom by the gravity set above.
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView addItem(LinearLayout parent, String text, int color) {
		// Converts 14 dp to pixels; for example, a density of 2.0 gives 28 px of padding on every
		// side.
		int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
		TextView item = new TextView(mContext);
		item.setText(text);
		// Measured in sp, the default unit for TextView.setTextSize.
		item.setTextSize(17);
		item.setTextColor(color);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);
		parent.addView(item);
		return item;
	}

	public ActionSheetDialog setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Numbering comes from the item container's child count, so the first item is 1 and the
		// second is 2. The title and cancel rows are not counted.
		final int which = mItems.getChildCount() + 1;
		TextView item = addItem(mItems, text, Color.parseColor(color.color));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called before the dialog closes.
				listener.onClick(which);
				mDialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		mDialog.show();
	}
}
