/*
 * Defines the two sides of the web screen. The View side exposes UI steps such as navigation bar
 * setup, progress, loading state, camera and scan permission checks and Bluetooth scanning. The
 * Presenter side owns WebView setup, URL loading, back navigation, activity results, network
 * changes, picture capture, push handling and Bluetooth scan control.
 */
package com.ixrelin.esong.web;

import android.content.Intent;
import android.net.NetworkInfo;

import com.ixrelin.esong.BasePresenter;
import com.ixrelin.esong.BaseView;
import com.ixrelin.esong.entity.BluetoothScanInfo;
import com.ixrelin.esong.entity.PictureObtainInfo;

import java.util.HashMap;

public interface WebContract {

    interface View extends BaseView<Presenter> {

        void setNavigationBar(boolean isHide, String title, boolean statusBarTextColorLight, boolean hideRefreshButton, boolean isImmersion);

        void getLocationInfo();

        void controlNet(int type);

        void setProgressChange(int process);

        void checkCameraPermissions(PictureObtainInfo pictureObtainInfo);

        void scanCode();

        void checkScanCodePermissions();

        void setViewShowStatus(boolean isShow);

        void showLoading();

        void dismissLoading();

        void scanBluetoothDevice(BluetoothScanInfo bean);

    }

    /**
     * Only the Presenter side returns values: isLoading reports state, and goBack hands a boolean
     * back to its caller.
     */
    interface Presenter extends BasePresenter {

        void loadUrl(String url);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean isLoading();

        void loadCurrentUrl();

        void destroy();

        boolean goBack();

        void onRequestLocation();

        /**
         * The request headers arrive as a map from header name to value.
         */
        void initWebView(HashMap<String, String> headerMap);

        void netInfo(NetworkInfo networkInfo);

        void openCamera(PictureObtainInfo pictureObtainInfo);

        void chosePic(PictureObtainInfo pictureObtainInfo);

        void deniedScanCode();

        void setDefaultUrl(String defaultUrl, String schemeJS);

        void checkUpdate();

        void handlePushInfo(String custom_info);

        void sendClientId(String clientId);

        void checkNotificationOpen();

        void startScanBluetoothDevice(long duration);

        void bluetoothScanFail(int errorValue);
    }
}
