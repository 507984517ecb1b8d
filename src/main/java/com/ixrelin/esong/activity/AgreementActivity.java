/*
 * Shows the privacy policy and user agreement in an embedded web view and records the user's
 * consent. Two title tabs switch between the pages, and exactly one tab is highlighted at a time.
 * Agreeing stores the agreement state, starts push, audio file copying and the map SDK, and
 * returns RESULT_OK to the caller that opened the screen through start. Declining opens a dialog
 * whose cancel button leaves the app and whose ok button agrees. The back key is swallowed, so the
 * screen closes only through one of these choices.
 */
package com.ixrelin.esong.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.dialog.CommonDialog;
import com.ixrelin.esong.dsbridge.CompletionHandler;
import com.ixrelin.esong.dsbridge.DWebView;
import com.ixrelin.esong.entity.BluetoothDeviceInfo;
import com.ixrelin.esong.entity.BluetoothPrintInfo;
import com.ixrelin.esong.entity.BluetoothScanInfo;
import com.ixrelin.esong.entity.PictureObtainInfo;
import com.ixrelin.esong.entity.RechargeInfo;
import com.ixrelin.esong.manager.SSFileManager;
import com.ixrelin.esong.manager.SSPushManager;
import com.ixrelin.esong.router.Router;
import com.ixrelin.esong.web.IWebView;
import com.ixrelin.esong.web.WebViewProxy;

public class AgreementActivity extends SSBaseActivity {
    /**
     * start launches with this request code, so the caller can match it in onActivityResult and
     * expect RESULT_OK only after consent.
     */
    public final static int REQUEST_SKIP_AGREEMENT = 1;
    private final static String PRIVACY = "https://app.example/privacy?type=pop";
    private final static String AGREENMENT = "https://app.example/agreenment?type=pop";
    /**
     * webView is the raw layout view; mWebView wraps it, and mWebView stays null until initWebView
     * runs, which loadAgreement and onDestroy check for.
     */
    private DWebView webView;
    private IWebView mWebView;
    private TextView secretTitleTv, userTitleTv;
    private Button disagreeBtn, agreeBtn;
    /**
     * Built on the first decline and reused on later ones.
     */
    private CommonDialog agreeDialog = null;

    /**
     * Opens the screen for a result through Router, using REQUEST_SKIP_AGREEMENT as the request
     * code.
     */
    public static void start(Activity activity) {
        Router.instance()
                .activity(AgreementActivity.class)
                .requestCode(REQUEST_SKIP_AGREEMENT)
                .start(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }

    @Override
    protected void findView() {
        secretTitleTv = findViewById(R.id.secret_title_tv);
        userTitleTv = findViewById(R.id.user_title_tv);
        disagreeBtn = findViewById(R.id.disagree_btn);
        agreeBtn = findViewById(R.id.agree_btn);
        webView = findViewById(R.id.webView);
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.transparent_30_color);
    }

