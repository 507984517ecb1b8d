/*
 * Connects a hybrid page shown in a DWebView to native features: page loading and navigation,
 * camera and album pictures, QR scanning, location, network status, app settings, bluetooth
 * printing and payments. The WebViewProxy built in the constructor reports page events through the
 * Callback methods, and bridge calls from the page arrive as Presenter methods. Results go back to
 * the page in one of two ways: by completing a stored CompletionHandler, or by running a global
 * JavaScript function through callJs, which posts onto the main-thread Handler. Requests that span
 * an Activity result first store their handler or options in fields, and onActivityResult,
 * onRequestLocation or deniedScanCode reads them later, so a new request of the same kind replaces
 * the pending one. The constructor registers with EventBus, and destroy unregisters, cancels
 * requests tagged TAG, tears down the proxy and disconnects the printer, so destroy must run when
 * the page goes away.
 */
package com.ixrelin.esong.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.google.gson.Gson;
import com.ixrelin.esong.R;
import com.ixrelin.esong.activity.UpdateActivity;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.dialog.CommonDialog;
import com.ixrelin.esong.dialog.PictureSelectDialog;
import com.ixrelin.esong.dsbridge.CompletionHandler;
import com.ixrelin.esong.dsbridge.DWebView;
import com.ixrelin.esong.entity.BaseResp;
import com.ixrelin.esong.entity.BluetoothDeviceInfo;
import com.ixrelin.esong.entity.BluetoothDeviceInfoJs;
import com.ixrelin.esong.entity.BluetoothOperationResult;
import com.ixrelin.esong.entity.BluetoothPrintInfo;
import com.ixrelin.esong.entity.BluetoothScanInfo;
import com.ixrelin.esong.entity.JSBridgeAppSetting;
import com.ixrelin.esong.entity.JSBridgeCallbackEntity;
import com.ixrelin.esong.entity.JSBridgeCityInfo;
import com.ixrelin.esong.entity.PictureObtainInfo;
import com.ixrelin.esong.entity.QrcodeInfo;
import com.ixrelin.esong.entity.RechargeInfo;
import com.ixrelin.esong.entity.UpdateInfo;
import com.ixrelin.esong.event.MultiPageDataEvent;
import com.ixrelin.esong.manager.LocationManager;
import com.ixrelin.esong.manager.SSFileManager;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.manager.SSPaymentManager;
import com.ixrelin.esong.manager.SSWebManager;
import com.ixrelin.esong.manager.UpdateManager;
import com.ixrelin.esong.request.CommonRequestsManager;
import com.ixrelin.esong.request.SSCallback;
import com.ixrelin.esong.router.Router;
import com.ixrelin.esong.utils.BitmapUtils;
import com.ixrelin.esong.utils.BluetoothUtils;
import com.ixrelin.esong.utils.DeviceInfoUtil;
import com.ixrelin.esong.utils.EncodeUtils;
import com.ixrelin.esong.utils.FileUtils;
import com.ixrelin.esong.utils.IntentUtils;
import com.ixrelin.esong.utils.PermissionUtils;
import com.ixrelin.esong.utils.SettingUtils;
import com.ixrelin.esong.utils.WaterMarkUtils;
import com.ixrelin.esong.webProtocol.ProtocolDispatcher;
import com.ixrelin.esong.widget.CustomToast;
import com.ixrelin.restructure.sdk.util.ThreadUtils;
import com.ixrelin.sdk.map.core.Location;
import com.ixrelin.sdk.payment.paytools.PayResultListener;
import com.ixrelin.sdk.printer.PrinterManager;
import com.ixrelin.sdk.printer.callback.DeviceConnectChangeCallback;
import com.ixrelin.sdk.printer.callback.PrintResultCallback;
import com.ixrelin.sdk.printer.callback.ScanDeviceCallback;
import com.ixrelin.sdk.printer.entity.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mWaterMark:水印文字 name：图片名称 isOriginalSize 是否原图尺寸
 */
