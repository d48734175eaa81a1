/*
 * Shows a drop-down menu of five order-status rows, each carrying a numeric status code as its
 * view tag. A click on a row hands that code to the registered listener, turns that row pink and
 * the others light, and closes the menu. The host builds the window from an activity, registers a
 * listener, and calls showPopupWindow with an anchor view, which opens or closes the menu on each
 * call.
 */
package com.mivetix.ui.popview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivetix.R;

public class OrderStatusPopWindow extends PopupWindow implements OnClickListener{
	private IOnItemClickListener mListener;
	private TextView tv_order_no_pay,tv_order_no_send,tv_order_sended,tv_order_finished;
	private TextView tv_order_changed;
	
	/**
	 * Kept from the constructor's activity so changeTextColor can look up colors after
	 * construction.
	 */
	private Resources mResource;

	public void setListener(IOnItemClickListener listener){
		mListener = listener;
	}
	
	/**
	 * Receives the code stored in the clicked row's tag: 11, 20, 30, 40 or 31.
	 */
	public interface IOnItemClickListener{
		void onOrderStatusItemClick(int orderStatus);
	}
	
	public OrderStatusPopWindow(Activity activity){
		mResource = activity.getResources();
		View rootView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_order_status, null);
		initView(rootView);
		// One third of the display width becomes the menu width; on a 1080-pixel-wide display the
		// menu is 360 pixels wide.
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的动画和View  
	    this.setAnimationStyle(R.style.order_status_popup_anim); 
	    this.setContentView(rootView); 
	    // 设置弹出窗体的宽  
	    this.setWidth(w/3); 
	    // 设置弹出窗体的高  
	    this.setHeight(LayoutParams.WRAP_CONTENT); 
	    // 设置弹出窗体可点击  
	    this.setFocusable(true); 
	    this.setOutsideTouchable(true);
	    this.update(); 
	    // 实例化一个ColorDrawable颜色为透明 
	    ColorDrawable dw = new ColorDrawable(0x00000000); 
	    // 设置弹出窗体的背景  
	    this.setBackgroundDrawable(dw); 
	}

	
	/** 
     * 显示popupWindow 
     *  
     * @param parent 
     */  
    public void showPopupWindow(View parent) {  
        // Acts as a toggle: a call while the menu is showing closes it instead of reopening it, so
        // a second tap on the anchor hides it.
        if (!this.isShowing()) {  
            this.showAsDropDown(parent,0,0);  
        } else {  
            this.dismiss();  
        }  
    }  
  
    private void initView(View v) {
    	tv_order_no_pay = (TextView) v.findViewById(R.id.tv_order_no_pay);
    	tv_order_no_send = (TextView) v.findViewById(R.id.tv_order_no_send);
    	tv_order_sended = (TextView) v.findViewById(R.id.tv_order_sended);
    	tv_order_finished = (TextView) v.findViewById(R.id.tv_order_finished);
    	tv_order_changed = (TextView) v.findViewById(R.id.tv_order_changed);
    	
    	// These tags are the codes onClick reads back and changeTextColor matches, so they must
    	// stay in step with the five branches there.
    	tv_order_no_pay.setTag(11);
    	tv_order_no_send.setTag(20);
    	tv_order_sended.setTag(30);
    	tv_order_finished.setTag(40);
    	tv_order_changed.setTag(31);
    	
    	tv_order_no_pay.setOnClickListener(this);
    	tv_order_no_send.setOnClickListener(this);
    	tv_order_sended.setOnClickListener(this);
    	tv_order_finished.setOnClickListener(this);
    	tv_order_changed.setOnClickListener(this);
	}
    
    /**
     * Resets all five rows to the light color first, so at most one row ends up highlighted; a
     * code outside the five leaves every row light.
     */
    public void changeTextColor(int orderStatus){
    	tv_order_changed.setTextColor(mResource.getColor(R.color.black_text_light));
    	tv_order_finished.setTextColor(mResource.getColor(R.color.black_text_light));
    	tv_order_no_pay.setTextColor(mResource.getColor(R.color.black_text_light));
    	tv_order_no_send.setTextColor(mResource.getColor(R.color.black_text_light));
    	tv_order_sended.setTextColor(mResource.getColor(R.color.black_text_light));
    	if(orderStatus==11){//待付款
    		tv_order_no_pay.setTextColor(mResource.getColor(R.color.pink));
    	}else if(orderStatus == 20){//待发货
    		tv_order_no_send.setTextColor(mResource.getColor(R.color.pink));
    	}else if(orderStatus == 30){//已发货
    		tv_order_sended.setTextColor(mResource.getColor(R.color.pink));
    	}else if(orderStatus == 40){//交易完成
    		tv_order_finished.setTextColor(mResource.getColor(R.color.pink));
    	}else if(orderStatus == 31){//退货
    		tv_order_changed.setTextColor(mResource.getColor(R.color.pink));
    	}
    }


	@Override
	public void onClick(View v) {
		if(mListener!=null){
			mListener.onOrderStatusItemClick((Integer) v.getTag());
		}
		// Highlights the picked row so it shows as current the next time the menu opens.
		changeTextColor((Integer) v.getTag());
		dismiss();
	}
	
	
	
}
