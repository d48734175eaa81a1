/*
 * Shows the signed-in user's shopping cart grouped by store, loads it from a cart-list web service
 * and draws it through CartListAdapter, which calls back into this activity for delete, quantity
 * change, pay, browse-store and goods-detail actions. onCreate builds the data list and adapter
 * before the views are wired, and onResume reloads the cart each time the screen returns, or shows
 * the empty panel when no user is logged in. Delete and quantity requests share mOperParams, which
 * holds the tapped store position, goods position and row view, so the response callbacks can
 * patch mDatas and the visible totals in place without a reload. isUpdateNum lets only one
 * quantity request run at a time.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.list.CartListAdapter;
import com.mivetix.bean.CarGoodsItemBean;
import com.mivetix.bean.CarItemBean;
import com.mivetix.bean.CartOpearteParams;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.activity.order.OrderActivity;
import com.mivetix.ui.dialog.AlertDialog;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.mivetix.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's listener so that the buttons in each row reach the handlers below.
 */
public class CartActivity extends BaseActivity implements CartListAdapter.ICartListListener{
    @ViewInject(R.id.titlebar)
    private TitleBarView mTitleBar;
    @ViewInject(R.id.refresh_listview)
    private PullToRefreshListView mRefreshView;
    private ListView mListView;
    private CartListAdapter mAdapter; 
    /**
     * Holds one CarItemBean per store and is shared with mAdapter, so it is cleared and refilled
     * in place rather than replaced, which keeps the adapter's reference valid.
     */
    private List<CarItemBean> mDatas;
    private LoadingDialog mLoadingDialog;
    /**
     * Read from the launching intent; when true the title bar gets a back button and "go shopping"
     * simply finishes this screen.
     */
    private boolean isNotFromMainView;
    @ViewInject(R.id.fl_cart_null)
    private View fl_cart_null;
    /**
     * Holds the last operation the adapter requested; each delete or quantity tap overwrites it,
     * and the callbacks read it when the response arrives.
     */
    private CartOpearteParams mOperParams;
    private DelGoodsCallBack mDelGoodsCallBack = new DelGoodsCallBack();
    /**
     * Set when a quantity request starts and cleared in both outcomes of ChangeGoodsNumCallBack,
     * so taps made while an update is pending are ignored.
     */
    private boolean isUpdateNum = false;
    /**
     * The callback objects are created once and reused for every request.
     */
    private ChangeGoodsNumCallBack mChangeGoodsNumCb = new ChangeGoodsNumCallBack();
    
