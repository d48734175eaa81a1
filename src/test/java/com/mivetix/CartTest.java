/*
 * Checks the cart screen when logged out, and with two stores' goods added through the server: the
 * quantity buttons, the stock limit, deleting a store, and the pay and store links. Rows are found
 * by store name among the list's current children, so a helper gives null once a row is gone. Each
 * step therefore looks its row up again after the list reloads.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivetix.ui.activity.CartActivity;
import com.mivetix.ui.activity.SupplerAllGoodsActivity;
import com.mivetix.ui.activity.order.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest extends ShopTest {

    /** The store row of the cart list that shows this store's name. */
    private static View store(ListView list, String name) {
        // Only children now laid out are searched, so a store scrolled out of view also gives
        // null; rows without tv_provider are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.tv_provider);
            if (row != null && name.equals(((TextView) row).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the amount as shown, for example "¥ 118.00", so comparisons must match the currency
     * sign and the spacing.
     */
    private static String amount(View row) {
        return ((TextView) row.findViewById(R.id.tv_amount)).getText().toString();
    }

    @Test
    public void loggedOutShowsTheEmptyCart() {
        Activity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // With no login, the empty-cart frame is shown and the list is gone.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.fl_cart_null).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.refresh_listview).getVisibility());
    }

    @Test
    public void changeQuantitiesDeleteAndGoOn() {
        loginAlice();
        // Goods are added by spec id through the server before the screen opens, so the first load
        // already holds two stores: 2 of spec 10011 and 3 of spec 10204.
        call("https://api.shop.example/v1.2/cartAdd?" + auth() + "&spec_id=10011&quantity=2", null);
        call("https://api.shop.example/v1.2/cartAdd?" + auth() + "&spec_id=10204&quantity=3", null);
        Activity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) cart.findViewById(R.id.refresh_listview)).getRefreshableView();
        until(() -> store(list, "优品服饰店") != null && store(list, "潮流箱包店") != null);
        View clothes = store(list, "优品服饰店");
        // 118.00 for quantity 2 means 59.00 each, which the next steps rely on: one add gives 3 ×
        // 59 = 177.00, and one sub returns to 118.00.
        assertEquals("¥ 118.00", amount(clothes));

        clothes.findViewById(R.id.add_btn).performClick();
        until(() -> amount(store(list, "优品服饰店")).equals("¥ 177.00"));
        assertEquals("3", ((TextView) store(list, "优品服饰店").findViewById(R.id.goods_num)).getText().toString());
        store(list, "优品服饰店").findViewById(R.id.sub_btn).performClick();
        until(() -> amount(store(list, "优品服饰店")).equals("¥ 118.00"));
        // The server's cart holds quantity 2 again, so the buttons change the stored cart and not
        // just the row.
        assertTrue(call("https://api.shop.example/v1.2/cartList?" + auth(), null).contains("\"quantity\":2"));

        // 897.00 for 3 items gives 299.00 each. The add is refused with a toast, so the sub then
        // lands on 2 × 299 = 598.00.
        assertEquals("¥ 897.00", amount(store(list, "潮流箱包店")));
        store(list, "潮流箱包店").findViewById(R.id.add_btn).performClick();
        untilToast("库存不足");
        store(list, "潮流箱包店").findViewById(R.id.sub_btn).performClick();
        until(() -> amount(store(list, "潮流箱包店")).equals("¥ 598.00"));
        assertEquals("2", ((TextView) store(list, "潮流箱包店").findViewById(R.id.goods_num)).getText().toString());

        // The delete takes effect only after the dialog is confirmed. The row then leaves the
        // list, and the server's cart no longer names the store.
        store(list, "潮流箱包店").findViewById(R.id.iv_del).performClick();
        clickDialog("确定");
        untilToast("删除成功");
        until(() -> store(list, "潮流箱包店") == null);
        assertFalse(call("https://api.shop.example/v1.2/cartList?" + auth(), null).contains("潮流箱包店"));

        // Pay opens an order with the store's supplier id, 5, and tapping the store name opens its
        // goods list.
        store(list, "优品服饰店").findViewById(R.id.tv_pay).performClick();
        Intent pay = next(cart, OrderActivity.class);
        assertEquals("5", pay.getStringExtra("supplier_id"));
        store(list, "优品服饰店").findViewById(R.id.tv_provider).performClick();
        Intent all = next(cart, SupplerAllGoodsActivity.class);
        assertEquals("优品服饰店", all.getStringExtra("suppler_name"));
        // No third activity was started, so each click above started exactly one.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
