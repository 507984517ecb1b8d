package com.ixrelin.esong.schemes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.R;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.manager.SSFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J22, J23: iss:// links the page loads, through WebPresenter.shouldOverrideUrlLoading. */
@RunWith(RobolectricTestRunner.class)
public class SchemesTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void callLinkOpensTheDialer() {
        WebActivity page = AppRun.mainPage();
        // The number goes in base64 JSON, and the dialer gets it as a tel: uri with ACTION_DIAL.
        assertTrue(open(page, "iss://esong/origin/call?params=" + params("{\"number\":\"400-820-8820\"}")));
        Intent dial = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-820-8820", dial.getDataString());

        // params that are not base64 JSON, or carry no number: taken, nothing opens.
        assertTrue(open(page, "iss://esong/origin/call?params=" + params("not json")));
        assertTrue(open(page, "iss://esong/origin/call?params=" + params("{}")));
        // !! is not base64; all three links are still taken, and the null below shows none of them
        // started anything.
        assertTrue(open(page, "iss://esong/origin/call?params=!!"));
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void voiceLinkPlaysFromTheAudioFolderOrStreamsAndKeepsIt() throws Exception {
        // Port 0 lets the server pick a free port; rootUrl() gives the address to build links
        // from.
        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        try {
            WebActivity page = firstRun();
            for (String prompt : new String[]{"auto_receive_order", "cancel_order", "network_error",
                    "new_order", "print_error", "refund", "timeout_error", "urge"}) {
                try (InputStream asset = AppRun.app().getAssets().open(prompt + ".mp3")) {
                    // Accepting the agreement must leave a byte-for-byte copy of each of the eight
                    // asset prompts in the audio folder.
                    assertArrayEquals(prompt, asset.readAllBytes(), bytes(SSFileManager.getAudioFullPath(prompt + ".mp3")));
                }
            }
            String prompt = SSFileManager.getAudioFullPath("new_order.mp3");
            String link = server.rootUrl() + "/files/new_order.wav";
            String kept = SSFileManager.getAudioFullPath("new_order.wav");
            List<ShadowMediaPlayer> players = players(prompt, link, kept);

            // A prompt shipped with the app plays from the audio folder, with no request.
            assertTrue(open(page, voice(server.rootUrl() + "/files/new_order.mp3")));
            played(players, prompt);
            assertEquals(0, server.requests().size());

            // Another link streams and is downloaded into the folder; the next time plays it there.
            assertTrue(open(page, voice(link)));
            played(players, link);
            byte[] served = bytes("stubs/server/data/files/new_order.wav");
            // The download runs off the main thread, so this polls up to 100 times 50 ms, 5
            // seconds, until the kept file reaches the served size.
            for (int i = 0; i < 100 && new File(kept).length() < served.length; i++) {
                Thread.sleep(50);
                AppRun.idle();
            }
            assertArrayEquals(served, bytes(kept));
            assertTrue(open(page, voice(link)));
            played(players, kept);
            // Only the first play of the link asked the server; the second used the kept file.
            assertEquals(1, server.requests().size());

            // A link the player can't open leaves it idle: the next link still plays.
            assertTrue(open(page, voice(server.rootUrl() + "/files/none.wav")));
            assertTrue(open(page, voice(server.rootUrl() + "/files/new_order.mp3")));
            played(players, prompt);
        } finally {
            server.stop();
        }
    }

    /** The page's first run: the agreement is accepted (which copies the voice prompts). */
    private static WebActivity firstRun() {
        Activity splash = AppRun.launch();
        Activity agreement = AppRun.next();
        // Accepting hands the splash a result, which AppRun passes back; the 4 seconds of looper
        // time let the splash start the page.
        agreement.findViewById(R.id.agree_btn).performClick();
        AppRun.returnResult(agreement, splash);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return (WebActivity) AppRun.next();
    }

    /** Registers the sounds the test expects and records every player the app creates. */
    private static List<ShadowMediaPlayer> players(String... sources) {
        for (String source : sources) {
            // MediaInfo(200, 0) is a 200 ms sound that prepares at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the app creates is added, so the last entry is the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** The last player got the source and played it to the end. */
    private static void played(List<ShadowMediaPlayer> players, String source) {
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(source), player.getDataSource());
        // At 100 ms the 200 ms sound is still playing; after another 200 ms it is over, and END
        // shows the app released the player.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(player.isReallyPlaying());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** The page's web view loads the url: true when the app took it. */
    private static boolean open(Activity page, String url) {
        WebView webView = AppRun.webView(page);
        // True when the app takes the url, so the web view does not load it.
        boolean taken = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        AppRun.idle();
        return taken;
    }

    private static String voice(String link) {
        return "iss://esong/media/voice?params=" + params("{\"link\":\"" + link + "\"}");
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static String params(String json) {
        // URL-safe letters with no line breaks or padding let the base64 sit in a query without
        // escaping.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
