/*
 * Base class for the Robolectric tests: before each test it clears the UserInfo singleton, and
 * after each it drains work still due on the main looper. Its static helpers cover waiting on
 * asynchronous answers, calling the server over HTTP from outside the app, signing in, simulating
 * a pull gesture, finding and clicking views by their text, and reading started intents, dialogs
 * and popups. until is the common way to wait. The app's network answers finish on other threads
 * and are posted to the main looper, so it alternates idling that looper with short real sleeps.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivetix.bean.GoodsBean;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.activity.LoadingActivity;
import com.mivetix.ui.web.RecommendActivity;
import com.mivetix.util.BaseUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the shop server replacement, which the test JVM starts and resets before each test. */
public abstract class ShopTest {

    @Before
    public void loggedOut() {
        UserInfo user = UserInfo.getInstance();
        user.setLogin(false);
        user.setUserId(null);
        user.setUserName(null);
        user.setApi_key(null);
        user.setMobile_key(null);
        user.setCate_str(null);
        user.setCate_name(null);
        user.setEmail(null);
        user.setSex(null);
    }

    /** Lets the answers still on their way land while this test's screens are there. */
    @After
    public void settle() throws InterruptedException {
        // Fifteen rounds of idling with a 20 ms sleep give answers about 300 ms to arrive and be
        // handled before the next test resets state.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    protected static void until(BooleanSupplier condition) {
        // Deadline of 15 seconds of real time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs whatever the network threads have posted, so the condition sees
            // the newest state.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that turns true on the last round still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void untilToast(String text) {
        // Before any toast the latest text is null; equals on the expected text then simply gives
        // false.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A call to the server from beside the app: a POST when a form is given. */
    protected static String call(String url, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The code of a login answer: "200", or "401" for a wrong password. */
    protected static String loginCode(String name, String password) {
        // Uses the fixed mobile key "x", so the session this creates is not the device's own.
        return JSON.parseObject(call("https://api.shop.example/v1.2/login",
                "user_name=" + name + "&password=" + password + "&mobile_key=x")).getString("code");
    }

    /** Signs in as the seed user "alice" on this device, as a finished login leaves the session. */
    protected static void loginAlice() {
        // The device's own id is used so the key the server records matches the one the app sends
        // with its requests.
        String mobileKey = BaseUtils.getLocalDeviceId(RuntimeEnvironment.getApplication());
        // The answer's "data" is a JSON string inside the JSON, so it is parsed a second time to
        // get user_id and api_key.
        String data = JSON.parseObject(call("https://api.shop.example/v1.2/login",
                "user_name=alice&password=123456&mobile_key=" + mobileKey)).getJSONObject("response").getString("data");
        UserInfo user = UserInfo.getInstance();
        user.setUserId(JSON.parseObject(data).getString("user_id"));
        user.setUserName("alice");
        user.setApi_key(JSON.parseObject(data).getString("api_key"));
        user.setMobile_key(mobileKey);
        user.setLogin(true);
    }

    /** The query that signs alice's calls from beside the app. */
    protected static String auth() {
        UserInfo user = UserInfo.getInstance();
        // Parameter names are used exactly as the server reads them, including the capital in
        // "Mobile_key".
        return "user_id=" + user.getUserId() + "&Mobile_key=" + user.getMobile_key() + "&Authorization=" + user.getApi_key();
    }

    /** The activity the given one started last, by class name, or null. */
    protected static String started(Activity activity) {
        // Each call takes the next start off Robolectric's queue, so repeated calls walk through
        // the starts in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The splash with the server's ad. Robolectric would run the splash's animation at once, so
     * frames wait for the clock, which runs on at about the pace of real time while the ad loads.
     */
    protected static ActivityController<LoadingActivity> splash() {
        // Paused frames do not run when the looper idles; each round below advances the clock by
        // one 16 ms frame.
        ShadowChoreographer.setPaused(true);
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        Activity loading = controller.get();
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Stops once the skip button shows, meaning the ad is up, or once the splash has
            // already started its next screen. peek leaves that intent queued for the caller.
            return loading.findViewById(R.id.tv_skip).isShown() || shadowOf(loading).peekNextStartedActivity() != null;
        });
        ShadowChoreographer.setPaused(false);
        // One more frame after unpausing lets the queued frame callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return controller;
    }

    /** A finger pulling the list down from its top, or up from its end, and letting go. */
    protected static void pull(View view, boolean fromStart) {
        long t = SystemClock.uptimeMillis();
        // Starts at the view's center and moves 30 px a step, down when pulling from the top and
        // up otherwise. Twenty steps make 600 px in all.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = fromStart ? 30 : -30;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // All events share the down time t, with event times 10 ms apart, so the gesture reads
            // as one drag lasting 300 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 20 * dy, 0));
    }

    /** Clicks the view under root that shows this text, as a finger would. */
    protected static void clickText(View root, String text) {
        // Fails when no view shows the text or when performClick returns false, which means the
        // view has no click listener.
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null && view.performClick());
    }

    /**
     * Depth-first, checking the root before its children in child order, so the first exact
     * whole-text match wins.
     */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a button of the dialog on screen. */
    protected static void clickDialog(String text) {
        // Searches the latest dialog's whole decor view for a view with this exact text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** What the activity started last, which must be the expected screen. */
    protected static Intent next(Activity activity, Class<?> expected) {
        // Takes the intent off the started queue; if nothing was started, next is null and this
        // throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Builds the 推荐有奖 screen that the intent starts: its title, and its page with the user's keys. */
    protected static void recommend(Intent intent) {
        // The expected page carries the current user's api and mobile keys, so a signed-in session
        // must exist before the call.
        Activity page = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        assertEquals("推荐有奖", text(page, R.id.titlebar_tv_title));
        UserInfo user = UserInfo.getInstance();
        assertEquals("https://m.shop.example/new_index.php?route=wap&app=recommend&api_key=" + user.getApi_key()
                + "&mobile_key=" + user.getMobile_key(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    protected static PopupWindow popup() {
        // The latest popup of the whole application, not of one activity; null while none has been
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The price of a goods cell in a grid. */
    protected static double price(GridView cells, int i) {
        // getFenxiao_price is a string, so a non-numeric value throws NumberFormatException.
        return Double.parseDouble(((GoodsBean) cells.getAdapter().getItem(i)).getFenxiao_price());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no focus or key events; text watchers still fire.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails if the view has no click listener, since performClick then returns false.
        assertTrue(view.performClick());
    }
}
