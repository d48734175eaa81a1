/*
 * Checks the goods detail page and the screens it leads to. It covers what the page shows when
 * logged out and after login, the spec sheet for the cart and for buying now through to checkout,
 * the put-on-shelf page, and goods links inside a web page. detail builds the page for one goods
 * id and returns only once the name is shown, so each test starts on a loaded page and then acts
 * on the popups and Intents that page starts.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.activity.GoodsImageActivity;
import com.mivetix.ui.activity.LoginActivity;
import com.mivetix.ui.activity.SupplerAllGoodsActivity;
import com.mivetix.ui.activity.order.OrderActivity;
import com.mivetix.ui.view.MyAdGallery;
import com.mivetix.ui.web.CommonWebActivity;
import com.mivetix.ui.web.GoodsPutAwayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends ShopTest {

    private static ActivityController<GoodsDetailActivity> detail(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", goodsId);
        ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
        // The goods name appears only once the page has loaded the goods, so an empty name means
        // the load is still pending.
        until(() -> text(controller.get(), R.id.tv_good_name).length() > 0);
        return controller;
    }

    @Test
    public void detailShowsTheGoodsAndItsPriceAfterLogin() {
        ActivityController<GoodsDetailActivity> controller = detail("1001");
        Activity page = controller.get();
        assertEquals("纯棉圆领T恤 1号", text(page, R.id.tv_good_name));
        // When logged out, the price is replaced by the login_see_price string.
        assertEquals(page.getString(R.string.login_see_price), text(page, R.id.tv_good_price));
        assertEquals("库存63件", text(page, R.id.tv_good_stock));
        assertEquals("已售37件", text(page, R.id.tv_good_sale));
        assertEquals("上架2次", text(page, R.id.tv_good_up));
        assertEquals("优品服饰店", text(page, R.id.tv_supplier));
        // A drag on the first page, below its images, moves the outer view towards the details.
        ScrollView outer = page.findViewById(R.id.goods_detail_view);
        // The touch starts 20 px above the first view's bottom, and ten moves 10 ms apart drag it
        // 30 px each, 300 px upward in all.
        float y = page.findViewById(R.id.goods_first_view).getHeight() - 20;
        long t = SystemClock.uptimeMillis();
        outer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            outer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y - i * 30, 0));
        }
        assertTrue(outer.getScrollY() > 0);
        // The description reaches the web view as loaded data that contains the goods name.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.product_webview)).getLastLoadDataWithBaseURL().data.contains("纯棉圆领T恤"));
        click(page, R.id.tv_params);
        // The parameters tab lists four rows.
        assertEquals(4, ((ListView) page.findViewById(R.id.product_list)).getAdapter().getCount());

        MyAdGallery gallery = page.findViewById(R.id.gallery_ad);
        assertEquals(3, gallery.getAdapter().getCount());
        // Opening the second of three images starts the pager at that image, which shows a
        // one-based page: 2 of 3.
        gallery.performItemClick(null, 1, 1);
        Intent images = next(page, GoodsImageActivity.class);
        Activity pager = Robolectric.buildActivity(GoodsImageActivity.class, images).setup().get();
        assertEquals("2", text(pager, R.id.tv_page));
        assertEquals("3", text(pager, R.id.tv_total_page));

        click(page, R.id.btn_all_goods);
        assertEquals(SupplerAllGoodsActivity.class.getName(), started(page));
        // While logged out, tapping the price opens login.
        click(page, R.id.tv_good_price);
        assertEquals(LoginActivity.class.getName(), started(page));
        loginAlice();
        // The user is logged in before the result arrives, so handling RESULT_OK reloads the price
        // as 59.00.
        shadowOf(page).receiveResult(new Intent(page, LoginActivity.class), Activity.RESULT_OK, null);
        assertEquals("¥ 59.00", text(page, R.id.tv_good_price));
    }

    @Test
    public void pickASpecAddToCartThenBuyNow() {
        loginAlice();
        Activity page = detail("1001").get();
        click(page, R.id.tv_add_cart);
        View sheet = popup().getContentView();
        GridView first = sheet.findViewById(R.id.gridview_size_list);
        GridView second = sheet.findViewById(R.id.gridview_color_list);
        // Both spec grids must have laid out their two cells before the picks.
        until(() -> first.getChildCount() == 2 && second.getChildCount() == 2);
        first.performItemClick(first.getChildAt(1), 1, 1);
        second.performItemClick(second.getChildAt(1), 1, 1);
        // With the second size and the second color picked, the stock shows 3.
        assertEquals("库存  3", ((TextView) sheet.findViewById(R.id.goods_stock)).getText().toString());
        // One add raises the quantity from 1 to 2, which the server's cart then holds for that
        // spec.
        sheet.findViewById(R.id.add_btn).performClick();
        sheet.findViewById(R.id.sure_btn).performClick();
        untilToast("已加入购物车");
        String cart = call("https://api.shop.example/v1.2/cartList?" + auth(), null);
        assertTrue(cart, cart.contains("\"specification\":\"白色 L\"") && cart.contains("\"quantity\":2"));

        // Buy now confirms at quantity 1, and its Intent carries spec 10011 and a bn_reckon url
        // for the order screen.
        click(page, R.id.tv_buy_now);
        PopupWindow buy = popup();
        buy.getContentView().findViewById(R.id.sure_btn).performClick();
        Intent order = next(page, OrderActivity.class);
        assertTrue(order.getBooleanExtra("isBuyNow", false));
        assertEquals("10011", order.getStringExtra("spec_id"));
        assertEquals("1", order.getStringExtra("quantity"));
        assertTrue(order.getStringExtra("url").startsWith("https://api.shop.example/v1.2/bn_reckon?"));
        Activity checkout = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
        // Checkout has loaded once the receiver's name and the total of 69.00 appear.
        until(() -> text(checkout, R.id.tv_person_name).equals("张三") && text(checkout, R.id.tv_all_account).equals("¥69.00"));
        click(checkout, R.id.onesubmit_order);
        // Submitting finishes the order screen and starts the next one with the amount as the
        // string 69.00.
        until(checkout::isFinishing);
        assertEquals("69.00", shadowOf(checkout).getNextStartedActivity().getStringExtra("order_amount"));
    }

    @Test
    public void putOnShelfOpensThePageForThatGoods() {
        loginAlice();
        Activity page = detail("1003").get();
        click(page, R.id.tv_put_away);
        Intent next = next(page, GoodsPutAwayActivity.class);
        Activity putAway = Robolectric.buildActivity(GoodsPutAwayActivity.class, next).setup().get();
        // The page loads a url built from the user id, the goods id and its stock of 63.
        assertEquals("https://api.shop.example/v1.2/sync_taobao?user_id=1&goods_id=1003&stock=63",
                shadowOf((WebView) putAway.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aProductLinkInAPageOpensItsDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("title", "活动").putExtra("url", "http://m.shop.example/new_index.php?route=wap&app=activity");
        Activity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        // The web client takes over goods links: the number after goods-5- becomes goods_id, and a
        // query string is dropped, as the 1004 link shows.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.shop.example/goods-5-1003.html"));
        Intent next = next(web, GoodsDetailActivity.class);
        assertEquals("1003", next.getStringExtra("goods_id"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.shop.example/goods-5-1004.html?from=home-ad"));
        assertEquals("1004", next(web, GoodsDetailActivity.class).getStringExtra("goods_id"));
    }
}
