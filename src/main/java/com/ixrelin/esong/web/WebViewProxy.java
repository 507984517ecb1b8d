/*
 * Wraps a dsbridge DWebView behind IWebView: init() applies the WebView settings once, and the
 * other methods pass loading, navigation, script and lifecycle calls straight to the view. The
 * constructor builds one WebConfigClient around the host's Callback. init() then attaches that
 * client's inner-class instances as the WebViewClient, WebChromeClient, the "NaTool" JavaScript
 * interface, the "common" and "esong" bridge objects and the download listener. Page events and
 * JavaScript calls therefore reach the Callback through WebConfigClient. Those bridges exist only
 * after init(), so it has to run before the first page is loaded.
 */
package com.ixrelin.esong.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;

import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.dsbridge.CompletionHandler;
import com.ixrelin.esong.dsbridge.DWebView;
import com.ixrelin.esong.entity.BluetoothDeviceInfo;
import com.ixrelin.esong.entity.BluetoothPrintInfo;
import com.ixrelin.esong.entity.BluetoothScanInfo;
import com.ixrelin.esong.entity.PictureObtainInfo;
import com.ixrelin.esong.entity.RechargeInfo;

import java.util.Map;

public class WebViewProxy implements IWebView {
    private DWebView mWebView;
    /**
     * Holds the Callback; every client and bridge object created in init() is an inner instance of
     * this one object, so they all report to the same Callback.
     */
    private WebConfigClient mWebConfigClient;

    public WebViewProxy(DWebView webView, Callback callback) {
        this.mWebView = webView;
        mWebConfigClient = new WebConfigClient(callback);
    }

    @Override
    public void init() {
        mWebView.setBackgroundColor(Color.WHITE);

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Keeps the stock user agent and appends "/esongclient" so pages can detect they run
        // inside the app; each extra init() call appends the suffix again.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + "/esongclient");

        mWebView.getSettings().setSupportZoom(true);

        mWebView.getSettings().supportMultipleWindows();

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Only temporary: the LOAD_DEFAULT call below replaces this mode.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setAppCacheEnabled(true);

        // This later call wins over LOAD_NO_CACHE above, so the effective mode is LOAD_DEFAULT:
        // cached resources are used when valid.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.getSettings().setDatabaseEnabled(true);

        mWebView.getSettings().setSaveFormData(false);

        // Caps the app cache at 8 * 1024 * 1024 = 8,388,608 bytes (8 MiB), stored under the
        // application's cache directory.
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = RootApplication.getInstance().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCacheDir);
        mWebView.getSettings().setAllowFileAccess(true);

        // setMixedContentMode exists only from API 21, so older devices skip the call;
        // compatibility mode lets an HTTPS page load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.clearFocus();
        mWebView.clearView();


        // The "mWebConfigClient.new" syntax creates inner-class instances bound to the shared
        // WebConfigClient and its Callback.
        mWebView.setWebViewClient(mWebConfigClient.new HelloWebViewClient());

        mWebView.setWebChromeClient(mWebConfigClient.new MyChromeClient());

        // Exposed to page scripts as the global object "NaTool" through the platform JavaScript
        // interface mechanism.
        mWebView.addJavascriptInterface(mWebConfigClient.new MyJavascriptInterface(), "NaTool");

        // Registered through dsbridge under the namespaces "common" and "esong", so page calls are
        // grouped by namespace.
        mWebView.addJavascriptObject(mWebConfigClient.new CommonJSBridge(), "common");

        mWebView.addJavascriptObject(mWebConfigClient.new ESongJSBridge(), "esong");

        mWebView.setDownloadListener(mWebConfigClient.new MyDownloadListener());
    }

    @Override
    public void loadUrl(String url) {
        // Logs every URL loaded through this one-argument overload; the header overload below does
        // not log.
        Log.d("-------url",url);
        mWebView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mWebView.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void evaluateJavascript(String script) {
        // A null callback means the script's result is discarded.
        mWebView.evaluateJavascript(script, null);
    }


    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();

    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }


    @Override
    public String getTitle() {
        return mWebView.getTitle();
    }

    /**
     * Implemented by the hosting screen; WebConfigClient forwards page lifecycle, errors, titles
     * and bridge requests here. Methods taking a CompletionHandler return their result to the page
     * asynchronously through it.
     */
    public interface Callback {

        boolean shouldOverrideUrlLoading(String url);

        void closePage();

        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageCommitVisible(String url);

        void checkAppUpdate();

        void scanCode(final CompletionHandler<String> handler);

        void openAppSetting(int permissionType, final CompletionHandler<String> handler);

        void setNavigationBar(boolean hideNav, String title, boolean statusBarTextColorLight, boolean hideRefreshButton,
                              boolean isImmersion);

        void getCurBluetoothDevice();

        void switchNetworkStatus(int type, CompletionHandler<String> handler);

        void startPrint(BluetoothPrintInfo bluetoothPrintInfo);

        void getCityInfo(CompletionHandler<String> handler);

        void chosePic(PictureObtainInfo pictureObtainInfo);

        Activity getActivity();

        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        void routeTo(String url, boolean unaddParams, boolean showNavigation, String requestHeader, boolean statusBarTextColorLight, boolean isImmersion);

        void toRecharge(RechargeInfo rechargeInfo, CompletionHandler<String> handler);

        void onScanDevice(BluetoothScanInfo bluetoothScanInfo);

        void onConnectBluetoothDevice(BluetoothDeviceInfo bluetoothDeviceInfo);

        void onDisconnectBluetoothDevice(BluetoothDeviceInfo bluetoothDeviceInfo);

        void onStopScanBluetoothDevice();

        void onProgressChanged(int newProgress);

        void onReceivedError(int errorCode, String description, String failingUrl);

        void onReceivedSslError(SslErrorHandler handler, SslError error);

        void onReceivedTitle(String title);

        Context getContext();

    }

    @Override
    public void destroy() {
        // destroy() and reLoad() tolerate a null view; the other methods assume one was passed to
        // the constructor.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void reLoad() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

}
