/*
 * Presents the search page's full-screen filter panel, built on a list adapter supplied by the
 * caller. Tapping a filter row looks up that row's options in the activity's map by the row's key
 * and opens a second-level SelectPopWindow2 over the activity's root view. The clear button wipes
 * the activity's and the adapter's selections together, cancel only closes the panel, and OK
 * closes it and then tells the listener to apply the choices.
 */
package com.mivetix.ui.popview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.adapter.list.SelectListAdapter;
import com.mivetix.bean.SearchSelectBean;
import com.mivetix.ui.activity.SearchActivity;

import java.util.List;

/**
 * 搜索页面其他选择的popwindow
 * 
 */
public class SelectPopWindow extends PopupWindow {

	private View rootView;
	private TextView tv_cancel,tv_ok;
	private Button btn_clear;
	private ListView lv_list;

	private SearchActivity mActivity;

	private SelectListAdapter mAdapter;
	
	private ISelectPopWindowListener mListener;
	public interface ISelectPopWindowListener{
		public abstract void onSelectSureClick();
	}
	public void setListener(ISelectPopWindowListener listener){
		mListener = listener;
	}
	
	@SuppressWarnings("deprecation")
	public SelectPopWindow(Context context, SelectListAdapter adapter) {
		// The context must be a SearchActivity or this cast throws; the activity supplies the
		// option map, the root view and clearSelect.
		mActivity = (SearchActivity) context;
		mAdapter = adapter;
		rootView = View.inflate(context, R.layout.popup_select_view, null);
		setContentView(rootView);

		tv_cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
		tv_ok = (TextView) rootView.findViewById(R.id.tv_ok);
		btn_clear = (Button) rootView.findViewById(R.id.btn_clear_selection);
		btn_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the activity side, then the adapter's marks, then redraws so the visible
				// picks match the cleared state.
				mActivity.clearSelect();
				mAdapter.setClear();
				mAdapter.notifyDataSetChanged();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes before notifying, so the listener runs after the panel is gone.
				dismiss();

				if(mListener!=null){
					mListener.onSelectSureClick();
				}
			}
		});

		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		
		this.update();
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x88000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 设置弹出窗体的动画
		this.setAnimationStyle(R.style.SelectPopViewAnim);
		lv_list = (ListView) rootView.findViewById(R.id.lv_selection);
		lv_list.setAdapter(mAdapter);

		lv_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter items are filter names used as keys into getProMap; a key with no entry
				// passes a null list to the second level.
				String key = (String) mAdapter.getItem(position);
				List<SearchSelectBean> list = mActivity.getProMap().get(key);
				// position is passed on so the second level can write the chosen value back onto
				// this row.
				SelectPopWindow2 selectionView = new SelectPopWindow2(mActivity,key,position,list);
				selectionView.showPopupWindow(mActivity.getRootView());
			}
		});

	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.LEFT, 0, 0);
		} else {
			this.dismiss();
		}
	}

}
