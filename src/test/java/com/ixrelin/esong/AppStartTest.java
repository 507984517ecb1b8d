/*
 * Runs the app's start from a fresh launch against a local StubServer that serves files from
 * stubs/server/data, with the app's server setting pointed at it before launch. The first test
 * goes from splash to agreement, main page and then the update screen, saving a PNG at each step.
 * The second starts with the agreement already read and expects the main page right after the logo
 * time.
 */
package com.ixrelin.esong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixrelin.esong.activity.AgreementActivity;
import com.ixrelin.esong.activity.UpdateActivity;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.config.SSPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * J1, and the README's start: the app starts from its launcher intent, pointed (as the server
 * setting does) at the stand-in backend on this machine; each screen is printed and saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        // Port 0 lets the system pick a free port, so rootUrl must be read back from the server
        // rather than assumed.
        server = StubServer.start(0, new File("stubs/server/data"));
        // Env code 4 together with this root url points the app's requests at this server, and
        // both must be set before launch.
        SSPreference.getInstance(AppRun.app()).setEnvCode(4);
        SSPreference.getInstance(AppRun.app()).setRootUrl(server.rootUrl() + "/");
        System.out.println("stand-in server: " + server.rootUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstLaunchShowsAgreementThenMainPage() {
        Activity splash = AppRun.launch();
        AppRun.screen(splash, "1-splash");
        Activity agreement = AppRun.next();
        AppRun.screen(agreement, "2-agreement");
        assertTrue(agreement instanceof AgreementActivity);

        agreement.findViewById(R.id.agree_btn).performClick();
        // The agreement screen has finished with a result, and handing that result to the splash
        // is what lets the splash go on.
        AppRun.returnResult(agreement, splash);
        Activity main = logoTimeThenNext();
        assertTrue(String.valueOf(main), main instanceof WebActivity);
        AppRun.screen(main, "3-main");
        String url = shadowOf(AppRun.webView(main)).getLastLoadedUrl();
        System.out.println("main page: " + url);
        // The main page loads from this server's root with query params appended, which the
        // versionName and mobileType checks then look at.
        assertTrue(url, url.startsWith(server.rootUrl() + "/?"));
        assertTrue(url, url.contains("versionName=1.0.0") && url.contains("mobileType=2"));

        // The update screen opens only after a server reply, which arrives off the main thread, so
        // a single idle is not enough and the test polls.
        Activity update = waitForNext();
        assertTrue(String.valueOf(update), update instanceof UpdateActivity);
        AppRun.screen(update, "4-update");
    }

    @Test
    public void laterLaunchGoesStraightToMainPage() {
        SSPreference.getInstance(AppRun.app()).updateLocalReadAgreementVersion();
        SSPreference.getInstance(AppRun.app()).setAgreementHasRead();
        AppRun.launch();
        Activity main = logoTimeThenNext();
        assertTrue(String.valueOf(main), main instanceof WebActivity);
        String url = shadowOf(AppRun.webView(main)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.rootUrl() + "/?") && url.contains("iss_from=android"));
    }

    /** The splash shows its logo for 3 s when there is no ad, then opens the next screen. */
    private static Activity logoTimeThenNext() {
        // Four seconds of looper time are longer than the 3 s logo wait.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return AppRun.next();
    }

    /** Waits (bounded) for an answer from the server to open the next screen. */
    private static Activity waitForNext() {
        // At most 100 tries 50 ms apart, about 5 s in all, then null, which fails the caller's
        // instanceof assertion.
        for (int i = 0; i < 100; i++) {
            Activity next = AppRun.next();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }
}
