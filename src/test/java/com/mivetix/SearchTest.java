/*
 * Drives the search screen against the test server from ShopTest: hot words and their refresh, the
 * history kept in shared preferences, paging by pulling up, price sorting, the filter panels, and
 * opening a result. Each test builds its own SearchActivity. The app's answers arrive on other
 * threads, so every check on loaded data waits through until, which idles the main looper until
 * the adapter, view or toast reaches the expected state. The filter helper relies on the selection
 * popup listing filters first and then, once a filter row is clicked, that filter's values.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivetix.bean.GoodsBean;
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.activity.SearchActivity;
import com.mivetix.ui.view.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ShopTest {

    /** Picks a value of a filter in the filter panels and confirms it. */
    private static void filter(Activity search, int filter, int value) {
        // Opens the filter popup; both lookups below go through popup(), which returns the latest
        // popup window of the application.
        click(search, R.id.ll_search_result_select);
        View panel = popup().getContentView();
        ((ListView) panel.findViewById(R.id.lv_selection)).performItemClick(null, filter, filter);
        // The list is looked up again from the latest popup after the filter click, so this works
        // whether the values fill the same panel or a new one. The confirm button is still taken
        // from the first panel.
        ListView values = popup().getContentView().findViewById(R.id.lv_selection);
        values.performItemClick(null, value, value);
        panel.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void hotWordsAndHistory() {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FlowLayout hot = search.findViewById(R.id.fl_hot_search);
        // Hot words load asynchronously; the server's first batch has four.
        until(() -> hot.getChildCount() == 4);
        assertNotNull(find(hot, "连衣裙"));
        // tv_change swaps in another batch. The new word appearing shows the swap happened, and
        // the batch size stays four.
        click(search, R.id.tv_change);
        until(() -> find(hot, "面霜") != null);
        assertEquals(4, hot.getChildCount());

        // Searching with an empty field only shows the toast.
        click(search, R.id.tv_search);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        type(search, R.id.et_search, "裙");
        click(search, R.id.tv_search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_result).getVisibility());
        GridView cells = ((PullToRefreshGridView) search.findViewById(R.id.refresh_gridview)).getRefreshableView();
        // A first page of results holds 10 goods.
        until(() -> cells.getAdapter().getCount() == 10);
        // Clicking a hot word searches it at once; it matches 2 goods.
        clickText(hot, "面霜");
        until(() -> cells.getAdapter().getCount() == 2);
        // History is stored as one comma-joined string, newest first, so the later search "面霜"
        // comes before "裙".
        assertEquals("面霜,裙", search.getSharedPreferences("search_history_config", 0).getString("search_history", null));
        assertEquals(2, ((ListView) search.findViewById(R.id.lv_history_search)).getAdapter().getCount());
        click(search, R.id.tv_clear_history);
        // Clearing writes an empty string rather than removing the key, so the read gives "" and
        // not the null default.
        assertEquals("", search.getSharedPreferences("search_history_config", 0).getString("search_history", null));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_history_null).getVisibility());

        // The keyword goes whole, with a character that a URL reserves.
        type(search, R.id.et_search, "面霜&乳液");
        click(search, R.id.tv_search);
        // If the keyword were cut at the '&', the search would be "面霜", which matched 2 goods
        // above, and this toast would not come.
        untilToast("没有符合条件的商品哦");
    }

    @Test
    public void searchSortFilterPageAndOpen() {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(search, R.id.et_search, "连衣裙");
        click(search, R.id.tv_search);
        PullToRefreshGridView grid = search.findViewById(R.id.refresh_gridview);
        GridView cells = grid.getRefreshableView();
        until(() -> cells.getAdapter().getCount() == 10);
        // Pulling from the end only loads more once the last cell is on screen, so the grid is
        // scrolled to cell 9 and the test waits for layout.
        cells.setSelection(9);
        until(() -> cells.getLastVisiblePosition() == 9);
        pull(grid, false);
        // The second page adds 2 goods, giving 12.
        until(() -> cells.getAdapter().getCount() == 12);

        click(search, R.id.ll_search_result_price);
        // Sorting by price reloads from page one: 10 cells again, the first priced 239.
        until(() -> cells.getAdapter().getCount() == 10 && price(cells, 0) == 239);

        // First filter, second value: 6 goods, each named with a space, an odd number from 1 to 11
        // and "号" at the end.
        filter(search, 0, 1);
        until(() -> cells.getAdapter().getCount() == 6);
        for (int i = 0; i < 6; i++) {
            assertTrue(((GoodsBean) cells.getAdapter().getItem(i)).getGoods_name().matches(".* ([13579]|11)号"));
        }
        // Searching again from the history drops the filter, for the later pages too.
        ((ListView) search.findViewById(R.id.lv_history_search)).performItemClick(null, 0, 0);
        until(() -> cells.getAdapter().getCount() == 10);
        cells.setSelection(9);
        until(() -> cells.getLastVisiblePosition() == 9);
        pull(grid, false);
        until(() -> cells.getAdapter().getCount() == 12);
        // First value of the first filter gives a full first page of 10 again.
        filter(search, 0, 0);
        until(() -> cells.getAdapter().getCount() == 10);

        click(search, R.id.iv_select_view_change);
        PullToRefreshListView list = search.findViewById(R.id.refresh_listview);
        // Position 1 of the list opens the goods at grid item 0, so the list's rows are offset by
        // one from the grid's adapter positions.
        list.getRefreshableView().performItemClick(null, 1, 1);
        Intent detail = next(search, GoodsDetailActivity.class);
        assertEquals(((GoodsBean) cells.getAdapter().getItem(0)).getGoods_id(), detail.getStringExtra("goods_id"));
    }
}
