/*
 * Turns WebView events and JavaScript calls from the loaded page into calls on a single
 * WebViewProxy.Callback. Three WebView hooks (download listener, chrome client and view client)
 * pass downloads, title, progress, page lifecycle, SSL and URL-loading events on unchanged. Three
 * bridge objects expose @JavascriptInterface methods that parse the page's JSON argument with
 * org.json or Gson and read fields with defaults, then either act directly (preferences, WeChat,
 * map navigation, permission checks, EventBus) or delegate to the callback. Synchronous methods
 * reply with a Gson-serialized JSBridgeCallbackEntity, and asynchronous ones get a
 * CompletionHandler to complete or hand on.
 */
package com.ixrelin.esong.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.dialog.OpenAlbumDialog;
import com.ixrelin.esong.dsbridge.CompletionHandler;
import com.ixrelin.esong.entity.BluetoothDeviceInfo;
import com.ixrelin.esong.entity.BluetoothPrintInfo;
import com.ixrelin.esong.entity.BluetoothScanInfo;
import com.ixrelin.esong.entity.JSBridgeAppConfig;
import com.ixrelin.esong.entity.JSBridgeAppVersion;
import com.ixrelin.esong.entity.JSBridgeCallbackEntity;
import com.ixrelin.esong.entity.JSBridgeClipboard;
import com.ixrelin.esong.entity.JSBridgePermission;
import com.ixrelin.esong.entity.JSBridgeStatus;
import com.ixrelin.esong.entity.PictureObtainInfo;
import com.ixrelin.esong.entity.RechargeInfo;
import com.ixrelin.esong.entity.TakePhotoReq;
import com.ixrelin.esong.entity.TakePhotoResp;
import com.ixrelin.esong.entity.UploadFileInfo;
import com.ixrelin.esong.event.MultiPageDataEvent;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.manager.SSNaviManager;
import com.ixrelin.esong.manager.SSTakePhotoManager;
import com.ixrelin.esong.manager.SSWeChatAppletManager;
import com.ixrelin.esong.utils.BarUtils;
import com.ixrelin.esong.utils.DeviceInfoUtil;
import com.ixrelin.esong.utils.JsDataUtils;
import com.ixrelin.restructure.sdk.util.device.ScreenUtil;
import com.ixrelin.restructure.sdk.util.system.SystemUtils;
import com.ixrelin.sdk.permission.PermissionHelp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the callback. The helpers below are inner, not static nested, classes, so
 * each one has to be created through an instance, for example client.new CommonJSBridge(), and all
 * of them share that instance's callback.
 */
public class WebConfigClient {
    private final String TAG = "WebConfigClient";

    /**
     * Set only in the constructor and never reassigned. A null callback does not fail at
     * construction; it fails with a NullPointerException when the first event or bridge call
     * arrives.
     */
    private WebViewProxy.Callback mCallback;

    public WebConfigClient(WebViewProxy.Callback callback) {
        mCallback = callback;
    }

