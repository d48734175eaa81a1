/*
 * Tests checkout from OrderActivity for one supplier's cart items. The order screen loads the
 * default address and its shipping fee. Picking another address through AddressActivity changes
 * the fee and the total. Submitting finishes the screen and opens PayActivity. pickAddress() plays
 * the address screen's part and hands its result code and intent back to the order screen through
 * receiveResult. The second test starts from a fresh account with no address and adds one through
 * the area picker, which needs the region list stored in the local database first.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.mivetix.bean.DbProvinceBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.activity.AddressActivity;
import com.mivetix.ui.activity.AddressEditActivity;
import com.mivetix.ui.activity.order.OrderActivity;
import com.mivetix.ui.activity.order.PayActivity;
import com.mivetix.util.BaseUtils;
import com.mivetix.ui.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ShopTest {

    /**
     * The supplier_id extra picks which supplier's cart items are ordered.
     */
    private static Activity order(String supplierId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("supplier_id", supplierId);
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    /** The address screen that the order screen opened, and the row picked there handed back. */
    private static void pickAddress(Activity order, Intent opened, int row) {
        // Builds the address list from the intent the order screen started and waits until index
        // row exists. It clicks by position with no row view, then passes on whatever result the
        // list set.
        Activity addresses = Robolectric.buildActivity(AddressActivity.class, opened).setup().get();
        ListView list = addresses.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() > row);
        list.performItemClick(null, row, row);
        shadowOf(order).receiveResult(opened, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
    }

    @Test
    public void checkoutWithAnotherAddressMakesTheOrder() {
        loginAlice();
        // Adds two units of one spec, plus a second, non-default address for the account.
        call("https://api.shop.example/v1.2/cartAdd?" + auth() + "&spec_id=10011&quantity=2", null);
        call("https://api.shop.example/v1.2/addressSave?" + auth(), "consignee=李四&phone_mob=13900000002&region_id=220"
                + "&region_name=广东 深圳市 南山区&address=科技园2号&is_default=0");
        Activity order = order("5");
        // Waits for the default address and its fee together. 118.00 of goods plus 10.00 shipping
        // gives 128.00.
        until(() -> text(order, R.id.tv_person_name).equals("张三") && text(order, R.id.tv_shipfree).equals("¥10.00"));
        assertEquals("118.00", text(order, R.id.tv_goods_account));
        assertEquals("¥128.00", text(order, R.id.tv_all_account));

        click(order, R.id.rl_address);
        pickAddress(order, shadowOf(order).getNextStartedActivity(), 1);
        // The second address carries a 15.00 fee, so the total becomes 118.00 + 15.00 = 133.00.
        until(() -> text(order, R.id.tv_shipfree).equals("¥15.00"));
        assertEquals("李四", text(order, R.id.tv_person_name));
        assertEquals("¥133.00", text(order, R.id.tv_all_account));

        click(order, R.id.onesubmit_order);
        // Submitting finishes the order screen and passes order_amount 133.00 to pay.
        until(order::isFinishing);
        Intent pay = next(order, PayActivity.class);
        assertEquals("133.00", pay.getStringExtra("order_amount"));
        Activity payPage = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals(pay.getStringExtra("order_sn"), text(payPage, R.id.tv_order_sn));
        click(payPage, R.id.btn_pay);
        assertTrue(next(payPage, CommonWebActivity.class).getStringExtra("url").startsWith("https://m.shop.example/"));
        // The ordered supplier's items are gone from the cart.
        assertFalse(call("https://api.shop.example/v1.2/cartList?" + auth(), null).contains("优品服饰店"));
    }

    @Test
    public void addAnAddressPickedByAreaAndOrderWithIt() throws Exception {
        // Registers a new account in two steps. Step 0 takes the phone number; step 1 sends the
        // code read from the test sms endpoint, with the device id as mobile_key.
        String mobileKey = BaseUtils.getLocalDeviceId(RuntimeEnvironment.getApplication());
        call("http://api.shop.example/v1.2/newRegister/0", "phoneNumber=13900000003");
        JSONObject data = JSON.parseObject(call("https://api.storefront.example/v1.2/newRegister/1",
                "phoneNumber=13900000003&password=abc123&email=c@shop.example&mobile_key=" + mobileKey
                + "&verifyCode=" + call("http://api.shop.example/test/sms?phone=13900000003", null)))
                .getJSONObject("response").getJSONObject("data");
        // The login is set straight on UserInfo from the register response, with no login screen.
        UserInfo.getInstance().setUserId(data.getString("user_id"));
        UserInfo.getInstance().setApi_key(data.getString("api_key"));
        UserInfo.getInstance().setMobile_key(mobileKey);
        UserInfo.getInstance().setLogin(true);
        // Stores the server's region list as one DbProvinceBean row, so the area picker has data
        // to list.
        DbProvinceBean regions = new DbProvinceBean();
        regions.setData(JSON.parseObject(call("https://api.shop.example/v1.2/regionList", null)).getJSONObject("response").getString("data"));
        DbUtils.create(RuntimeEnvironment.getApplication()).save(regions);
        call("https://api.shop.example/v1.2/cartAdd?" + auth() + "&spec_id=10201&quantity=1", null);

        Activity order = order("6");
        until(() -> text(order, R.id.tv_provider).equals("潮流箱包店"));
        click(order, R.id.onesubmit_order);
        // With no address, submitting only shows a toast asking for one.
        assertEquals("请选择收货地址", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        click(order, R.id.rl_address);
        Intent opened = shadowOf(order).getNextStartedActivity();
        Activity addresses = Robolectric.buildActivity(AddressActivity.class, opened).setup().get();
        click(addresses, R.id.btn_add_address);
        Intent editIntent = shadowOf(addresses).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
        type(edit, R.id.et_consignee, "王五");
        type(edit, R.id.et_phone, "13900000003");
        type(edit, R.id.et_address, "金融街8号");
        click(edit, R.id.tv_area);
        ListView areas = popup().getContentView().findViewById(R.id.listview);
        // Each level appears only after the previous tap, so the loop waits for the name and then
        // clicks the row view that holds the text.
        for (String name : new String[]{"北京", "北京市", "西城区"}) {
            until(() -> find(areas, name) != null);
            ((View) find(areas, name).getParent()).performClick();
        }
        assertEquals("北京 北京市 西城区", text(edit, R.id.tv_area));
        click(edit, R.id.titlebar_fl_right);
        until(edit::isFinishing);
        // The editor's result is passed back with no data, and the address list then reloads to
        // one row.
        shadowOf(addresses).receiveResult(editIntent, Activity.RESULT_OK, null);
        ListView list = addresses.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Picking the new address puts pos -1 in the result.
        assertEquals(-1, shadowOf(addresses).getResultIntent().getIntExtra("pos", 0));
        shadowOf(order).receiveResult(opened, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        until(() -> text(order, R.id.tv_person_name).equals("王五"));
        assertEquals("北京 北京市 西城区 金融街8号", text(order, R.id.tv_address));
        // For this supplier and address the shipping fee is 0.00.
        assertEquals("¥0.00", text(order, R.id.tv_shipfree));
    }
}
