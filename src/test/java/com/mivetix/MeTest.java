/*
 * Tests the personal centre, PersonalActivity, and the MyInfoActivity screen reached from it.
 * Logged out, its entries route to LoginActivity. After loginAlice(), an update broadcast makes
 * the page reload, and each entry then opens its own screen. The page is driven through its
 * broadcasts for info update, category change and logout. One test checks that a login with
 * another device key ends the session. Another edits email, birthday and avatar and reads each
 * change back from the server through call().
 */
package com.mivetix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.mivetix.bean.UserInfo;
import com.mivetix.ui.activity.AddressActivity;
import com.mivetix.ui.activity.EditInfoActivity;
import com.mivetix.ui.activity.FindPasswordActivity;
import com.mivetix.ui.activity.FootMarkActivity;
import com.mivetix.ui.activity.LoginActivity;
import com.mivetix.ui.activity.MyCollectActivity;
import com.mivetix.ui.activity.MyInfoActivity;
import com.mivetix.ui.activity.PersonalActivity;
import com.mivetix.ui.activity.SettingActivity;
import com.mivetix.ui.activity.TagsChooseActivity;
import com.mivetix.ui.activity.UpGoodsListActivity;
import com.mivetix.ui.activity.order.OrderListActivity;
import com.mivetix.ui.web.ClientServiceActivity;
import com.mivetix.ui.web.CommonWebActivity;
import com.mivetix.ui.web.MyStoreActivity;
import com.mivetix.ui.web.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends ShopTest {

    /**
     * Clicks the view, waits because some entries start their screen only after an asynchronous
     * check, and returns the started class name.
     */
    private static String opens(Activity page, int id) {
        click(page, id);
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        return started(page);
    }

    @Test
    public void meShowsTheUserAndOpensEachEntry() {
        Activity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // A visible fl_login is the logged-out header. While logged out, both the login text and
        // favourites lead to the login screen.
        assertEquals(View.VISIBLE, me.findViewById(R.id.fl_login).getVisibility());
        assertEquals(LoginActivity.class.getName(), opens(me, R.id.tv_login));
        assertEquals(LoginActivity.class.getName(), opens(me, R.id.ll_favore));

        loginAlice();
        // Logging in alone does not redraw the page; the ACT_UPDATE_INFO broadcast does. The wait
        // covers the user info request.
        me.sendBroadcast(new Intent(PersonalActivity.ACT_UPDATE_INFO));
        until(() -> text(me, R.id.tv_username).equals("alice"));
        // These values come from the server's data: the followed category, one shipped order, and
        // a visible unpaid badge.
        assertEquals("关注类目:箱包配饰", text(me, R.id.tv_category));
        assertEquals("1", text(me, R.id.tv_order_send_num));
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_order_nopay_num).getVisibility());

        assertEquals(OrderListActivity.class.getName(), opens(me, R.id.rl_order_finish));
        assertEquals(MyCollectActivity.class.getName(), opens(me, R.id.ll_favore));
        assertEquals(FootMarkActivity.class.getName(), opens(me, R.id.ll_my_foot));
        assertEquals(UpGoodsListActivity.class.getName(), opens(me, R.id.ll_up_goods));
        assertEquals(MyInfoActivity.class.getName(), opens(me, R.id.iv_edit));
        assertEquals(SettingActivity.class.getName(), opens(me, R.id.titlebar_fl_setting));
        assertEquals(MyStoreActivity.class.getName(), opens(me, R.id.rl_weidian));
        assertEquals(ClientServiceActivity.class.getName(), opens(me, R.id.rl_client));
        click(me, R.id.rl_points);
        until(() -> shadowOf(me).peekNextStartedActivity() != null);
        // The points entry opens a web page on the mobile site, so only the URL prefix is checked.
        assertTrue(next(me, CommonWebActivity.class).getStringExtra("url").startsWith("https://m.shop.example/"));
        click(me, R.id.rl_share);
        until(() -> shadowOf(me).peekNextStartedActivity() != null);
        recommend(next(me, RecommendActivity.class));

        // The page reads the category from the UserInfo singleton when ACT_CHANGE_CATE arrives, so
        // it must be set before the broadcast.
        UserInfo.getInstance().setCate_name("鞋靴");
        me.sendBroadcast(new Intent(PersonalActivity.ACT_CHANGE_CATE));
        until(() -> text(me, R.id.tv_category).equals("关注类目:鞋靴"));
        me.sendBroadcast(new Intent(PersonalActivity.ACT_LOGOUT));
        until(() -> me.findViewById(R.id.fl_login).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLoginElsewhereLogsOut() {
        loginAlice();
        Activity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        until(() -> text(me, R.id.tv_username).equals("alice"));
        // A new login for the same account with a different mobile_key makes this device's key
        // invalid on the server.
        call("https://api.shop.example/v1.2/login", "user_name=alice&password=123456&mobile_key=other");
        // The store entry checks the key first, so it now opens login instead of the store.
        assertEquals(LoginActivity.class.getName(), opens(me, R.id.rl_weidian));
        me.sendBroadcast(new Intent(PersonalActivity.ACT_UPDATE_INFO));
        // On the next info update the page shows the logged-elsewhere toast. It clears UserInfo's
        // login, restores the logged-out header and starts login.
        untilToast("您已在另一个地方登录,请重新登录");
        assertFalse(UserInfo.getInstance().isLogin());
        assertEquals(View.VISIBLE, me.findViewById(R.id.fl_login).getVisibility());
        assertEquals(LoginActivity.class.getName(), started(me));
    }

    @Test
    public void myInfoEditsBirthdayEmailAndAvatar() {
        loginAlice();
        Activity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        until(() -> text(me, R.id.tv_username).equals("alice"));
        // The controller is kept so the screen can later be paused and resumed to re-read its
        // data.
        ActivityController<MyInfoActivity> controller = Robolectric.buildActivity(MyInfoActivity.class).setup();
        Activity info = controller.get();
        assertEquals("13800000000", text(info, R.id.tv_phone));
        assertEquals("alice@shop.example", text(info, R.id.tv_email));
        assertEquals("女", text(info, R.id.tv_sex));
        // The birthday is shown without zero padding on month or day.
        assertEquals("1990-1-2", text(info, R.id.tv_date));

        assertEquals(TagsChooseActivity.class.getName(), opens(info, R.id.rl_cate));
        assertEquals(AddressActivity.class.getName(), opens(info, R.id.rl_address));
        click(info, R.id.rl_safe);
        Intent password = next(info, FindPasswordActivity.class);
        // The password entry passes the phone number on in "phoneNumber".
        assertEquals("13800000000", password.getStringExtra("phoneNumber"));
        click(info, R.id.rl_email);
        Intent email = next(info, EditInfoActivity.class);
        // The email editor is built from the intent the info screen started. Saving from its title
        // bar finishes it.
        Activity edit = Robolectric.buildActivity(EditInfoActivity.class, email).setup().get();
        type(edit, R.id.et_edit_info, "alice2@shop.example");
        click(edit, R.id.titlebar_fl_right);
        until(edit::isFinishing);
        // Pausing and resuming the info screen makes it show the email that the editor saved.
        controller.pause().resume();
        assertEquals("alice2@shop.example", text(info, R.id.tv_email));

        click(info, R.id.rl_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is shown as 5. The server must store the
        // same text.
        date.updateDate(1991, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> text(info, R.id.tv_date).equals("1991-5-6"));
        assertTrue(call("https://api.shop.example/v1.2/userCenter?" + auth(), null).contains("\"birthday\":\"1991-5-6\""));

        // Avatar flow: choose the album option, answer the pick intent with a content URI, then
        // answer the crop intent with a 200×200 bitmap in "data", which is uploaded.
        click(info, R.id.iv_user_head);
        clickDialog("相册获取");
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap head = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
        untilToast("上传头像成功");
        // Repeats the user centre call until it no longer lists the previous avatar path.
        until(() -> !call("https://api.shop.example/v1.2/userCenter?" + auth(), null).contains("data/avatar/1.jpg"));
    }
}
