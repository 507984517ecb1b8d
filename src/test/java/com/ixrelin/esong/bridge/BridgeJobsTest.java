/*
 * Drives the app's JavaScript bridge from the page side and checks two things: what each call
 * returns, and the JavaScript the app then runs on the page. Every test opens the launcher's main
 * WebActivity and sends calls through AppRun.call with a method name, an argument and an optional
 * callback stub name. AppRun.lastJs reads back the last script evaluated on a page. Sync results
 * are read straight from the returned {"code","data"} text, and async results from the callback
 * script. Native-to-page messages only go out once that page has sent _dsb.dsinit. The helpers at
 * the end unwrap the nested JSON the bridge answers with and quote arguments the way the pages
 * send them.
 */
package com.ixrelin.esong.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.R;
import com.ixrelin.esong.activity.AgreementActivity;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.config.SSPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The bridge jobs run as the page runs them: window._dsbridge.call("ns.method", {"data": …, "_dscbstub": cb})
 * on the main page opened from the launcher, reading the returned JSON or the JavaScript run on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

    /**
     * Runs both before and after each test, so preferences and singletons left by one test never
     * carry into the next.
     */
    @Before
    @After
    public void freshPreferences() {
        AppRun.reset();
    }

    @Test
    public void j8_syncAsyncUnknownHasNativeMethodAndCallHandlerAfterDsinit() throws Exception {
        WebActivity page = AppRun.mainPage();

        // The sync answer holds the page entity as a JSON string in "data", so it is parsed twice:
        // first the outer code, then the inner {"data":{"platform":…}}.
        JSONObject sync = new JSONObject(AppRun.call(page, "common.getAppVersion", "\"\"", null));
        assertEquals(0, sync.getInt("code"));
        assertEquals("android", new JSONObject(sync.getString("data")).getJSONObject("data").getString("platform"));

        // Async: the call itself answers code 0, the result reaches the page's callback stub.
        assertEquals(0, new JSONObject(AppRun.call(page, "esong.toRecharge", "\"\"", "cbPay")).getInt("code"));
        String js = AppRun.lastJs(page);
        // Only the start and end are checked. The wrapper's data is the page entity as a string,
        // and the script ends by reading .data and deleting the stub from window, so a stub is
        // answered at most once.
        assertTrue(js, js.startsWith("cbPay({\"code\":0,\"data\":\"{\\\"status\\\":500") && js.endsWith(".data);delete window.cbPay"));

        // An unknown method in a known namespace and a known method in an unknown namespace both
        // answer code -1 with empty data rather than throwing.
        assertEquals("{\"code\":-1,\"data\":\"\"}", AppRun.call(page, "common.noSuchMethod", "\"\"", null));
        assertEquals("{\"code\":-1,\"data\":\"\"}", AppRun.call(page, "nons.getAppVersion", "\"\"", null));

        // hasNativeMethod checks the call type too. openSetting is found for "asyn" but not for
        // "syn", while "all" matches a method of any type.
        assertEquals("{\"code\":0,\"data\":true}", hasNative(page, "common.openSetting", "asyn"));
        assertEquals("{\"code\":0,\"data\":false}", hasNative(page, "common.openSetting", "syn"));
        assertEquals("{\"code\":0,\"data\":true}", hasNative(page, "common.getAppVersion", "all"));
        assertEquals("{\"code\":0,\"data\":false}", hasNative(page, "common.noSuchMethod", "all"));

        // Native → JS waits for the page's dsinit.
        AppRun.call(page, "esong.registerBroadcast", "\"hello\"", null);
        // Before dsinit the broadcast is held, so no message script has run yet.
        assertFalse(AppRun.lastJs(page).contains("_handleMessageFromNative"));
        AppRun.call(page, "_dsb.dsinit", "null", null);
        // Once dsinit arrives the held message goes out with callbackId 1. Its argument is wrapped
        // in an array and serialized into the data string, so "hello" becomes "[\"hello\"]".
        assertEquals("window._handleMessageFromNative({\"method\":\"ipcBroadcast\",\"callbackId\":1,\"data\":\"[\\\"hello\\\"]\"})",
                AppRun.lastJs(page));
    }

    @Test
    public void j9_routeToOpensPageWithUrlOptionsAndHeadersAndClosePageCloses() {
        WebActivity main = AppRun.mainPage();
        // The options go as a JS string through str(): unaddParams, showNavigation and one header
        // pair. The new page must load the URL exactly as given, with the header attached and its
        // title bar shown.
        AppRun.call(main, "common.routeTo", str("{\"url\":\"https://h5.formal.example/order\",\"unaddParams\":true,"
                + "\"showNavigation\":true,\"requestHeader\":[{\"headKey\":\"token\",\"headValue\":\"t1\"}]}"), null);
        Activity order = AppRun.next();
        assertTrue(String.valueOf(order), order instanceof WebActivity);
        assertEquals("https://h5.formal.example/order", shadowOf(AppRun.webView(order)).getLastLoadedUrl());
        assertEquals("t1", shadowOf(AppRun.webView(order)).getLastAdditionalHttpHeaders().get("token"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.ctb_title).getVisibility());

        // closePage finishes only the page that called it. The main page is later closed through
        // _dsb.closePage, which likewise finishes only its own page.
        AppRun.call(order, "common.closePage", "\"\"", null);
        assertTrue(order.isFinishing());
        assertFalse(main.isFinishing());
        AppRun.call(main, "_dsb.closePage", "null", null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void j10_merchantClipboardAgreementConfigVersionAndTitleBar() throws Exception {
        WebActivity page = AppRun.mainPage();
        // merchantId is sent, but only the two city codes are checked in the preferences.
        AppRun.call(page, "common.pushMerchantInfo", str("{\"cityCode\":\"310100\",\"secCityCode\":\"310115\",\"merchantId\":\"m9\"}"), null);
        SSPreference preference = SSPreference.getInstance(page);
        assertEquals("310100", preference.getCityId());
        assertEquals("310115", preference.getSecCityId());

        ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "WB123"));
        // The clip is set with an empty label; only its text has to come back under data.text.
        assertEquals("WB123", data(AppRun.call(page, "common.getClipboard", "\"\"", null)).getJSONObject("data").getString("text"));

        AppRun.call(page, "common.setAgreementVersions", str("{\"secretAgreementVersion\":\"2\",\"userAgreementVersion\":\"5\"}"), "cbV");
        // The two versions are stored joined as "secret-user", so "2" and "5" give "2-5".
        assertEquals("2-5", preference.getCurrentAgreementVersion());

        JSONObject config = data(AppRun.call(page, "common.getAppConfig", "\"\"", null)).getJSONObject("data");
        // Only checks that fullScreen is present and that statusBarHeight is above zero, not their
        // exact values.
        assertTrue(config.has("fullScreen") && config.getInt("statusBarHeight") > 0);
        assertEquals("1.0.0", data(AppRun.call(page, "common.getAppVersion", "\"\"", null)).getJSONObject("data").getString("version"));

        JSONObject status = data(AppRun.call(page, "common.webConfig", str("{\"hideNav\":false,\"title\":\"Orders\",\"hideRefreshButton\":true}"), null));
        assertEquals("android", status.getJSONObject("data").getString("platform"));
        // webConfig answers at once, but the title bar changes run on the main looper, so the
        // looper is idled before the views are read.
        AppRun.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ctb_title).getVisibility());
        assertEquals("Orders", ((TextView) page.findViewById(R.id.head_title_tv)).getText().toString());
        // hideNav false keeps the title bar visible with the given title, and hideRefreshButton
        // true hides the right-hand button.
        assertEquals(View.GONE, page.findViewById(R.id.custom_right_iv).getVisibility());
    }

    @Test
    public void j10_changedAgreementVersionSendsNextLaunchToAgreement() {
        WebActivity page = AppRun.mainPage();
        // The first version the page reports counts as read; a later change must be read again.
        AppRun.call(page, "common.setAgreementVersions", str("{\"secretAgreementVersion\":\"1\",\"userAgreementVersion\":\"1\"}"), "cbV");
        assertEquals("1-1", SSPreference.getInstance(page).getReadAgreementVersion());
        AppRun.call(page, "common.setAgreementVersions", str("{\"secretAgreementVersion\":\"2\",\"userAgreementVersion\":\"1\"}"), "cbV");
        // The changed "2-1" leaves the read version at "1-1", so the read and current versions now
        // differ.
        assertEquals("1-1", SSPreference.getInstance(page).getReadAgreementVersion());

        AppRun.launch();
        // Runs the main looper four seconds ahead so any delayed start after launch has happened
        // before the next activity is taken.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Activity next = AppRun.next();
        assertTrue(String.valueOf(next), next instanceof AgreementActivity);
    }

    @Test
    public void j11_networkStatusRegistersAnswersAndUnregisters() {
        WebActivity page = AppRun.mainPage();
        // Type 1 subscribes to connectivity changes. The broadcast is sent by hand, and with an
        // active network the page gets '1'.
        AppRun.call(page, "common.switchNetworkStatus", str("{\"type\":1}"), "cbN");
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("javascript:handleNetworkCallback('1')", AppRun.lastJs(page));

        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network is kept so it can be restored later in the test.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the same broadcast makes the page get '0'.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("javascript:handleNetworkCallback('0')", AppRun.lastJs(page));

        // Type 2 unsubscribes. After the online network is restored, a live callback would send
        // '1', so the last script still reading '0' shows no callback ran.
        AppRun.call(page, "common.switchNetworkStatus", str("{\"type\":2}"), "cbN");
        shadowOf(connectivity).setActiveNetworkInfo(online);
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("javascript:handleNetworkCallback('0')", AppRun.lastJs(page));
    }

    @Test
    public void j12_authStatusAndOpenSettingAnswersOnReturn() throws Exception {
        WebActivity page = AppRun.mainPage();
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // CAMERA is granted and type 2 gives status 2. Location is denied and type 1 gives status
        // 3. An unknown type 42 gives status 0.
        assertEquals(2, authStatus(page, str("{\"permissionType\":2}")).getInt("permissionStatus"));
        assertEquals(3, authStatus(page, str("{\"permissionType\":1}")).getInt("permissionStatus"));
        assertEquals(0, authStatus(page, str("{\"permissionType\":42}")).getInt("permissionStatus"));
        // Text that is no JSON: the method answers type 999, status unknown.
        JSONObject unparsable = authStatus(page, str("permissionType=2"));
        assertEquals(999, unparsable.getInt("permissionType"));
        assertEquals(0, unparsable.getInt("permissionStatus"));

        AppRun.call(page, "common.openSetting", str("{\"permissionType\":2}"), "cbSet");
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // openSetting opens the app's details screen for a result with request code 101, and the
        // stub gets nothing until that screen returns.
        assertEquals(101, settings.requestCode);
        assertFalse(String.valueOf(AppRun.lastJs(page)).contains("cbSet"));
        // Even RESULT_CANCELED answers the stub, with status 200 and the permission type that was
        // asked for.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cbSet({\"code\":0,\"data\":\"{\\\"status\\\":200,\\\"data\\\":{\\\"permissionType\\\":2}}\"}.data);delete window.cbSet",
                AppRun.lastJs(page));
        // A later return from the settings screen (J7's notification prompt) answers nothing again.
        AppRun.webView(page).evaluateJavascript("later()", null);
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // later() still being the last script shows that the second return from settings ran no
        // JavaScript.
        assertEquals("later()", AppRun.lastJs(page));
    }

    @Test
    public void j18_registerBroadcastReachesEveryOpenPage() {
        WebActivity main = AppRun.mainPage();
        // The second page is opened from main, and both pages then send dsinit so messages to
        // either one are not held back.
        AppRun.call(main, "common.routeTo", str("{\"url\":\"https://h5.formal.example/b\"}"), null);
        Activity second = AppRun.next();
        AppRun.call(main, "_dsb.dsinit", "null", null);
        AppRun.call(second, "_dsb.dsinit", "null", null);

        // The argument is a JS string holding JSON, so the expected data nests three escape
        // levels: the object as a string, inside a JSON array, inside the message's data string.
        AppRun.call(second, "esong.registerBroadcast", str("{\"event\":\"orderPaid\"}"), null);
        String expected = "\"method\":\"ipcBroadcast\"";
        String data = "\"data\":\"[\\\"{\\\\\\\"event\\\\\\\":\\\\\\\"orderPaid\\\\\\\"}\\\"]\"";
        // Both pages, the sender included, must have received the broadcast as their last script.
        for (Activity page : new Activity[]{main, second}) {
            String js = AppRun.lastJs(page);
            assertTrue(js, js.startsWith("window._handleMessageFromNative(") && js.contains(expected) && js.contains(data));
        }
    }

    @Test
    public void nativeCallsWaitForEachPageLoadsDsinit() {
        WebActivity page = AppRun.mainPage();
        AppRun.call(page, "_dsb.dsinit", "null", null);
        // After dsinit, callHandler sends the message right away with callbackId 1, and the args
        // array is serialized as "[1,2]".
        AppRun.webView(page).callHandler("add", new Object[]{1, 2});
        assertEquals("window._handleMessageFromNative({\"method\":\"add\",\"callbackId\":1,\"data\":\"[1,2]\"})", AppRun.lastJs(page));

        // A new page load waits for that page's dsinit again.
        AppRun.webView(page).loadUrl("https://h5.formal.example/next");
        AppRun.webView(page).callHandler("ipcBroadcast", new Object[]{"x"});
        // The new load has sent no dsinit, so the ipcBroadcast is held and the last script does
        // not mention it.
        assertFalse(AppRun.lastJs(page).contains("ipcBroadcast"));
    }

    /**
     * Sends a raw JSON object {name,type} rather than a quoted string, and returns the answer as
     * text for exact comparison.
     */
    private static String hasNative(Activity page, String name, String type) {
        return AppRun.call(page, "_dsb.hasNativeMethod", "{\"name\":\"" + name + "\",\"type\":\"" + type + "\"}", null);
    }

    private static JSONObject authStatus(Activity page, String data) throws Exception {
        // Unwraps the bridge answer and returns the inner data object, which holds permissionType
        // and permissionStatus.
        return data(AppRun.call(page, "common.getAuthStatus", data, null)).getJSONObject("data");
    }

    /** The page's entity ({status, err, data}) inside the bridge's {"code":0,"data":"…"}. */
    private static JSONObject data(String bridgeResult) throws Exception {
        JSONObject result = new JSONObject(bridgeResult);
        // The whole bridge text is the failure message, so a non-zero code shows the complete
        // answer.
        assertEquals(bridgeResult, 0, result.getInt("code"));
        return new JSONObject(result.getString("data"));
    }

    /** JSON text sent as a JS string, as the pages send their data. */
    private static String str(String json) {
        // quote wraps the text in double quotes and escapes the inner ones, e.g. {"type":1}
        // becomes "{\"type\":1}".
        return JSONObject.quote(json);
    }
}
