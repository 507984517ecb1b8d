package com.ixrelin.esong;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrelin.esong.activity.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstLaunchShowsAgreement() {
        Activity splash = AppRun.launch();
        AppRun.screen(splash, "1-splash");
        Activity next = AppRun.next();
        AppRun.screen(next, "2-agreement");
        assertTrue(next instanceof AgreementActivity);
    }
}
