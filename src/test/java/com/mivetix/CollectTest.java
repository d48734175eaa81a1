/*
 * Checks the logged-in user's favorites and footprint lists: paging past the end, removing a row
 * after a confirm dialog, clearing all, and opening goods. Server state is set up or checked
 * through direct calls. rows holds each step until the list shows the expected number of goods.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivetix.ui.activity.FootMarkActivity;
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.activity.MyCollectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CollectTest extends ShopTest {

    /** The list, once it shows this many goods rows (besides its header and footer). */
    private static ListView rows(Activity page, int count) {
        PullToRefreshListView refresh = page.findViewById(R.id.refreshview);
        ListView list = refresh.getRefreshableView();
        // The adapter counts a header and a footer besides the goods, so 2 goods give a count of
        // 4. The child check also waits until that many rows are laid out.
        until(() -> list.getAdapter().getCount() == count + 2 && list.getChildCount() >= count);
        return list;
    }

    private static void openFirst(Activity page, ListView list, String goodsId) {
        // Position 1 is the first goods row, just after the header.
        list.performItemClick(null, 1, 1);
        Intent detail = next(page, GoodsDetailActivity.class);
        assertEquals(goodsId, detail.getStringExtra("goods_id"));
    }

    @Test
    public void favoritesPageRemoveAndOpen() {
        loginAlice();
        Activity page = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        // The user starts with two favorites, which fit on one page, so the pull-up finds no more
        // data.
        ListView list = rows(page, 2);
        pull(page.findViewById(R.id.refreshview), false);
        untilToast("没有更多数据了");
        openFirst(page, list, "1003");

        ((android.view.View) find(list, "碎花连衣裙 11号").getParent()).findViewById(R.id.iv_del).performClick();
        clickDialog("确定");
        untilToast("移除成功");
        rows(page, 1);
        // The server's favorites page no longer lists goods 1016.
        assertFalse(call("http://api.shop.example/v1.2/favorite_goods/1?page=0&limt=10", null).contains("1016"));
    }

    @Test
    public void aPullUpPastTheLastPageFindsFavoritesAddedSince() {
        loginAlice();
        // Ids 1004 to 1011 add eight favorites to the two already there, so 10 rows plus the
        // header and footer give a count of 12.
        for (int id = 1004; id < 1012; id++) {
            call("http://api.shop.example/v1.2/add_favorite?user_id=1&type=0&id=" + id, null);
        }
        Activity page = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.refreshview)).getRefreshableView();
        until(() -> list.getAdapter().getCount() == 12);
        // Position 10 is the last goods row; showing it puts the list at its end for the pull-up.
        list.setSelection(10);
        until(() -> list.getLastVisiblePosition() >= 10);
        pull(page.findViewById(R.id.refreshview), false);
        untilToast("没有更多数据了");
        // A favorite added after the no-more-data answer is still found by the next pull-up,
        // giving 11 rows and a count of 13.
        call("http://api.shop.example/v1.2/add_favorite?user_id=1&type=0&id=1012", null);
        pull(page.findViewById(R.id.refreshview), false);
        until(() -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void footprintsRemoveOneThenClearAll() {
        loginAlice();
        // Fetching goods 1020's info records a footprint, which makes three rows with 1020 first.
        call("https://api.shop.example/v1.2/goodsInfo/1020?" + auth(), null);
        Activity page = Robolectric.buildActivity(FootMarkActivity.class).setup().get();
        ListView list = rows(page, 3);
        openFirst(page, list, "1020");

        // Child 0 is the header, so child 1 is the first goods row.
        list.getChildAt(1).findViewById(R.id.iv_del).performClick();
        clickDialog("确定");
        untilToast("删除成功");
        rows(page, 2);
        // The title bar's right button clears all footprints once the dialog is confirmed.
        click(page, R.id.titlebar_fl_right);
        clickDialog("确定");
        untilToast("清空成功");
        rows(page, 0);
        // With nothing left, the server answers the list request with code 400.
        assertEquals("400", com.alibaba.fastjson.JSON.parseObject(call("https://api.shop.example/v1.2/getFootmarkList?"
                + auth() + "&page=1&limt=10", null)).getString("code"));
    }
}