    //前往逛逛
    @OnClick(R.id.rl_go_shopping)
    private void onGoShoppingClick(View v) {
        // When opened from the main screen, a broadcast asks that screen to switch to the category
        // tab instead of finishing this one.
        if(isNotFromMainView){
            finish();
        }else{
            Intent intent_change_view = new Intent(
                    "com.mivetix.activity.MainActivity.action.changeview");
            intent_change_view.putExtra("id", R.id.main_tab_category);
            sendBroadcast(intent_change_view);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_cart);
        ViewUtils.inject(this);
        
        // initData must run before initView because initView attaches mAdapter to the list.
        initData();
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up cart changes made on other screens, such as the order
        // or goods detail screens.
        if(UserInfo.getInstance().isLogin()){
            // mLoadingDialog exists here because onCreate always runs initView before the first
            // onResume.
            mLoadingDialog.show();
            getCartList();
        }else{
            fl_cart_null.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void initData() {
        mHttp = new MyHttpUtils(this);
        isNotFromMainView = getIntent().getBooleanExtra("isNotFromMainView", false);
        mDatas = new ArrayList<CarItemBean>();
        mAdapter = new CartListAdapter(mContext, mDatas);
        mAdapter.setListener(this);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitle("购物车");
        if(isNotFromMainView){
            mTitleBar.showBackNoTxt(true);
        }
        mLoadingDialog = DialogUtils.getLoadingDialog(mContext);
        mListView = mRefreshView.getRefreshableView();
        // Only pull-down refresh is enabled, and each pull fetches the whole cart again.
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getCartList();
            }
        });
        mListView.setAdapter(mAdapter);
    }
    
    /*
     * 获取购物车列表
     */
    private void getCartList(){
        String url = "https://api.shop.example/v1.2/cartList?user_id=" + UserInfo.getInstance().getUserId() + "&Mobile_key=" 
                + UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key();
        // Both outcomes dismiss the dialog and end the pull-refresh animation, because either of
        // them may have started the request.
        mHttp.doGet(url, new MyHttpCallback(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mLoadingDialog.dismiss();
                mRefreshView.onRefreshComplete();
                JSONObject object = JSON.parseObject(responseInfo.result);
                // A code other than 200 leaves the list and panels unchanged and shows no message.
                if (object.getString("code").equals("200")) {
                    JSONObject responseObj = JSON
                            .parseObject(object.getString("response"));
                    // An empty or missing data field means the cart is empty, so the empty panel
                    // replaces the list.
                    if(StringUtils.isEmpty(responseObj.getString("data"))){
                        fl_cart_null.setVisibility(View.VISIBLE);
                        mRefreshView.setVisibility(View.GONE);
                    }else{
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        fl_cart_null.setVisibility(View.GONE);
                        mRefreshView.setVisibility(View.VISIBLE);
                        parseCartDatas(dataObj);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mLoadingDialog.dismiss();
                mRefreshView.onRefreshComplete();
                onUrlFailure();
            }
        });
    }
    
    private void parseCartDatas(JSONObject dataObj){
        // The data object holds stores under the string keys "0", "1" and so on up to count minus
        // one, so each store is looked up by its index turned into a string; for example, count 2
        // reads keys "0" and "1".
        int count = dataObj.getIntValue("count");
        mDatas.clear();
        for(int i = 0; i < count; i++){
            JSONObject data = dataObj.getJSONObject(i + "");
            CarItemBean carItemBean = new CarItemBean();
            carItemBean.setStore_name(data.getString("store_name"));
            carItemBean.setAmount(data.getString("amount"));
            carItemBean.setQuantity(data.getIntValue("quantity"));
            carItemBean.setSupplier_id(data.getString("supplier_id"));
            
            System.out.println(data.getString("supplier_id") + "---------");
            
            // Each store's goods arrive as a JSON array, and every element is mapped onto a
            // CarGoodsItemBean.
            JSONArray array = JSON.parseArray(data.getString("goods"));
            List<CarGoodsItemBean> goods = new ArrayList<CarGoodsItemBean>();
            for(int j = 0; j < array.size(); j++){
                CarGoodsItemBean goodsBean = JSON.parseObject(array.getJSONObject(j).toJSONString(), CarGoodsItemBean.class);
                goods.add(goodsBean);
            }
            carItemBean.setGoods(goods);
            mDatas.add(carItemBean);
        }
        // The adapter is refreshed once, after the whole list is rebuilt.
        mAdapter.notifyDataSetChanged();
        
    }

    @Override
    public void onDeleteCartGoods(CartOpearteParams params) {
        // Stored before the dialog so the confirm button and DelGoodsCallBack act on this item; if
        // the user cancels, the next tap simply overwrites it.
        mOperParams = params;
        new AlertDialog(mContext).builder()
                .setTitle("从购物车中删除该商品?")
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The cart line to delete is identified only by rec_id.
                        String url = "https://api.shop.example/v1.2/cartDelete?user_id=" + UserInfo.getInstance().getUserId() + "&Mobile_key=" 
                                + UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key()
                                + "&rec_id=" + mOperParams.getRec_id();
                        mHttp.doGet(url, mDelGoodsCallBack);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        
    }

    @Override
    public void onPayClick(int pos) {
        Intent intent = new Intent(mContext, OrderActivity.class);
        // Checkout is per store, so the order screen receives only that store's supplier id.
        intent.putExtra("supplier_id", mDatas.get(pos).getSupplier_id());
        startActivity(intent);
    }

    @Override
    public void onSeeAllGoods(int pos) {
        Intent intent = new Intent(mContext, SupplerAllGoodsActivity.class);
        // The keys are spelled "suppler_..." and must match the keys SupplerAllGoodsActivity
        // reads.
        intent.putExtra("suppler_id", mDatas.get(pos).getSupplier_id());
        intent.putExtra("suppler_name", mDatas.get(pos).getStore_name());
        startActivity(intent);
    }

    @Override
    public void onAddGoodsNum(CartOpearteParams params) {
        // Drops the tap while an update is pending, because mOperParams and the shared callback
        // can only track one request.
        if(isUpdateNum){
            return;
        }
        isUpdateNum = true;
        mOperParams = params;
        // The quantity is raised before the request is sent, and addNum records the direction so
        // the callback can adjust the total or undo the change; for example, 3 becomes 4 and the
        // URL sends quantity=4.
        mOperParams.setAddNum(true);
        mOperParams.setGoods_num(mOperParams.getGoods_num() + 1);
        //购物车订单修改
        String url = "https://api.shop.example/v1.2/cartUpdate?user_id=" + UserInfo.getInstance().getUserId() + "&Mobile_key=" 
                + UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key() + "&rec_id=" 
                + mOperParams.getRec_id() + "&quantity=" +mOperParams.getGoods_num();
        mHttp.doGet(url, mChangeGoodsNumCb);
    }

    @Override
    public void onSubGoodsNum(CartOpearteParams params) {
        if(isUpdateNum){
            return;
        }
        mOperParams = params;
        // The quantity never goes below 1 here; at 1 the tap does nothing, and the item can only
        // be removed by deleting it.
        if (mOperParams.getGoods_num() > 1){
            isUpdateNum = true;
            mOperParams.setAddNum(false);
            mOperParams.setGoods_num(mOperParams.getGoods_num() - 1);
            String url = "https://api.shop.example/v1.2/cartUpdate?user_id=" + UserInfo.getInstance().getUserId() + "&Mobile_key=" 
                    + UserInfo.getInstance().getMobile_key() + "&Authorization=" + UserInfo.getInstance().getApi_key() + "&rec_id=" 
                    + mOperParams.getRec_id() + "&quantity=" + mOperParams.getGoods_num();
            mHttp.doGet(url, mChangeGoodsNumCb);
        }
    }

    /*
     * 商品详情
     */
    @Override
    public void onGoodsDetailClick(String goods_id) {
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        intent.putExtra("goods_id", goods_id);
        startActivity(intent);
    }
    
    /*
     * 删除购物车商品回调
     */
    class DelGoodsCallBack extends MyHttpCallback{

        @Override
        public void onStart() {
            // The loading dialog is shown here because the delete path does not show it before the
            // request.
            mLoadingDialog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mLoadingDialog.dismiss();
            JSONObject object = JSON.parseObject(responseInfo.result);
            if(object.getString("code").equals("200")){
                JSONObject resObject = JSON.parseObject(object.getString("response"));
                String message = resObject.getString("message");
                
                // pos is the store's index in mDatas, and g_pos is the goods item's index within
                // that store.
                int pos = mOperParams.getPos();
                int g_pos = mOperParams.getG_pos();
                
                if(message.equals("success")){
                    CarGoodsItemBean bean = mDatas.get(pos).getGoods().get(g_pos);
                    TextView tv_amount = (TextView) mOperParams.getGoods_view()
                            .findViewById(R.id.tv_amount);
                   
                    // The store total drops by the unit price times the quantity; for example,
                    // amount "100.00" with price "25" and quantity 2 gives 50.00.
                    float goods_amount = Float.valueOf(bean.getPrice()) * bean.getQuantity();
                    float amount = Float.valueOf(mDatas.get(mOperParams.getPos())
                            .getAmount());
                    amount -= goods_amount;
                    
                    // The total label is found inside the store row view captured in mOperParams,
                    // so it updates at once, and the stored amount is kept in step for later
                    // arithmetic.
                    tv_amount.setText("¥ " + StringUtils.formatPrice(amount));
                    mDatas.get(mOperParams.getPos())
                            .setAmount(StringUtils.formatPrice(amount));
                    
                    mDatas.get(pos).getGoods().remove(g_pos);
                    // A store with no goods left is removed entirely, so no empty store header
                    // remains.
                    if(mDatas.get(pos).getGoods().size() == 0){
                        mDatas.remove(pos);
                    }
                    mAdapter.notifyDataSetChanged();
                    shortToast("删除成功");
                }else{
                    // When the server reports the cart empty and the item was the first goods of
                    // the first store, the local list is cleared to match.
                    if(message.equals("购物车为空") && pos == 0 && g_pos == 0){
                        mDatas.get(pos).getGoods().remove(0);
                        mDatas.remove(0);
                        mAdapter.notifyDataSetChanged();
                        shortToast("删除成功");
                    }
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            mLoadingDialog.dismiss();
            onUrlFailure();
        }
        
    }
    
    /*
     * 购物车商品数量修改回调
     */
    class ChangeGoodsNumCallBack extends MyHttpCallback{

        @Override
        public void onStart() {
            mLoadingDialog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mLoadingDialog.dismiss();
            JSONObject object = JSON.parseObject(responseInfo.result);
            String code = object.getString("code");
            // message is read before the code check so that it can be shown if the update is
            // refused.
            String message = JSON.parseObject(object.getString("response")).getString("message");
            if (code.equals("200")) {
                // On success the model quantity is set to the already changed value held in
                // mOperParams.
                mDatas.get(mOperParams.getPos()).getGoods().get(mOperParams.getG_pos())
                        .setQuantity(mOperParams.getGoods_num());
                View ll_view = mOperParams.getGoods_view();
                LinearLayout ll_child = (LinearLayout) ll_view.findViewById(R.id.ll_goods);
                // The goods rows are children of ll_goods in the same order as the store's goods
                // list, so g_pos picks the row whose count label is updated.
                TextView goods_num = (TextView) ll_child.getChildAt(mOperParams.getG_pos())
                        .findViewById(R.id.goods_num);
                goods_num.setText(mOperParams.getGoods_num() + "");
                
                TextView tv_amount = (TextView) ll_view.findViewById(R.id.tv_amount);
                String amountStr = mDatas.get(mOperParams.getPos())
                        .getAmount();
                float amount = Float.valueOf(amountStr);
                // The total changes by exactly one unit price because each request changes the
                // quantity by one; for example, amount 50.00 with price 12.5 becomes 62.50 on an
                // add.
                float price = Float.valueOf(mOperParams.getGoods_price());

                if (mOperParams.isAddNum()) {
                    amount += price;
                } else {
                    amount -= price;
                }
                amountStr = StringUtils.formatPrice(amount);
                tv_amount.setText("¥ " + amountStr);
                mDatas.get(mOperParams.getPos()).setAmount(amountStr);
            }else{
                // 未被接受：数量还原
                mOperParams.setGoods_num(mOperParams.getGoods_num() + (mOperParams.isAddNum() ? -1 : 1));
                // Shows the server's reason for refusing the change, after the quantity in
                // mOperParams has been stepped back one, opposite to addNum.
                shortToast(message);
            }
            // Cleared after either branch so that the next tap can go ahead.
            isUpdateNum = false;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Also cleared on a network failure, so the quantity buttons are not left locked.
            isUpdateNum = false;
            mLoadingDialog.dismiss();
            onUrlFailure();
        }
        
    }
    
}
