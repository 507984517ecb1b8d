/*
 * Checks the agreement screen, the main web page and the server setting screen through user
 * actions: clicks on views, back key events and WebView shadow callbacks, with each test starting
 * from AppRun.reset as if in a new process. Results are read from preferences, toasts, dialogs,
 * the WebView shadow's loaded urls, headers and call counts, and whether activities are finishing.
 */
package com.ixrelin.esong.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.activity.AgreementActivity;
import com.ixrelin.esong.activity.ServerSettingActivity;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.constants.BaseUrlConfig;
import com.ixrelin.esong.manager.SSFileManager;
import com.ixrelin.restructure.sdk.getui.GeTuiPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** J2 agreement screen, J4 main page, J5 server setting screen. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Urls the agreement screen loads for its privacy tab and its user tab; the privacy tab is
     * shown first.
     */
    private static final String PRIVACY = "https://app.example/privacy?type=pop";
    private static final String USER = "https://app.example/agreenment?type=pop";

    @Before
    public void newProcess() {
        // Runs before every test, so singletons from an earlier test do not carry that test's
        // Application over.
        AppRun.reset();
    }

    private static SSPreference preference() {
        return SSPreference.getInstance(AppRun.app());
    }

    /**
     * Opens the exit prompt from the disagree button and checks its two button labels before
     * handing it back for a click.
     */
    private static Dialog disagree(Activity agreement) {
        agreement.findViewById(R.id.disagree_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出App", ((TextView) dialog.findViewById(R.id.cancel_btn)).getText().toString());
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.ok_btn)).getText().toString());
        return dialog;
    }

    @Test
    public void agreementTabsThenAgreeFromThePrompt() throws IOException {
        // an earlier run read agreement 1-1; the page has since reported 2-1
        preference().setCurrentAgreementVersion("1-1");
        preference().updateLocalReadAgreementVersion();
        preference().setAgreementHasRead();
        // A reported version newer than the one that was read is what brings the agreement back on
        // this launch.
        preference().setCurrentAgreementVersion("2-1");

        Activity splash = AppRun.launch();
        Activity agreement = AppRun.next();
        assertTrue(String.valueOf(agreement), agreement instanceof AgreementActivity);
        ShadowWebView web = shadowOf(AppRun.webView(agreement));
        // The privacy tab loads first; tapping the user tab and then the privacy tab switches the
        // WebView url and the selected state.
        assertEquals(PRIVACY, web.getLastLoadedUrl());
        agreement.findViewById(R.id.user_title_tv).performClick();
        assertEquals(USER, web.getLastLoadedUrl());
        assertTrue(agreement.findViewById(R.id.user_title_tv).isSelected());
        agreement.findViewById(R.id.secret_title_tv).performClick();
        assertEquals(PRIVACY, web.getLastLoadedUrl());
        // the agreement page's bridge reads the screen's context (GAPS: it used to get null)
        String config = AppRun.call(agreement, "common.webConfig", "\"{\\\"title\\\":\\\"x\\\"}\"", null);
        assertTrue(config, config.contains("statusBarHeight"));

        disagree(agreement).findViewById(R.id.ok_btn).performClick();
        // Agreeing from the prompt finishes the screen with RESULT_OK and stores the currently
        // reported version as read.
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        assertTrue(agreement.isFinishing());
        assertEquals("2-1", preference().getReadAgreementVersion());
        File audio = new File(SSFileManager.getAudioFullPath("new_order.mp3"));
        // Agreeing also copies the bundled audio asset into the app's external files folder, byte
        // for byte.
        assertTrue(audio.getPath(), audio.getPath().startsWith(AppRun.app().getExternalFilesDir(null).getPath()));
        try (InputStream asset = AppRun.app().getAssets().open("new_order.mp3")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(audio.toPath()));
        }
        // A push client id received after agreeing is stored in preferences.
        GeTuiPushManager.getInstance().onReceiveClientId("cid-agree");
        assertEquals("cid-agree", preference().getGeTuiClientId());

        // Delivering the result and then four seconds of looper time let the splash go on to the
        // main page.
        AppRun.returnResult(agreement, splash);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(AppRun.next() instanceof WebActivity);
    }

    @Test
    public void agreementBackIsKeptAndQuitClosesEveryScreen() {
        Activity splash = AppRun.launch();
        Activity agreement = AppRun.next();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back returns true without finishing, so the agreement screen cannot be closed with the
        // back key.
        assertTrue(agreement.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(agreement.isFinishing());

        Dialog dialog = disagree(agreement);
        // The prompt's quit button finishes every screen, empties the app's activity list and
        // leaves the agreement unread.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(agreement.isFinishing());
        assertTrue(splash.isFinishing());
        assertTrue(RootApplication.getInstance().getActivityList().isEmpty());
        assertFalse(preference().isAgreementHasRead());
    }

    @Test
    public void mainPageHeadersProgressRetryTitleBarAndBack() {
        WebActivity main = AppRun.mainPage();
        AppRun.idle();
        assertEquals(View.GONE, main.findViewById(R.id.server_setting_tv).getVisibility());
        // The JSON header array becomes additional HTTP headers on the load; only the url and
        // those headers are checked here.
        WebActivity.start(main, "https://h5.formal.example/order", true, true,
                "[{\"headKey\":\"token\",\"headValue\":\"t1\"}]", true, false, true);
        WebActivity page = (WebActivity) AppRun.next();
        WebView webView = AppRun.webView(page);
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://h5.formal.example/order", web.getLastLoadedUrl());
        assertEquals("t1", web.getLastAdditionalHttpHeaders().get("token"));

        ProgressBar bar = page.findViewById(R.id.webView_progress);
        // Progress below 100 shows the bar with that value, and 100 hides it as INVISIBLE rather
        // than GONE.
        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // a failed load shows the fail panel; a tap loads the page again, with its headers
        web.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", web.getLastLoadedUrl());
        View fail = page.findViewById(R.id.fail_loading_rl);
        assertTrue(fail.isShown());
        web.performSuccessfulPageLoadClientCallbacks();
        fail.performClick();
        AppRun.idle();
        assertFalse(fail.isShown());
        assertEquals("t1", web.getLastAdditionalHttpHeaders().get("token"));

        page.findViewById(R.id.custom_right_iv).performClick();
        // The right title icon reloads the page once.
        assertEquals(1, web.getReloadInvocations());
        // Three history entries give the WebView somewhere to go back to, so back moves through
        // history instead of closing.
        web.pushEntryToHistory("https://h5.formal.example/");
        web.pushEntryToHistory("https://h5.formal.example/order");
        web.pushEntryToHistory("https://h5.formal.example/detail");
        page.findViewById(R.id.custom_left_iv).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The back key also goes back in history while the page stays open; the left close icon is
        // what finishes it.
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.left_close_iv).performClick();
        assertTrue(page.isFinishing());
        AppRun.idle();

        // the last screen: one back only warns, a second one within 2 s finishes
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // One second of looper time stays inside the 2 s window, so the second back finishes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverSettingPointsTheAppAtAnotherServer() throws InterruptedException {
        Activity setting = AppRun.start(new Intent(AppRun.app(), ServerSettingActivity.class));
        // Saving with the current choice unchanged only shows a toast.
        setting.findViewById(R.id.post_btn).performClick();
        assertEquals("环境没有改变", ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.checkbox_other).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_other).getVisibility());
        EditText root = setting.findViewById(R.id.other_edt);
        // Blank input is rejected, and the env mode stays at 0.
        root.setText(" ");
        setting.findViewById(R.id.post_btn).performClick();
        assertEquals("请输入自定义环境域名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, preference().getEnvMode());

        root.setText("http://127.0.0.1:8080/");
        setting.findViewById(R.id.post_btn).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The api, easy api and file urls drop the trailing slash, while the web url keeps it.
        assertEquals("http://127.0.0.1:8080", BaseUrlConfig.getApiUrl());
        assertEquals("http://127.0.0.1:8080", BaseUrlConfig.getEasyApiUrl());
        assertEquals("http://127.0.0.1:8080", BaseUrlConfig.getFileUrl());
        assertEquals("http://127.0.0.1:8080/", BaseUrlConfig.getWebUrl());
        // after the toast, the screen closes and the process ends (a Timer thread, 1 s)
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
            AppRun.idle();
            Thread.sleep(50);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(setting.isFinishing());

        // the next start opens the main page from that server; the same choice again is no change
        String url = shadowOf(AppRun.webView(AppRun.mainPage())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/?"));
        setting = AppRun.start(new Intent(AppRun.app(), ServerSettingActivity.class));
        setting.findViewById(R.id.post_btn).performClick();
        assertEquals("环境没有改变", ShadowToast.getTextOfLatestToast());
    }
}