public class WebPresenter implements WebContract.Presenter, WebViewProxy.Callback {

    /**
     * Serves both as the log tag and as the cancel key: mRequestsManager is created with TAG, and
     * destroy cancels every request under TAG.
     */
    private static final String TAG = "WebPresenter";

    /**
     * Cast to Activity in many methods (camera, album, payment, settings, routing), so the
     * presenter needs an Activity context.
     */
    private Context mContext;

    private WebContract.View mView;

    private IWebView proxy;

    /**
     * Stays true until the first page that finishes without an error, so the client id and scheme
     * script are sent once per presenter.
     */
    private boolean mIsFirstLoad = true;

    private DWebView mDWebView;

    /**
     * Main-looper handler that callJs posts every script onto, so scripts run on the UI thread in
     * the order they were requested.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private String mDefaultUrl;

    /**
     * Replaced on each onPageStarted and on each http(s) load from shouldOverrideUrlLoading, so
     * loadCurrentUrl reloads the most recent page.
     */
    private String mCurrentUrl;

    /**
     * Handed to handlePushInfo after the first successful page load; an empty value sends nothing.
     */
    private String mSchemeJs;

    /**
     * mWaterMark, mName and isOriginalSize are set by chosePic and read later by handlePicture
     * when the picture result returns.
     */
    private String mWaterMark;

    private String mName;

    /**
     * Set by openCamera and used by getPhotoPath to name the photo file, so it must keep its value
     * until the camera result arrives.
     */
    private long photoTime;

    /**
     * Once set, these headers go with every loadUrl call; a null argument to initWebView keeps the
     * earlier value.
     */
    private HashMap<String, String> mHead;

    private boolean isOriginalSize;

    /**
     * Cleared at each page start and set by onReceivedError; onPageFinished uses it to decide
     * whether to show the page and dismiss loading.
     */
    private boolean mIsFailed;

    /**
     * Stored by getCityInfo and completed by onRequestLocation on a successful fix.
     */
    private CompletionHandler<String> mLocationHandler;

    private CompletionHandler<String> mScanCodeHandler;

    private CompletionHandler<String> mNetHandler;

    /**
     * Stored by openAppSetting, then completed and cleared in onActivityResult for the settings
     * request code.
     */
    private CompletionHandler<String> mSettingHandler;

    private CommonRequestsManager mRequestsManager;

    /**
     * Remembers the permission type passed to openAppSetting so it can be echoed back when
     * settings returns.
     */
    private JSBridgeAppSetting mJSBridgeAppSetting;

    /**
     * True from construction until the first onPageFinished, then toggled by onPageStarted and
     * onPageFinished.
     */
    private boolean isLoading = true;

    public WebPresenter(Context context, DWebView dWebView, WebContract.View view) {
        mContext = context;
        mDWebView = dWebView;
        // The proxy is created before the view receives the presenter, so the view can use
        // proxy-backed calls straight away.
        proxy = new WebViewProxy(mDWebView, this);
        mView = view;
        mView.setPresenter(this);
        mRequestsManager = new CommonRequestsManager(TAG);
        // Needed for onEventMainThread; destroy unregisters, otherwise the bus keeps this
        // presenter reachable.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setDefaultUrl(String defaultUrl, String schemeJS) {
        mDefaultUrl = defaultUrl;
        mCurrentUrl = defaultUrl;
        mSchemeJs = schemeJS;
    }



    @Override
    public void initWebView(HashMap<String, String> head) {
        if (head != null) {
            mHead = head;
        }
        // The proxy is initialised before the first load so its clients and settings are in place
        // when loading starts.
        proxy.init();
        if (!TextUtils.isEmpty(mDefaultUrl)) {
            loadUrl(mDefaultUrl);
        } else {
            mView.setViewShowStatus(false);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Without stored headers, the overload without a header map is used.
        if (mHead == null) {
            proxy.loadUrl(url);
        } else {
            proxy.loadUrl(url, mHead);
        }
    }

    @Override
    public void loadCurrentUrl() {
        loadUrl(mCurrentUrl);
    }

    @Override
    public boolean goBack() {
        // Returns false when there is no history, so the caller can fall back to its own back
        // handling.
        if (proxy.canGoBack()) {
            proxy.goBack();
            return true;
        } else {
            return false;
        }
    }



    @Override
    public void checkUpdate() {
        UpdateManager.getInstance().checkUpdate(mContext, mRequestsManager);
    }

    @Override
    public void handlePushInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }

