/*
 * Robolectric tests for the home screen, each starting from home(), which builds HomeActivity and
 * waits for its new-goods grid to fill. The tests tap banners, category and topic tiles and entry
 * icons, then check the Intent each tap started. Entries that check a key are tapped once logged
 * out and again after loginAlice(), so the order of steps inside a test matters.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.activity.HomeActivity;
import com.mivetix.ui.activity.LoginActivity;
import com.mivetix.ui.view.MyAdGallery;
import com.mivetix.ui.web.CommonWebActivity;
import com.mivetix.ui.web.MyStoreActivity;
import com.mivetix.ui.web.RecommendActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ShopTest {

    /**
     * Returns the screen only once the grid holds six items, so callers never tap into a
     * half-loaded grid. The count of six comes from the server's data; if that data changes, every
     * test here stays waiting in until().
     */
    private static Activity home() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView goods = home.findViewById(R.id.gv_new_list);
        until(() -> goods.getAdapter().getCount() == 6);
        return home;
    }

    @Test
    public void homeShowsBannersTopicsAndNewGoods() {
        Activity home = home();
        MyAdGallery gallery = home.findViewById(R.id.gallery_ad);
        // Two banners are expected. Position 0 leads to a goods item and position 1 leads to a web
        // page, and the clicks below rely on that order.
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_zhuantihuodong).getVisibility());

        GridView goods = home.findViewById(R.id.gv_new_list);
        // Clicks by position with no row view; the first new item carries goods id 1025.
        goods.performItemClick(null, 0, 0);
        assertEquals("1025", next(home, GoodsDetailActivity.class).getStringExtra("goods_id"));
        gallery.performItemClick(null, 0, 0);
        assertEquals("1006", next(home, GoodsDetailActivity.class).getStringExtra("goods_id"));
        // Position and id are both 1 here, so the second banner opens a web page instead of goods
        // detail.
        gallery.performItemClick(null, 1, 1);
        assertEquals("http://m.mall.example/new_index.php?route=wap&app=activity",
                next(home, CommonWebActivity.class).getStringExtra("url"));
        click(home, R.id.rl_home_cate_women);
        assertEquals("http://m.mall.example/nvzhuang/", next(home, CommonWebActivity.class).getStringExtra("url"));
        click(home, R.id.rl_zhuanti_2);
        assertEquals("http://m.mall.example/new_index.php?route=wap&app=topic&id=2",
                next(home, CommonWebActivity.class).getStringExtra("url"));
        // A topic image with a full address loads from that address.
        until(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(key -> key.startsWith("http://pic.mall.example/data/zt/ad.jpg_")));

        PullToRefreshScrollView refresh = home.findViewById(R.id.pull_refreshview);
        // pull(refresh, true) starts a refresh. The first assertion proves it is running; the wait
        // then requires it to finish without further input.
        pull(refresh, true);
        assertTrue(refresh.isRefreshing());
        until(() -> !refresh.isRefreshing());
    }

    @Test
    public void keyCheckedEntriesOpenOnlyWithAValidKey() {
        Activity home = home();
        // Logged out, the brand logo leads to login. The wait is needed because the start comes
        // after an asynchronous check, not at once on click.
        click(home, R.id.iv_brand_logo);
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        next(home, LoginActivity.class);

        // After login the same entries open their real pages. Each still starts only after the key
        // check answers, hence a wait before every next().
        loginAlice();
        click(home, R.id.iv_brand_logo);
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        next(home, MyStoreActivity.class);
        click(home, R.id.iv_happy_share);
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The started RecommendActivity intent is handed to recommend() for its own checks.
        recommend(next(home, RecommendActivity.class));
        click(home, R.id.iv_persion_center);
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(next(home, CommonWebActivity.class).getStringExtra("url").startsWith("https://m.mall.example/new_index.php?route=wap&app=service&act=specialist"));
    }

    @Test
    public void scanAMeetingCode() {
        Activity home = home();
        // Scanning is also gated by login, so the first tap only opens the login screen.
        click(home, R.id.rl_scan);
        next(home, LoginActivity.class);

        loginAlice();
        click(home, R.id.rl_scan);
        Intent scan = next(home, CaptureActivity.class);
        // The scanner is built from the very intent home started, and confirming its dialog must
        // end it with RESULT_OK.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        clickText(scanner.getWindow().getDecorView(), "确定");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Scan results are fed back to home by hand. One code maps to goods 1003 and another maps
        // to a web page. An unknown code starts nothing and only shows the invalid meeting code
        // toast.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "M002"));
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("1003", next(home, GoodsDetailActivity.class).getStringExtra("goods_id"));

        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "M001"));
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertNotNull(next(home, CommonWebActivity.class).getStringExtra("url"));
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "nothing"));
        untilToast("无效的会议二维码");
    }
}
