/*
 * Shows the options of one search filter in a full-screen list titled with the filter name, and
 * records the user's pick. A tap marks the row and writes its name back onto first-level row
 * selectId. It then updates the activity's selection map keyed by pid, refreshes the first-level
 * list, stores the position under the filter name and closes the window. The stored position is
 * read back when the window is next built, so the last pick shows as selected.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.adapter.list.SelectListAdapter2;
import com.mivetix.bean.SearchSelectBean;
import com.mivetix.ui.activity.SearchActivity;

import java.util.List;

/**
 * popwindow2
 * 
 */
public class SelectPopWindow2 extends PopupWindow{

	private View rootview;
	private TextView tv_title;
	private ImageView iv_back;
	private SearchActivity mActivity;
	private ListView lv_selection;
	private SelectListAdapter2 mAdapter;
	
	@SuppressWarnings("deprecation")
	public SelectPopWindow2(Context context ,final String selectionName,final int selectId ,List<SearchSelectBean> listData){
		mActivity = (SearchActivity) context;
		rootview = View.inflate(context, R.layout.popup_select_view2, null);
		setContentView(rootview);
		
		iv_back = (ImageView) rootview.findViewById(R.id.iv_back);
		tv_title = (TextView) rootview.findViewById(R.id.tv_seletion_title);
		tv_title.setText(selectionName);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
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
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 设置弹出窗体的动画
		this.setAnimationStyle(R.style.SelectPopViewAnim);
		mAdapter = new SelectListAdapter2(context, listData);
		//每次进入先显示上次的选择
		mAdapter.setSelection(mActivity.getSpSelect().getInt(selectionName, 0));
		lv_selection = (ListView) rootview.findViewById(R.id.lv_selection);
		lv_selection.setAdapter(mAdapter);
		lv_selection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchSelectBean bean = (SearchSelectBean) mAdapter.getItem(position);
				mAdapter.setSelection(position);
				mAdapter.notifyDataSetChanged();
				// Shows the picked value on row selectId of the first-level list.
				mActivity.getSelectAdapter().setChanged(selectId, bean.getVname());
				if(!"全部".equals(bean.getVname())){
					String pid = bean.getPid();
					String vid = bean.getVid();
					// A filter with no entry gets pid mapped to vid. With an entry, the entry is
					// replaced only when vid is not yet a value anywhere in the map: if p1 maps to
					// v1, picking v2 replaces it with v2, while picking v1 again leaves it
					// unchanged.
					if(!mActivity.getSelectionMap().containsKey(pid)){
						mActivity.getSelectionMap().put(pid, vid);
					}else if(!mActivity.getSelectionMap().containsValue(vid)){
						mActivity.getSelectionMap().remove(pid);
						mActivity.getSelectionMap().put(pid, vid);
					}
				}else{
					// The "全部" row carries its filter's pid and removes that filter's entry.
					mActivity.getSelectionMap().remove(bean.getPid());
				}
				//刷新筛选项
				mActivity.getSelectAdapter().notifyDataSetChanged();
				
				// Saved under the filter name, the same key the constructor reads to restore the
				// mark next time.
				mActivity.putSelect(selectionName, position);
				dismiss();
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
