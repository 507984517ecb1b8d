/*
 * Hosts a bridged web view as the app's main page, configured by launch extras that the router
 * carries: URL, optional payload, extra request headers, progress display, navigation bar and
 * status-bar handling. initData reads these extras, creates WebPresenter, and has it load the
 * page. The presenter drives the page and calls back through WebContract.View to show progress,
 * set the title bar, scan for Bluetooth devices, locate, take pictures or scan codes. Camera and
 * location actions go through WebActivityPermissionsDispatcher, which calls back into openCamera,
 * scanCode, requestLocationPermission or the denial handlers. EventBus push events reach the
 * activity from initData until onDestroy, and a connectivity receiver runs only while controlNet
 * has switched it on.
 */
package com.ixrelin.esong.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.dsbridge.DWebView;
import com.ixrelin.esong.entity.BluetoothScanInfo;
import com.ixrelin.esong.entity.PictureObtainInfo;
import com.ixrelin.esong.entity.WXShareEntity;
import com.ixrelin.esong.event.PushEvent;
import com.ixrelin.esong.event.ReceiveClientIdEvent;
import com.ixrelin.esong.manager.SSPushManager;
import com.ixrelin.esong.manager.SSWeChatAppletManager;
import com.ixrelin.esong.manager.SSWebManager;
import com.ixrelin.esong.router.Router;
import com.ixrelin.esong.utils.AndroidkeyboardHeight;
import com.ixrelin.esong.utils.statusBarUtils.StatusBarUtils;
import com.ixrelin.esong.web.WebContract;
import com.ixrelin.esong.web.WebPresenter;
import com.ixrelin.esong.widget.CustomTitleBar;
import com.ixrelin.esong.widget.CustomToast;
import com.ixrelin.restructure.sdk.util.device.ScreenUtil;
import com.ixrelin.sdk.printer.PrinterManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebActivity extends SSBaseActivity implements WebContract.View {

    private CustomTitleBar ctbTitle;

    private WebContract.Presenter mPresenter;

    private DWebView mWebView;

    private ProgressBar mProgressBar;
    private TextView mServerSettingTv;

    public static final int REQUEST_CODE_CAMERA_DEFAULT = 1;
    public static final int REQUEST_CODE_ALBUM = 3;
    /**
     * Request code passed to the QR scan screen; its result comes back through onActivityResult
     * and is handed to the presenter.
     */
    public static final int REQUEST_QRCODE_SCAN = 9;

    /**
     * Time of the last exit prompt; onKeyDown compares it against the clock so that a second back
     * press within 2000 ms closes the last activity.
     */
    private long firstTime = 0;
    /**
     * Scan length in milliseconds, stored here because the permission callback that starts the
     * scan takes no arguments.
     */
    private long scanTimeout = 0;

    private boolean isImmersion = false;

    /**
     * Stays null when no request_head extra was given; kept so that onRefreshLoadView can reload
     * with the same headers.
     */
    private HashMap<String, String> mapHead = null;

    /**
     * Non-null only while registered, so repeated register or unregister calls do nothing extra.
     */
    private NetworkChangeReceiver receiver;

    private AndroidkeyboardHeight keyboardHeight;
    /**
     * When false, setProgressChange keeps the progress bar hidden at every progress value.
     */
    private boolean showProgress = true;


    /**
     * Carries every option; unaddParams true loads the URL as given instead of appending device
     * info.
     */
    public static void start(Activity act, String url, boolean unaddParams,
                             boolean showNavigation, String requestHead,
                             boolean isLoading, boolean statusBar, boolean isImmersion) {
        Router.instance()
                .activity(WebActivity.class)
                .withString("webview_url", url)
                .withBoolean("unaddParams", unaddParams)
                .withBoolean("showNavigation", showNavigation)
                .withString("request_head", requestHead)
                .withBoolean("is_loading", isLoading)
                .withBoolean("status_bar", statusBar)
                .withBoolean("is_immersion", isImmersion)
                .start(act);
    }

    /**
     * Sets no unaddParams, showNavigation or request_head, so initData falls back to appending
     * device info, hiding the title bar and sending no extra headers.
     */
    public static void start(Activity act, String url, String payload
            , boolean isLoading, boolean statusBar, boolean isImmersion) {
        Router.instance()
                .activity(WebActivity.class)
                .withString("webview_url", url)
                .withString("payload", payload)
                .withBoolean("is_loading", isLoading)
                .withBoolean("status_bar", statusBar)
                .withBoolean("is_immersion", isImmersion)
                .start(act);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        keyboardHeight = new AndroidkeyboardHeight(this);
    }

    @Override
    protected void findView() {

        mWebView = findViewById(R.id.webView);
        mProgressBar = findViewById(R.id.webView_progress);
        mServerSettingTv = findViewById(R.id.server_setting_tv);
        mServerSettingTv.setVisibility(View.GONE);
        ctbTitle = findViewById(R.id.ctb_title);
        ctbTitle.setLeftCloseVisibility(View.VISIBLE);
        // The right image acts as a refresh button and reloads the current page.
        ctbTitle.setRightImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        // A title-bar click steps back in web history when possible, otherwise it closes the
        // screen; returning true marks the click as handled.
        ctbTitle.setViewClickListener(new CustomTitleBar.ViewClickListener() {
            @Override
            public boolean onClick(int id) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                return true;
            }
        });
    }

    @Override
    protected void setListener() {

        mServerSettingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.instance().activity(ServerSettingActivity.class).start(WebActivity.this);
            }
        });
    }

    @Override
    protected void initData() {

        //注册eventBus
        EventBus.getDefault().register(this);
        //初始化presenter
        mPresenter = new WebPresenter(WebActivity.this, mWebView, this);

        /**检查更新*/
        mPresenter.checkUpdate();

        /**检查通知是否打开*/
        mPresenter.checkNotificationOpen();

        // 初始化推送
        SSPushManager.getInstance().init(this);
        // 打印机初始化
        PrinterManager.getInstance().init(RootApplication.getInstance());
        // Extras are read after the presenter exists, because handleImmersion below queries
        // mPresenter.isLoading().
        String webUrl = Router.instance().params(this).getString("webview_url");
        String payload = Router.instance().params(this).getString("payload");
        String requestHead = Router.instance().params(this).getString("request_head");

        boolean is_statusBar = Router.instance().params(this).getBoolean("status_bar", false);
        // is_immersion defaults to true and status_bar to false, so an activity started without
        // these extras goes immersive with dark status-bar font.
        boolean isImmersion = Router.instance().params(this).getBoolean("is_immersion", true);

        handleImmersion(is_statusBar, isImmersion);

        showProgress = Router.instance().params(this).getBoolean("is_loading", true);
        // Expects a JSON array of objects with headKey and headValue; for example
        // [{"headKey":"X","headValue":"1"}] gives the map {X=1}. If the JSON does not parse, the
        // error is printed and mapHead stays null. If an element is not an object, the loop stops,
        // and mapHead keeps the entries read before it.
        if (!TextUtils.isEmpty(requestHead)) {
            try {
                JSONArray jsonArray = new JSONArray(requestHead);
                mapHead = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    mapHead.put(object.optString("headKey"), object.optString("headValue"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean unaddParams = Router.instance().params(this).getBoolean("unaddParams", false);
        boolean showNavigation = Router.instance().params(this).getBoolean("showNavigation", false);
        ctbTitle.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        // The URL must be set before initWebView, which loads the page using the headers map.
        if (unaddParams){
            mPresenter.setDefaultUrl(webUrl, payload);
        }else {
            mPresenter.setDefaultUrl(SSWebManager.appendDeviceInfo(webUrl), payload);
        }
        mPresenter.initWebView(mapHead);
    }

    @Override
    public void setProgressChange(int newProgress) {
        // A value of 100 or more hides the bar; for example, 40 with showProgress true shows the
        // bar at 40.
        if (newProgress >= 100 || !showProgress) {
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }

    @Override
    public void setViewShowStatus(boolean isShow) {
        // Refreshes the keyboard-height layout, then maps the boolean onto the base class states
        // SUCCESS or FAIL_LOADING.
        keyboardHeight.refreshUi();
        setViewShowStatus(isShow ? SUCCESS : FAIL_LOADING);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through web history. If this is the only open activity and more than
        // 2000 ms have passed since the last prompt, it shows a toast and records the time.
        // Otherwise it finishes: for example, presses at t and t+1500 ms close the app, and any
        // press finishes at once when other activities are open. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else if (RootApplication.getInstance().getActivityList().size() == 1
                    && System.currentTimeMillis() - firstTime > 2000) {
                CustomToast.showShort(R.string.exit_confirm);
                firstTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter release its resources before the EventBus and connectivity
        // registrations are removed.
        mPresenter.destroy();
        EventBus.getDefault().unregister(this);
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    @Override
    protected void onRefreshLoadView() {
        super.onRefreshLoadView();
        // Retrying after a load failure reinitialises the web view with the same headers parsed in
        // initData.
        mPresenter.initWebView(mapHead);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mPresenter.onActivityResult(requestCode, resultCode, intent);
    }

    //权限类型
    private int mLocationPermissionType;
    /**
     * Bluetooth scanning and location share one location-permission request;
     * mLocationPermissionType records which caller started it so that requestLocationPermission
     * can branch.
     */
    public static final int LOCATION_PERMISSION_TYPE_BLUETOOTH = 1001;
    public static final int LOCATION_PERMISSION_TYPE_LOCATION = 1002;

    @Override
    public void scanBluetoothDevice(BluetoothScanInfo bleInfo) {
        BluetoothManager btManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = btManager.getAdapter();
        // With no Bluetooth adapter the scan fails at once with code 2 and no permission is
        // requested.
        if (mBluetoothAdapter == null) {
            mPresenter.bluetoothScanFail(2);
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        if (bleInfo != null) {
            // Timeout arrives in seconds, for example 10 gives 10000 ms; a null bleInfo keeps the
            // previous value.
            scanTimeout = bleInfo.getTimeout() * 1000L;
        }
        mLocationPermissionType = LOCATION_PERMISSION_TYPE_BLUETOOTH;
        WebActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(WebActivity.this);
    }

    @Override
    public void checkCameraPermissions(PictureObtainInfo transferInfo) {
        WebActivityPermissionsDispatcher.openCameraWithPermissionCheck(this, transferInfo);
    }

    @Override
    public void checkScanCodePermissions() {
        WebActivityPermissionsDispatcher.scanCodeWithPermissionCheck(this);
    }

    public void choosePic(PictureObtainInfo transferInfo) {
        mPresenter.chosePic(transferInfo);
    }


    /**
     * A null share entity is ignored.
     */
    public void shareWX(WXShareEntity shareEntity) {
        if (shareEntity == null) {
            return;
        }
        SSWeChatAppletManager.getInstance().share(this,shareEntity);

    }

    /***
     * 返回上一个页面
     */
    public void goBack() {

        // Guards against a call before initData has created the presenter.
        if (mPresenter != null) {
            mPresenter.goBack();
        }
    }


    @Override
    public void getLocationInfo() {
        mLocationPermissionType = LOCATION_PERMISSION_TYPE_LOCATION;
        WebActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(WebActivity.this);
    }

    /**
     * Left empty because initData creates the presenter directly.
     */
    @Override
    public void setPresenter(WebContract.Presenter presenter) {

    }

    @Override
    public void setNavigationBar(boolean isHidden, String title,
                                 boolean is_statusBar, boolean isHideRightImage,
                                 boolean is_immersion) {
        ctbTitle.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        // The back icon reflects the history at the moment of this call only.
        if (mWebView.canGoBack()) {
            ctbTitle.setLeftBackVisibility(View.VISIBLE);
        } else {
            ctbTitle.setLeftBackVisibility(View.GONE);
        }
        // A null or empty title clears the title text.
        if (!TextUtils.isEmpty(title)) {
            ctbTitle.setTitle(title);
        } else {
            ctbTitle.setTitle("");
        }

        if (!isHideRightImage) {
            ctbTitle.setRightImage(R.drawable.ic_refresh_web);
        } else {
            ctbTitle.hideRightImage();
        }

        handleImmersion(is_statusBar, is_immersion);
    }

    /**
     * Immersive mode sets status-bar font through StatusBarUtils: dark font when is_statusBar is
     * false. Non-immersive mode on API 23 and above hides the system bars when is_statusBar is
     * false; otherwise it forces non-fullscreen, colours the status bar and resets UI flags. Both
     * branches record the mode and refresh the keyboard-height layout unless the presenter reports
     * it is loading.
     */
    private void handleImmersion(boolean is_statusBar, boolean isImmersion) {
        if (isImmersion) {
            new StatusBarUtils(this).statusBarDarkFont(!is_statusBar, 1.0f).init();
            this.isImmersion = true;
            if (!mPresenter.isLoading()) {
                keyboardHeight.refreshUi();
            }

        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!is_statusBar) {//隐藏
                        ScreenUtil.setSystemBarStatus(this);
                    } else {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        ScreenUtil.setStatusBarColor(this, R.color.index_line_color);
                        getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setImmersive(false);
            this.isImmersion = false;
            if (!mPresenter.isLoading()) {
                keyboardHeight.refreshUi();
            }

        }

    }

    @Override
    public void controlNet(int isControl) {
        // 1 starts listening for connectivity changes, 2 stops; other values are ignored.
        if (isControl == 1) {
            registerNetworkReceiver();
        } else if (isControl == 2) {
            unregisterNetworkReceiver();
        }
    }

    private void registerNetworkReceiver() {
        if (null == receiver) {
            receiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, filter);
        }
    }

    private void unregisterNetworkReceiver() {
        if (null != receiver) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }


    /**
     * Uses the outer activity's system service and presenter. getActiveNetworkInfo returns null
     * when no network is active, and that null is passed on to the presenter unchanged.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        private ConnectivityManager mConnectivityManager;
        private NetworkInfo netInfo;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                mPresenter.netInfo(netInfo);
            }
        }
    }

    /**
     * Runs once location permission is held, either at once or after the dialog. It branches on
     * the recorded caller, using the stored scanTimeout for a Bluetooth scan.
     */
    public void requestLocationPermission() {
        if (mLocationPermissionType == LOCATION_PERMISSION_TYPE_BLUETOOTH) {
            mPresenter.startScanBluetoothDevice(scanTimeout);
        } else if (mLocationPermissionType == LOCATION_PERMISSION_TYPE_LOCATION) {
            mPresenter.onRequestLocation();
        }
    }

    /**
     * A denied Bluetooth-scan request fails the scan with code 3 (2 is no adapter). A denied
     * location request reports nothing.
     */
    public void locationPermissionDenied() {
        if (mLocationPermissionType == LOCATION_PERMISSION_TYPE_BLUETOOTH) {
            mPresenter.bluetoothScanFail(3);
        }
    }

    /**
     * Called by the dispatcher only after camera permission is held.
     */
    protected void openCamera(PictureObtainInfo transferInfo) {
        mPresenter.openCamera(transferInfo);

    }

    @Override
    public void scanCode() {
        // Starts the scanner with empty strings for both text arguments.
        QRCodeScanActivity.start(this, "", "", REQUEST_QRCODE_SCAN);
    }

    @Override
    public void showLoading() {
        setViewShowStatus(LOADING);
    }

    @Override
    public void dismissLoading() {
        setViewShowStatus(SUCCESS);
    }

    /**
     * Shared by camera and code-scan denials; both are reported through deniedScanCode.
     */
    protected void showDeniedForCamera() {
        mPresenter.deniedScanCode();
    }

    /**
     * Delivered on the main thread, so the presenter can touch the web view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent pushEvent) {
        mPresenter.handlePushInfo(pushEvent.getBaseInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveClientIdEvent clientIdEvent) {
        mPresenter.sendClientId(clientIdEvent.getBaseInfo());
    }


    public boolean isImmersion() {
        return isImmersion;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the dispatcher, which matches them by its own request codes.
        WebActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