    @Override
    protected void setListener() {

        secretTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy tab passes true so that tab gets the highlight; the user tab below
                // passes false.
                loadAgreement(PRIVACY, true);
            }
        });

        userTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgreement(AGREENMENT, false);
            }
        });

        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPromptDialog();
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeAgreement();
            }
        });
    }

    @Override
    protected void initData() {
        // The privacy page is shown first, which matches changeTitleStatus(true) at the end of
        // initWebView.
        initWebView(PRIVACY);
    }

    private void initWebView(String url) {
        // This page is only displayed, so every bridge and page callback is left empty or returns
        // a default value; getContext gives this screen, for the bridge calls that read it.
        mWebView = new WebViewProxy(webView, new WebViewProxy.Callback() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(String url) {

            }

            @Override
            public void onPageCommitVisible(String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returning false lets the web view follow every link itself, without the app
                // intercepting any of them.
                return false;
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onReceivedSslError(SslErrorHandler sslErrorHandler, SslError sslError) {

            }

            @Override
            public void onReceivedTitle(String s) {

            }

            @Override
            public void onProgressChanged(int newProgress) {

            }

            @Override
            public Activity getActivity() {
                return null;
            }

            @Override
            public Context getContext() {
                return AgreementActivity.this;
            }

            @Override
            public void setNavigationBar(boolean hideNav, String title, boolean statusBarTextColorLight, boolean hideRefreshButton, boolean isImmersion) {

            }

            @Override
            public void closePage() {

            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

            @Override
            public void chosePic(PictureObtainInfo pictureInfo) {

            }

            @Override
            public void openAppSetting(int type, CompletionHandler<String> handler) {

            }

            @Override
            public void checkAppUpdate() {

            }

            @Override
            public void getCityInfo(CompletionHandler<String> handler) {

            }

            @Override
            public void switchNetworkStatus(int type, CompletionHandler<String> handler) {

            }

            @Override
            public void scanCode(CompletionHandler<String> handler) {

            }

            @Override
            public void onScanDevice(BluetoothScanInfo bluetoothInfo) {

            }

            @Override
            public void onStopScanBluetoothDevice() {

            }

            @Override
            public void onConnectBluetoothDevice(BluetoothDeviceInfo deviceInfo) {

            }

            @Override
            public void onDisconnectBluetoothDevice(BluetoothDeviceInfo deviceInfo) {

            }

            @Override
            public void getCurBluetoothDevice() {

            }

            @Override
            public void routeTo(String url, boolean unaddParams, boolean showNavigation, String requestHeader, boolean statusBarTextColorLight, boolean isImmersion) {

            }

            @Override
            public void startPrint(BluetoothPrintInfo bluetoothPrintInfo) {

            }

            @Override
            public void toRecharge(RechargeInfo rechargeInfo, CompletionHandler<String> handler) {

            }
        });
        // The proxy is set up before the first page load.
        mWebView.init();
        mWebView.loadUrl(url);
        // Highlights the privacy tab to match the initial page.
        changeTitleStatus(true);
    }

    private void loadAgreement(String url, boolean isSecret) {
        // Ignores tab clicks that arrive before the web view wrapper exists.
        if (mWebView == null) {
            return;
        }
        mWebView.loadUrl(url);
        changeTitleStatus(isSecret);
    }

    /**
     * Keeps the two tabs opposite. For example, with true the privacy tab gets the main colour,
     * bold text and the selected state, while the user tab gets the default colour, normal text
     * and no selection.
     */
    private void changeTitleStatus(boolean isSecret) {
        setTitleStatus(secretTitleTv, isSecret);
        setTitleStatus(userTitleTv, !isSecret);
        secretTitleTv.setSelected(isSecret);
        userTitleTv.setSelected(!isSecret);
    }

    private void setTitleStatus(TextView textView, boolean isSelect) {
        // The selected state, set separately by the caller, lets state-based drawables follow the
        // same choice.
        textView.setTextColor(getResources().getColor(isSelect ? R.color.app_main_color : R.color.txt_default_color));
        textView.setTypeface(Typeface.defaultFromStyle(isSelect ? Typeface.BOLD : Typeface.NORMAL));
    }

    private void showPromptDialog() {
        // Listeners are attached once, when the dialog is built; later declines only show the same
        // dialog again.
        if (agreeDialog == null) {
            agreeDialog = new CommonDialog(this).setDialogTitle(R.string.agreement_prompt_title)
                    .setContent(R.string.agreement_prompt_content)
                    .setCancelMsg("退出App")
                    .setOkMsg("同意").setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses the dialog before finishing, then asks the application to
                            // close the remaining activities, passing this one.
                            agreeDialog.dismiss();
                            finish();
                            RootApplication.getInstance().exitAllActivity(AgreementActivity.this);
                        }
                    }).setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog's ok button runs the same consent path as the agree
                            // button.
                            agreeAgreement();
                        }
                    });
        }
        agreeDialog.showDefaultDialog();
    }

    /**
     * Saves the agreement version and the read flag first. It then starts push with this activity
     * as context, copies the audio files and initializes the Baidu map SDK with the application
     * context.
     */
    private void agreeAgreement() {
        //同意之后更新读取协议的版本号
        SSPreference.getInstance(RootApplication.getInstance()).updateLocalReadAgreementVersion();
        SSPreference.getInstance(RootApplication.getInstance()).setAgreementHasRead();
        SSPushManager.getInstance().init(this);
        SSFileManager.copyAudioFile();
        SDKInitializer.initialize(RootApplication.getInstance());

        // Only this path sets RESULT_OK. The exit path finishes without a result, so the caller
        // gets the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
        // Called after finish so the closing uses the dialog exit animation and no enter
        // animation.
        overridePendingTransition(0, R.anim.dialog_exit);
    }

    @Override
    protected void onRefreshLoadView() {
        super.onRefreshLoadView();
        // On a load-view refresh, reloads whichever agreement page is currently shown.
        mWebView.reLoad();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back stops the user from dismissing the screen without agreeing or exiting
        // through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against destruction before initWebView ran.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected int getAnimationId() {
        // The window uses the dialog-style animation, matching the dialog exit animation used on
        // agree.
        return R.style.dialog_activity_animation;
    }
}
