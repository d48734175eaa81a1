/*
 * Tests the order list and order detail screens. orders() opens the list for one status code: 11
 * shows the unpaid list, and the title popup switches to shipped. Pay, cancel, copy and expand are
 * clicked on a row's own buttons. The server's user centre counts are read back through call() to
 * prove a cancel reached the server. One test stops the list while the detail screen runs and
 * restarts it afterwards, so the list reloads.
 */
package com.mivetix;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivetix.ui.activity.order.OrderDetailActivity;
import com.mivetix.ui.activity.order.OrderListActivity;
import com.mivetix.ui.activity.order.PayActivity;
import com.mivetix.ui.web.ClientServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends ShopTest {

    /**
     * The status goes in the "status" extra, and setup() brings the list up to resumed.
     */
    private static ActivityController<OrderListActivity> orders(int status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("status", status);
        return Robolectric.buildActivity(OrderListActivity.class, intent).setup();
    }

    /**
     * Waits until exactly one row is laid out and returns it, so row buttons can be clicked
     * directly.
     */
    private static View row(ListView list) {
        until(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    @Test
    public void unpaidOrdersPayOrCancel() {
        loginAlice();
        Activity orders = orders(11).get();
        assertEquals("待付款", text(orders, R.id.titlebar_tv_title));
        ListView list = orders.findViewById(R.id.listview);
        row(list).findViewById(R.id.btn_pay).performClick();
        Intent pay = next(orders, PayActivity.class);
        // The pay button passes the order's order_sn to PayActivity.
        assertEquals("20261201001", pay.getStringExtra("order_sn"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the row itself opens the detail screen with orderId 5002.
        assertEquals("5002", shadowOf(orders).getNextStartedActivity().getStringExtra("orderId"));

        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        // After the confirm dialog, a success toast must follow. The row must then be gone, and
        // the server's unpaid count "dfk" must be 0.
        clickDialog("确定");
        untilToast("取消成功");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(call("https://api.shop.example/v1.2/userCenter?" + auth(), null).contains("\"dfk\":\"0\""));
    }

    @Test
    public void switchStatusAndCopyTheLogisticsNumber() {
        loginAlice();
        Activity orders = orders(11).get();
        click(orders, R.id.titlebar_fl_liebiao);
        popup().getContentView()
                .findViewById(R.id.tv_order_sended).performClick();
        assertEquals("已发货", text(orders, R.id.titlebar_tv_title));
        ListView list = orders.findViewById(R.id.listview);
        // Waits on count, laid-out child and order number together, so the row checked below is
        // the shipped order's row, not a leftover from the unpaid list.
        until(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1
                && find(list, "订单号: 20261201003") != null);
        // Shipped rows hide the action buttons.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rl_button).getVisibility());
        list.getChildAt(0).findViewById(R.id.btt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) orders.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the tracking number on the clipboard.
        assertEquals("SF100002", clipboard.getText().toString());
        // Expand shows the row's goods list.
        list.getChildAt(0).findViewById(R.id.iv_expand).performClick();
        until(() -> list.getChildAt(0).findViewById(R.id.good_list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailOfAnUnpaidOrderThenCancelIt() {
        loginAlice();
        ActivityController<OrderListActivity> orders = orders(11);
        ListView list = orders.get().findViewById(R.id.listview);
        list.performItemClick(row(list), 0, 0);
        Intent intent = next(orders.get(), OrderDetailActivity.class);
        assertEquals("5002", intent.getStringExtra("orderId"));
        // The list is paused and stopped while the detail screen runs.
        orders.pause().stop();
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        until(() -> text(detail, R.id.tv_status).equals("待付款"));
        assertEquals("订单金额：¥158.00", text(detail, R.id.tv_order_amount));
        assertEquals("张三", text(detail, R.id.tv_person_name));
        assertEquals("北京 北京市 东城区东四大街1号", text(detail, R.id.tv_address_name));
        assertEquals("共2件商品", text(detail, R.id.tv_order_good_count));
        assertEquals("请尽快发货", text(detail, R.id.et_leave_message));
        // For an unpaid order the shipping block is hidden and the pay button shown.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_shipping).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_order_pay).getVisibility());

        click(detail, R.id.btn_order_contact);
        assertEquals(ClientServiceActivity.class.getName(), started(detail));
        click(detail, R.id.btn_order_pay);
        assertEquals("20261201001", shadowOf(detail).getNextStartedActivity().getStringExtra("order_sn"));
        click(detail, R.id.btn_order_cancel);
        // The cancel dialog's commit button confirms. On success the detail screen finishes
        // itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_commit).performClick();
        untilToast("取消成功");
        assertTrue(detail.isFinishing());
        assertTrue(call("https://api.shop.example/v1.2/userCenter?" + auth(), null).contains("\"dfk\":\"0\""));
        // Restarting and resuming the list must reload it, and it is now empty.
        orders.restart().resume();
        until(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void detailOfAShippedOrderShowsItsLogistics() {
        loginAlice();
        // Shipped order 5004 shows its shipping company and tracking number and hides pay and the
        // buyer message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", "5004");
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        until(() -> text(detail, R.id.tv_status).equals("已发货"));
        assertEquals("运费（顺丰）", text(detail, R.id.tv_shipping_name));
        assertEquals("SF100002", text(detail, R.id.tv_shipping_id));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_order_pay).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.et_leave_message).getVisibility());
    }
}
