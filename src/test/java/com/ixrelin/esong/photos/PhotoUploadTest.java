/*
 * Exercises common.takePhotos from the bridge call through the option sheet, the PictureSelector
 * camera or gallery, compression and upload to the StubServer, to the JSON the page's callback
 * receives. phone sets up a fresh process for each test: external storage laid out as on a phone,
 * library statics cleared, permissions and a camera app, native graphics warmed on the main
 * thread, and a server whose root URL is written into SSPreference. Each test taps a sheet option,
 * plays the camera or gallery, then waits with waitForJs and parses the callback with answer;
 * stopServer stops the server after each test.
 */
package com.ixrelin.esong.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.R;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.config.SSPreference;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.utils.DoubleUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * J14: common.takePhotos → sheet → PictureSelector camera or gallery (real library, Luban
 * compression) → upload to the stand-in backend → {pics:[{key,url}]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

    /**
     * The bridge argument as the page sends it: a JSON object serialised into a JSON string
     * literal, hence the double escaping.
     */
    private static final String REQUEST = "\"{\\\"needAlbum\\\":true,\\\"maxImageCount\\\":3}\"";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started fresh in phone on a free port with its own data folder.
     */
    private StubServer server;

    @Before
    public void phone() throws Exception {
        AppRun.reset();
        // The app's external cache lies under Android/data/ as on a phone: PictureSelector takes
        // compressed files only from there (Robolectric's own is external-cache/<pkg>-cache).
        ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("sdcard", "Android", "data").toPath());
        // A fresh process: PictureSelector's double-tap guard has seen no tap, Picasso has no instance.
        staticField(DoubleUtils.class, "lastClickTime").setLong(null, 0);
        staticField(Picasso.class, "singleton").set(null, null);
        // PicassoProvider is set up under the app package's authority so Picasso has its context
        // again after the singleton was cleared.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ixrelin.esong.com.squareup.picasso");
        // Both permissions are granted up front so the camera and gallery flows proceed without a
        // permission prompt.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // The phone has a camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a handler for ACTION_IMAGE_CAPTURE lets the capture intent resolve; shoot
        // later plays this app's part.
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // Native graphics looks up its JNI helper classes on first use; a first use on one of
        // PictureSelector's, Luban's or Picasso's worker threads can abort the JVM here, so the
        // main thread makes it first.
        File warm = tmp.newFile("warm.jpg");
        try (FileOutputStream out = new FileOutputStream(warm)) {
            photo(8, 8).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileInputStream in = new FileInputStream(warm)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }

        File data = tmp.newFolder("data");
        // The server's data folder starts with a copy of config.json from the project's stubs
        // folder, read relative to the working directory.
        Files.copy(new File("stubs/server/data/config.json").toPath(), new File(data, "config.json").toPath());
        server = StubServer.start(0, data);
        SSPreference preference = SSPreference.getInstance(AppRun.app());
        preference.setEnvCode(4);
        // The root URL gets a trailing slash so request paths can be appended to it.
        preference.setRootUrl(server.rootUrl() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void j14CameraShotIsUploadedAndItsUrlAnswered() throws Exception {
        WebActivity page = AppRun.mainPage();
        AppRun.call(page, "common.takePhotos", REQUEST, "picsCb");
        // The sheet is the latest dialog; its camera option starts the capture through
        // PictureSelector.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_camera_tv).performClick();
        shoot(page);

        // The first upload key the server hands out is finalKey0; the URL lies under
        // uploads/user_storage and keeps the .jpg extension.
        JSONArray pics = answer(waitForJs(page, "picsCb("), "picsCb").getJSONObject("data").getJSONArray("pics");
        assertEquals(1, pics.length());
        assertEquals("finalKey0", pics.getJSONObject(0).getString("key"));
        String url = pics.getJSONObject(0).getString("url");
        assertTrue(url, url.startsWith(server.rootUrl() + "/uploads/user_storage/") && url.endsWith(".jpg"));
        // The server's request log shows the batch upload endpoint was called.
        assertTrue(server.requests().contains("POST /service/file/batchUploadStaticFile"));
    }

    @Test
    public void galleryPicksAreUploadedInOrder() throws Exception {
        addToMediaStore("a.jpg");
        addToMediaStore("b.jpg");
        WebActivity page = AppRun.mainPage();
        AppRun.call(page, "common.takePhotos", REQUEST, "picsCb");
        ShadowDialog.getLatestDialog().findViewById(R.id.open_album_tv).performClick();
        // The gallery was only recorded as started; AppRun.start creates it so its views can be
        // tapped.
        Activity gallery = AppRun.start(started(PictureSelectorSupporterActivity.class));
        RecyclerView grid = gallery.findViewById(com.luck.picture.lib.R.id.recycler);
        // The grid loads media in the background: up to 100 rounds of 50 ms looper time plus a 20
        // ms sleep until both items are bound.
        for (int i = 0; i < 100 && grid.getChildCount() < 2; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(2, grid.getChildCount());
        // Tapping the check boxes in grid order fixes the selection order, which the upload and
        // answer follow, as finalKey1 at index 1 shows.
        grid.getChildAt(0).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        grid.getChildAt(1).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        AppRun.idle();
        gallery.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();

        JSONArray pics = answer(waitForJs(page, "picsCb("), "picsCb").getJSONObject("data").getJSONArray("pics");
        assertEquals(2, pics.length());
        assertEquals("finalKey1", pics.getJSONObject(1).getString("key"));
        assertTrue(pics.toString(), pics.getJSONObject(1).getString("url").startsWith(server.rootUrl() + "/uploads/"));
    }

    @Test
    public void failedUploadAnswers20003AndCancelAnswers20001() throws Exception {
        WebActivity page = AppRun.mainPage();
        AppRun.call(page, "common.takePhotos", REQUEST, "cancelCb");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
        // Cancel answers without any background work, so lastJs is read without waiting; 20001 is
        // the cancel status.
        assertEquals(20001, answer(AppRun.lastJs(page), "cancelCb").getInt("status"));

        // The backend is gone by the time the photo is taken.
        server.stop();
        AppRun.call(page, "common.takePhotos", REQUEST, "picsCb");
        ShadowDialog.getLatestDialog().findViewById(R.id.open_camera_tv).performClick();
        shoot(page);
        JSONObject answer = answer(waitForJs(page, "picsCb("), "picsCb");
        // A failed upload answers 20003 with the upload-failed text.
        assertEquals(20003, answer.getInt("status"));
        assertEquals("图片上传失败", answer.getString("err"));
    }

    /** The camera app writes a photo to the uri PictureSelector gave it and answers OK. */
    private static void shoot(Activity page) throws Exception {
        AppRun.idle();
        ShadowActivity.IntentForResult camera;
        // Other activities started for result are taken off the queue and skipped until the
        // capture intent appears.
        do {
            camera = shadowOf(page).getNextStartedActivityForResult();
        } while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        assertTrue("camera started", camera != null);
        // The result intent is empty, so the photo reaches PictureSelector only through the
        // EXTRA_OUTPUT uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
            // A 1200x900 grainy JPEG is large enough that Luban compresses it.
            photo(1200, 900).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    /** A photo file in the phone's media store, as its media scanner describes it. */
    private static void addToMediaStore(String name) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri media = AppRun.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = AppRun.app().getContentResolver().openOutputStream(media)) {
            photo(800, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues scanned = new ContentValues();
        // The second update fills in what a scanner would: size comes from the file behind the
        // row's DATA path, and width and height match the 800x600 bitmap written.
        scanned.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        scanned.put(MediaStore.MediaColumns.SIZE, new File(queryData(media)).length());
        scanned.put(MediaStore.MediaColumns.WIDTH, 800);
        scanned.put(MediaStore.MediaColumns.HEIGHT, 600);
        scanned.put(MediaStore.MediaColumns.BUCKET_ID, 1);
        AppRun.app().getContentResolver().update(media, scanned, null, null);
    }

    private static String queryData(Uri media) {
        // Reads the DATA column, the file path behind the row; the row is expected to exist.
        try (android.database.Cursor row = AppRun.app().getContentResolver()
                .query(media, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /** A grainy photo: well over the 100 KB below which Luban leaves a picture uncompressed. */
    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Seeding with the width makes every bitmap of that width identical; random colours with
        // full alpha keep the JPEG large.
        Random grain = new Random(width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, grain.nextInt() | 0xFF000000);
            }
        }
        return bitmap;
    }

    /** The next activity of this type the app started. */
    private static Intent started(Class<? extends Activity> type) {
        AppRun.idle();
        // Intents for other activities are taken off the queue and dropped while searching.
        for (Intent next; (next = shadowOf(AppRun.app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** Compression and upload run on other threads: idle the main looper until the page is answered. */
    private static String waitForJs(Activity page, String start) throws InterruptedException {
        // At most 200 rounds, each advancing the main looper by 50 ms and sleeping 50 ms, about 10
        // seconds of wall time; on timeout the last script is put in the failure message.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            String js = AppRun.lastJs(page);
            if (js != null && js.startsWith(start)) {
                return js;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + start + " on the page; last: " + AppRun.lastJs(page));
    }

    /** What the page's callback receives: the bridge runs cb({code:0,data:<answer>}.data). */
    private static JSONObject answer(String js, String callback) throws Exception {
        String head = callback + "(";
        // For cb({...}.data);delete window.cb the text between cb( and the tail is the bridge
        // envelope; its data field is itself a JSON string, so it is parsed a second time.
        assertTrue(js, js.startsWith(head) && js.endsWith(".data);delete window." + callback));
        String call = js.substring(head.length(), js.length() - (".data);delete window." + callback).length());
        return new JSONObject(new JSONObject(call).getString("data"));
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        // setAccessible lets phone reset private static fields of the libraries between tests.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
