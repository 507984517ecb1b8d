/*
 * Drives the app's JavaScript bridge and WebView URL handling against a simulated WeChat and
 * Alipay under Robolectric, then checks what reaches the page's callbacks and what leaves the app
 * as intents or content-provider queries. Each test opens the main page through AppRun, optionally
 * installs the fake WeChat with installWeChat, and triggers a bridge call or a URL load. It then
 * polls with answer or sentToWeChat while idling the main looper, because payment and sharing
 * finish on worker threads. A WeChat pay round trip needs the order recharge, sentToWeChat,
 * weChatAnswers, answer; the WXPay api field and weChatQuery are shared state that newProcess
 * clears before every test.
 */
package com.ixrelin.esong.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.sdk.payment.wxpay.WXPay;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Random;

/**
 * J19 esong.toRecharge, J20 WeChat customer service, J24 esong://DirectShare, J25 pay URLs.
 * WeChat is played by the test: a com.tencent.mm package signed with the certificate the OpenSDK
 * checks, its OPEN_SDK_VERSION meta-data, and its content provider; what the real OpenSDK sends to
 * it is read back with the SDK's own fromBundle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayWeChatTest {

    private static final int WECHAT_NEW = 0x28000800;   // pays (>= 0x22000001) and opens customer service (>= 0x2800073A)
    private static final int WECHAT_OLD = 0x21000000;   // below both
    /**
     * The page's WeChat order as it goes into payInfo; rechargeWithWeChat expects prepayId and
     * timeStamp to reach the PayReq unchanged, the numeric timeStamp arriving as the string
     * "1700000000".
     */
    private static final String WX_ORDER = "{\"appId\":\"wx1\",\"partnerId\":\"m1\",\"prepayId\":\"wx2024\","
            + "\"nonceStr\":\"n1\",\"timeStamp\":1700000000,\"packageValue\":\"Sign=WXPay\",\"sign\":\"s1\"}";
    /**
     * An Alipay order carries its whole request in orderString; the noOrder case in
     * rechargeRoutesByPayType leaves that key out and expects the parameter error.
     */
    private static final String ALI_ORDER = "{\"orderString\":\"app_id=2021&biz_content=%7B%7D&sign=s1\"}";

    /**
     * Written by the fake WeChat content provider on each query: the URI path names the OpenSDK
     * action and weChatArgs holds its selection arguments. They are static because the provider is
     * an anonymous object that can only hand results back this way.
     */
    private static Uri weChatQuery;
    private static String[] weChatArgs;

    @Before
    public void newProcess() throws Exception {
        // WXPay keeps the API of the first page that paid for the life of the process.
        Field api = WXPay.class.getDeclaredField("api");
        api.setAccessible(true);
        // With the field nulled, the next payment builds its API against the page the current test
        // uses instead of a page from an earlier test.
        api.set(WXPay.getInstance(), null);
        // Cleared so a test that expects a provider query cannot pass on one recorded by an
        // earlier test; weChatArgs is only read after weChatQuery is checked.
        weChatQuery = null;
    }

    /** J19: a WeChat order goes to WeChat; its answer comes back through WXPayEntryActivity. */
    @Test
    public void rechargeWithWeChat() throws Exception {
        WebActivity page = AppRun.mainPage();
        // WeChat must be installed before the call; without the package the bridge answers the
        // not-installed error that rechargeRoutesByPayType checks.
        installWeChat(WECHAT_NEW);
        recharge(page, 1, WX_ORDER, "cb");
        Intent toWeChat = sentToWeChat();
        PayReq req = new PayReq();
        // The extras are decoded with the OpenSDK's own PayReq.fromBundle, so the check follows
        // the SDK's bundle keys rather than any key names the app might use.
        req.fromBundle(toWeChat.getExtras());
        assertEquals("wx2024", req.prepayId);
        assertEquals("1700000000", req.timeStamp);
        // errCode 0 is the OpenSDK's success code; after passing through WXPayEntryActivity it
        // reaches the callback as status 200.
        weChatAnswers(toWeChat, 0);
        assertEquals("{\"status\":200}", answer(page, "cb"));
    }

    /** J19: WeChat's other answers, and a WeChat too old to pay. */
    @Test
    public void weChatPayResults() throws Exception {
        WebActivity page = AppRun.mainPage();
        // With OPEN_SDK_VERSION below the pay threshold the app answers at once without starting
        // WeChat, so there is no sentToWeChat before the answer.
        installWeChat(WECHAT_OLD);
        recharge(page, 1, WX_ORDER, "old");
        assertEquals("{\"status\":500,\"err\":\"当前版本不支持\"}", answer(page, "old"));
        // Installing again with the newer version lets the same page pay; each recharge uses its
        // own callback name so answer cannot match an earlier answer still on the page.
        installWeChat(WECHAT_NEW);
        recharge(page, 1, WX_ORDER, "cancel");
        // errCode -2 is the OpenSDK's user-cancel code and -1 its general error; each maps to its
        // own error text.
        weChatAnswers(sentToWeChat(), -2);
        assertEquals("{\"status\":500,\"err\":\"支付已取消\"}", answer(page, "cancel"));
        recharge(page, 1, WX_ORDER, "fail");
        weChatAnswers(sentToWeChat(), -1);
        assertEquals("{\"status\":500,\"err\":\"支付失败\"}", answer(page, "fail"));
    }

    /** J19: routing by payType; no WeChat installed here; Alipay answers unpaid unless played. */
    @Test
    public void rechargeRoutesByPayType() throws Exception {
        WebActivity page = AppRun.mainPage();
        // No installWeChat in this test, so payType 1 fails with the not-installed error and
        // nothing is sent.
        recharge(page, 1, WX_ORDER, "wx");
        assertEquals("{\"status\":500,\"err\":\"未安装微信客户端\"}", answer(page, "wx"));
        recharge(page, 2, ALI_ORDER, "ali");
        // Without PayTask.answerNext the Alipay PayTask answers unpaid, which the app reports as a
        // payment failure.
        assertEquals("{\"status\":500,\"err\":\"支付失败\"}", answer(page, "ali"));
        // Primes the result status of the next Alipay payment: 9000 comes back as status 200 and
        // 6001 as the cancel error.
        PayTask.answerNext("9000", null);
        recharge(page, 2, ALI_ORDER, "paid");
        assertEquals("{\"status\":200}", answer(page, "paid"));
        PayTask.answerNext("6001", null);
        recharge(page, 2, ALI_ORDER, "back");
        assertEquals("{\"status\":500,\"err\":\"支付已取消\"}", answer(page, "back"));
        // payInfo without orderString is answered with the parameter error.
        recharge(page, 2, "{\"sign\":\"s1\"}", "noOrder");
        assertEquals("{\"status\":500,\"err\":\"支付参数错误!\"}", answer(page, "noOrder"));
        // The argument is an empty JSON string rather than an object, which ends as a plain
        // payment failure.
        AppRun.call(page, "esong.toRecharge", "\"\"", "empty");
        assertEquals("{\"status\":500,\"err\":\"支付失败\"}", answer(page, "empty"));
        // An unknown payType pays nothing and leaves the page without an answer.
        recharge(page, 9, WX_ORDER, "other");
        // lastJs still holds the script of an earlier callback, so the check is that nothing
        // starting with other( replaced it.
        assertFalse(AppRun.lastJs(page).startsWith("other("));
        // No activity was started either, so no app was asked to pay.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    /** J20: initWeChatService, then openWeChatCustomerService: 1 no WeChat, 2 too old, 200 sent to WeChat. */
    @Test
    public void weChatCustomerService() throws Exception {
        WebActivity page = AppRun.mainPage();
        // With no callback name the answer comes straight from the bridge call's return value,
        // which sync unwraps.
        assertEquals("{\"status\":200}", sync(page, "common.initWeChatService", "{\"appId\":\"wx1\"}"));
        String kf = "{\"appId\":\"wx1\",\"companyId\":\"ww1\",\"customerServiceUrl\":\"https://work.weixin.qq.com/kfid/kf1\"}";
        // Status 1 because no WeChat package is installed yet.
        assertEquals("{\"status\":1}", sync(page, "common.openWeChatCustomerService", kf));
        installWeChat(WECHAT_OLD);
        // WECHAT_OLD is under the customer-service threshold, giving status 2.
        assertEquals("{\"status\":2}", sync(page, "common.openWeChatCustomerService", kf));
        installWeChat(WECHAT_NEW);
        assertEquals("{\"status\":200}", sync(page, "common.openWeChatCustomerService", kf));
        // The request reaches WeChat as a content-provider query rather than an intent, so it is
        // checked through the URI and arguments the fake provider recorded.
        assertEquals("/openCustomerServiceChat", weChatQuery.getPath());
        // containsAll leaves the argument order and any extra arguments unchecked.
        assertTrue(Arrays.asList(weChatArgs).containsAll(Arrays.asList("ww1", "https://work.weixin.qq.com/kfid/kf1")));
    }

    /** J24: a web page shared to the timeline reaches WeChat as the SDK's request. */
    @Test
    public void directShareWebPage() throws Exception {
        WebActivity page = AppRun.mainPage();
        installWeChat(WECHAT_NEW);
        // A camera-sized photo: WeChat refuses a thumbnail over 64 KB.
        HttpServer server = imageServer(1280, 960);
        try {
            // The image URL points at the local server so the app's image loader fetches a real
            // PNG; platform 3 with shareType 0 is expected to go to the timeline as a web page.
            SendMessageToWX.Req req = share(page, "{\"platform\":3,\"shareType\":0,\"shareTitle\":\"T\","
                    + "\"shareContent\":\"C\",\"targetUrl\":\"https://h5.formal.example/s\","
                    + "\"image\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/p.png\"}");
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("https://h5.formal.example/s", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("T", req.message.title);
            // A 1280x960 PNG of random pixels is far larger than 64 KB, so this holds only if the
            // app scales or recompresses the thumbnail before sending.
            assertTrue(req.message.thumbData.length <= 64 * 1024);
        } finally {
            // stop(0) shuts the server down at once, in the finally block so a failed assertion
            // does not leave the port open.
            server.stop(0);
        }
    }

    /** J24: the other share types, and platform 2, which launches the mini program instead. */
    @Test
    public void directShareTypesAndMiniProgram() throws Exception {
        WebActivity page = AppRun.mainPage();
        installWeChat(WECHAT_NEW);
        // A 300x300 image is enough here: the image share is checked only for non-empty image data
        // and a thumbnail within 32 KB.
        HttpServer server = imageServer(300, 300);
        try {
            // platform 4 with shareType 1 is expected as plain text to a chat session.
            SendMessageToWX.Req text = share(page, "{\"platform\":4,\"shareType\":1,\"shareContent\":\"hi\"}");
            assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
            assertEquals("hi", ((WXTextObject) text.message.mediaObject).text);
            SendMessageToWX.Req image = share(page, "{\"platform\":4,\"shareType\":2,\"image\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/a.png\"}");
            assertTrue(((WXImageObject) image.message.mediaObject).imageData.length > 0);
            assertTrue(image.message.thumbData.length <= 32 * 1024);
            // A mini program card always goes to a chat; its type 0 (test) is the SDK's 1.
            SendMessageToWX.Req card = share(page, "{\"platform\":3,\"shareType\":3,\"shareId\":\"gh_1\",\"path\":\"/p\"}");
            WXMiniProgramObject mini = (WXMiniProgramObject) card.message.mediaObject;
            assertEquals(SendMessageToWX.Req.WXSceneSession, card.scene);
            // Only a prefix is compared, so anything the app appends to shareId still passes.
            assertTrue(mini.userName.startsWith("gh_1"));
            assertEquals(1, mini.miniprogramType);
            // An unknown share type sends nothing (nor stops the page): WeChat next gets the video.
            assertTrue(shadowOf(AppRun.webView(page)).getWebViewClient().shouldOverrideUrlLoading(AppRun.webView(page),
                    "esong://DirectShare/{\"platform\":4,\"shareType\":4}"));
            // Since shareType 4 sent nothing, the next WeChat intent sentToWeChat finds is this
            // video share's.
            SendMessageToWX.Req video = share(page, "{\"platform\":4,\"shareType\":5,\"path\":\"https://v.example/v.mp4\"}");
            assertEquals("https://v.example/v.mp4", ((WXVideoObject) video.message.mediaObject).videoUrl);
            SendMessageToWX.Req music = share(page, "{\"platform\":4,\"shareType\":6,\"path\":\"https://v.example/m.mp3\"}");
            assertEquals("https://v.example/m.mp3", ((WXMusicObject) music.message.mediaObject).musicUrl);
            // Every share goes on with one receiver for WeChat's refresh, on the application.
            assertEquals(1, shadowOf(AppRun.app()).getRegisteredReceivers().stream()
                    .filter(r -> r.intentFilter.hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")).count());
        } finally {
            server.stop(0);
        }
        // The launch case needs no image server, so it runs after the server is stopped, with a
        // fresh lookup of the page's client.
        WebViewClient client = shadowOf(AppRun.webView(page)).getWebViewClient();
        // Platform 2: the mini program itself is launched; type 1 (trial) is the SDK's 2.
        assertTrue(client.shouldOverrideUrlLoading(AppRun.webView(page),
                "esong://DirectShare/{\"platform\":2,\"shareId\":\"gh_1\",\"path\":\"/p\",\"miniprogramType\":1}"));
        // Launching a mini program goes through the provider query, like customer service, not
        // through an intent.
        assertEquals("/launchWXMiniprogram", weChatQuery.getPath());
        // The expected "2" is the SDK type for the page's miniprogramType 1, passed as a string
        // selection argument.
        assertTrue(Arrays.asList(weChatArgs).containsAll(Arrays.asList("gh_1", "/p", "2")));
    }

    /** J25: weixin://wap/pay, alipays:// and Alipay's H5 cashier. */
    @Test
    public void payUrls() throws Exception {
        WebActivity page = AppRun.mainPage();
        // shouldOverrideUrlLoading is called directly on the app's client, the same path the
        // WebView takes for a navigation.
        WebViewClient client = shadowOf(AppRun.webView(page)).getWebViewClient();
        // Alipay's H5 cashier is taken by the SDK; unpaid, the page goes nowhere; paid, to the return URL.
        String cashier = "https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=i1";
        // The URL loaded before the cashier is kept to show that an unpaid cashier visit loads
        // nothing new.
        String mainUrl = lastUrl(page);
        client.shouldOverrideUrlLoading(AppRun.webView(page), cashier);
        assertEquals(mainUrl, lastUrl(page));
        // The second argument is the return URL carried by the primed Alipay result; the app loads
        // it once paid.
        PayTask.answerNext("9000", "https://h5.formal.example/paid");
        client.shouldOverrideUrlLoading(AppRun.webView(page), cashier);
        // The paid result arrives from a worker thread, so the loop idles the main looper for at
        // most 100 rounds of 20 ms, about 2 seconds, before the assertion decides.
        for (int i = 0; i < 100 && !"https://h5.formal.example/paid".equals(lastUrl(page)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("https://h5.formal.example/paid", lastUrl(page));
        // Any other mclient page is loaded as a page.
        client.shouldOverrideUrlLoading(AppRun.webView(page), "https://mclient.alipay.com/help.htm");
        assertEquals("https://mclient.alipay.com/help.htm", lastUrl(page));
        // alipays:// opens Alipay when it is installed, and the page goes back.
        Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=20000067"));
        ComponentName alipayApp = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Scheme");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(alipayApp);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(alipayApp, filter);
        assertTrue(client.shouldOverrideUrlLoading(AppRun.webView(page), alipay.getDataString()));
        // The started intent must carry the same URI the page tried to load.
        assertEquals(alipay.getData(), shadowOf(AppRun.app()).getNextStartedActivity().getData());
        // weixin://wap/pay: without WeChat the page closes; with it WeChat gets the link.
        assertTrue(client.shouldOverrideUrlLoading(AppRun.webView(page), "weixin://wap/pay?prepayid%3Dwx1"));
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertTrue(page.isFinishing());
        WebActivity second = AppRun.mainPage();
        installWeChat(WECHAT_NEW);
        // The client is looked up again on the new page, since the first page's client belongs to
        // a finishing activity.
        client = shadowOf(AppRun.webView(second)).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(AppRun.webView(second), "weixin://wap/pay?prepayid%3Dwx1"));
        // The percent-encoded query arrives decoded in the started intent: %3D becomes =.
        assertEquals("weixin://wap/pay?prepayid=wx1", shadowOf(AppRun.app()).getNextStartedActivity().getDataString());
    }

    private static void recharge(Activity page, int payType, String payInfo, String callback) {
        // The inner object is built as text with payInfo inserted raw, so payInfo must itself be
        // JSON; the whole object is then quoted once more because the bridge takes a JSON string
        // argument.
        AppRun.call(page, "esong.toRecharge", JSONObject.quote("{\"payType\":" + payType + ",\"payInfo\":" + payInfo + "}"), callback);
    }

    /** A sync bridge call with a JSON string argument, as the page makes it; returns the answer's data. */
    private static String sync(Activity page, String method, String json) throws Exception {
        // The return value is a JSON object whose data field holds the answer, itself a JSON
        // string.
        return new JSONObject(AppRun.call(page, method, JSONObject.quote(json), null)).getString("data");
    }

    /** What the page's callback got (waits for the app's worker threads), or null. */
    private static String answer(Activity page, String callback) throws Exception {
        // Polls at most 200 times with a 20 ms sleep, about 4 seconds, and returns null on timeout
        // so the caller's assertEquals reports the missing answer.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String js = AppRun.lastJs(page);
            if (js != null && js.startsWith(callback + "(")) {
                // The script has the form cb(<envelope>.data);…, so the text between the opening
                // parenthesis and .data); is the envelope; its data field is returned as text.
                return new JSONObject(js.substring(callback.length() + 1, js.indexOf(".data);"))).getString("data");
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static String lastUrl(Activity page) {
        // The shadow WebView keeps the last URL passed to loadUrl, which payUrls uses to tell
        // whether the page navigated.
        return shadowOf(AppRun.webView(page)).getLastLoadedUrl();
    }

    private static SendMessageToWX.Req share(Activity page, String entity) throws Exception {
        WebViewClient client = shadowOf(AppRun.webView(page)).getWebViewClient();
        // The client must take the esong URL (true); the resulting WeChat intent's extras are then
        // read with the SDK's own Req constructor.
        assertTrue(client.shouldOverrideUrlLoading(AppRun.webView(page), "esong://DirectShare/" + entity));
        return new SendMessageToWX.Req(sentToWeChat().getExtras());
    }

    /** The next activity start aimed at WeChat (waits for the app's worker threads). */
    private static Intent sentToWeChat() throws Exception {
        // Polls at most 500 rounds of 20 ms, about 10 seconds; intents started for any other
        // package are taken off the queue and dropped, so a later call cannot see them.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(AppRun.app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing sent to WeChat");
    }

    /** WeChat answers a pay request: it starts <app package>.wxapi.WXPayEntryActivity through the SDK's channel. */
    private static void weChatAnswers(Intent payRequest, int errCode) {
        // The response echoes the prepayId of the request it answers, read from the intent the app
        // sent.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        PayReq req = new PayReq();
        req.fromBundle(payRequest.getExtras());
        resp.prepayId = req.prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key goes into the bundle as WeChat would add it before MMessageActV2.send
        // starts the target activity.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The app's package comes from the _mmessage_appPackage extra the OpenSDK put in the
        // request, and the entry class follows the SDK's wxapi naming.
        args.targetPkgName = payRequest.getStringExtra("_mmessage_appPackage");
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        MMessageActV2.send(AppRun.app(), args);
        // Robolectric records the start instead of running it, so the recorded intent is launched
        // through AppRun.start; the entry activity must finish itself after passing on the result.
        Activity entry = AppRun.start(shadowOf(AppRun.app()).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }

    private static void installWeChat(int openSdkVersion) throws Exception {
        // The certificate is read by reflection from the OpenSDK class that holds the signature it
        // compares against, so the fake package passes the SDK's signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads this value to decide support for pay and customer service, against the
        // thresholds noted on the WECHAT_ constants.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(AppRun.app().getPackageManager()).installPackage(info);
        // The provider records the URI and selection arguments of every query and answers null;
        // its other operations do nothing.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                weChatQuery = uri;
                weChatArgs = selectionArgs;
                return null;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        });
    }

    /** Serves a detailed (random pixels) PNG of the given size on 127.0.0.1 for the image loader. */
    private static HttpServer imageServer(int width, int height) throws Exception {
        // The fixed seed 7 gives the same pixels on every run, and random colours with full alpha
        // keep the PNG from compressing well, so the thumbnail size checks mean something.
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which callers read from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The PNG is fully encoded before serving, so its length is known up front; every path
            // gets the same image.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        return server;
    }
}
