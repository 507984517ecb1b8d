/*
 * Tests what the app does with push-service callbacks, which the tests call by hand on a service
 * that Robolectric builds. A client id must be stored, sent to the open page as javascript and
 * posted once on the EventBus. A message must raise a notification, reach every open page, and
 * start the app when no page is open. The Posted subscriber is registered before each test and
 * removed after it, and its counters are reset mid-test so that only the posts under test are
 * counted. Results are read back from preferences, the notification manager, and the javascript
 * each page received.
 */
package com.ixrelin.esong.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.R;
import com.ixrelin.esong.activity.SplashActivity;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.entity.NotifyEntity;
import com.ixrelin.esong.event.PushEvent;
import com.ixrelin.esong.event.ReceiveClientIdEvent;
import com.ixrelin.esong.manager.SSActivityManager;
import com.ixrelin.restructure.sdk.getui.GeTuiIntentService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** J26, J27, J7: the push service's callbacks (played by the test) reach the open page. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * notifyId becomes the notification id looked up below, and penetrate is handed through
     * unchanged to the page.
     */
    private static final String ORDER = "{\"title\":\"新订单\",\"content\":\"您有一笔新订单\",\"notifyId\":27,\"penetrate\":\"o-1\"}";

    /** Counts the events SSPushManager posts for the pages. */
    public static class Posted {
        /**
         * Left package-private so tests can zero them before the step they measure.
         */
        int pushes;
        int clientIds;

        /**
         * EventBus picks the on method by the parameter's event type.
         */
        @Subscribe
        public void on(PushEvent event) {
            pushes++;
        }

        @Subscribe
        public void on(ReceiveClientIdEvent event) {
            clientIds++;
        }
    }

    private final Posted posted = new Posted();

    @Before
    public void countPosts() {
        AppRun.reset();
        EventBus.getDefault().register(posted);
    }

    @After
    public void stopCounting() {
        // The default bus is shared across tests, so this instance must not stay subscribed.
        EventBus.getDefault().unregister(posted);
    }

    @Test
    public void clientIdIsStoredAndHandedToTheOpenPage() {
        WebActivity page = AppRun.mainPage();
        pushService().onReceiveClientId(AppRun.app(), "cid-26");
        assertEquals("cid-26", SSPreference.getInstance(AppRun.app()).getGeTuiClientId());
        // The id reaches the page as a JSON-quoted argument.
        assertEquals("javascript:receiveClientId(\"cid-26\")", AppRun.lastJs(page));

        // A page opened later gets the stored id after its first load. It registers again with
        // the push manager, yet one id is still posted once, and an empty one not at all.
        WebActivity second = routeTo(page);
        loadFinished(second);
        assertEquals("javascript:receiveClientId(\"cid-26\")", AppRun.lastJs(second));
        // From here, cid-26b should post once and the empty id not at all, so the count must end
        // at 1.
        posted.clientIds = 0;
        pushService().onReceiveClientId(AppRun.app(), "cid-26b");
        pushService().onReceiveClientId(AppRun.app(), "");
        assertEquals(1, posted.clientIds);
        assertEquals("cid-26b", SSPreference.getInstance(AppRun.app()).getGeTuiClientId());
    }

    @Test
    public void messageShowsNotificationAndTapReachesThePage() throws Exception {
        WebActivity page = AppRun.mainPage();
        transmit(ORDER);

        NotificationManager manager = AppRun.app().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(27);
        // The channel is found through the id set on the notification itself.
        assertEquals("订单更新提醒", manager.getNotificationChannel(notification.getChannelId()).getName().toString());
        assertEquals("新订单", shadowOf(notification).getContentTitle());
        NotifyEntity arrived = pushInfo(AppRun.lastJs(page));
        assertEquals("o-1", arrived.getPenetrate());
        // A push that has just arrived is not a tap, so click is false until the notification is
        // opened.
        assertFalse(arrived.isClick());

        // Sending the content intent plays the user's tap; idle lets its delivery run.
        notification.contentIntent.send();
        AppRun.idle();
        assertTrue(pushInfo(AppRun.lastJs(page)).isClick());

        // With a second page open, one push is posted once; each page gets it.
        WebActivity second = routeTo(page);
        // Only the next push is counted: one post must serve both open pages.
        posted.pushes = 0;
        transmit(ORDER.replace("o-1", "o-2"));
        assertEquals(1, posted.pushes);
        assertEquals("o-2", pushInfo(AppRun.lastJs(page)).getPenetrate());
        assertEquals("o-2", pushInfo(AppRun.lastJs(second)).getPenetrate());
    }

    @Test
    public void messageWithNoPageOpenStartsTheAppWithIt() {
        AppRun.mainPage();
        closeAllPages();
        transmit(ORDER);

        Activity splash = AppRun.next();
        assertTrue(String.valueOf(splash), splash instanceof SplashActivity);
        // Moving the main looper clock 4 seconds on lets the splash start the page.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        WebActivity page = (WebActivity) AppRun.next();
        loadFinished(page);
        assertEquals("o-1", pushInfo(AppRun.lastJs(page)).getPenetrate());
    }

    @Test
    public void badPayloadsAreDropped() {
        WebActivity page = AppRun.mainPage();
        posted.pushes = 0;
        transmit("not json");
        // A message with null payload bytes is dropped like the unparsable one.
        pushService().onReceiveMessageData(AppRun.app(), new GTTransmitMessage("t", "m", "p", null));
        assertEquals(0, posted.pushes);
        // show=false tells the page without a notification.
        transmit("{\"notifyId\":28,\"show\":false,\"penetrate\":\"quiet\"}");
        // No notification is raised under id 28, yet the page still gets the push.
        assertNull(shadowOf(AppRun.app().getSystemService(NotificationManager.class)).getNotification(28));
        assertEquals("quiet", pushInfo(AppRun.lastJs(page)).getPenetrate());
    }

    @Test
    public void notificationsOffAsksToOpenTheAppSettings() {
        // Disabled before the page opens so that its check at start shows the dialog.
        shadowOf(AppRun.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        WebActivity page = AppRun.mainPage();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.ok_btn).performClick();
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ixrelin.esong", settings.getDataString());
    }

    private static GeTuiIntentService pushService() {
        // Each call builds and creates a new service, so anything that must last between calls
        // lives outside it.
        return Robolectric.buildService(GeTuiIntentService.class).create().get();
    }

    private static void transmit(String payload) {
        pushService().onReceiveMessageData(AppRun.app(),
                new GTTransmitMessage("task", "msg", "payload", payload.getBytes(StandardCharsets.UTF_8)));
        // Lets the main-looper work the callback posted run before the test checks.
        AppRun.idle();
    }

    /** The page's common.routeTo opens a second page. */
    private static WebActivity routeTo(Activity page) {
        AppRun.call(page, "common.routeTo", "{\"url\":\"https://h5.formal.example/orders\"}", null);
        return (WebActivity) AppRun.next();
    }

    /** Plays the WebView finishing the page's first load. */
    private static void loadFinished(Activity page) {
        WebView webView = AppRun.webView(page);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client is given start then finish for the last loaded url, as a WebView would for
        // its first load.
        client.onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        AppRun.idle();
    }

    /** The NotifyEntity handed to javascript:receivePushInfo("json"). */
    private static NotifyEntity pushInfo(String js) {
        assertTrue(js, js.startsWith("javascript:receivePushInfo("));
        // 27 is the length of javascript:receivePushInfo( and the last char is the closing
        // bracket; the argument is a JSON string literal holding the entity's JSON.
        String arg = new Gson().fromJson(js.substring(27, js.length() - 1), String.class);
        return new Gson().fromJson(arg, NotifyEntity.class);
    }

    /** The user leaves every page: the system destroys them (earlier tests' pages too). */
    private static void closeAllPages() {
        SSActivityManager.ActivityLifecycleImpl pages = SSActivityManager.getInstance().getActivityLifecycle();
        // Each pass finishes the current top page, and the loop ends once the manager reports
        // none.
        for (Activity top; (top = pages.getTopActivity()) != null; ) {
            top.finish();
            AppRun.idle();
            if (!top.isDestroyed()) { // a page of an earlier test, which AppRun no longer tracks
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(top);
            }
        }
    }
}
