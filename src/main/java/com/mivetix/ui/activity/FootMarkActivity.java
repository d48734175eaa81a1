/*
 * Shows the signed-in user's browsing history as a pull-to-refresh goods list that pages through
 * results, deletes single entries and clears the whole history. Every page request goes through
 * getDatas, and the shared GetDataCallBack either replaces or appends mDatas depending on
 * mCurrentPage. Row delete taps come from the adapter through onImgDeleteClick, which stores the
 * chosen bean in mGoods for DelDataCallBack to remove once the server confirms. The title bar's
 * right button asks for confirmation and then clears everything. Every callback dismisses the
 * loading dialog and ends the refresh animation before it reads the response.
 */
package com.mivetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivetix.R;
import com.mivetix.adapter.list.GoodsListAdapter2;
import com.mivetix.bean.GoodsBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.BaseActivity;
import com.mivetix.ui.dialog.AlertDialog;
import com.mivetix.ui.dialog.LoadingDialog;
import com.mivetix.ui.view.TitleBarView;
import com.mivetix.util.DialogUtils;
import com.mivetix.util.MyHttpCallback;
import com.mivetix.util.MyHttpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：浏览记录列表（商品列表界面）
 */
public class FootMarkActivity extends  BaseActivity implements GoodsListAdapter2.IOnGoodsListListener, TitleBarView.ITitleBarListener ,
        AdapterView.OnItemClickListener{


    @ViewInject(R.id.titlebar)
    private TitleBarView mTitleBar;
    @ViewInject(R.id.refreshview)
    private PullToRefreshListView mRefreshView;
    private ListView mListView;

    /**
     * This list is the same instance handed to the adapter, so it is changed in place and each
     * change is followed by notifyDataSetChanged.
     */
    private List<GoodsBean> mDatas;
    private GoodsListAdapter2 mAdapter;
    private int mLimit = 10 ;
    /**
     * One-based page of the latest request; pull-up advances it before sending, and the callback
     * undoes that advance when a later page returns 400 or the request fails.
     */
    private int mCurrentPage = 1;
    private GetDataCallBack mGetDataCallBack;
    private LoadingDialog mLoadingDialog;

    /**
     * Holds the bean chosen for a single delete from the tap until DelDataCallBack reads it, which
     * then removes whatever bean this field points to at that moment.
     */
    private GoodsBean mGoods;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_footmark);
        ViewUtils.inject(this);
        // initData must run first because initView attaches mAdapter; getDatas comes last because
        // GetDataCallBack.onStart shows mLoadingDialog, which initView creates.
        this.initData();
        this.initView();
        this.getDatas(mCurrentPage, mLimit);
    }

    @Override
    protected void initData() {
        mHttp = new MyHttpUtils(this);
        mDatas = new ArrayList<>();
        mAdapter = new GoodsListAdapter2(this,mDatas);
        mAdapter.setListener(this);
        mGetDataCallBack = new GetDataCallBack();
    }

    /**
     * 获取一页浏览记录
     * @param page 页码
     * @param limit 每页条数
     */
    private void getDatas(int page, int limit){
        // The callback decides between replace and append by reading mCurrentPage, not this page
        // argument, so callers set mCurrentPage before calling.
        String url = "https://api.shop.example/v1.2/getFootmarkList?Mobile_key="
                +UserInfo.getInstance().getMobile_key()+"&Authorization="+UserInfo.getInstance().getApi_key()
                +"&page="+page+"&limt="+limit;
        mHttp.doGet(url,mGetDataCallBack);
    }

    @Override
    public void initView() {


        mTitleBar.setTitle("浏览记录");
        mTitleBar.showLeftBtn(true);
        mTitleBar.showRightBtn(true,"清空");
        mTitleBar.setListener(this);


        mLoadingDialog = DialogUtils.getLoadingDialog(mContext);

        mListView = mRefreshView.getRefreshableView();
        // BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes GetDataCallBack clear mDatas before adding, so a
                // refresh replaces the list instead of duplicating it.
                mCurrentPage = 1;
                getDatas(mCurrentPage, mLimit);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after pages 1 and 2 have loaded, a pull-up requests page 3; if that
                // fails, onFailure sets the page back to 2, so the next pull-up asks for page 3
                // again.
                mCurrentPage ++;
                getDatas(mCurrentPage, mLimit);
            }
        });

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onImgDeleteClick(int pos) {
        // pos comes from the adapter and indexes mDatas directly, with no header offset.
        mGoods = mDatas.get(pos);
        deleteDialog(mGoods.getGoods_id());
    }

    private void deleteDialog(final String goods_id){
        new AlertDialog(this).builder().setMsg("确定删除该记录?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://api.shop.example/v1.2/dropFootmark?Mobile_key="
                                +UserInfo.getInstance().getMobile_key()+"&Authorization="+UserInfo.getInstance().getApi_key();
                        RequestParams params = new RequestParams();
                        // A single delete sends only goods_id to the same endpoint that clear-all
                        // calls with is_all.
                        params.addBodyParameter("goods_id",goods_id);
                        mHttp.doPost(url, params, new DelDataCallBack());
                    }
                }).setNegativeButton("取消",null).show();

    }

    @Override
    public void onRightBtnClick() {
        new AlertDialog(this).builder().setMsg("确定清空所有记录?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://api.shop.example/v1.2/dropFootmark?Mobile_key="
                                +UserInfo.getInstance().getMobile_key()+"&Authorization="+UserInfo.getInstance().getApi_key();
                        RequestParams params = new RequestParams();
                        // is_all set to 1 asks the endpoint to drop every record rather than one
                        // goods_id.
                        params.addBodyParameter("is_all","1");
                        mHttp.doPost(url, params, new MyHttpCallback() {
                            @Override
                            public void onStart() {
                                mLoadingDialog.show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                mRefreshView.onRefreshComplete();
                                mLoadingDialog.dismiss();
                                String result = responseInfo.result;
                                JSONObject resultObj = JSON.parseObject(result);
                                String code = resultObj.getString("code");
                                if("200".equals(code)){
                                    // After the server confirms, the local list is emptied without
                                    // a reload; mCurrentPage keeps its old value.
                                    mDatas.clear();
                                    mAdapter.notifyDataSetChanged();
                                    shortToast("清空成功");
                                }else{
                                    shortToast("清空失败,请重试");
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String message) {
                                mRefreshView.onRefreshComplete();
                                mLoadingDialog.dismiss();
                                onUrlFailure();
                            }
                        });
                    }
                }).setNegativeButton("取消",null).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The click listener sits on the inner ListView, and pos - 1 relies on one row coming
        // before the data; for example, the first goods row at pos 1 opens mDatas.get(0).
        startActivity(new Intent(mContext,GoodsDetailActivity.class).putExtra("goods_id",mDatas.get(pos - 1).getGoods_id()));
    }

    /**
     * 获取列表数据的回调
     */
    class GetDataCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            mLoadingDialog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mRefreshView.onRefreshComplete();
            mLoadingDialog.dismiss();
            String result = responseInfo.result;
            JSONObject resultObj = JSON.parseObject(result);
            String code = resultObj.getString("code");
            if("200".equals(code)){
                // A 200 body carries a "response" string, which is parsed again to reach its
                // "data" array of goods.
                JSONObject responseObj = JSON.parseObject(resultObj.getString("response"));
                String data = responseObj.getString("data");
                List<GoodsBean> datas = JSON.parseArray(data, GoodsBean.class);
                // Page 1 replaces the list and later pages append to it.
                if(mCurrentPage == 1){
                    mDatas.clear();
                }
                mDatas.addAll(datas);
                mAdapter.notifyDataSetChanged();
            }else if("400".equals(code)){
                // A 400 means there was nothing to return: on page 1 the history is empty, and on
                // a later page the increment is undone so the next pull-up asks for the same page
                // again.
                if(mCurrentPage ==  1){
                    shortToast("暂时没有浏览记录");
                }else{
                    mCurrentPage--;
                    shortToast("没有更多数据了");
                }
            } else {
                shortToast("数据获取出错,请重试");
            }
        }

        @Override
        public void onFailure(HttpException error, String message) {
            mRefreshView.onRefreshComplete();
            mLoadingDialog.dismiss();
            // This never drops below page 1, which keeps the next pull-down and the
            // replace-on-page-1 rule consistent.
            if(mCurrentPage > 1){
                mCurrentPage--;
            }
            onUrlFailure();
        }
    }

    /**
     * 删除条目的回调
     */
    class DelDataCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            mLoadingDialog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mRefreshView.onRefreshComplete();
            mLoadingDialog.dismiss();
            String result = responseInfo.result;
            JSONObject resultObj = JSON.parseObject(result);
            String code = resultObj.getString("code");
            if("200".equals(code)){
                // The bean is removed by object identity, not by position, so the row goes away
                // even if the list has shifted since the tap.
                if(mGoods != null){
                    mDatas.remove(mGoods);
                    mAdapter.notifyDataSetChanged();
                    shortToast("删除成功");
                }
            }else {
                shortToast("删除失败,请重试");
            }
        }

        @Override
        public void onFailure(HttpException error, String message) {
            mRefreshView.onRefreshComplete();
            mLoadingDialog.dismiss();
            onUrlFailure();
        }
    }


}