    /**
     * Hands every download request to the callback with all five arguments unchanged, so how a
     * download is handled is decided entirely there.
     */
    protected class MyDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            mCallback.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    /**
     * Forwards title changes and progress updates; the progress value is the WebView's 0 to 100
     * page-load percentage.
     */
    protected class MyChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            mCallback.onReceivedTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mCallback.onProgressChanged(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    protected class HelloWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mCallback.onPageFinished(url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            mCallback.onPageCommitVisible(url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mCallback.onPageStarted(url, favicon);
        }

        /**
         * Only the legacy overload with an int error code is overridden here, so the callback sees
         * only the errors the WebView routes to this variant.
         */
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            mCallback.onReceivedError(errorCode, description, failingUrl);
        }

        /**
         * The superclass runs first, and WebViewClient's default reaction to an SSL error is to
         * cancel the handler. The callback therefore receives a handler whose load has already
         * been cancelled.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            mCallback.onReceivedSslError(handler, error);
        }

        /**
         * The callback's boolean decides the load: true stops the WebView from loading the URL
         * itself, and false lets it load normally. Only the String overload is overridden.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return mCallback.shouldOverrideUrlLoading(url);
        }

    }

    /**
     * Methods that take only an argument reply synchronously with a JSON string. Methods that also
     * take a CompletionHandler return nothing and answer, if at all, through that handler or
     * through the callback they pass it to.
     */
    public class CommonJSBridge {
        /**
         * 路由跳转
         */
        @JavascriptInterface
        public String routeTo(Object data) {
            try {
                String url = "";
                boolean unaddParams = false;
                boolean showNavigation = false;
                JSONArray requestHeaderArray = null;
                boolean statusBarTextColorLight = false;
                boolean isImmersion = true;

                // A null or empty argument skips parsing, which leaves url empty and isImmersion
                // true. Once JSON is present, isImmersion and statusBarTextColorLight read false
                // unless the page sends them, because optBoolean without a default returns false.
                // For example, {"url":"a"} routes to "a" with isImmersion false.
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    JSONObject dataJson = new JSONObject(data.toString());
                    url = dataJson.optString("url");
                    unaddParams = dataJson.optBoolean("unaddParams", false);
                    showNavigation = dataJson.optBoolean("showNavigation", false);
                    requestHeaderArray = dataJson.optJSONArray("requestHeader");
                    statusBarTextColorLight = dataJson.optBoolean("statusBarTextColorLight");
                    isImmersion = dataJson.optBoolean("isImmersion");
                }
                String requestHeader = "";
                // The header array is passed on as its JSON text, so [{"k":"v"}] arrives as that
                // same string; with no array the callback gets an empty string.
                if (requestHeaderArray != null) {
                    requestHeader = requestHeaderArray.toString();
                }
                mCallback.routeTo(url, unaddParams, showNavigation, requestHeader, statusBarTextColorLight, isImmersion);
            } catch (Exception e) {
            }
            // Any exception, from parsing or from the callback, is dropped at this point. The page
            // therefore always receives a freshly built default entity, whether or not routing
            // happened.
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            return new Gson().toJson(entity);
        }

        /**
         * 关闭页面
         */
        @JavascriptInterface
        public String closePage(Object data) {
            mCallback.closePage();
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            return new Gson().toJson(entity);
        }

        /**
         * 保存商户信息
         */
        @JavascriptInterface
        public String pushMerchantInfo(Object data) {
            try {
                System.out.println(data);
                // The argument has to be a String for this cast. Malformed JSON is printed and
                // leaves all three preferences untouched. Missing keys are stored as empty strings
                // and overwrite earlier values, so {"cityCode":"10"} sets the city to "10" and
                // clears secCityId and merchantId.
                JSONObject jsonObject = new JSONObject((String) data);
                String cityCode = jsonObject.optString("cityCode", "");
                String secCityCode = jsonObject.optString("secCityCode", "");
                String merchantId = jsonObject.optString("merchantId", "");

                SSPreference.getInstance(mCallback.getContext()).setCityId(cityCode);
                SSPreference.getInstance(mCallback.getContext()).setSecCityId(secCityCode);
                SSPreference.getInstance(mCallback.getContext()).setMerchantId(merchantId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            return new Gson().toJson(entity);
        }

        /**
         * 获取系统剪切板内容
         */
        @JavascriptInterface
        public String getClipboard(Object data) {
            // The clipboard is read through the callback's context at the moment of the call, and
            // the text goes back in the reply's data field.
            JSBridgeClipboard clipboard = new JSBridgeClipboard();
            clipboard.setText(SystemUtils.getClipboardContent(mCallback.getContext()));

            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            entity.setData(clipboard);
            Log.d("===========", new Gson().toJson(entity));
            return new Gson().toJson(entity);
        }

        /**
         * 网络状态切换
         */
        @JavascriptInterface
        public void switchNetworkStatus(Object data, CompletionHandler<String> completionHandler) {
            try {
                // A missing type reads as 0. The handler goes to the callback, which is left to
                // complete it; if parsing fails, the handler is not completed here.
                JSONObject jsonObject = new JSONObject((String) data);
                int type = jsonObject.optInt("type");
                mCallback.switchNetworkStatus(type, completionHandler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置隐私协议版本号
         */
        @JavascriptInterface
        public void setAgreementVersions(Object params, CompletionHandler<String> completionHandler) {
            try {
                JSONObject jsonObject = new JSONObject((String) params);
                String secretAgreementVersion = jsonObject.optString("secretAgreementVersion", "");
                String userAgreementVersion = jsonObject.optString("userAgreementVersion", "");
                // The two versions are stored joined by a hyphen, so "3" and "5" give "3-5", and
                // two missing values give just "-".
                SSPreference.getInstance(RootApplication.getInstance()).setCurrentAgreementVersion(secretAgreementVersion + "-" + userAgreementVersion);
                // The local read version is updated only while none is stored yet; once a value
                // exists, this method leaves it alone.
                if (TextUtils.isEmpty(SSPreference.getInstance(RootApplication.getInstance()).getReadAgreementVersion())) {
                    SSPreference.getInstance(RootApplication.getInstance()).updateLocalReadAgreementVersion();
                }
                SSLogManager.d(TAG, "设置隐私版本，隐私版本=" + secretAgreementVersion + " 用户协议版本=" + userAgreementVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 微信小程序SDK初始化
         */
        @JavascriptInterface
        public String initWeChatService(Object params) {
            // The status becomes 200 only when the manager's init returns true for the parsed
            // appId. A parse failure or a false result gives -1, and a missing appId is passed on
            // as an empty string.
            boolean isSuccess = false;
            try {
                JSONObject jsonObject = new JSONObject((String) params);
                String appId = jsonObject.optString("appId", "");
                isSuccess = SSWeChatAppletManager.getInstance().init(RootApplication.getInstance().getApplicationContext(), appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            entity.setStatus(isSuccess ? 200 : -1);
            return new Gson().toJson(entity);
        }

        /**
         * 打开微信客服
         */
        @JavascriptInterface
        public String openWeChatCustomerService(Object params) {
            // The reply carries the starting value 2 only when parsing fails. Otherwise the status
            // is whatever openWeChatCustomerService returns, with missing fields passed as empty
            // strings.
            int resultStatus = 2;
            try {
                JSONObject jsonObject = new JSONObject((String) params);
                String appId = jsonObject.optString("appId", "");
                String companyId = jsonObject.optString("companyId", "");
                String customerServiceUrl = jsonObject.optString("customerServiceUrl", "");
                resultStatus = SSWeChatAppletManager.getInstance().openWeChatCustomerService(RootApplication.getInstance().getApplicationContext(), appId, companyId, customerServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            entity.setStatus(resultStatus);
            return new Gson().toJson(entity);
        }

        /**
         * 获取状态栏高度和是否全面屏
         */
        @JavascriptInterface
        public String getAppConfig(Object params) {
            // The entity is created before the try so that a failure in the screen queries still
            // produces a reply, just without data. The status bar height is converted from pixels
            // to density-independent pixels before it is sent.
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            try {
                JSBridgeAppConfig jsBridgeAppConfig = new JSBridgeAppConfig();
                jsBridgeAppConfig.setFullScreen(ScreenUtil.isFullScreen(RootApplication.getInstance()));
                jsBridgeAppConfig.setStatusBarHeight(ScreenUtil.px2dip(RootApplication.getInstance(), BarUtils.getStatusBarHeight()));

                entity.setData(jsBridgeAppConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new Gson().toJson(entity);
        }

        /**
         * 获取手机系统和版本号
         */
        @JavascriptInterface
        public String getAppVersion(Object params) {
            // The platform is always "android", and the version is the app's version name from
            // DeviceInfoUtil.
            JSBridgeAppVersion jsBridgeAppVersion = new JSBridgeAppVersion();
            jsBridgeAppVersion.setPlatform("android");
            jsBridgeAppVersion.setVersion(DeviceInfoUtil.getVersionName());
            Log.d("=======>", DeviceInfoUtil.getVersionName());
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            entity.setData(jsBridgeAppVersion);
            return new Gson().toJson(entity);
        }

        @JavascriptInterface
        public String webConfig(Object params) {

            try {
                Log.d("----------------", new Gson().toJson(params));
                // String.valueOf turns a null argument into "null", which fails to parse. That
                // failure, like any other exception here, makes the method return an empty string
                // instead of an entity. isImmersion defaults to false, the other flags read false
                // when missing, and a missing title reads as empty.
                JSONObject jsonObject = new JSONObject(String.valueOf(params));
                boolean hideNav = jsonObject.optBoolean("hideNav");
                String title = jsonObject.optString("title");
                boolean statusBarTextColorLight = jsonObject.optBoolean("statusBarTextColorLight");
                boolean hideRefreshButton = jsonObject.optBoolean("hideRefreshButton");
                boolean isImmersion = jsonObject.optBoolean("isImmersion", false);
                mCallback.setNavigationBar(hideNav, title, statusBarTextColorLight, hideRefreshButton, isImmersion);

                JSBridgeStatus jsBridgeStatus = new JSBridgeStatus();
                jsBridgeStatus.setPlatform("android");
                // The navigation bar is configured first. The reply then carries the platform and
                // a status bar height taken from ScreenUtil through the callback's context,
                // converted to dp.
                jsBridgeStatus.setStatusBarHeight(ScreenUtil.px2dip(mCallback.getContext(), ScreenUtil.getStatusBarHeight(mCallback.getContext())));
                JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
                entity.setData(jsBridgeStatus);
                Log.d("=======>", new Gson().toJson(entity));
                return new Gson().toJson(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * 设置中心
         */

        @JavascriptInterface
        public void openSetting(Object params, CompletionHandler<String> completionHandler) {
            try {
                // A missing permissionType reads as 0, and the handler is passed to the callback
                // to complete.
                JSONObject jsonObject = new JSONObject((String) params);
                int permissionType = jsonObject.optInt("permissionType");
                mCallback.openAppSetting(permissionType, completionHandler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getAuthStatus(Object params) {
            // The value 999 survives only when the argument cannot be parsed; a parsed object
            // without permissionType yields 0. Neither value matches a case below, so on API 23
            // and above such a reply carries the type with no permission status set.
            int permissionType = 999;
            try {
                JSONObject jsonObject = new JSONObject((String) params);
                permissionType = jsonObject.optInt("permissionType");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSBridgePermission jsBridgePermission = new JSBridgePermission();
            jsBridgePermission.setPermissionType(permissionType);

            // Before Android 6.0, permissions are granted at install time, so status 2 is reported
            // for every type without any check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                List<String> permissionNames = new ArrayList<>();

                // Types 1 and 4 both map to the same pair of location permissions. Any unlisted
                // type leaves the list empty.
                switch (permissionType) {
                    case 1:
                    case 4:
                        //获取位置
                        permissionNames.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        permissionNames.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        break;
                    case 3:
                        //外部存储器
                        permissionNames.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        permissionNames.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 2:
                        //相机
                        permissionNames.add(Manifest.permission.CAMERA);
                        break;
                    case 5:
                        //日历
                        permissionNames.add(Manifest.permission.READ_CALENDAR);
                        permissionNames.add(Manifest.permission.WRITE_CALENDAR);
                        break;
                    case 6:
                        //联系人
                        permissionNames.add(Manifest.permission.READ_CONTACTS);
                        permissionNames.add(Manifest.permission.WRITE_CONTACTS);
                        permissionNames.add(Manifest.permission.GET_ACCOUNTS);
                        break;
                    case 7:
                        //麦克风
                        permissionNames.add(Manifest.permission.RECORD_AUDIO);
                        break;
                    case 8:
                        //发送短信权限
                        permissionNames.add(Manifest.permission.SEND_SMS);
                        break;
                    case 9:
                        //读取短信记录
                        permissionNames.add(Manifest.permission.READ_SMS);
                        break;
                    case 10:
                        //读取手机状态和识别码
                        permissionNames.add(Manifest.permission.READ_PHONE_STATE);
                        break;
                    case 11:
                        //拨打电话
                        permissionNames.add(Manifest.permission.CALL_PHONE);
                        break;
                }

                // Status 2 means granted and 3 means not granted. For example,
                // {"permissionType":2} checks only CAMERA and reports 2 or 3.
                if (permissionNames.size() > 0) {
                    boolean grant =
                            checkPermission(mCallback.getContext(), permissionNames);

                    jsBridgePermission.setPermissionStatus(grant ? 2 : 3);
                }
            } else {
                jsBridgePermission.setPermissionStatus(2);
            }
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            entity.setData(jsBridgePermission);
            return new Gson().toJson(entity);
        }

        /**
         * 拍照
         */
        @JavascriptInterface
        public void takePhoto(Object params, CompletionHandler<String> completionHandler) {
            try {
                // Missing key and phoneTip become empty strings, and a missing isOriginalSize
                // becomes false. The watermark is always empty. The request goes to the callback's
                // chosePic; this method never completes the handler, and a parse failure ends the
                // call silently.
                JSONObject jsonObject = new JSONObject((String) params);
                String phoneTip = "";
                String key = jsonObject.optString("key");
                boolean isOriginalSize = jsonObject.optBoolean("isOriginalSize");
                PictureObtainInfo pictureObtainInfo = new PictureObtainInfo();
                pictureObtainInfo.setName(key);
                pictureObtainInfo.setWaterMark("");
                pictureObtainInfo.setOriginalSize(isOriginalSize);
                phoneTip = jsonObject.optString("phoneTip");
                pictureObtainInfo.setPhoneTip(phoneTip);
                mCallback.chosePic(pictureObtainInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 扫一扫
         */
        @JavascriptInterface
        public void scanCode(Object params, CompletionHandler<String> completionHandler) {
            // The handler goes straight to the callback, which is left to complete it with the
            // scan result.
            mCallback.scanCode(completionHandler);
        }

        /**
         * 拍照多张
         */
        @JavascriptInterface
        public void takePhotos(final Object jsonObj, final CompletionHandler<String> handler) {
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(jsonObj));
                String key = jsonObject.optString("key");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // JavascriptInterface methods run on a WebView background thread, so the dialog is
            // built on the UI thread through runOnUiThread. getActivity must return an activity
            // here, or the call fails before anything is shown.
            Activity mActivity = mCallback.getActivity();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null argument, or one that JsDataUtils cannot turn into a TakePhotoReq,
                    // ends the call without completing the handler.
                    if (jsonObj == null) {
                        return;
                    }

                    String reqJson = jsonObj.toString();
                    SSLogManager.e(TAG, "takePhoto req = " + reqJson);

                    final TakePhotoReq entity = JsDataUtils.parseParams(reqJson, TakePhotoReq.class);
                    if (entity == null) {
                        return;
                    }

                    // The album option is shown only when the request asks for it. The camera
                    // choice maps to take-photo type 1, the album choice to type 2, and cancelling
                    // replies with error status 20001.
                    new OpenAlbumDialog(mActivity)
                            .setAlbumVisibility(entity.isNeedAlbum())
                            .setOnAlbumListener(new OpenAlbumDialog.OpenAlbumListener() {
                                @Override
                                public void onOpenCamera() {
                                    // 1: camera
                                    onTakePhoto(1);
                                }

                                @Override
                                public void onOpenAlbum() {
                                    try {
                                        // 2: album
                                        onTakePhoto(2);
                                    }catch(Exception e){e.printStackTrace();}
                                }

                                @Override
                                public void onCancel() {
                                    JSBridgeCallbackEntity jsBridgeCallbackEntity = new JSBridgeCallbackEntity();
                                    jsBridgeCallbackEntity.setErr("用户取消");
                                    jsBridgeCallbackEntity.setStatus(20001);
                                    handler.complete(new Gson().toJson(jsBridgeCallbackEntity));
                                }

                                // Both choices share this path, which passes the activity and the
                                // request's maximum image count to SSTakePhotoManager and answers
                                // the handler from its result.
                                private void onTakePhoto(int takePhotoType) {
                                    SSTakePhotoManager.getInstance().takePhoto(takePhotoType,
                                            mActivity, entity.getMaxImageCount(),
                                            new SSTakePhotoManager.TakePhotoResultCallback() {
                                                @Override
                                                public void onResult(List<UploadFileInfo> uploadFileInfoList) {
                                                    // A non-empty list becomes pics whose keys are
                                                    // finalKey followed by the index indexOf finds, each
                                                    // paired with its file URL, so two files give
                                                    // finalKey0 and finalKey1. A null or empty list
                                                    // replies with status 20003 instead.
                                                    if (null != uploadFileInfoList && uploadFileInfoList.size() > 0) {
                                                        TakePhotoResp takePhotoResp = new TakePhotoResp();
                                                        ArrayList<TakePhotoResp.PictureInfo> picturePathList = new ArrayList<>();
                                                        for (UploadFileInfo uploadFileInfo : uploadFileInfoList) {
                                                            TakePhotoResp.PictureInfo pictureInfo = new TakePhotoResp.PictureInfo();
                                                            pictureInfo.key = "finalKey" + uploadFileInfoList.indexOf(uploadFileInfo);
                                                            pictureInfo.url = uploadFileInfo.getFileUrl();
                                                            picturePathList.add(pictureInfo);
                                                        }
                                                        takePhotoResp.setPics(picturePathList);
                                                        JSBridgeCallbackEntity jsBridgeCallbackEntity = new JSBridgeCallbackEntity();
                                                        jsBridgeCallbackEntity.setData(takePhotoResp);
                                                        handler.complete(new Gson().toJson(jsBridgeCallbackEntity));
                                                    } else {
                                                        JSBridgeCallbackEntity jsBridgeCallbackEntity = new JSBridgeCallbackEntity();
                                                        jsBridgeCallbackEntity.setErr("图片上传失败");
                                                        jsBridgeCallbackEntity.setStatus(20003);
                                                        handler.complete(new Gson().toJson(jsBridgeCallbackEntity));
                                                    }
                                                }
                                            });
                                }
                            })
                            .show();
                }
            });
        }

        /**
         * 检测应用更新
         */
        @JavascriptInterface
        public String checkAppUpdate(Object params) {
            mCallback.checkAppUpdate();
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            return new Gson().toJson(entity);
        }

        @JavascriptInterface
        public String openMap(Object params) {
            try {
                // Coordinates are passed on as the strings the page sent, and the reply status is
                // the navigator's result. A null or unparsable argument falls through to status
                // -1.
                JSONObject jsonObject = new JSONObject(String.valueOf(params));
                String latitude = jsonObject.optString("latitude");
                String longitude = jsonObject.optString("longitude");
                String mapType = jsonObject.optString("mapType");
                String locationName = jsonObject.optString("locationName");
                int result = SSNaviManager.getInstance().onNavi(mCallback.getContext(), mapType, latitude, longitude, locationName);

                JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
                entity.setStatus(result);
                return new Gson().toJson(entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            entity.setStatus(-1);
            return new Gson().toJson(entity);
        }
    }

    /**
     * Unlike the other bridges, these methods take a raw JSON string, return nothing and log every
     * call through SSLogManager.e. Results reach the page only through whatever the callback does
     * afterwards.
     */
    public class MyJavascriptInterface {

        @JavascriptInterface
        public void sendPrintData(String obj) {
            SSLogManager.e(TAG,
                    "sendPrintData = " + obj);
            if (TextUtils.isEmpty(obj)) {
                return;
            }

            // Empty input has already returned. Gson throws on malformed JSON, and nothing in this
            // method catches it.
            final BluetoothPrintInfo bean =
                    new Gson().fromJson(obj, BluetoothPrintInfo.class);

            // A print job needs a non-empty data field; without one, nothing is sent to the
            // callback.
            if (bean == null || TextUtils.isEmpty(bean.getData())) {
                return;
            }

            mCallback.startPrint(bean);
        }

        @JavascriptInterface
        public void disconnectPeripheral(String obj) {
            SSLogManager.e(TAG,
                    "disconnectPeripheral = " + obj);
            if (TextUtils.isEmpty(obj)) {
                return;
            }

            final BluetoothDeviceInfo bean =
                    new Gson().fromJson(obj, BluetoothDeviceInfo.class);
            mCallback.onDisconnectBluetoothDevice(bean);
        }

        @JavascriptInterface
        public void getCurrentPeripheral() {
            SSLogManager.e(TAG, "getCurrentPeripheral");
            // Takes no argument; reporting the current device is left to the callback.
            mCallback.getCurBluetoothDevice();
        }

        @JavascriptInterface
        public void connectPeripheral(String obj) {
            SSLogManager.e(TAG,
                    "connectPeripheral = " + obj);
            if (TextUtils.isEmpty(obj)) {
                return;
            }
            final BluetoothDeviceInfo bean =
                    new Gson().fromJson(obj, BluetoothDeviceInfo.class);
            mCallback.onConnectBluetoothDevice(bean);
        }

        @JavascriptInterface
        public void stopScanBlueTooth() {
            SSLogManager.e(TAG, "stopScanBlueTooth");
            mCallback.onStopScanBluetoothDevice();
        }

        @JavascriptInterface
        public void startScanBlueTooth(String obj) {
            SSLogManager.e(TAG,
                    "startScanBlueTooth = " + obj);
            if (TextUtils.isEmpty(obj)) {
                return;
            }
            // The parsed scan settings go to the callback, which starts the scan.
            final BluetoothScanInfo bean =
                    new Gson().fromJson(obj, BluetoothScanInfo.class);
            mCallback.onScanDevice(bean);
        }
    }

    /**
     * City info and recharge answer asynchronously through the callback's handler, while
     * registerBroadcast replies at once.
     */
    public class ESongJSBridge {

        @JavascriptInterface
        public void getCityInfo(Object params, CompletionHandler<String> completionHandler) {
            mCallback.getCityInfo(completionHandler);
        }

        /**
         * 通用化注册事件监听
         */
        @JavascriptInterface
        public String registerBroadcast(Object params) {
            // The raw argument text, or "null" for a null argument, is posted on the default
            // EventBus so that any subscriber receives it. The reply is a default entity either
            // way.
            EventBus.getDefault().post(new MultiPageDataEvent(String.valueOf(params)));
            JSBridgeCallbackEntity entity = new JSBridgeCallbackEntity();
            return new Gson().toJson(entity);
        }

        /**
         * 去充值
         */
        @JavascriptInterface
        public void toRecharge(Object params, CompletionHandler<String> completionHandler) {
            RechargeInfo rechargeInfo = null;
            // Only a non-empty String is parsed. Any other argument means the callback receives a
            // null RechargeInfo together with the handler.
            if (params instanceof String && !TextUtils.isEmpty((String) params)) {
                rechargeInfo = new Gson().fromJson((String) params, RechargeInfo.class);
            }
            mCallback.toRecharge(rechargeInfo, completionHandler);
        }
    }

    /**
     * Returns false for a null context or an empty list without asking PermissionHelp;
     * getAuthStatus calls it only with a non-empty list.
     */
    private boolean checkPermission(Context context, List<String> permissionNames) {
        if (context == null || permissionNames.isEmpty()) {
            return false;
        }
        return PermissionHelp.isPermissionGranted(context, permissionNames);
    }
}
