/*
 * Exercises location lookup and map routing through the main page's bridge. getCityInfo first asks
 * for the two location permissions with request code 2. The test answers that request itself,
 * feeds a GPS fix to the shadowed LocationManager, then polls the page's last script for the
 * callback. openMap is invoked by reflection on the registered bridge object from a separate
 * thread and returns a status. Depending on which map packages a test installs, it then shows a
 * choice dialog, starts one map app by package, or shows a toast.
 */
package com.ixrelin.esong.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.R;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.dialog.OpenMapDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** J17 esong.getCityInfo and J16 common.openMap, called by the main page through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class LocationMapTest {

    /**
     * answerPermissions passes one result per entry back to the page, in this order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The request code the page uses for location; the first test checks it against the page's
     * actual request.
     */
    private static final int LOCATION_REQUEST = 2;

    @Before
    public void freshSingletons() {
        AppRun.reset();
    }

    @Test
    public void getCityInfoAnswersTheGpsFixInBaiduCoordinatesOnceLocationIsGranted() throws Exception {
        WebActivity page = AppRun.mainPage();
        AppRun.call(page, "esong.getCityInfo", "{}", "cityCb");
        assertEquals(LOCATION_REQUEST, shadowOf(page).getLastRequestedPermission().requestCode);
        // Permission is granted before any fix is fed, so the pending request goes on to wait for
        // a location.
        answerPermissions(page, true);

        gpsFix(39.9, 116.4);
        JSONObject position = new JSONObject(answer(page, "cityCb")).getJSONObject("data").getJSONObject("locatePosition");
        // WGS-84 → BD-09
        assertEquals(39.90773, position.getDouble("lat"), 1e-4);
        assertEquals(116.41263, position.getDouble("lng"), 1e-4);
    }

    @Test
    public void deniedPermissionOrFailedFixAnswersNothingElse() throws Exception {
        WebActivity page = AppRun.mainPage();
        AppRun.call(page, "esong.getCityInfo", "{}", "deniedCb");
        answerPermissions(page, false);
        String js = String.valueOf(AppRun.lastJs(page));
        // A denial answers neither the callback stub nor a scan failure script. String.valueOf
        // gives "null" when no script has run at all.
        assertFalse(js, js.contains("scanFailure") || js.contains("deniedCb"));

        // granted, but no provider answers: the request times out without an answer
        shadowOf(AppRun.app()).grantPermissions(LOCATION);
        AppRun.call(page, "esong.getCityInfo", "{}", "noFixCb");
        // 25 seconds of looper time lets any request timeout run; after it the stub still has no
        // answer.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        js = String.valueOf(AppRun.lastJs(page));
        assertFalse(js, js.contains("noFixCb") || js.contains("scanFailure"));

        // the next request still gets its fix
        AppRun.call(page, "esong.getCityInfo", "{}", "nextCb");
        gpsFix(31.2, 121.5);
        JSONObject position = new JSONObject(answer(page, "nextCb")).getJSONObject("data").getJSONObject("locatePosition");
        // The tolerance is 0.02 because the converted latitude moves away from the raw fix, as
        // 39.9 became about 39.908 in the first test.
        assertEquals(31.2, position.getDouble("lat"), 0.02);
    }

    @Test
    public void openMapWithBothAppsLetsTheUserPickAndOpensTheBaiduRoute() throws Exception {
        WebActivity page = AppRun.mainPage();
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        // Status 200 means the call was accepted. With both map packages installed, the user is
        // asked through a dialog instead of a map opening directly.
        assertEquals(200, openMap(page, "{\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"mapType\":\"2\",\"locationName\":\"天安门\"}"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof OpenMapDialog && dialog.isShowing());
        // The open_bd button starts a baidumap: URI whose destination parameter is "lat,lng".
        dialog.findViewById(R.id.open_bd).performClick();
        Uri route = shadowOf(AppRun.app()).getNextStartedActivity().getData();
        assertEquals("baidumap", route.getScheme());
        String[] destination = route.getQueryParameter("destination").split(",");
        // AMap's GCJ-02 → BD-09
        assertEquals(39.90635, Double.parseDouble(destination[0]), 1e-5);
        assertEquals(116.40638, Double.parseDouble(destination[1]), 1e-5);
        // coord_type tells the receiving app that the destination is given in BD-09.
        assertEquals("bd09ll", route.getQueryParameter("coord_type"));
    }

    @Test
    public void openMapStatusesForMissingTypeBadCoordinatesAndNoMapApp() throws Exception {
        WebActivity page = AppRun.mainPage();
        // Status 1 means no mapType. Status 2 means latitude is not a number, longitude is "0", or
        // latitude is missing. Status 3 means a valid point and type but no map package installed.
        assertEquals(1, openMap(page, "{\"latitude\":\"39.9\",\"longitude\":\"116.4\"}"));
        assertEquals(2, openMap(page, "{\"latitude\":\"abc\",\"longitude\":\"116.4\",\"mapType\":\"1\"}"));
        assertEquals(2, openMap(page, "{\"latitude\":\"39.9\",\"longitude\":\"0\",\"mapType\":\"1\"}"));
        assertEquals(2, openMap(page, "{\"longitude\":\"116.4\",\"mapType\":\"1\"}"));
        assertEquals(3, openMap(page, "{\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"mapType\":\"1\"}"));
        assertEquals("您尚未安装高德地图/百度地图", ShadowToast.getTextOfLatestToast());
        // With no map app the call only shows a toast; no activity is started.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void baiduPointsReachAMapConvertedBack() throws Exception {
        WebActivity page = AppRun.mainPage();
        install("com.autonavi.minimap");
        // the BD-09 point of GCJ-02 (39.9, 116.4): AMap gets it back in its own coordinates
        assertEquals(200, openMap(page, "{\"latitude\":\"39.90635\",\"longitude\":\"116.40638\",\"mapType\":\"1\"}"));
        Intent intent = shadowOf(AppRun.app()).getNextStartedActivity();
        // With only the com.autonavi.minimap package installed there is no dialog, and the intent
        // goes straight to that package.
        assertEquals("com.autonavi.minimap", intent.getPackage());
        Uri route = intent.getData();
        assertEquals(39.9, Double.parseDouble(route.getQueryParameter("dlat")), 1e-3);
        assertEquals(116.4, Double.parseDouble(route.getQueryParameter("dlon")), 1e-3);
        // No locationName was sent, yet dname still carries a fixed text.
        assertEquals("目的地", route.getQueryParameter("dname"));
    }

    /** Feeds the user's answer to the location permission dialog back as Android does. */
    private static void answerPermissions(WebActivity page, boolean grant) {
        // One result value is used for both permissions.
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The shadow permission state is set first, so permission checks made while handling the
        // result agree with the result array.
        if (grant) {
            shadowOf(AppRun.app()).grantPermissions(LOCATION);
        } else {
            shadowOf(AppRun.app()).denyPermissions(LOCATION);
        }
        // Called directly with the page's request code, as the framework would after the dialog.
        page.onRequestPermissionsResult(LOCATION_REQUEST, LOCATION, new int[]{result, result});
        // Runs work the result handler posted to the main looper.
        AppRun.idle();
    }

    private static void gpsFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The time is set to now so the fix counts as current.
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to listeners registered on the shadowed
        // LocationManager.
        shadowOf((LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Waits (bounded; the address lookup runs on its own thread) for the answer to a callback stub. */
    private static String answer(WebActivity page, String callback) throws Exception {
        // Up to 250 tries, 20 ms apart, about five seconds in all.
        for (int i = 0; i < 250; i++) {
            String js = String.valueOf(AppRun.lastJs(page));
            if (js.startsWith(callback + "(")) {
                // The script has the form cb({…}.data);delete window.cb. The text between "cb("
                // and ".data);" is the bridge wrapper, and its data string, the page entity, is
                // returned.
                return new JSONObject(js.substring(callback.length() + 1, js.indexOf(".data);"))).getString("data");
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + callback + ", last JS: " + AppRun.lastJs(page));
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // installPackage registers the package name so the package manager's queries find it.
        info.versionCode = 1;
        shadowOf(AppRun.app().getPackageManager()).installPackage(info);
    }

    /**
     * Calls common.openMap as the page does: the WebView runs bridge calls on its own JavaBridge
     * thread, not the main thread. Returns the status the page gets.
     */
    private static int openMap(WebActivity page, String data) throws Exception {
        // The object registered under _dsbridge is the one the page's window._dsbridge calls into.
        Object bridge = shadowOf(AppRun.webView(page)).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // setAccessible lets the reflective call through even when the object's class is not
        // public.
        call.setAccessible(true);
        // The data goes in as raw JSON, not as a quoted string, inside the {"data":…} envelope.
        FutureTask<Object> task = new FutureTask<>(() -> call.invoke(bridge, "common.openMap", "{\"data\":" + data + "}"));
        new Thread(task, "JavaBridge").start();
        // Waits at most ten seconds, so a call that hangs fails the test with a timeout instead of
        // blocking it.
        JSONObject result = new JSONObject((String) task.get(10, TimeUnit.SECONDS));
        // The call may post a dialog, toast or activity start to the main thread; idling runs that
        // work before the caller inspects the results.
        AppRun.idle();
        assertEquals(result.toString(), 0, result.getInt("code"));
        // Returns only the inner status, e.g. 200, 1, 2 or 3.
        return new JSONObject(result.getString("data")).getInt("status");
    }
}
