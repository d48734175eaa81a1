/*
 * Shows a full-screen popup where the buyer picks a two-level product specification and a
 * quantity, then passes the chosen spec id and quantity to a listener. The constructor stores the
 * attribute bean and the default image, and then init sets up the window, inflates the layout,
 * binds the views and fills in the data, in that order. Two grids hold the first-level and
 * second-level names. A tap on either grid updates the shared indices and calls
 * setAttrDefaultSection, which refreshes price, stock and spec id and caps the quantity. The plus,
 * minus and confirm buttons read and write the quantity text view directly.
 */
package com.mivetix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.adapter.grid.GoodsDetailAttributeAdapter;
import com.mivetix.bean.GoodsAttributeBean;
import com.mivetix.bean.GoodsAttributeInfoBean;
import com.mivetix.bean.GoodsAttributeListBean;
import com.mivetix.util.BaseUtils;
import com.mivetix.util.ImageLoaderUtils;
import com.mivetix.util.StringUtils;
import com.mivetix.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectProducrtAttPopupWindow extends PopupWindow implements View.OnClickListener{
	
	private View mRootView;
	private Context mContext;
	private IOnPopupWindowListener mListener;
	/**
	 * Callback for the host: onAttViewDismiss runs after the close button dismisses the window,
	 * and onSureBtnClick receives the selected spec id and the quantity text once all checks pass.
	 */
	public interface IOnPopupWindowListener{
		void onAttViewDismiss();
		void onSureBtnClick(String spec_id,String goods_num);
	}
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * 视图
	 */
    private ImageView goods_image;		//商品图片
    private TextView goods_price;		//价格
    private TextView goods_stock;		//库存
    private ImageView delete_btn;		//关闭弹窗按钮
    private TextView tv_spec_1;			//大规格分类名
    private TextView tv_spec_2;			//小规格分类名
    private TextView tv_spec_name_1;	//大规格的名称
    private TextView tv_spec_name_2;	//小规格的名称
    private GridView att_one_GridView;  //规格分类一GridView
    private GridView att_two_GridView;  //规格分类二GridView
    private GoodsDetailAttributeAdapter att_one_adapter;  //规格分类一Adapter
    private GoodsDetailAttributeAdapter att_two_adapter;  //规格分类二Adapter
    private TextView add_btn;			//增加商品数量按钮
    private TextView goods_num;			//购买数量
    private TextView sub_btn;			//减少商品数量按钮
    private TextView sure_btn;			//确定按钮
    /**
     * Spec id of the entry whose price and stock are shown; setAttrDefaultSection overwrites it on
     * every selection.
     */
    private String select_spec_id="";	//选择商品规格的ID
    private List<String> spec_list_1;	//规格分类一的列表
    private List<String> spec_list_2;	//规格分类二的列表
    /**
     * -1 means nothing is selected. initData sets both indices to 0, and together they index
     * mAttrBean's nested lists as list[att_one_index].list[att_two_index].
     */
    private int att_one_index=-1;		//规格一索引
    private int att_two_index=-1;		//规格二索引
    private String spec_name_1;			//商品规格1的名称
    private String spec_name_2;			//商品规格2的名称
    private GoodsAttributeBean mAttrBean;
    /**
     * Parsed from the selected entry's stock string; it is the upper bound for the quantity in the
     * plus button and in setAttrDefaultSection.
     */
    private int mStock;					//商品库存
    private String mPrice;				//商品价格
    private String mDefault_image;		//商品默认图片
    /**
     * Public flag; while it is true the confirm handler returns before any check and never
     * notifies the listener.
     */
    public boolean isAdding;			//是否在提交购物车（防止多次连续点击提交）
    
    public SelectProducrtAttPopupWindow(Context context,GoodsAttributeBean attrBean,String default_image) {
        super(context);

        mContext = context;
        isAdding = false;
        mAttrBean = attrBean;
        mDefault_image = default_image;
        
        init();
    }
    
    public void setListener(IOnPopupWindowListener listener){
    	this.mListener = listener;
    }

    /**
     * Init data
     */
    private void init() {
    	// Read here, before any grid exists, because both selection handlers use it to restore the
    	// unselected text color.
    	textNormalColor = mContext.getResources().getColor(R.color.black_text_light);

		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // 0xA0000000 is black with alpha 160 of 255, so the screen behind the panel is dimmed.
        setBackgroundDrawable(new ColorDrawable(0xA0000000));//半透明背景
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mRootView = View.inflate(mContext, R.layout.popview_goods_attr, null);
        LinearLayout pop_layout = (LinearLayout) mRootView.findViewById(R.id.pop_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pop_layout.getLayoutParams();
        // mContext must be an Activity, or this cast throws ClassCastException. The panel height
        // is three quarters of the window, divided first: 1920 gives 480*3=1440, and 1918 gives
        // 479*3=1437.
        int window_height = BaseUtils.getWindowHeight((Activity) mContext);
        layoutParams.height = window_height/4*3;
        pop_layout.setLayoutParams(layoutParams);

        // initView must run before initData, because initData writes into the views that initView
        // binds.
        initView();
        initData();
        setContentView(mRootView);
    }


    /**
     * initView
     */
	private void initView() {
    	goods_image = (ImageView) mRootView.findViewById(R.id.goods_image);
    	goods_price = (TextView) mRootView.findViewById(R.id.goods_price);
    	goods_stock = (TextView) mRootView.findViewById(R.id.goods_stock);
    	delete_btn = (ImageView) mRootView.findViewById(R.id.delete_btn);
    	tv_spec_1 = (TextView) mRootView.findViewById(R.id.tv_spec_1);
    	tv_spec_2 = (TextView) mRootView.findViewById(R.id.tv_spec_2);
    	tv_spec_name_1 = (TextView) mRootView.findViewById(R.id.tv_spec_name_1);
    	tv_spec_name_2 = (TextView) mRootView.findViewById(R.id.tv_spec_name_2);
    	sure_btn = (TextView) mRootView.findViewById(R.id.sure_btn);
    	sub_btn = (TextView) mRootView.findViewById(R.id.sub_btn);
    	add_btn = (TextView) mRootView.findViewById(R.id.add_btn);
    	goods_num = (TextView) mRootView.findViewById(R.id.goods_num);
    	att_one_GridView = (GridView) mRootView.findViewById(R.id.gridview_size_list);
    	// This view is cast to NoScrollGridView, so the layout must declare that type at this id.
    	att_two_GridView = (NoScrollGridView) mRootView.findViewById(R.id.gridview_color_list);


    	
    	// Only the four buttons go to onClick; grid taps are wired later in initData.
    	delete_btn.setOnClickListener(this);
    	add_btn.setOnClickListener(this);
    	sub_btn.setOnClickListener(this);
    	sure_btn.setOnClickListener(this);
	}

	/**
	 * initData
	 */
	private void initData() {

		spec_list_1 = new ArrayList<String>();
		spec_list_2 = new ArrayList<String>();
		spec_name_1 = mAttrBean.getSpec_1_name();
		spec_name_2 = mAttrBean.getSpec_2_name();
		
		//防止name为空，导致spec_name_1与spec_name_2为空
		if(StringUtils.isEmpty(spec_name_1)){
			// Fallback label for when the bean has no first-level name.
			tv_spec_1.setText("颜色分类");
		}else{
			tv_spec_1.setText(spec_name_1);
		}
		if(StringUtils.isEmpty(spec_name_2)){
			tv_spec_2.setText("规格");
		}else{
			tv_spec_2.setText(spec_name_2);
		}
		
		// The quantity starts at 1; setAttrDefaultSection below may lower it to the first entry's
		// stock.
		goods_num.setText("1");
		
		// Each top-level entry adds its first-level name in list order, so a grid position equals
		// the index into mAttrBean.getList().
		for(int i=0;i<mAttrBean.getList().size();i++){
			String spec_1 = mAttrBean.getList().get(i).getSpec_1();
			spec_list_1.add(spec_1);
		}
				
		// Second-level names come only from the first top-level entry, yet the selection handlers
		// use these positions to index every other entry's list. get(0) throws on an empty list.
		List<GoodsAttributeInfoBean> infoBeanList = mAttrBean.getList().get(0).getList();
		for(int i=0;i<infoBeanList.size();i++){
			String spec_2 = infoBeanList.get(i).getSpec_2();
			spec_list_2.add(spec_2);
		}
		
		// The first second-level entry of the first top-level entry gives the initial price, stock
		// and spec id.
		setAttrDefaultSection(infoBeanList.get(0));
		tv_spec_name_1.setText("\""+infoBeanList.get(0).getSpec_1()+"\"");
		tv_spec_name_2.setText("\""+infoBeanList.get(0).getSpec_2()+"\"");
		att_one_index = 0;
		att_two_index = 0;
		
		// Relative image paths get a fixed host prefix. mDefault_image must be non-null here.
		if(!mDefault_image.startsWith("http")){
			mDefault_image = "http://pic.shop.example/"+mDefault_image;
		}
        imageLoader.displayImage(mDefault_image, goods_image, options);
		
		att_one_adapter = new GoodsDetailAttributeAdapter(mContext, spec_list_1);
		att_one_GridView.setAdapter(att_one_adapter);
		att_one_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				attOneSelectItem(att_one_GridView, view, position);
			}
		});
		att_two_adapter = new GoodsDetailAttributeAdapter(mContext, spec_list_2);
		att_two_GridView.setAdapter(att_two_adapter);
		att_two_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				attTwoSelectItem(att_two_GridView, view, position);
			}
		});
	}

	/**
	 * Copies price, stock and spec id from one entry into the fields and views, then caps the
	 * quantity: the text "5" with stock 3 becomes "3". Stock 0 gives "0", which the confirm button
	 * rejects. Integer.valueOf throws on a non-numeric stock string.
	 */
	private void setAttrDefaultSection(GoodsAttributeInfoBean bean){
		mPrice = bean.getFenxiao_price();
		mStock = Integer.valueOf(bean.getStock());
		select_spec_id = bean.getSpec_id();
        goods_price.setText("¥ "+mPrice);
        goods_stock.setText("库存  "+mStock);
        // 已选数量不超过所选规格的库存
        String num = goods_num.getText().toString();
        if (!StringUtils.isEmpty(num) && Integer.parseInt(num) > mStock) {
            goods_num.setText(String.valueOf(mStock));
        }
	}
	
	@Override
	public void onClick(View v) {
		// Dismisses first, then tells the listener.
		if(v.getId() == R.id.delete_btn){
			dismiss();
			if(mListener!=null){
				mListener.onAttViewDismiss();
			}
		}else if(v.getId() == R.id.add_btn){
			// An empty text counts as 0. The count goes up only while it is below mStock, so with
			// stock 3 it stops at "3".
			int currentNum = 0;
			String current_goodsNum = goods_num.getText().toString();
			if(!StringUtils.isEmpty(current_goodsNum)){
				currentNum = Integer.parseInt(current_goodsNum);
			}
			if(currentNum<mStock){
				currentNum = currentNum+1;
				goods_num.setText(String.valueOf(currentNum));
			}
		}else if(v.getId() == R.id.sub_btn){
			// An empty text resets to "1". The count goes down only while it is above 1, so it
			// never goes under 1.
			int currentNum = 0;
			String current_goodsNum = goods_num.getText().toString();
			if(!StringUtils.isEmpty(current_goodsNum)){
				currentNum = Integer.parseInt(current_goodsNum);
			}else{
				currentNum = 1;
				goods_num.setText(String.valueOf(currentNum));
			}
			if(currentNum > 1){
				currentNum = currentNum-1;
				goods_num.setText(String.valueOf(currentNum));
			}
		}else if(v.getId() == R.id.sure_btn){
			// With no listener nothing happens. Otherwise the checks run in order: the adding
			// flag, then both indices, then a quantity that is neither empty nor "0". The quantity
			// is passed on as raw text.
			if(mListener!=null){
				
				if(isAdding){
					return;
				}
				String goods_num_viewText = goods_num.getText().toString();
				if(att_one_index == -1 || att_two_index==-1){
					ToastUtils.shortToast(mContext, "请选择商品规格");
					return;
				}
				if(StringUtils.isEmpty(goods_num_viewText) || "0".equals(goods_num_viewText)){
					ToastUtils.shortToast(mContext, "请选择商品购买数量");
					return;
				}
				mListener.onSureBtnClick(select_spec_id, goods_num_viewText);
			}
		}
	}
	
	private int textNormalColor;
	/**
	 * 商品规格1选择
	 * 
	 */
	 private void attOneSelectItem(GridView gView,View view,int i){
		 // Gives the previously selected cell the normal color and the gray border back before the
		 // tapped cell is highlighted.
		 if(att_one_index != -1){
			 TextView tv = (TextView) gView.getChildAt(att_one_index);
			 tv.setTextColor(textNormalColor);
			 tv.setBackgroundResource(R.drawable.text_gay_border);
		   }
		 if (att_one_index==-1) {
			 att_one_index = 0;
		 }else {
			 att_one_index = i;
		 }
		 // Highlights the tapped cell, then updates the label and the shown entry from the current
		 // indices.
		 TextView tv = (TextView) view.findViewById(R.id.text);
		 tv.setTextColor(Color.WHITE);
		 tv.setBackgroundResource(R.drawable.text_red_border);	 
		 tv_spec_name_1.setText("\""+spec_list_1.get(att_one_index)+"\"");
		 // The new first-level index is combined with the current second-level index: indices 1
		 // and 2 read getList().get(1).getList().get(2).
		 setAttrDefaultSection(mAttrBean.getList().get(att_one_index).getList().get(att_two_index));
	}
	 
	/**
	 * 商品规格2选择
	 * 
	 */
	 private void attTwoSelectItem(GridView gView,View view,int i){
		 
		 // Same restore step as attOneSelectItem, for the second grid.
		 if(att_two_index != -1){
			 TextView tv = (TextView) gView.getChildAt(att_two_index);
			 tv.setTextColor(textNormalColor);
			 tv.setBackgroundResource(R.drawable.text_gay_border);
		   }
		 if (att_two_index==-1) {
			 att_two_index = 0;
		 }else {
			 att_two_index = i;
		 }
		 TextView tv = (TextView) view.findViewById(R.id.text);
		 tv.setTextColor(Color.WHITE);
		 tv.setBackgroundResource(R.drawable.text_red_border);
		 tv_spec_name_2.setText("\""+spec_list_2.get(att_two_index)+"\"");
		 // The current first-level index is combined with the new second-level index to pick the
		 // entry whose price and stock are shown.
		 setAttrDefaultSection(mAttrBean.getList().get(att_one_index).getList().get(att_two_index));
		}
}
