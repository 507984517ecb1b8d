/*
 * Tests that the main page can get a photo from the camera or the album as a base64 JPEG, and can
 * get a QR scan result. Each test calls the page's bridge or link the way the page would.
 * Robolectric shadows then play the camera, the picker and the scanner, and their results are fed
 * back with receiveResult. The test checks the javascript the page is sent last, decoding the
 * picture from obtainPicStream or the callback JSON. The @Before step rebuilds the file provider
 * so the camera's output uri resolves in every test.
 */
package com.ixrelin.esong.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.R;
import com.ixrelin.esong.activity.QRCodeScanActivity;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.dsbridge.DWebView;
import com.ixrelin.esong.provider.SSFileProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

/** J13 (one photo as base64 for the page) and J15 (QR scan), run from the main page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

    /**
     * Must match the authority of the provider entry in the manifest: device() resolves the
     * provider by it, and the camera's output uri must carry it.
     */
    private static final String FILE_AUTHORITY = "net.iyisong.merchant.fileprovider";

    @Before
    public void device() throws Exception {
        AppRun.reset();
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        // Each test is a fresh app process: FileProvider keeps no roots cached from an earlier one.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The system creates the provider from its manifest entry.
        Robolectric.buildContentProvider(SSFileProvider.class).create(AppRun.app().getPackageManager()
                .resolveContentProvider(FILE_AUTHORITY, PackageManager.GET_META_DATA));
    }

    @Test
    public void j13TakePhotoSendsScaledPhotoToPage() throws Exception {
        WebActivity page = AppRun.mainPage();
        AppRun.call(page, "common.takePhoto", jsString("{\"key\":\"front\",\"isOriginalSize\":false,\"phoneTip\":\"\"}"), "cb");

        // The page starts the camera for a result, passing a content uri to write into rather than
        // expecting a thumbnail back.
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(FILE_AUTHORITY, output.getAuthority());
        // The camera writes a 1600x1200 photo (grainy, as photos are: well over 200 KB) to the uri
        // it was given and answers OK without data.
        Bitmap shot = grainy(1600, 1200);
        try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The data intent is null, so the page must read the picture back from the uri it handed
        // out.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Sampled down (1/3 for a 480x800 frame) and saved at falling quality until it is at most 200 KB.
        String js = AppRun.lastJs(page);
        Bitmap sent = sentPicture(js, "front");
        // Sampling by 3 gives 533x400; the +1 (534x401) allows for rounding in the decoder.
        assertTrue(sent.getWidth() + "x" + sent.getHeight(), sent.getWidth() <= 1600 / 3 + 1 && sent.getHeight() <= 1200 / 3 + 1);
        // Base64 turns 3 bytes into 4 chars, so length*3/4 is about the JPEG size; the 100 bytes
        // of slack cover the javascript wrapped around it. For example, 273000 chars is about
        // 204750 bytes, under the 204800 limit.
        assertTrue(js.length() + " chars", js.length() * 3 / 4 <= 200 * 1024 + 100);

        // The page may leave out phoneTip; a square photo is sampled down too (1/2 for 1200x1200).
        java.io.ByteArrayOutputStream square = new java.io.ByteArrayOutputStream();
        grainy(1200, 1200).compress(Bitmap.CompressFormat.JPEG, 95, square);
        // The JSON has only a key, so no isOriginalSize or phoneTip is sent.
        shoot(page, "{\"key\":\"sq\"}", square.toByteArray());
        // 1200x1200 sampled by 2 gives 600 wide.
        assertEquals(600, sentPicture(AppRun.lastJs(page), "sq").getWidth());
        // A shot that does not decode answers nothing.
        String answered = AppRun.lastJs(page);
        shoot(page, "{\"key\":\"bad\"}", "not a photo".getBytes());
        // If nothing new was sent, the last javascript is still the square photo's answer.
        assertEquals(answered, AppRun.lastJs(page));
    }

    @Test
    public void j13ObtainPictureLinkAlbumBranchSendsWatermarkedPicture() throws Exception {
        WebActivity page = AppRun.mainPage();
        pickFromAlbum(page, openAlbum(page, "{\"needAlbum\":true,\"waterMark\":\"ESONG\",\"name\":\"shop\"}"));

        Bitmap sent = sentPicture(AppRun.lastJs(page), "shop");
        // The 300x300 album photo is small enough that it comes back unscaled.
        assertEquals(300, sent.getWidth());
        int bright = 0;
        for (int x = 0; x < sent.getWidth(); x++) {
            // The background's red is 20, so a red above 128 can only come from drawn text; the
            // row scanned is just above the middle.
            if (Color.red(sent.getPixel(x, sent.getHeight() / 2 - 2)) > 128) {
                bright++;
            }
        }
        assertTrue("watermark text across the middle", bright > 5);
    }

    @Test
    public void j15ScanCodeAnswersDecodedText() throws Exception {
        WebActivity page = AppRun.mainPage();
        AppRun.call(page, "common.scanCode", "\"\"", "scanCb");

        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(QRCodeScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // AppRun.start creates the scanner from the page's intent so it can be driven directly.
        QRCodeScanActivity scanner = (QRCodeScanActivity) AppRun.start(started.intent);
        scanner.onScanQRCodeSuccess("https://esong.example/order/42");
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass a finished activity's result back on its own, so the scanner's
        // code and intent are handed to the page here.
        shadowOf(page).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        JSONObject answer = answer(AppRun.lastJs(page), "scanCb");
        // The bridge answer is a JSON string inside the callback's data; status 200 is a
        // successful scan.
        assertEquals(200, answer.getInt("status"));
        assertEquals("https://esong.example/order/42", answer.getJSONObject("data").getString("returnJson"));
    }

    @Test
    public void scanIsAnsweredOnlyByItsOwnResultAndOnce() throws Exception {
        WebActivity page = AppRun.mainPage();
        DWebView web = AppRun.webView(page);
        // The scanner is left with back: no answer yet. A photo picked later is no scan result.
        AppRun.call(page, "common.scanCode", "\"\"", "scanCb");
        Intent scanner = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        pickFromAlbum(page, openAlbum(page, "{\"needAlbum\":true,\"name\":\"p\"}"));
        // The cancelled scan reached no javascript through the web view's evaluate path.
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript());
        // The album picture went to obtainPicStream, not to the pending scanCb.
        assertTrue(AppRun.lastJs(page).startsWith("javascript:obtainPicStream("));

        // A scanner answering OK without data gives status 2; a later camera denial answers no more.
        AppRun.call(page, "common.scanCode", "\"\"", "scan2");
        // RESULT_OK with a null intent carries no scanned text.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        String answered = AppRun.lastJs(page);
        assertEquals(2, answer(answered, "scan2").getInt("status"));
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.CAMERA);
        AppRun.call(page, "common.takePhoto", jsString("{\"key\":\"k\",\"phoneTip\":\"\"}"), null);
        // Request code 1 is the one the page checks for the photo's camera permission; the denial
        // must not reach scan2's callback.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(answered, AppRun.lastJs(page));

        // A scan the user refuses the camera for answers status 1.
        AppRun.call(page, "common.scanCode", "\"\"", "scan3");
        // Request code 3 is the one the scan's permission request uses here; denial answers status
        // 1 on scan3.
        page.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, answer(AppRun.lastJs(page), "scan3").getInt("status"));
    }

    /** The page asks for a photo; the camera writes the bytes to the uri it was given and answers OK. */
    private static void shoot(Activity page, String json, byte[] shot) throws Exception {
        // jsString wraps the JSON as a string literal, the form takePhoto takes its argument in.
        AppRun.call(page, "common.takePhoto", jsString(json), "cb");
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        // The uri comes from the same intent the page started, so the bytes land where the page
        // will read them.
        try (OutputStream out = page.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(shot);
        }
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The picked photo is in the media store; the picker answers with its media uri. */
    private static void pickFromAlbum(Activity page, Intent album) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "shop.jpg");
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        Uri media = page.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = page.getContentResolver().openOutputStream(media)) {
            photo(300, 300).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(media));
    }

    /** Opens the album through the page's shansong://ObtainPicture link and its picture sheet. */
    private static Intent openAlbum(WebActivity page, String json) {
        DWebView web = AppRun.webView(page);
        // The link carries the JSON after the scheme's path, and returning true means the app took
        // it instead of loading it.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "shansong://ObtainPicture:/" + json);
        // Runs the posted work that shows the picture sheet before it is looked for.
        AppRun.idle();
        assertTrue("an intercepted link must not be loaded by the web view", handled);
        ShadowDialog.getLatestDialog().findViewById(R.id.open_album_tv).performClick();
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The album pick uses request code 3.
        assertEquals(3, album.requestCode);
        return album.intent;
    }

    /** What the page's callback receives: the bridge runs cb({code:0,data:<answer>}.data). */
    private static JSONObject answer(String js, String callback) throws Exception {
        String head = callback + "(";
        // For callback cb the script is cb({"code":0,"data":"{...}"}.data);delete window.cb, so
        // the outer object literal sits between the head and the tail.
        assertTrue(js, js.startsWith(head) && js.endsWith(".data);delete window." + callback));
        String call = js.substring(head.length(), js.length() - (".data);delete window." + callback).length());
        // data is a string holding JSON, so it is parsed a second time.
        return new JSONObject(new JSONObject(call).getString("data"));
    }

    private static Bitmap sentPicture(String js, String key) {
        String prefix = "javascript:obtainPicStream('data:image/jpg;base64,";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("',\"" + key + "\")"));
        // The base64 runs up to the next single quote, which closes the data URL before the key
        // argument.
        byte[] jpeg = Base64.decode(js.substring(prefix.length(), js.indexOf('\'', prefix.length())), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A flat dark blue with red 20, so the watermark test can tell drawn text by its red.
        bitmap.eraseColor(Color.rgb(20, 40, 90));
        return bitmap;
    }

    private static Bitmap grainy(int width, int height) {
        Bitmap shot = photo(width, height);
        // Seed 1 makes the noise, and so the JPEG size, the same on every run.
        java.util.Random grain = new java.util.Random(1);
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // The random int's alpha byte is forced to 0xFF so every pixel is opaque; noise is
                // what keeps a 1600x1200 JPEG at quality 95 well over 200 KB.
                shot.setPixel(x, y, grain.nextInt() | 0xFF000000);
            }
        }
        return shot;
    }

    private static String jsString(String json) {
        // Gson turns the text into a quoted, escaped string, for example {"key":"sq"} becomes
        // "{\"key\":\"sq\"}".
        return new com.google.gson.Gson().toJson(json);
    }
}
