/*
 * Runs the launch screen: it checks the user agreement, shows at most one full-screen ad per GMT+8
 * day, and then opens the main page. initData starts the daily ad request and, once the agreement
 * is accepted, calls showAD. showAD either goes straight on, waits three seconds on the logo, or
 * shows the ad with a one-second countdown driven by mHandler messages. The request callback,
 * showAD and the handler share mADInfo, isShowAD and isFail, so whichever of the request and
 * showAD finishes last decides what is shown. Every exit goes through startMainPage, which cancels
 * both pending messages before finishing, so no queued tick or fallback fires after it.
 */
package com.ixrelin.esong.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.entity.ADInfo;
import com.ixrelin.esong.entity.PermissionInfo;
import com.ixrelin.esong.manager.PermissionManager;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.manager.SSWebManager;
import com.ixrelin.esong.permission.OnApplyPermissionListener;
import com.ixrelin.esong.permission.PermissionConfig;
import com.ixrelin.esong.permission.PermissionStrategy;
import com.ixrelin.esong.request.CommonRequestsManager;
import com.ixrelin.esong.request.SSCallback;
import com.ixrelin.esong.utils.SettingUtils;
import com.ixrelin.esong.utils.statusBarUtils.StatusBarUtils;
import com.ixrelin.restructure.sdk.imageloader.ISSImage;
import com.ixrelin.restructure.sdk.imageloader.ImageLoadListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SplashActivity extends SSBaseActivity implements View.OnClickListener {
    private final static int MESSAGE_TO_MAIN = 0x01;                                // 切换到主页
    private final static int MESSAGE_COUNT_DOWN = 0x02;                             // 倒计时
    private final static long COUNT_DOWN_TINE = 1000;                               // 倒计时的频率
    private final static long TO_MAIN_TINE = 3 * 1000;                              // 显示广告的时间
    private ImageView ivAd;                                                          // 广告图片
    private ImageView ivLogo;                                                        // logo图片
    private TextView tvSkipInto;                                                    // 跳转到网页
    private TextView tvSkip;                                                        // 跳过
    private boolean isClick = false;                                                // 是否点击了广告
    private boolean isShowAD = false;                                               // 是否显示了广告
    /**
     * Set when the ad request fails; a later showAD then skips both the ad and the logo delay and
     * opens the main page at once.
     */
    private boolean isFail = false;
    /**
     * Filled by the ad request callback; its showSeconds is decremented in place once per
     * countdown tick, so it also holds the time left.
     */
    private ADInfo mADInfo;

    /**
     * 广告计时器
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Messages are handled on the thread that created the activity, so the view and field
        // updates below stay on that thread.
        @Override
        public boolean handleMessage(Message msg) {
            SSLogManager.d(TAG, "handleMessage");
            // MESSAGE_TO_MAIN is the three-second logo fallback; MESSAGE_COUNT_DOWN is one tick of
            // the ad countdown.
            switch (msg.what) {
                case MESSAGE_TO_MAIN:
                    Log.d(TAG, "倒计时结束进入首页");
                    startMainPage();
                    break;
                case MESSAGE_COUNT_DOWN:
                    if (mADInfo != null) {
                        // Decrement first so handleCountDown sees the new value: with showSeconds
                        // 3 the ticks leave 2, 1, then 0, and the 0 sends the user to the main
                        // page about three seconds after the ad appeared.
                        mADInfo.setShowSeconds(mADInfo.getShowSeconds() - 1);
                    }
                    handleCountDown();
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window's default background so only the splash layout is drawn.
        getWindow().setBackgroundDrawable(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On API 16 and up the layout extends under the status bar and the navigation bar is
            // hidden.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        new StatusBarUtils(this)
                .statusBarDarkFont(true, 1)
                .init();
        SSLogManager.e(TAG, "onCreate");
        setContentView(R.layout.activity_splash);
    }

    /**
     * The views must be bound before showAD runs, since it reads ivAd, ivLogo, tvSkip and
     * tvSkipInto.
     */
    @Override
    protected void findView() {
        ivAd = findViewById(R.id.iv_ad);
        ivLogo = findViewById(R.id.iv_logo);
        tvSkipInto = findViewById(R.id.skip_into_tv);
        tvSkip = findViewById(R.id.skip_btn);
    }

    @Override
    protected void setListener() {
        // Both buttons share onClick, which tells them apart by view id.
        tvSkip.setOnClickListener(this);
        tvSkipInto.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Any exception from the preferences or the request setup is printed and not rethrown.
        try {
            String cityId = SSPreference.getInstance(RootApplication.getInstance()).getCityId();
            final String secCityId = SSPreference.getInstance(RootApplication.getInstance()).getSecCityId();
            //1、每天首次进入请求接口获取广告
            if (!isToday()) {
                // The result may arrive before or after showAD first runs; the success callback
                // below handles both orders.
                new CommonRequestsManager(TAG).getAD("loadingScreen", cityId, secCityId, new SSCallback<ADInfo>() {
                    @Override
                    public void onSucc(ADInfo adInfo) {
                        mADInfo = adInfo;
                        // Cancels the 3-second logo fallback so the ad can replace it. If showAD
                        // already ran while the request was pending, it runs again to display the
                        // ad, unless the fallback already opened the main page and finished the
                        // splash. Otherwise the later showAD call picks up mADInfo.
                        if (mHandler.hasMessages(MESSAGE_TO_MAIN)) {
                            mHandler.removeMessages(MESSAGE_TO_MAIN);
                        }
                        if (isShowAD && !isFinishing()) {
                            showAD();
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String msg) {
                        // Only marks the failure: a logo fallback already queued still opens the
                        // main page after its delay, and any later showAD goes there directly.
                        isFail = true;
                        return super.onFail(errorCode, msg);
                    }
                });
            }

            //2、是否已阅读用户协议
            if (SSPreference.getInstance(RootApplication.getInstance()).isAgreementHasRead()) {
                // The stored read version must match the current one, and an empty current version
                // also counts as accepted; otherwise AgreementActivity is shown and its
                // REQUEST_SKIP_AGREEMENT result leads back to showAD in onActivityResult.
                final String agreementVesion = SSPreference.getInstance(RootApplication.getInstance()).getReadAgreementVersion();
                final String curAgreementVesion = SSPreference.getInstance(RootApplication.getInstance()).getCurrentAgreementVersion();
                // Example: read "2" with current "2" or current "" goes on to showAD; read "2"
                // with current "3" reopens the agreement.
                if (TextUtils.isEmpty(curAgreementVesion) || agreementVesion.equals(curAgreementVesion)) {
                    //进入app
                    showAD();
                } else {
                    //重新阅读
                    AgreementActivity.start(this);
                }
            } else {
                //未阅读
                AgreementActivity.start(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 是否是当天
     */
    public boolean isToday() {
        // True only when a stored ad time exists and falls within today's GMT+8 calendar day; a
        // stored value of 0 or less means no ad was ever shown.
        boolean isToday = false;
        long adTime = SSPreference.getInstance(RootApplication.getInstance()).getShowADTime();
        if (adTime > 0) {
            // The day is counted in GMT+8, for this check only.
            Calendar adCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            adCalendar.setTimeInMillis(SSPreference.getInstance(RootApplication.getInstance()).getShowADTime());
            // The time zone changes only the calendar fields, not the epoch value, so this equals
            // the stored millis.
            long stamTimeAd = adCalendar.getTime().getTime();
            Calendar todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            // Truncates the current time to midnight GMT+8, the start of today's window.
            todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            todayCalendar.set(Calendar.SECOND, 0);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);
            long stamTimeToday = todayCalendar.getTimeInMillis();
            // 86,400,000 ms, one day. Example: if today starts at T, a stored time of T +
            // 3,600,000 counts as today, while T - 1 belongs to yesterday and returns false.
            long millisecondTime = 24 * 60 * 60 * 1000;
            if (stamTimeAd >= stamTimeToday && stamTimeAd < (stamTimeToday + millisecondTime)) {
                isToday = true;
            } else {
                isToday = false;
            }
        }
        return isToday;
    }


    /**
     * 显示广告，加载首页
     */
    private void showAD() {
        // Set before any branch, so a request that succeeds later knows showAD has already been
        // reached and must run again.
        isShowAD = true;
        // A failed request or an ad already shown today means no ad and no delay.
        if (isFail || isToday()) {
            startMainPage();
        } else {
            // The request is still pending: keep the logo and open the main page after three
            // seconds, unless onSucc cancels this first.
            if (mADInfo == null) {
                // 显示Logo，延时进入首页
                mHandler.sendEmptyMessageDelayed(MESSAGE_TO_MAIN, TO_MAIN_TINE);
            } else {
                // An ad without an image URL is treated as no ad.
                if (TextUtils.isEmpty(mADInfo.getAdImageUrl())) {
                    startMainPage();
                } else {
                    // The image loads asynchronously; the logo is swapped for the ad only on
                    // success, and on failure the logo stays while the countdown still runs.
                    ISSImage.getInstance().load(this, ivAd, mADInfo.getAdImageUrl(), null, new ImageLoadListener() {
                        @Override
                        public void onLoadCompleted(Drawable resource) {
                            ivLogo.setVisibility(View.GONE);
                            ivAd.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                    // Recording the show time now makes isToday true, so later launches on the
                    // same day skip both the request and the ad.
                    SSPreference.getInstance(RootApplication.getInstance()).saveShowADTime();
                    // The link button appears only when the ad has a link URL.
                    tvSkipInto.setVisibility(TextUtils.isEmpty(mADInfo.getAdLinkUrl()) ? View.GONE : View.VISIBLE);
                    // Starts the countdown whether or not the image has finished loading.
                    handleCountDown();
                }
            }
        }
    }

    /**
     * 处理计时器
     */
    private void handleCountDown() {
        // Missing ad info or no seconds left ends the splash; otherwise the label shows the
        // seconds left and the next tick is queued one second later. Example: showSeconds 0 from
        // the server opens the main page at once.
        if (mADInfo == null || mADInfo.getShowSeconds() <= 0) {
            startMainPage();
        } else {
            tvSkip.setText(mADInfo.getShowSeconds() + "跳过");
            mHandler.sendEmptyMessageDelayed(MESSAGE_COUNT_DOWN, COUNT_DOWN_TINE);
        }
    }


    /**
     * 进入首页
     */
    private void startMainPage() {
        // Both pending messages are cancelled first, so a queued tick or fallback cannot call this
        // again after the activity finishes.
        mHandler.removeMessages(MESSAGE_TO_MAIN);
        mHandler.removeMessages(MESSAGE_COUNT_DOWN);
        SSLogManager.e(TAG, "startMainPage");
        Intent intent = getIntent();
        // If the launch intent carried extras, its "payload" string is passed on to the main page;
        // it is null when the extras lack that key.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String pushJson = bundle.getString("payload");
            SSWebManager.showMainPage(this, pushJson);
        } else {
            SSWebManager.showMainPage(this);
        }
        finish();
        // Zero animation ids remove the transition between the splash and the main page.
        overridePendingTransition(0, 0);
    }


    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed only on key down; other keys and actions get the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        SSLogManager.e(TAG, "onResume");
        super.onResume();
        // Returning from the ad link page arrives here with isClick set, so the splash moves on
        // rather than waiting on a countdown that onClick cancelled.
        if (isClick) {
            startMainPage();
        }
    }

    @Override
    protected void onDestroy() {
        SSLogManager.e(TAG, "onDestroy");
        // Drops queued messages so none reaches handleMessage after the activity is destroyed.
        mHandler.removeMessages(MESSAGE_TO_MAIN);
        mHandler.removeMessages(MESSAGE_COUNT_DOWN);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // showAD runs whatever resultCode the agreement screen returns.
            case AgreementActivity.REQUEST_SKIP_AGREEMENT: {//同意使用协议
                showAD();
            }
            break;
            case SettingUtils.REQUEST_CODE_SETTING:
                try {
                    SSLogManager.e(TAG, "open setting onActivityResult");
                    // Returning from system settings reruns initData, so the daily ad check and
                    // the agreement check start over.
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the list of permissions to explain before asking. A storage or phone-state entry is
     * added only on API 23 and up, and only on the first request or when the system says a
     * rationale should be shown.
     */
    private void startReqPermission() {
        List<PermissionInfo> deniedPermissions = new ArrayList<>();
        //1、检查存储权限
        if (!PermissionManager.isExternalStoragePermissionGranted(this)) {
            //无存储权限
            PermissionInfo storageInfo = new PermissionInfo(2,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getResources().getString(R.string.common_module_permission_storage_title),
                    getResources().getString(R.string.common_module_permission_storage_content),
                    R.drawable.common_module_ic_permission_storage);

            boolean isFirstReqPermission = SSPreference.getInstance(RootApplication.getInstance()).getFirstReqPermission();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean shouldShow = shouldShowRequestPermissionRationale(storageInfo.getName());
                if (isFirstReqPermission || shouldShow) {
                    deniedPermissions.add(storageInfo);
                }
            }
        }
        //2、检查手机权限
        if (!PermissionManager.isReadPhoneStatePermissionGranted(this)) {
            //无手机权限
            if (PermissionConfig.getInstance().isShouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                // The phone-state entry is considered only when PermissionConfig's rationale check
                // also passes.
                PermissionInfo phoneInfo = new PermissionInfo(2,
                        Manifest.permission.READ_PHONE_STATE,
                        getResources().getString(R.string.common_module_permission_phone_state_title),
                        getResources().getString(R.string.common_module_permission_storage_content),
                        R.drawable.common_module_ic_permission_storage);

                boolean isFirstReqPermission = SSPreference.getInstance(RootApplication.getInstance()).getFirstReqPermission();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean shouldShow = shouldShowRequestPermissionRationale(phoneInfo.getName());
                    if (isFirstReqPermission || shouldShow) {
                        deniedPermissions.add(phoneInfo);
                    }
                }
            }
        }

        // With nothing to ask the splash goes on to the ad. Otherwise cancelling the dialog also
        // goes to the ad, while applying starts the runtime request through the dispatcher.
        if (deniedPermissions.isEmpty()) {
            showAD();
        } else {
            PermissionStrategy.showApplyPermissionDialog(this, deniedPermissions, new OnApplyPermissionListener() {
                @Override
                public void onCancel() {
                    showAD();
                }

                @Override
                public void onApply() {
                    SplashActivityPermissionsDispatcher.showPhoneAndStorageWithPermissionCheck(SplashActivity.this);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can call showPhoneAndStorage or
        // showDeniedForPhoneAndStorage.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher when all requested permissions are granted. Clearing the
     * first-request flag means later launches add an entry only when a rationale is due.
     */
    void showPhoneAndStorage() {
        SSLogManager.e(PermissionManager.TAG, TAG + "：showPhoneAndStorage");
        SSPreference.getInstance(RootApplication.getInstance()).setFirstReqPermission(false);
        showAD();
    }

    /**
     * A denial takes the same path as a grant apart from the log line: the flag is cleared and the
     * splash continues to the ad.
     */
    void showDeniedForPhoneAndStorage() {
        SSLogManager.e(PermissionManager.TAG, TAG + "：showDeniedForPhoneAndStorage");
        SSPreference.getInstance(RootApplication.getInstance()).setFirstReqPermission(false);
        showAD();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_btn:
                // Skipping ends any countdown or logo wait and opens the main page at once.
                startMainPage();
                break;
            case R.id.skip_into_tv:
                // Does nothing without ad info. The timers are cancelled so the countdown cannot
                // leave the splash while the link page is open; onResume finishes the flow when
                // the user comes back.
                if (mADInfo != null) {
                    isClick = true;
                    mHandler.removeMessages(MESSAGE_TO_MAIN);
                    mHandler.removeMessages(MESSAGE_COUNT_DOWN);
                    SSWebManager.openNewPage(this, mADInfo.getAdLinkUrl(), false, false, "", false, true);
                }
                break;
        }
    }
}
