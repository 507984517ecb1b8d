/*
 * Runs the app's splash-ad, update, request-outcome and cancel-by-tag paths against a local HTTP
 * server that serves a fresh copy of a seed data folder. Each test gets its own copy in a
 * temporary folder, so a test can rewrite config.json or add files without affecting the others.
 * The preferences point the app at the server before any test body runs. Answers arrive on other
 * threads, so waitFor pumps the main looper one task at a time until a condition holds.
 * waitForIntent drains recorded activity starts until it finds the one wanted.
 */
package com.ixrelin.esong.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.R;
import com.ixrelin.esong.activity.SplashActivity;
import com.ixrelin.esong.activity.UpdateActivity;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.request.BaseRequestsManager;
import com.ixrelin.esong.request.CommonRequestsManager;
import com.ixrelin.esong.request.SSCallback;
import com.ixrelin.esong.entity.UpdateInfo;
import com.ixrelin.esong.services.UpdateService;
import com.ixrelin.sdk.ssnetworking.callback.DownloadProgressCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * J3 (splash ad) and J6 (update) against the stand-in backend (stubs/server), which the app reaches
 * through the server setting (environment 4 + root URL), and the request rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    /**
     * JUnit deletes this folder after each test, which is what keeps one test's edits to the
     * server's data out of the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The server serves from this copy, so tests change its answers by writing files here while it
     * runs.
     */
    private File data;
    private StubServer server;
    private SSPreference preference;

    @Before
    public void startServer() throws IOException {
        AppRun.reset();
        data = tmp.newFolder("data");
        // Files.walk lists a directory before its contents, so each directory is created before
        // files are copied into it. The stream is closed by try-with-resources because it holds
        // directory handles.
        try (Stream<Path> files = Files.walk(new File("stubs/server/data").toPath())) {
            for (Path path : (Iterable<Path>) files::iterator) {
                // Relativizes against the seed folder and resolves against the copy, so seed file
                // files/ad.png lands at data/files/ad.png.
                Path target = data.toPath().resolve(new File("stubs/server/data").toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    target.toFile().mkdirs();
                } else {
                    Files.copy(path, target);
                }
            }
        }
        // Port 0 lets the system pick a free port, so the root URL can only be known after start
        // and is read back from the server.
        server = StubServer.start(0, data);
        preference = SSPreference.getInstance(AppRun.app());
        // Environment 4 with this root URL is how the app is pointed at the server, so it must
        // carry the port chosen above.
        preference.setEnvCode(4);
        preference.setRootUrl(server.rootUrl() + "/");
        preference.setAgreementHasRead();
        preference.updateLocalReadAgreementVersion();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** J3: no ad today → the ad from the server, countdown, link opens its page; same day again → straight through. */
    @Test
    public void splashShowsServerAdOncePerDay() {
        // City 310100 has a splash ad in the server's data. failuresReachTheCaller uses 999999 to
        // get the no-ad answer instead.
        preference.setCityId("310100");
        // Uses the launcher intent, as from the home screen; setup() takes the activity through
        // create, start and resume.
        Intent launch = AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Activity splash = controller.get();
        TextView skip = splash.findViewById(R.id.skip_btn);
        // The countdown starts at 3. The ad image turns visible only once the ad request and the
        // image load have posted back to the main thread.
        waitFor("countdown", () -> "3跳过".equals(skip.getText().toString()));
        waitFor("ad image", () -> splash.findViewById(R.id.iv_ad).getVisibility() == View.VISIBLE);
        // The image was fetched from the server's files, so the ad shown came from the server.
        assertTrue(server.requests().contains("GET /files/ad.png"));
        // One second of main-looper time lowers the countdown by one, from 3 to 2.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2跳过", skip.getText().toString());

        // Clicking the ad opens a WebActivity on the ad's link. From then on the splash must hold
        // rather than finish when its countdown runs out.
        splash.findViewById(R.id.skip_into_tv).performClick();
        Activity adPage = AppRun.start(waitForActivity(WebActivity.class));
        String adUrl = shadowOf(AppRun.webView(adPage)).getLastLoadedUrl();
        assertTrue(adUrl, adUrl.startsWith(server.rootUrl() + "/files/ad.html?"));
        // Five seconds is well past the three-second countdown, yet the splash stays because the
        // ad page is in front.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse("the splash waits while the ad page is open", splash.isFinishing());
        // Only after this pause and resume does the splash finish and open the main page.
        controller.pause().resume();                    // back from the ad page
        assertTrue(splash.isFinishing());
        assertMainPage(AppRun.start(waitForActivity(WebActivity.class)));

        // The request count is taken before the second launch. An equal count afterwards shows
        // that launch asked the server for nothing, not even the ad.
        int requests = server.requests().size();
        AppRun.launch();                                // a second launch the same day
        assertMainPage(AppRun.start(waitForActivity(WebActivity.class)));
        assertEquals(requests, server.requests().size());
    }

    /** J3: an ad that answers after the logo time already opened the main page is not shown. */
    @Test
    public void lateAdAnswerOpensNothingMore() throws Exception {
        preference.setCityId("310100");
        File config = new File(data, "config.json");
        // Kept so the same config can be written into the pipe later.
        byte[] configBytes = Files.readAllBytes(config.toPath());
        // The server reads its config from a pipe, so it answers only once the test writes it.
        config.delete();
        // The mkfifo command must exist and exit with 0. This test therefore needs a system that
        // has it.
        assertEquals(0, new ProcessBuilder("mkfifo", config.getPath()).start().waitFor());
        Activity splash = AppRun.launch();
        waitFor("ad request", () -> server.requests().contains("POST /merchantapi/webconfig/getConfigBykeyAndCity"));
        // After three seconds of logo time with no ad answer, the splash gives up and opens the
        // main page.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(WebActivity.class.getName(), shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());

        // Writing into the pipe releases the held ad answer. The write blocks until the server
        // opens the pipe for reading, which it is already waiting to do.
        Files.write(config.toPath(), configBytes);
        // Twenty 50 ms sleeps give about one second of wall time, each followed by a second of
        // main-looper time. This lets the late answer, and anything it posts, reach the main
        // thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(0, preference.getShowADTime());
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    /** J6: startup check finds a newer version → UpdateActivity → UpdateService downloads with progress → install intent. */
    @Test
    public void startupUpdateDownloadsAndInstallsApk() throws Exception {
        // Opening the main page runs the startup update check. The server's data offers 1.1.0, so
        // UpdateActivity is started.
        AppRun.mainPage();
        Activity update = AppRun.start(waitForActivity(UpdateActivity.class));
        assertEquals("最新版本 1.1.0", ((TextView) update.findViewById(R.id.version_number_tv)).getText().toString());
        // A visible cancel button marks the update as optional.
        // pageUpdateCheckFollowsServerReleases sees it hidden for a forced one.
        assertEquals(View.VISIBLE, update.findViewById(R.id.cancel_btn).getVisibility());

        update.findViewById(R.id.ok_btn).performClick();
        assertTrue(update.isFinishing());
        // Robolectric records started services instead of running them, so the service is built
        // here from the recorded intent.
        Intent serviceIntent = shadowOf(AppRun.app()).getNextStartedService();
        UpdateService service = Robolectric.buildService(UpdateService.class, serviceIntent).create().get();
        service.onStartCommand(serviceIntent, 0, 1);    // as the system does, leaving the main looper to the loop below
        // A one-element array lets the lambda keep the last non-null foreground notification,
        // which is the final progress shown before the service stopped itself.
        Notification[] progress = new Notification[1];
        waitFor("the download", () -> {
            if (shadowOf(service).getLastForegroundNotification() != null) {
                progress[0] = shadowOf(service).getLastForegroundNotification();
            }
            return shadowOf(service).isStoppedBySelf();
        });
        // The install intent is an activity start. waitForIntent skips any other activities
        // started in the meantime.
        Intent install = waitForIntent("install", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("net.iyisong.merchant.fileprovider", install.getData().getAuthority());
        // file_paths.xml maps "esong/" to <external files dir>/esong/
        File apk = new File(AppRun.app().getExternalFilesDir(null), install.getData().getPath());
        // A byte-for-byte comparison with the file the server served shows the whole APK arrived.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(data, "files/esong_1.1.0.apk").toPath()), Files.readAllBytes(apk.toPath())));
        assertEquals("下载中... 100%", progress[0].extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, progress[0].extras.getInt(Notification.EXTRA_PROGRESS));
    }

    /** J6 by the page (common.checkAppUpdate): forced update, optional update and "latest" come from the server's data. */
    @Test
    public void pageUpdateCheckFollowsServerReleases() throws Exception {
        // With minVersionName also at 1.1.0, the server's answer makes the update forced, as the
        // hidden cancel button shows.
        writeConfig("\"releases\":[{\"platform\":2,\"versionName\":\"1.1.0\",\"minVersionName\":\"1.1.0\",\"apk\":\"files/esong_1.1.0.apk\"}]");
        WebActivity main = AppRun.mainPage();
        AppRun.call(main, "common.checkAppUpdate", "\"\"", null);
        Activity forced = AppRun.start(waitForActivity(UpdateActivity.class));
        assertEquals(View.GONE, forced.findViewById(R.id.cancel_btn).getVisibility());
        forced.findViewById(R.id.ok_btn).performClick();
        assertFalse("a forced update keeps the dialog", forced.isFinishing());

        // A 1.0.0 release with no minimum brings no UpdateActivity. The check ends in a toast
        // instead.
        writeConfig("\"releases\":[{\"platform\":2,\"versionName\":\"1.0.0\",\"apk\":\"files/esong_1.1.0.apk\"}]");
        assertEquals("您已经是最新版本啦", toastAfter(() -> AppRun.call(main, "common.checkAppUpdate", "\"\"", null)));
    }

    /** A failed ad request goes to the main page; then the rules: status 200/0 vs failure, HTTP 404/405/5xx, a body that isn't JSON, no server. */
    @Test
    public void failuresReachTheCaller() throws Exception {
        // failure status from the server (no ad for this city) → logo time, then the main page; no ad counted
        preference.setCityId("999999");
        Activity splash = AppRun.launch();
        waitFor("ad request", () -> server.requests().contains("POST /merchantapi/webconfig/getConfigBykeyAndCity"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(0, preference.getShowADTime());
        assertMainPage(AppRun.next());

        // what SSCallback hands on for each kind of answer
        CommonRequestsManager requests = new CommonRequestsManager("rules");
        Consumer<SSCallback<UpdateInfo>> checkUpdate = callback -> requests.checkUpdate("1.0.0", callback);
        // The server's own check answer succeeds, with needUpdate true.
        assertEquals("ok needUpdate=true", answer(checkUpdate));
        // City 999999 has no ad, so the server answers with failure status 1, which onFail
        // receives unchanged.
        assertEquals("fail 1", answer(callback -> requests.getAD("loadingScreen", "999999", "", callback)));
        // From here the root is the server's files folder. Each request path then maps to a file
        // under data/files, and the test sets each answer by writing that file.
        preference.setRootUrl(server.rootUrl() + "/files");
        new File(data, "files/api/app/check").mkdirs();
        File answer = new File(data, "files/api/app/check/update");
        // A body with status 0 counts as success too.
        Files.write(answer.toPath(), "{\"status\":0,\"data\":{\"needUpdate\":true}}".getBytes(StandardCharsets.UTF_8));
        assertEquals("ok needUpdate=true", answer(checkUpdate));
        // A body that is not JSON gives status -2.
        Files.write(answer.toPath(), "<html>portal</html>".getBytes(StandardCharsets.UTF_8));
        assertEquals("fail -2", answer(checkUpdate));
        // With no file, the server answers HTTP 404, and that code is passed on as the status.
        answer.delete();
        assertEquals("fail 404", answer(checkUpdate));
        // getAD is a POST (see the request log checks above), and under the files root the server
        // refuses it with 405.
        assertEquals("fail 405", answer(callback -> requests.getAD("loadingScreen", "", "", callback)));
        // Back at the API root, a config.json that cannot be parsed makes the server fail with
        // HTTP 500.
        preference.setRootUrl(server.rootUrl());
        Files.write(new File(data, "config.json").toPath(), "{broken".getBytes(StandardCharsets.UTF_8));
        assertEquals("fail 500", answer(checkUpdate));
        // With the server stopped, the connection itself fails, which reaches onFail as -1.
        server.stop();
        assertEquals("fail -1", answer(checkUpdate));
    }

    /** cancel(tag) while the body is being read: the request reports nothing more; others run on. */
    @Test
    public void cancelByTagStopsCallbacks() throws Exception {
        // A 2 MiB file of zeros is served from the files folder as the download to cancel.
        Files.write(new File(data, "files/big.bin").toPath(), new byte[2 * 1024 * 1024]);
        List<String> events = new CopyOnWriteArrayList<>();
        // cancelled holds the worker inside parseResponse until cancel has run. read tells the
        // test the parse has ended, however it ended.
        CountDownLatch cancelled = new CountDownLatch(1);
        CountDownLatch read = new CountDownLatch(1);
        File dir = tmp.newFolder("downloads");
        new CommonRequestsManager("page").downLoadFile(server.rootUrl() + "/files/big.bin", new DownloadProgressCallback(dir.getPath(), "big.bin") {
            @Override
            public File parseResponse(InputStream response, long length) {
                try {
                    events.add("reading");
                    // Keeps the body read open until cancel("page") has been called, so the cancel
                    // lands mid-read. The 10 s cap only stops a hang; a timeout just lets the read
                    // go on.
                    cancelled.await(10, TimeUnit.SECONDS);
                    return super.parseResponse(response, length);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                } finally {
                    // Counted down in finally, so the test sees the end of the read even if
                    // super.parseResponse throws after the cancel.
                    read.countDown();
                }
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onResponse(File file) {
                events.add("response");
            }

            @Override
            public void onError(com.ixrelin.sdk.ssnetworking.Error e) {
                events.add("error");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        waitFor("the body", () -> events.contains("reading"));
        BaseRequestsManager.cancel("page");             // the page closes
        cancelled.countDown();
        // Once the read has ended, the cancelled download must report no response, error or
        // complete. A second request under another tag checks that other requests still run.
        assertTrue(read.await(10, TimeUnit.SECONDS));
        File other = new File(dir, "ad.png");
        new CommonRequestsManager("other").downLoadFile(server.rootUrl() + "/files/ad.png", new DownloadProgressCallback(dir.getPath(), "ad.png") {
            @Override
            public void onComplete() {
                events.add("other complete");
            }

            @Override
            public void onResponse(File file) {
            }

            @Override
            public void onError(com.ixrelin.sdk.ssnetworking.Error e) {
                events.add("other error");
            }
        });
        waitFor("the other request", () -> events.contains("other complete"));
        // onStart is posted to the main thread, so it may come before or after the worker reads.
        assertEquals(3, events.size());
        // Exactly start, reading and other complete means the cancelled download reported nothing
        // after reading, and the other download neither failed nor missed its completion.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("start", "reading", "other complete")));
        assertTrue(other.length() > 0);
    }

    /**
     * The main page is a WebActivity whose last loaded URL is the root URL in the preferences at
     * call time, followed by a query.
     */
    private static void assertMainPage(Activity activity) {
        assertTrue(String.valueOf(activity), activity instanceof WebActivity);
        String url = shadowOf(AppRun.webView(activity)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SSPreference.getInstance(AppRun.app()).getRootUrl() + "?"));
    }

    /** Replaces the server's config.json with the given members. */
    private void writeConfig(String members) throws IOException {
        // Callers pass only the members; the braces are added here, so the file is always one JSON
        // object.
        Files.write(new File(data, "config.json").toPath(), ("{" + members + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the app to start an activity of the type, skipping others. */
    private static Intent waitForActivity(Class<? extends Activity> type) {
        // Intents without a component, such as the ACTION_VIEW install intent, never match.
        return waitForIntent(type.getSimpleName(), intent -> intent.getComponent() != null
                && type.getName().equals(intent.getComponent().getClassName()));
    }

    /**
     * Each poll drains every activity start recorded so far. Non-matching ones are consumed, so a
     * later waitForIntent cannot see them.
     */
    private static Intent waitForIntent(String what, java.util.function.Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(what, () -> {
            Intent intent;
            while ((intent = shadowOf(AppRun.app()).getNextStartedActivity()) != null) {
                if (wanted.test(intent)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The answer of one request as SSCallback delivers it: "ok …" or "fail <status>". */
    private static String answer(Consumer<SSCallback<UpdateInfo>> request) {
        String[] result = new String[1];
        // Whichever thread the callback runs on, waitFor keeps pumping the main looper until the
        // result is set.
        request.accept(new SSCallback<UpdateInfo>() {
            @Override
            public void onSucc(UpdateInfo info) {
                result[0] = "ok needUpdate=" + info.isNeedUpdate();
            }

            @Override
            public boolean onFail(int status, String err) {
                result[0] = "fail " + status;
                return false;
            }
        });
        waitFor("an answer", () -> result[0] != null);
        return result[0];
    }

    private static String toastAfter(Runnable action) {
        // Comparing the toast count before and after keeps an older toast from passing for the new
        // one.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs the main looper's tasks one at a time until the condition holds: the answers come on
     * OkHttp's and Glide's own threads.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        // Checks the condition before each task, so it returns as soon as the condition holds.
        // When the looper is idle it sleeps 10 ms to let other threads post work. It fails with
        // the given name after 10 s of wall time.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) {
                return;
            }
            if (!looper.isIdle()) {
                // Running one task at a time re-checks the condition between tasks, so a state
                // such as one countdown value is seen before the next tick changes it.
                looper.runOneTask();
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
