/*
 * Checks the category screen's three-level tree and the goods list of one category. The first test
 * reads the top list and its sections, switches the top item and opens a third-level cell. It then
 * waits for the third level to reach the xUtils database and shows that a fresh screen fills
 * itself from the stored tree at once. The second test pages, sorts and opens goods in both grid
 * and list modes.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.mivetix.bean.CategoryBean;
import com.mivetix.bean.GoodsBean;
import com.mivetix.ui.activity.CategoryActivity;
import com.mivetix.ui.activity.CategoryGoodsActivity;
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends ShopTest {

    /**
     * Gives the name shown by the i-th section view in main_layout.
     */
    private static String section(LinearLayout main, int i) {
        return ((TextView) main.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void threeLevelTreeKeptForNextTime() throws Exception {
        Activity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView first = categories.findViewById(R.id.category_listview);
        LinearLayout main = categories.findViewById(R.id.main_layout);
        // Three top categories, the first of which shows two sections.
        until(() -> first.getAdapter().getCount() == 3 && main.getChildCount() == 2);
        assertEquals("上衣", section(main, 0));
        assertEquals("裙装", section(main, 1));

        // Selecting the second top item rebuilds main_layout at once with its single section,
        // without a wait.
        first.performItemClick(null, 1, 1);
        assertEquals(1, main.getChildCount());
        assertEquals("女包", section(main, 0));
        GridView cells = main.getChildAt(0).findViewById(R.id.gridview);
        until(() -> cells.getChildCount() == 2);
        // The second cell of that section is category 212, and its name travels as the title
        // extra.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        Intent goods = next(categories, CategoryGoodsActivity.class);
        assertEquals("212", goods.getStringExtra("category_id"));
        assertEquals("双肩包", goods.getStringExtra("title"));

        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
        // The tree is stored separately from the screen, so the test waits until all seven level-2
        // rows exist; a read error counts as not yet.
        until(() -> {
            try {
                List<CategoryBean> third = db.findAll(Selector.from(CategoryBean.class).where("level", "=", 2));
                return third != null && third.size() == 7;
            } catch (Exception e) {
                return false;
            }
        });
        // Only create runs and nothing is waited for, so the three items and two sections must
        // come from the stored tree rather than the server.
        Activity again = Robolectric.buildActivity(CategoryActivity.class).create().get();
        assertEquals(3, ((ListView) again.findViewById(R.id.category_listview)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) again.findViewById(R.id.main_layout)).getChildCount());
    }

    @Test
    public void categoryGoodsSortPageAndOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryGoodsActivity.class)
                .putExtra("category_id", "12").putExtra("title", "裙装");
        Activity page = Robolectric.buildActivity(CategoryGoodsActivity.class, intent).setup().get();
        PullToRefreshGridView grid = page.findViewById(R.id.refresh_gridview);
        GridView cells = grid.getRefreshableView();
        // The first page of category 12 holds 10 goods.
        until(() -> cells.getAdapter().getCount() == 10);
        assertEquals("裙装", text(page, R.id.titlebar_tv_title));

        // Scrolling to the last cell first puts the grid at its end before the pull-up. The second
        // page adds 4 goods, giving 14.
        cells.setSelection(9);
        until(() -> cells.getLastVisiblePosition() == 9);
        pull(grid, false);
        until(() -> cells.getAdapter().getCount() == 14);

        // Sorting by price reloads from page one: the first click puts 239 first, and the second
        // click reverses the order so 79 comes first.
        click(page, R.id.tv_search_result_price);
        until(() -> cells.getAdapter().getCount() == 10 && price(cells, 0) == 239);
        click(page, R.id.tv_search_result_price);
        until(() -> price(cells, 0) == 79);
        click(page, R.id.tv_search_result_sales);
        // Sales order is checked as non-increasing across items 0, 1 and 9. The check that
        // price(cells, 0) != 79 makes sure the sales list has replaced the price order.
        until(() -> sales(cells, 0) >= sales(cells, 1) && sales(cells, 1) >= sales(cells, 9) && price(cells, 0) != 79);

        until(() -> cells.getChildCount() > 0);
        // While logged out, tapping a cell's price opens login rather than the goods.
        cells.getChildAt(0).findViewById(R.id.goods_price).performClick();
        assertEquals(LoginActivity.class.getName(), started(page));

        click(page, R.id.iv_select_view_change);
        PullToRefreshListView list = page.findViewById(R.id.refresh_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // The list counts a header row, so position 3 is the third goods item, index 2 in the
        // grid's adapter; both modes keep one item order.
        list.getRefreshableView().performItemClick(null, 3, 3);
        Intent detail = next(page, GoodsDetailActivity.class);
        assertEquals(((GoodsBean) cells.getAdapter().getItem(2)).getGoods_id(), detail.getStringExtra("goods_id"));
    }

    /**
     * A non-numeric getVirtual_seles value throws NumberFormatException and fails the test.
     */
    private static int sales(GridView cells, int i) {
        return Integer.parseInt(((GoodsBean) cells.getAdapter().getItem(i)).getVirtual_seles());
    }
}
