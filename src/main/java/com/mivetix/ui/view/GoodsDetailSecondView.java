/*
 * Drives the lower detail page. The two touch listeners share y1 and y2 and decide whether the
 * parent may take the gesture. The parent gets it only when the WebView or the list is at its top
 * and the finger has moved down by more than 50 pixels, or when the finger lifts. Tab taps go
 * through changeView, which colours the chosen tab red and shows only its content.
 */
package com.mivetix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.adapter.list.GoodsParameterAdapter;
import com.mivetix.bean.GoodsParamaterBean;

import java.util.List;

/**
 * Second page, with two tabs that switch between HTML details in a WebView and a parameter list.
 * init() must run after inflation and before setWebHtml or setParams.
 */
public class GoodsDetailSecondView extends LinearLayout implements View.OnClickListener {


    private TextView tv_detail;
    private TextView tv_params;

    private Context mContext;

    private WebView product_webview;
    private ListView product_list;

    /**
     * Resolved once in the constructor; the selected tab uses textColorRed.
     */
    private int textColorNormal;
    private int textColorRed;


    public GoodsDetailSecondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        textColorRed = getResources().getColor(R.color.red);
        textColorNormal = getResources().getColor(R.color.black_text_light);

    }

    public void init() {

        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_params = (TextView) findViewById(R.id.tv_params);

        // init sets only the tab colours; which content shows at first is left to the layout.
        tv_detail.setTextColor(textColorRed);
        tv_params.setTextColor(textColorNormal);

        tv_detail.setOnClickListener(this);
        tv_params.setOnClickListener(this);

        product_webview = (WebView) findViewById(R.id.product_webview);
        product_list = (ListView) findViewById(R.id.product_list);

        product_webview.getSettings().setDefaultTextEncodingName("utf-8");
        product_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        product_webview.getSettings().setLoadWithOverviewMode(true);
        product_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        product_webview.getSettings().setLoadWithOverviewMode(true);
        product_webview.getSettings().setBlockNetworkImage(false);
        product_webview.getSettings().setAppCacheEnabled(true);
        product_webview.getSettings().setSupportMultipleWindows(false);
        // LOAD_NO_CACHE skips the cache and loads resources from the network each time.
        product_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        product_webview.getSettings().setJavaScriptEnabled(true);
        product_webview.getSettings().setBuiltInZoomControls(false);

        product_webview.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A down event blocks the parent so that the WebView scrolls first.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    y1 = event.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    y2 = event.getY();
                    // Only at the WebView's top can a downward drag of more than 50 px release the
                    // parent. For example, a down at 300 and a move to 360 gives 60, which
                    // releases it, while 340 gives 40 and keeps it blocked.
                    if (product_webview.getScrollY() == 0) {
                        if (y2 - y1 > 50) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the WebView still handle the event for its own scrolling.
                return false;
            }
        });

        product_list.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    y1 = event.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    y2 = event.getY();
                    // An empty list keeps interception disabled, and so does a list not scrolled
                    // to its first row.
                    if (product_list.getChildCount() > 0) {
                        // The list counts as at its top only when the first row is visible and
                        // flush with the list's top edge.
                        if (product_list.getFirstVisiblePosition() == 0 && product_list.getChildAt(0).getTop() == 0) {
                            if (y2 - y1 > 50) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    public void setWebHtml(String html) {

        // With a null base URL, relative links in the HTML have no base to resolve against.
        product_webview.loadDataWithBaseURL(null, html, "text/html", "utf-8",
                null);

    }

    private GoodsParameterAdapter list_adapter;

    public void setParams(List<GoodsParamaterBean> list) {

        // Each call builds a new adapter, replacing any list set before.
        list_adapter = new GoodsParameterAdapter(mContext, list);
        product_list.setAdapter(list_adapter);

    }

    /**
     * Shared by both touch listeners: each down resets y1, and each move compares y2 against it.
     */
    private float y1 = 0;
    private float y2 = 0;

    @Override
    public void onClick(View v) {
        changeView(v.getId());
    }

    /**
     * Any id other than tv_detail hides the WebView and any id other than tv_params hides the
     * list, so either tab id leaves exactly one content view showing.
     */
    private void changeView(int id) {

        if (id == R.id.tv_detail) {
            tv_detail.setTextColor(textColorRed);
            product_webview.setVisibility(View.VISIBLE);
        } else {
            tv_detail.setTextColor(textColorNormal);
            product_webview.setVisibility(View.GONE);
        }

        if (id == R.id.tv_params) {
            tv_params.setTextColor(textColorRed);
            product_list.setVisibility(View.VISIBLE);
        } else {
            tv_params.setTextColor(textColorNormal);
            product_list.setVisibility(View.GONE);
        }
    }

}
