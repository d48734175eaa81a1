/*
 * Drives the whole app once under Robolectric against the local shop server and records what each
 * screen shows. main starts the server and then runs start as a JUnit test. start walks from the
 * splash through the guide, shown only on a first run, to the main tab screen and each tab,
 * building every screen from the Intent the one before it started. show idles the main looper,
 * prints the visible texts that collect gathers depth-first, and writes a PNG of the window.
 */
package com.mivetix;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivetix.ui.activity.CartActivity;
import com.mivetix.ui.activity.CategoryActivity;
import com.mivetix.ui.activity.GuideActivity;
import com.mivetix.ui.activity.HomeActivity;
import com.mivetix.ui.activity.MainActivity;
import com.mivetix.ui.activity.MessageActivity;
import com.mivetix.ui.activity.PersonalActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (not a test of it): the shop server replacement, then the launcher under
 * Robolectric, through the splash (with the server's ad) and the first-run guide into the main screen and each of its
 * five tabs. Prints what each screen shows and saves a screenshot of each as target/screens/*.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ShopTest {

    /**
     * The server is started before JUnit runs, so every request the screens make finds it. Its
     * keystore path comes from the shop.keystore system property. The exit code is 0 only when the
     * test passed; otherwise each failure's stack trace is printed first.
     */
    public static void main(String[] args) throws Exception {
        ShopServer.start(System.getProperty("shop.keystore"));
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity loading = splash().get();
        show("1-splash", loading);
        // Skip is pressed only when the splash shows it; when it is hidden, the splash's next
        // Intent is read as it stands.
        if (loading.findViewById(R.id.tv_skip).isShown()) {
            click(loading, R.id.tv_skip);
        }
        // The Intent the splash started decides the path: the guide on a first run, otherwise
        // straight to the main screen.
        Intent next = shadowOf(loading).getNextStartedActivity();
        if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            show("2-guide", guide);
            click(guide, R.id.btn_enter);
            next = shadowOf(guide).getNextStartedActivity();
        }
        // MainActivity is built from whichever Intent came last, so that Intent's extras reach it.
        // The cast requires MainActivity to be a TabActivity.
        TabActivity main = (TabActivity) Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show("3-main", main);
        // Robolectric runs no child activity of a TabActivity: each tab's screen is started on its own.
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_category, R.id.main_tab_cart, R.id.main_tab_message, R.id.main_tab_person};
        Class<?>[] screens = {HomeActivity.class, CategoryActivity.class, CartActivity.class, MessageActivity.class,
                PersonalActivity.class};
        // tabs and screens pair by index, so both arrays must keep the same order and length.
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            @SuppressWarnings("unchecked")
            Activity tab = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
            // A second for the screen's requests and images, as a user would wait.
            for (int wait = 0; wait < 50; wait++) {
                // Idling the looper alone would not let background threads progress, hence the
                // real sleep beside each 20 ms idle; 50 rounds of 20 ms make the second.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            // Shots are numbered 4 to 8 after the three earlier ones and named by the tag the
            // TabHost now shows, so the second tab gives 5-<its tag>.
            show((4 + i) + "-" + main.getTabHost().getCurrentTabTag(), tab);
        }
    }

    /** Prints the screen's texts and saves its picture. */
    private static void show(String name, Activity activity) throws Exception {
        // Idling first runs posted layout and callbacks, so the texts and the picture reflect the
        // settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
        // The bitmap takes the decor view's laid-out size, so the activity must be set up and
        // measured before show is called.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates target/screens relative to the working directory when it is absent. A later shot
        // with the same name overwrites the earlier PNG.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first in child order. A hidden view ends the walk of its whole subtree,
     * and each non-empty TextView text is appended as " [text]".
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
