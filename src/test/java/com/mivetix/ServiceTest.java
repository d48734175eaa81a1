/*
 * Covers the seller's shelf list, link handling on the customer service and feedback web pages,
 * the online service page, and the camera path of a web page's file chooser. The link tests call
 * the page's WebViewClient directly through follow, then check what the activity started, which
 * dialog it showed, or which broadcast it sent. switchedTo reads the last broadcast to learn which
 * main tab was asked for. Robolectric's getNextStartedActivity removes what it returns, so
 * successive checks on one activity see its starts in order.
 */
package com.mivetix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivetix.ui.activity.GoodsDetailActivity;
import com.mivetix.ui.activity.MainActivity;
import com.mivetix.ui.activity.OnLineServiceActivity;
import com.mivetix.ui.activity.UpGoodsListActivity;
import com.mivetix.ui.web.ClientFeedbackActivity;
import com.mivetix.ui.web.ClientServiceActivity;
import com.mivetix.ui.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends ShopTest {

    @Test
    public void shelvedGoodsAllOnSaleAndOffShelf() {
        // The shelf belongs to a user, so the session must be signed in before the screen loads.
        loginAlice();
        Activity shelf = Robolectric.buildActivity(UpGoodsListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) shelf.findViewById(R.id.listview)).getRefreshableView();
        until(() -> list.getAdapter().getCount() == 4);
        click(shelf, R.id.titlebar_fl_add);
        popup().getContentView()
                .findViewById(R.id.tv_goods_downsales).performClick();
        // The count is read straight after the click, without until, so the list must drop the
        // goods before any posted work runs.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent detail = next(shelf, GoodsDetailActivity.class);
        // Position 1 of the remaining three opens goods "1019".
        assertEquals("1019", detail.getStringExtra("goods_id"));
    }

    /**
     * The result says whether the client handled the URL; the tests here ignore it and check side
     * effects instead.
     */
    private static boolean follow(Activity page, String url) {
        WebView web = page.findViewById(R.id.webview);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static int switchedTo() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Fails with an index error if no broadcast was sent. A missing "id" extra reads as 0,
        // which matches no tab id.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(MainActivity.ACTION_CHANGE_VIEW, last.getAction());
        return last.getIntExtra("id", 0);
    }

    @Test
    public void serviceAndFeedbackPageLinks() throws Exception {
        loginAlice();
        Activity service = Robolectric.buildActivity(ClientServiceActivity.class).setup().get();
        // The page must open the shop site's service route, with the user's query parameters after
        // it.
        assertTrue(shadowOf((WebView) service.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://m.shop.example/new_index.php?route=wap&app=service&"));
        follow(service, "jump:qq");
        assertEquals(OnLineServiceActivity.class.getName(), started(service));
        follow(service, "tel:4001234567");
        // A tel link first asks for confirmation; only after "确定" is ACTION_CALL started, with the
        // same tel URI as data.
        clickDialog("确定");
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        follow(service, "jump:list");
        assertEquals(ClientFeedbackActivity.class.getName(), started(service));
        follow(service, "jump:cart");
        assertEquals(R.id.main_tab_cart, switchedTo());
        // jump:cart both asks MainActivity for the cart tab and finishes the service page.
        assertTrue(service.isFinishing());

        Activity feedback = Robolectric.buildActivity(ClientFeedbackActivity.class).setup().get();
        assertTrue(shadowOf((WebView) feedback.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://"));
        follow(feedback, "jump:messages");
        assertEquals(MainActivity.class.getName(), started(feedback));
        // The running main screen comes to the front, not a second one on the home tab.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, feedback.getPackageManager()
                .getActivityInfo(new ComponentName(feedback, MainActivity.class), 0).launchMode);
        assertEquals(R.id.main_tab_message, switchedTo());
        // A fresh feedback page is built for jump:back, which must finish it.
        Activity again = Robolectric.buildActivity(ClientFeedbackActivity.class).setup().get();
        follow(again, "jump:back");
        assertTrue(again.isFinishing());
    }

    @Test
    public void onlineServiceSkipsALinkThatNoAppOpens() {
        Activity online = Robolectric.buildActivity(OnLineServiceActivity.class).setup().get();
        // Set after setup so the page itself can start. From here, starting an intent that no
        // activity resolves throws ActivityNotFoundException in Robolectric; the client must still
        // report the link as handled rather than let that escape.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = online.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?uin=1"));
    }

    /** The page asks for a photo and the camera takes one: the page gets it as a file in the app's cache. */
    private static void photoForThePage(Activity page) {
        WebView web = page.findViewById(R.id.webview);
        // A one-slot array lets the callback lambda hand back the URIs; if the callback never
        // runs, given[0] stays null and the checks below fail.
        Uri[][] given = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given[0] = uris, null);
        clickDialog("相机拍照");
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries no data intent, so the page must take the photo from the file it
        // chose before starting the camera.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("file", given[0][0].getScheme());
        // The photo file sits directly in the external cache directory.
        assertEquals(page.getExternalCacheDir().getAbsolutePath(), new File(given[0][0].getPath()).getParent());
    }

    @Test
    public void aCameraPhotoReachesTheServiceAndWebPages() {
        // Both pages are opened with a signed-in session.
        loginAlice();
        photoForThePage(Robolectric.buildActivity(ClientServiceActivity.class).setup().get());
        // CommonWebActivity takes the page to open from its "url" extra.
        photoForThePage(Robolectric.buildActivity(CommonWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommonWebActivity.class).putExtra("url", "http://m.shop.example/new_index.php?route=wap&app=activity")).setup().get());
    }
}
