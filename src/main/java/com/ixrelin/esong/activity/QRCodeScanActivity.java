/*
 * Scans a QR code with a ZXingView camera preview and hands the decoded text back to the caller as
 * the "qrcode_scan_result" extra with RESULT_OK. An optional tip from the launching intent is
 * shown above the scanner and hidden when empty. The camera starts in onStart and stops in onStop,
 * so it runs only while the screen is visible. An empty scan result shows a toast and resumes
 * scanning instead of finishing.
 */
package com.ixrelin.esong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ixrelin.esong.R;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.router.Router;
import com.ixrelin.esong.utils.statusBarUtils.StatusBarUtils;
import com.ixrelin.esong.widget.CustomToast;

public class QRCodeScanActivity extends SSBaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    /**
     * Extra keys written by start and read back in initData.
     */
    public static final String INTENT_KEY_TIP = "key_tip";
    public static final String INTENT_KEY_DES = "key_des";

    private ZXingView mZXingView;
    private ImageView mBackIv;
    private TextView mTipTv;

    /**
     * The request code lets the caller pick up the scan result in onActivityResult.
     */
    public static void start(Context context, String tip, String des, int requestCode) {
        Router.instance()
                .activity(QRCodeScanActivity.class)
                .withString(INTENT_KEY_TIP, tip)
                .withString(INTENT_KEY_DES, des)
                .requestCode(requestCode)
                .start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        new StatusBarUtils(QRCodeScanActivity.this)
                .paddingView(R.id.top_view)
                .init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Spotting starts only after the camera is opened, and it also draws the scan frame.
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is stopped before the base onStop.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view's resources before the base class tears down.
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void findView() {
        mBackIv = findViewById(R.id.qrcode_scan_back_iv);
        mZXingView = findViewById(R.id.qrcode_scan_view);
        mTipTv = findViewById(R.id.qrcode_scan_tip_tv);
    }

    @Override
    protected void setListener() {
        mBackIv.setOnClickListener(this);
        mZXingView.setDelegate(this);
    }

    @Override
    protected void initData() {
        String tip = getIntent().getStringExtra(INTENT_KEY_TIP);
        String desStr = getIntent().getStringExtra(INTENT_KEY_DES);
        // A null or empty tip hides the tip view entirely instead of showing blank text.
        if (TextUtils.isEmpty(tip)) {
            mTipTv.setVisibility(View.GONE);
        } else {
            mTipTv.setVisibility(View.VISIBLE);
            mTipTv.setText(tip);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qrcode_scan_back_iv) {
            finish();
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        handleScanResult(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera open error is only logged; the screen stays open without a preview.
        SSLogManager.e(TAG, "打开相机出错");
    }

    private void handleScanResult(final String result) {
        SSLogManager.e(TAG, "二维码扫描结果 = " + result);
        // An empty decode keeps the screen open and calls startSpot so the user can try again.
        if (TextUtils.isEmpty(result)) {
            CustomToast.showShort("二维码识别失败！");
            mZXingView.startSpot();
        } else {
            Intent intent = new Intent();
            // Callers read the decoded text under this key.
            intent.putExtra("qrcode_scan_result", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