        // toJsString turns the text into a JSON string literal, so the page receives a string
        // argument; for example, info hi becomes receivePushInfo("hi").
        final String js = "javascript:receivePushInfo(" + toJsString(info) + ")";
        // Off the main thread, the call is posted to the main looper first; callJs posts once
        // more, so the script runs after both posts.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callJs(js);
                }
            });
        } else {
            callJs(js);
        }
    }

    @Override
    public void sendClientId(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        SSLogManager.d(TAG,"sendClientId: " + clientId);
        // The page learns the push client id through receiveClientId; an empty id sends nothing.
        callJs("javascript:receiveClientId(" + toJsString(clientId) + ")");
    }

    @Override
    public void checkNotificationOpen() {
        // The dialog appears only when notifications are off; its OK button opens the app's
        // settings screen.
        if (!PermissionUtils.checkNotificationOpen()) {
            new CommonDialog(mContext)
                    .setDialogTitle(R.string.notification_title)
                    .setContent(R.string.notification_message)
                    .setOkMsg(R.string.notification_to_open)
                    .setCancelMsg(R.string.notification_wait_later)
                    .setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SettingUtils.openSetting((Activity) mContext);
                        }
                    }).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).showDefaultDialog();
        }
    }

    @Override
    public void startScanBluetoothDevice(long timeOut) {
        // Each batch of devices from the printer SDK is converted and sent to the page's
        // scanSuccess; timeOut is passed through unchanged.
        PrinterManager.getInstance().startScanDevice(timeOut, new ScanDeviceCallback() {
            @Override
            public void scanDevice(List<DeviceInfo> result) {
                bluetoothScanSucJS(BluetoothUtils.toBluetoothDeviceInfos(result));
            }
        });
    }

    @Override
    public void bluetoothScanFail(int code) {
        bluetoothScanFailJS(code);
    }

    @Override
    public void openCamera(PictureObtainInfo info) {
        try{
            // photoTime is set before the path is built, so this call and the later camera result
            // resolve the same file; with photoTime 123 the file is <picture dir>/123.jpg.
            photoTime = System.currentTimeMillis();
            Intent intent = IntentUtils.getCameraIntent(SSFileManager.getFileUri(new File(getPhotoPath())));
            ((Activity) mContext).startActivityForResult(intent, WebActivity.REQUEST_CODE_CAMERA_DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
            CustomToast.showShort("\u62cd\u7167\u529f\u80fd\u6743\u9650\u5f02\u5e38~");
        }
    }

    @Override
    public void chosePic(final PictureObtainInfo info) {
        // The options are stored before any dialog opens, so handlePicture applies them whether
        // the picture comes from the camera or the album.
        mWaterMark = info.getWaterMark();
        mName = info.getName();
        isOriginalSize = info.isOriginalSize();
        // With the album option, the user chooses a source; otherwise the camera permission check
        // starts directly.
        if (info.isNeedAlbum()) {
            final PictureSelectDialog dialog = new PictureSelectDialog(mContext);
            dialog.setCallback(new PictureSelectDialog.Listener() {
                @Override
                public void onOpenCamera() {
                    // Choosing the camera goes through the view's permission check and closes the
                    // dialog.
                    mView.checkCameraPermissions(info);
                    dialog.dismiss();
                }

                @Override
                public void onOpenAlbum() {
                    openAlbum();
                }
            });
            dialog.show();
        } else {
            mView.checkCameraPermissions(info);
        }
    }

    @Override
    public void scanCode(CompletionHandler<String> handler) {
        // The handler is kept until a scan result or a denial completes it, then dropped.
        mScanCodeHandler = handler;
        mView.checkScanCodePermissions();
    }


    @Override
    public void onRequestLocation() {
        // Only the success callback is handled; the result carries latitude and longitude inside
        // locatePosition, serialized with Gson and given to the handler stored by getCityInfo.
        LocationManager.getInstance().requestLocation(new LocationManager.Callback() {
            @Override
            public void onSucc(Location location) {
                JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity<JSBridgeCityInfo>();
                JSBridgeCityInfo.LocatePosition locatePosition = new JSBridgeCityInfo.LocatePosition(location.getmLatitude(), location.getmLongitude());
                JSBridgeCityInfo jsBridgeCityInfo = new JSBridgeCityInfo();
                jsBridgeCityInfo.setLocatePosition(locatePosition);
                entity.setData(jsBridgeCityInfo);
                mLocationHandler.complete(new Gson().toJson(entity));
            }
        });
    }

    @Override
    public void netInfo(NetworkInfo networkInfo) {
        // A null or unavailable network reports '0' to handleNetworkCallback; anything else
        // reports '1'.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            callJs("javascript:handleNetworkCallback('0')");
        } else {
            callJs("javascript:handleNetworkCallback('1')");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pictures, scan results and payment results are handled only for RESULT_OK; a cancelled
        // camera or album therefore sends nothing to the page.
        if (resultCode == Activity.RESULT_OK) {
            // Stays empty for the scan request and unknown codes, so handlePicture returns at once
            // for them.
            String photoPath = "";
            switch (requestCode) {
                case WebActivity.REQUEST_CODE_CAMERA_DEFAULT:
                    // Rebuilds the path from photoTime, so the field must still hold the value
                    // set in openCamera when the camera was launched.
                    photoPath = getPhotoPath();
                    break;
                case WebActivity.REQUEST_CODE_ALBUM:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // Only content URIs are resolved to a file path; other schemes leave the
                        // path empty and produce no answer.
                        if (uri.getScheme() != null && uri.getScheme().startsWith("content")) {
                            photoPath = FileUtils.getInstance().getRealPathFromURI(mContext, uri);
                        }
                    }
                    break;
                case WebActivity.REQUEST_QRCODE_SCAN:
                    //扫码返回结果
                    if (mScanCodeHandler != null) {
                        // An OK result without data reports status 2. The handler answers once.
                        if (data != null) {
                            try {
                                JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity<QrcodeInfo>();
                                QrcodeInfo qrcodeInfo = new QrcodeInfo();
                                // The raw extra is returned as is, inside QrcodeInfo, for the page
                                // to parse.
                                qrcodeInfo.setReturnJson(data.getStringExtra("qrcode_scan_result"));
                                entity.setData(qrcodeInfo);
                                mScanCodeHandler.complete(new Gson().toJson(entity));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity<QrcodeInfo>();
                                entity.setStatus(2);
                                mScanCodeHandler.complete(new Gson().toJson(entity));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mScanCodeHandler = null;
                    }
                    break;
            }
            handlePicture(photoPath);
            // Every OK result is also forwarded to the payment manager, which picks out its own
            // request codes.
            SSPaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        // Checked outside the RESULT_OK branch, so returning from settings answers the page
        // whatever result code comes back.
        if (requestCode == SettingUtils.REQUEST_CODE_SETTING) {
            // Both fields are set together by openAppSetting; the handler is cleared afterwards so
            // one request gets one answer.
            if (mSettingHandler != null && mJSBridgeAppSetting != null) {
                JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity<JSBridgeAppSetting>();
                entity.setData(mJSBridgeAppSetting);
                mSettingHandler.complete(new Gson().toJson(entity));
                mSettingHandler = null;
            }
        }
    }

    @Override
    public void destroy() {
        // Undoes the constructor's registration; the later steps stop pending requests, the web
        // view and the printer link.
        EventBus.getDefault().unregister(this);
        CommonRequestsManager.cancel(TAG);
        proxy.destroy();
        PrinterManager.getInstance().disconnectDevice();
    }

    @Override
    public void checkAppUpdate() {
        mRequestsManager.checkUpdate(DeviceInfoUtil.getVersionName(), new SSCallback<UpdateInfo>() {
            @Override
            public void onSucc(UpdateInfo data) {
                if (data != null) {
                    if (data.isNeedUpdate()) {
                        Router.instance().activity(UpdateActivity.class)
                                .withObject("update_info", data)
                                .start(mContext);
                    } else {
                        CustomToast.showShort("\u60a8\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u5566");
                    }
                } else {
                    CustomToast.showShort("\u672a\u83b7\u53d6\u5230\u65b0\u7248\u672c");
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                CustomToast.showShort("\u672a\u83b7\u53d6\u5230\u65b0\u7248\u672c");
                // A toast is shown first, then the base class decides the return value.
                return super.onFail(code, msg);
            }
        });
    }


    @Override
    public void onProgressChanged(int newProgress) {
        mView.setProgressChange(newProgress);
    }

    @Override
    public void onPageCommitVisible(String url) {

    }

    @Override
    public void onReceivedTitle(String title) {
        SSLogManager.e(TAG, "onReceivedTitle title: " + title);
    }

    @Override
    public void onPageFinished(String url) {
        isLoading = false;
        mView.setViewShowStatus(!mIsFailed);
        String title = proxy.getTitle();
        SSLogManager.e(TAG, "onPageFinished title: " + title);
        if (mIsFirstLoad && !mIsFailed) {
            sendClientId(SSPreference.getInstance(mContext.getApplicationContext())
                    .getGeTuiClientId());
            handlePushInfo(mSchemeJs);
            mIsFirstLoad = false;
        }
        if (!mIsFailed) {
            mView.dismissLoading();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Each new page starts with a clean failure flag and records its URL as current, so
        // loadCurrentUrl retries the page that was last started.
        isLoading = true;
        mIsFailed = false;
        SSLogManager.e(TAG, "onPageStarted url: " + url);
        mCurrentUrl = url;
        mView.showLoading();
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        try {
            SSLogManager.d(TAG,"onReceivedError");
            mIsFailed = true;
            switch (errorCode) {
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                case WebViewClient.ERROR_FILE:
                    mView.setViewShowStatus(false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
        // Every SSL error is cancelled, so the resource with the certificate problem is not
        // loaded.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        SSLogManager.e(TAG, "shouldOverrideUrlLoading = " + url);
        if (TextUtils.isEmpty(url)) return false;
         /*
         * URL拦截
         * */
        if (!shouldIntercept(url)) {
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {

                    if(url.startsWith("https://mclient.alipay.com/")){
                        PayTask task = new PayTask((Activity) mContext);
                        // When the interceptor declines the URL, it is loaded like any other page.
                        // When it accepts, the page named by the payment result's return URL is
                        // loaded on the UI thread, through the proxy directly and without mHead.
                        if(!task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                            @Override
                            public void onPayResult(final H5PayResultModel result) {
                                final String url = result.getReturnUrl();
                                if(!TextUtils.isEmpty(url)) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            proxy.loadUrl(url);
                                        }
                                    });
                                }
                            }
                        })){
                            mCurrentUrl = url;
                            loadUrl(url);
                        }

                    }else{
                        mCurrentUrl = url;
                        loadUrl(url);
                    }
                } else {
                    return false;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // True for these prefixes. An http(s) URL loaded above, or one the dispatcher took with
        // any other prefix, still returns false.
        return url.startsWith("shansong://ObtainPicture:/") || url.startsWith(
                "esong://DirectShare/") || url.startsWith("weixin://wap/pay") || url.startsWith("alipays://")
                || url.startsWith("iss://");
    }


    /**
     * 页面加载拦截
     * */
    public boolean shouldIntercept(String url) {
        try {
            String decode = URLDecoder.decode(url, "UTF-8");
            SSLogManager.e(TAG, "decode after url = " + decode);
            ProtocolDispatcher protocolDispatcher = new ProtocolDispatcher();
            return protocolDispatcher.dispatchProtocol(decode, mContext);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
            CustomToast.showShort(R.string.web_download_tips);
        } else {
            mContext.startActivity(intent);
        }
    }


    @Override
    public void onScanDevice(BluetoothScanInfo scanInfo) {
        // Forwarded to the view rather than started here; the view later calls
        // startScanBluetoothDevice or bluetoothScanFail.
        mView.scanBluetoothDevice(scanInfo);
    }

    @Override
    public void onStopScanBluetoothDevice() {
        PrinterManager.getInstance().stopScanDevice();
    }

    @Override
    public void onConnectBluetoothDevice(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            bluetoothConnectResultJS(false, mContext.getString(R.string.bluetooth_connect_fail));
            return;
        }
        PrinterManager.getInstance().connectDevice(deviceInfo.getIdentifier(), new DeviceConnectChangeCallback() {
            @Override
            public void connectSuc() {
                bluetoothConnectResultJS(true, "");
            }

            @Override
            public void connectFail(String reason) {
                bluetoothConnectResultJS(false, reason);
            }
        });
    }

    private void discoverServer() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
    }

    @Override
    public void onDisconnectBluetoothDevice(BluetoothDeviceInfo deviceInfo) {
        PrinterManager.getInstance().disconnectDevice();
        bluetoothDisconnectJS(true, "");
    }

    @Override
    public void getCurBluetoothDevice() {
        // If the converted device is null, getCurConnectDeviceJS sends an empty string to
        // currentPeripheral.
        getCurConnectDeviceJS(BluetoothUtils.toBluetoothDeviceInfo(PrinterManager.getInstance().getCurDevice()));
    }

    @Override
    public void startPrint(BluetoothPrintInfo printInfo) {
        if (printInfo == null) {
            bluetoothPrintResultJS(false, mContext.getString(R.string.bluetooth_print_empty));
            return;
        }
        PrinterManager.getInstance().print(BluetoothUtils.hexToBytes(printInfo.getData()), new PrintResultCallback() {
            @Override
            public void printComplete() {
                bluetoothPrintResultJS(true, "");
            }

            @Override
            public void printFail(String reason) {
                bluetoothPrintResultJS(false, reason);
            }
        });
    }

    @Override
    public void routeTo(String url, boolean unaddParams, boolean showNavigation, String requestHeader, boolean statusBarTextColorLight, boolean isImmersion) {
        // Opens the URL in a new page with the given navigation, header and status-bar flags; this
        // presenter's web view is left as it is.
        SSWebManager.openNewPage((Activity) mContext, url, unaddParams, showNavigation, requestHeader, statusBarTextColorLight, isImmersion);
    }

    @Override
    public void closePage() {
        // Finishes only when the context is an Activity; otherwise the call does nothing.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void getCityInfo(CompletionHandler<String> handler) {
        mLocationHandler = handler;
        mView.getLocationInfo();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void setNavigationBar(final boolean hideNav, final String title, final boolean statusBarTextColorLight, final boolean hideRefreshButton, final boolean isImmersion) {
        // Moves to the UI thread before touching the view, since bridge calls can arrive on
        // another thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.setNavigationBar(hideNav, title, statusBarTextColorLight, hideRefreshButton, isImmersion);
            }
        });
    }

    @Override
    public void switchNetworkStatus(int status, CompletionHandler<String> handler) {
        // Stores the handler, then asks the view to switch the network to the given status.
        mNetHandler = handler;
        mView.controlNet(status);
    }

    @Override
    public void toRecharge(RechargeInfo info, CompletionHandler<String> handler) {
        recharge(info, handler);
    }

    @Override
    public Activity getActivity() {
        return (Activity) mContext;
    }

    @Override
    public void openAppSetting(final int permissionType, final CompletionHandler<String> handler) {
        // State is set on the UI thread before the settings screen opens. The answer comes from
        // onActivityResult when requestCode equals SettingUtils.REQUEST_CODE_SETTING.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSettingHandler = handler;
                mJSBridgeAppSetting = new JSBridgeAppSetting();
                mJSBridgeAppSetting.setPermissionType(permissionType);
                SettingUtils.openSetting((Activity) mContext);
            }
        });
    }

    private void bluetoothScanSucJS(List<BluetoothDeviceInfo> data) {
        BluetoothDeviceInfoJs dataJs = new BluetoothDeviceInfoJs();
        dataJs.setList(data);
        // The Gson JSON is placed inside single quotes, so the page receives it as one string to
        // parse.
        callJs("javascript:scanSuccess('" + new Gson().toJson(dataJs) + "')");
    }

    private void bluetoothScanFailJS(int failCode) {
        // The code is passed as a quoted string; code 3 becomes scanFailure('3').
        callJs("javascript:scanFailure('" + failCode + "')");
    }

    private void bluetoothConnectResultJS(boolean isSuc, String data) {
        BluetoothOperationResult result = new BluetoothOperationResult();
        result.setErrorMsg(data);
        // The page sees success as 1 or 0 and errorMsg as the reason; connect, disconnect and
        // print results use this same shape.
        result.setSuccess(isSuc ? 1 : 0);
        callJs("javascript:connectPeripheralResult('" + new Gson().toJson(result) + "')");
    }

    private void bluetoothDisconnectJS(boolean isSuc, String data) {
        BluetoothOperationResult result = new BluetoothOperationResult();
        result.setErrorMsg(data);
        result.setSuccess(isSuc ? 1 : 0);
        callJs("javascript:disconnectPeripheralResult('" + new Gson().toJson(result) + "')");
    }

    private void bluetoothPrintResultJS(boolean isSuc, String data) {
        BluetoothOperationResult result = new BluetoothOperationResult();
        result.setErrorMsg(data);
        result.setSuccess(isSuc ? 1 : 0);
        callJs("javascript:printDataResult('" + new Gson().toJson(result) + "')");
    }

    private void getCurConnectDeviceJS(BluetoothDeviceInfo result) {
        // No current device is reported as an empty string rather than JSON.
        if (result == null) {
            callJs("javascript:currentPeripheral('')");
        } else {
            callJs("javascript:currentPeripheral('" + new Gson().toJson(result) + "')");
        }
    }


    private void writeLocalCache(String key, String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            proxy.evaluateJavascript("window.localStorage.setItem('" + key + "','" + value + "');");
        } else {
            String js = "javascript:localStorage.setItem('" + key + "','" + value + "');";
            proxy.loadUrl(js);
        }

    }

    private String getPhotoPath() {
        // Depends only on photoTime, so calls made before and after the camera result give the
        // same path.
        return SSFileManager.providePicSaveDir()
                + File.separator + photoTime + ".jpg";
    }

    private void openAlbum() {
        // The result comes back through onActivityResult under REQUEST_CODE_ALBUM.
        Intent intent = IntentUtils.getPhotoIntent();
        ((Activity) mContext).startActivityForResult(intent, WebActivity.REQUEST_CODE_ALBUM);
    }

    /**
     * Decodes the picture, applies any watermark by rewriting the file, then sends the file's
     * bytes as a base64 data URL to obtainPicStream together with the name. The payload is read
     * from the file after any rewrite, not from the decoded bitmap.
     */
    private void handlePicture(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) return;

        Bitmap bitmap;
        // isOriginalSize decodes the file at full size; otherwise BitmapUtils is given the path
        // twice and the value 200.
        if (isOriginalSize) {
            bitmap = BitmapFactory.decodeFile(photoPath);
        } else {
            bitmap = BitmapUtils.getBitmap(photoPath, photoPath, 200);
        }
        // A file that does not decode as a picture answers nothing.
        if (bitmap == null) return;
        //是否有水印
        if (!TextUtils.isEmpty(mWaterMark)) {
            // The text is drawn at size 14 in the water_mark colour and saved over the same file
            // as JPEG at quality 100, so the base64 read below includes the watermark.
            Bitmap watermark = WaterMarkUtils.drawTextToCenter(mContext, bitmap, mWaterMark, 14, mContext.getResources().getColor(R.color.water_mark));
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(photoPath)))) {
                watermark.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                watermark.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The decoded bitmap is no longer needed once any watermark has been written; the data URL
        // is built from the file.
        bitmap.recycle();
        String photoBase64 = "data:image/jpg;base64," +
                EncodeUtils.getInstance().base64Encode(FileUtils.getInstance().fileToByte(photoPath));

        //返回图片流
        callJs("javascript:obtainPicStream('" + photoBase64 + "'," + toJsString(mName) + ")");
    }

    private static String toJsString(String value) {
        // String.valueOf turns null into the text null, so toJsString(null) yields the JSON string
        // "null" rather than a bare null.
        return new Gson().toJson(String.valueOf(value));
    }

    /**
     * Answers the page through the handler with a BaseResp: status 200 on success, 500 with an err
     * message on failure, cancel or missing info. The pay info is serialized with Gson and parsed
     * into a JSONObject before the payment manager receives it.
     */
    private void recharge(RechargeInfo rechargeInfo, final CompletionHandler<String> handler) {
        if (rechargeInfo == null) {
            BaseResp baseResp = new BaseResp();
            baseResp.setStatus(500);
            baseResp.setErr(mContext.getString(R.string.pay_fail));
            handler.complete(new Gson().toJson(baseResp));
            return;
        }
        try {
            SSPaymentManager manager = SSPaymentManager.getInstance();
            manager.pay(rechargeInfo.getPayType(), (Activity) mContext,
                    new JSONObject(
                            new Gson().toJson(rechargeInfo.getPayInfo())), new PayResultListener() {
                        @Override
                        public void onSucc() {
                            BaseResp baseResp = new BaseResp();
                            baseResp.setStatus(200);
                            handler.complete(new Gson().toJson(baseResp));
                        }

                        @Override
                        public void onFail(String msg) {
                            BaseResp baseResp = new BaseResp();
                            baseResp.setStatus(500);
                            baseResp.setErr(msg);
                            handler.complete(new Gson().toJson(baseResp));
                        }

                        @Override
                        public void onCancel() {
                            BaseResp baseResp = new BaseResp();
                            baseResp.setStatus(500);
                            baseResp.setErr(mContext.getString(R.string.pay_cancel));
                            handler.complete(new Gson().toJson(baseResp));
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            // Pay info that is no JSON object fails like missing info.
            recharge(null, handler);
        }
    }

    /**
     * Native调用js
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    private void callJs(final String js) {
        // Always posts, even on the main thread, so the script runs after the current UI task.
        // evaluateJavascript is used on KitKat and later, and a javascript: URL load before that.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    proxy.evaluateJavascript(js);
                } else {
                    proxy.loadUrl(js);
                }
                SSLogManager.e(TAG, "call js:" + js);
            }
        });
    }

    /**
     * EventBus delivers on the main thread; the event data is passed to the page's ipcBroadcast
     * handler through the DWebView bridge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MultiPageDataEvent event) {
        mDWebView.callHandler("ipcBroadcast", new Object[]{event.getData()});
    }

    /**
     * Returns null when no scan is pending, because the handler is cleared after each answer.
     */
    public CompletionHandler<String> getScanCodeHandler() {
        return mScanCodeHandler;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }


    @Override
    public void deniedScanCode() {
        if (mScanCodeHandler != null) {
            try {
                JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity<>();
                entity.setStatus(1);
                mScanCodeHandler.complete(new Gson().toJson(entity));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mScanCodeHandler = null;
        }
    }


}
