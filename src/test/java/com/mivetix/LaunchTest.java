/*
 * Tests the launch path. LoadingActivity picks between the guide and the main screen and shows a
 * splash ad with a skip control. MainActivity restores a saved login, stores regions once,
 * switches tabs and handles back. The guide flag and the login live in SharedPreferUtils config,
 * so each test sets that state before building its first activity. Started activities are read
 * from the shadow queue, and launched() waits for them because the choice is made after a delay or
 * a server answer.
 */
package com.mivetix;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.lidroid.xutils.DbUtils;
import com.mivetix.bean.DbProvinceBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.activity.GuideActivity;
import com.mivetix.ui.activity.LoadingActivity;
import com.mivetix.ui.activity.MainActivity;
import com.mivetix.ui.web.CommonWebActivity;
import com.mivetix.util.BaseUtils;
import com.mivetix.util.SharedPreferUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ShopTest {

    /**
     * Waits until loading has started something, then removes that Intent from the queue, so later
     * reads see only newer starts.
     */
    private static Intent launched(Activity loading) {
        until(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideThenGoesStraightToMain() throws InterruptedException {
        // Before loading begins, sets the test server's splash ad answer with show=0, so the first
        // run follows the guide path.
        call("http://api.shop.example/test/screenAd?show=0", null);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent guide = launched(loading);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // settle() lets pending timers and replies run. The null check then proves the guide was
        // started only once, not once by the fade and again by the ad reply.
        settle();
        assertNull("the fade and the ad's answer both opened the guide", shadowOf(loading).getNextStartedActivity());
        Activity guidePage = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        click(guidePage, R.id.btn_enter);
        // Entering from the guide opens main. A second LoadingActivity also goes straight to main,
        // which shows the guide is not shown again.
        assertEquals(MainActivity.class.getName(), started(guidePage));

        Activity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), launched(again).getComponent().getClassName());
    }

    @Test
    public void theSplashAdShowsWithSkipAndOpensItsPage() throws InterruptedException {
        // Marks the guide as already shown, so loading takes the splash ad path instead.
        SharedPreferUtils.setConfig(RuntimeEnvironment.getApplication(), "is_guide_show", true);
        Activity loading = splash().get();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.tv_skip).getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.iv_ads).getVisibility());

        click(loading, R.id.iv_ads);
        Intent ad = next(loading, CommonWebActivity.class);
        assertEquals("http://m.shop.example/new_index.php?route=wap&app=activity", ad.getStringExtra("url"));
        // Closing the ad page with RESULT_CANCELED and no data still moves on to main.
        shadowOf(loading).receiveResult(ad, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), started(loading));

        Activity skipped = splash().get();
        click(skipped, R.id.tv_skip);
        assertEquals(MainActivity.class.getName(), started(skipped));

        // Back during the countdown: the main screen does not open once it runs out.
        ActivityController<LoadingActivity> left = splash();
        // Back is pressed and the activity destroyed during the countdown. The 5.5 s real sleep
        // outlasts the countdown, and the queue must still be empty afterwards.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Thread.sleep(5500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void mainSwitchesTabsRestoresTheLoginAndChecksVersionAndRegions() throws Exception {
        // Seeds a saved login in config. MainActivity copies it into the UserInfo singleton, while
        // the mobile key is taken from the device id rather than from config.
        SharedPreferUtils.setConfig(RuntimeEnvironment.getApplication(), "isLogin", true);
        SharedPreferUtils.setConfig(RuntimeEnvironment.getApplication(), "userId", "1");
        SharedPreferUtils.setConfig(RuntimeEnvironment.getApplication(), "api_key", "k1");
        TabActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals("k1", UserInfo.getInstance().getApi_key());
        assertEquals(BaseUtils.getLocalDeviceId(main), UserInfo.getInstance().getMobile_key());
        // A popup appears once the version check answers.
        until(() -> popup() != null);

        DbUtils db = DbUtils.create(main);
        // findAll may throw or return null before the region table exists, so both count as not
        // ready yet.
        until(() -> {
            try {
                List<DbProvinceBean> rows = db.findAll(DbProvinceBean.class);
                return rows != null && rows.size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // A second MainActivity, given 500 ms of main-looper time, must not add a second region
        // row.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, db.findAll(DbProvinceBean.class).size());

        click(main, R.id.main_tab_cart);
        assertEquals("cart", main.getTabHost().getCurrentTabTag());
        assertEquals(main.getResources().getColor(R.color.pink), ((RadioButton) main.findViewById(R.id.main_tab_cart)).getCurrentTextColor());
        // Tabs can also be switched by broadcast. The extra carries the radio button id, and the
        // tab tag follows it.
        main.sendBroadcast(new Intent(MainActivity.ACTION_CHANGE_VIEW).putExtra("id", R.id.main_tab_person));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("person", main.getTabHost().getCurrentTabTag());

        // The first back press only shows the press-again-to-exit toast and leaves the screen
        // open. The second back press finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
