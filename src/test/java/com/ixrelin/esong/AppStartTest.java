package com.ixrelin.esong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixrelin.esong.activity.AgreementActivity;
import com.ixrelin.esong.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @org.junit.Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void firstLaunchShowsAgreementThenMainPage() {
        Activity splash = AppRun.launch();
        AppRun.screen(splash, "1-splash");
        Activity agreement = AppRun.next();
        AppRun.screen(agreement, "2-agreement");
        assertTrue(agreement instanceof AgreementActivity);

        agreement.findViewById(R.id.agree_btn).performClick();
        assertTrue(agreement.isFinishing());
        AppRun.returnResult(agreement, splash);
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Activity main = AppRun.next();
        assertTrue(String.valueOf(main), main instanceof WebActivity);
        AppRun.screen(main, "3-main");
        String url = shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        System.out.println("main page: " + url);
        assertTrue(url, url.startsWith(com.ixrelin.esong.constants.BaseUrlConfig.getWebUrl()));
        assertTrue(url, url.contains("versionName=") && url.contains("mobileType=2"));
    }

    @Test
    public void laterLaunchGoesStraightToMainPage() {
        WebActivity main = AppRun.mainPage();
        String url = shadowOf(AppRun.webView(main)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.formal.example/?") && url.contains("iss_from=android"));
        String version = AppRun.call(main, "common.getAppVersion", "\"\"", null);
        System.out.println("getAppVersion -> " + version);
    }
}
