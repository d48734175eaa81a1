/*
 * Tests the message centre. The list loads twelve messages, and a pull from the top brings it to
 * fourteen. The type filter in the title popup narrows it to eight text messages, and each kind of
 * row opens a different screen. open() finds rows by title, not by position, so the tests do not
 * depend on list order. The second test toggles the shadow network state to bring up the retry
 * panel and a refresh that stops at once.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivetix.ui.activity.MessageActivity;
import com.mivetix.ui.activity.msg.MessageDetailActivity;
import com.mivetix.ui.activity.msg.MessageGoodsListActivity;
import com.mivetix.ui.activity.order.OrderListActivity;
import com.mivetix.ui.web.ClientFeedbackActivity;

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
public class MessageTest extends ShopTest {

    /** Taps the list row showing this title and returns what it opened. */
    private static Intent open(Activity messages, ListView list, String title) {
        // Builds each row through the adapter rather than from the list's children, so rows off
        // screen are matched too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, title) != null) {
                list.performItemClick(row, i, i);
                // Only the first matching row is clicked. getNextStartedActivity removes the
                // intent from the queue, and a missing title fails the test.
                return shadowOf(messages).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listFilterAndOpenEachKind() {
        loginAlice();
        Activity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToRefreshListView refresh = messages.findViewById(R.id.refresh_listview);
        ListView list = refresh.getRefreshableView();
        until(() -> list.getAdapter().getCount() == 12);
        // The list is brought back to the top before pulling; the wait accepts a first visible
        // position of 0 or 1.
        list.setSelection(0);
        until(() -> list.getFirstVisiblePosition() <= 1);
        pull(refresh, true);
        // The refresh adds two rows: 12 becomes 14.
        until(() -> list.getAdapter().getCount() == 14);

        click(messages, R.id.titlebar_fl_liebiao);
        popup().getContentView()
                .findViewById(R.id.ll_type_text).performClick();
        assertEquals("文本消息", text(messages, R.id.titlebar_tv_title));
        // The text type keeps 8 of the 14 rows and renames the title.
        assertEquals(8, list.getAdapter().getCount());

        Intent detail = open(messages, list, "平台公告");
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity article = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        WebView web = article.findViewById(R.id.webview);
        // The detail page renders its content through loadDataWithBaseURL. Opening it marks the
        // message read, which is checked on the server through moreMessage.
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("欢迎使用米维商城"));
        until(() -> call("https://api.shop.example/v1.2/moreMessage?page=1&limit=1&user_id=1", null)
                .contains("\"is_read\":\"1\""));

        click(messages, R.id.titlebar_fl_liebiao);
        // The filter is set back to all types, or the goods, order and feedback rows below would
        // not be found.
        popup().getContentView()
                .findViewById(R.id.ll_type_all).performClick();
        Intent goods = open(messages, list, "新品上市");
        assertEquals(MessageGoodsListActivity.class.getName(), goods.getComponent().getClassName());
        Activity goodsList = Robolectric.buildActivity(MessageGoodsListActivity.class, goods).setup().get();
        GridView grid = goodsList.findViewById(R.id.gridview);
        until(() -> grid.getAdapter().getCount() == 3);

        Intent orders = open(messages, list, "订单信息");
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The order message opens the order list with status 30.
        assertEquals(30, orders.getIntExtra("status", 0));
        assertEquals(ClientFeedbackActivity.class.getName(), open(messages, list, "客服反馈").getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsTheRetryPanel() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network info, so it can be restored after the offline part.
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        Activity messages = controller.get();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.rl_network_error).getVisibility());

        shadowOf(network).setActiveNetworkInfo(connected);
        click(messages, R.id.btn_re_load);
        // With the network back, reload hides the panel and the list loads its twelve rows.
        assertEquals(View.GONE, messages.findViewById(R.id.rl_network_error).getVisibility());
        PullToRefreshListView refresh = messages.findViewById(R.id.refresh_listview);
        ListView list = refresh.getRefreshableView();
        until(() -> list.getAdapter().getCount() == 12);

        // A pull while the network is down ends at once.
        list.setSelection(0);
        until(() -> list.getFirstVisiblePosition() <= 1);
        shadowOf(network).setActiveNetworkInfo(null);
        pull(refresh, true);
        until(() -> !refresh.isRefreshing());
    }
}
