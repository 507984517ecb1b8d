/*
 * Downloads an app update APK and hands it to the system installer. start() packs an UpdateInfo
 * into an ACTION_DOWNLOAD intent, and onStartCommand unpacks it and calls downloadApk, which names
 * the target file and starts the request through CommonRequestsManager. The download callback
 * builds a progress notification with id 2 on its first event and refreshes it once per whole
 * percent. On completion or error it clears that notification, reports through loadCallback and
 * stops the service. Success ends in installApk opening the file as a package archive; failure
 * shows a toast and calls SysAdaptiveUtils.startUpdateServiceNotify.
 */
package com.ixrelin.esong.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.entity.UpdateInfo;
import com.ixrelin.esong.manager.SSFileManager;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.request.CommonRequestsManager;
import com.ixrelin.esong.utils.SysAdaptiveUtils;
import com.ixrelin.esong.widget.CustomToast;
import com.ixrelin.sdk.ssnetworking.callback.DownloadProgressCallback;

import java.io.File;

public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getSimpleName();
    /**
     * Created in the download callback's onStart and reused by onProgress, so onProgress depends
     * on onStart having run first.
     */
    private NotificationCompat.Builder mBuilder;

    private static final String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";

    private static final String EXTRA_PARAM_URL = "EXTRA_PARAM_URL";

    private NotificationManager notificationManager;
    private LocalBinder mLocalBinder = new LocalBinder();
    /**
     * True from the download's onStart until onComplete or onError, and downloadApk returns early
     * while it is set. It is only set once onStart fires, not when the request is issued.
     */
    private boolean isDownLoading = false;

    /**
     * Lets a client in the same process that binds to the service reach the UpdateService object
     * itself.
     */
    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }

    }

    public static void start(Context context,UpdateInfo updateInfo) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("update_info", updateInfo);
        intent.setAction(ACTION_DOWNLOAD);
        SysAdaptiveUtils.startService(context,intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mLocalBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SSLogManager.d(TAG,"onStartCommand");
        // With START_STICKY the system may restart the service with a null intent, and this check
        // skips that case.
        if (intent != null) {
            final String action = intent.getAction();
            // A null value in a String switch would throw, so a null action is mapped to the empty
            // string, which matches no case and is ignored.
            switch (action ==null ? "" : action) {
                case ACTION_DOWNLOAD:
                    UpdateInfo updateInfo = (UpdateInfo) intent.getSerializableExtra("update_info");
                    downloadApk(updateInfo);
                    break;
            }
        }
        return START_STICKY;
    }

    public interface LoadCallback {
        void succ(String filePath);

        void fail();
    }

    /**
     * This is the only callback the download path uses. Success passes the built file path to
     * installApk with the application context, and failure covers both an empty url and a download
     * error.
     */
    private LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void succ(String filePath) {
            installApk(RootApplication.getInstance(), filePath);
        }

        @Override
        public void fail() {
            CustomToast.showLong("下载失败,请重试");
            SysAdaptiveUtils.startUpdateServiceNotify(UpdateService.this);
        }
    };

    private void downloadApk(final UpdateInfo updateInfo) {
        String url = updateInfo.getUrl();
        SSLogManager.e(TAG, "download url = " + url);
        if (isDownLoading) {
            return;
        }
        // An empty or null url fails at once without touching isDownLoading or posting any
        // notification.
        if (TextUtils.isEmpty(url)) {
            if (loadCallback != null) {
                loadCallback.fail();
            }
            return;
        }

        String folder = SSFileManager.provideAppDownloadDir();
        CustomToast.showLong("开始下载易送,点击通知栏可查看下载进度");
        // For example, versionName 2.3.1 at time 1234567 gives esong_2.3.1_1234567.apk, so each
        // attempt writes to a file name of its own.
        final String filename = "esong_"+updateInfo.getVersionName() + "_" + System.currentTimeMillis();
        final String fileNameWithExtra = filename + ".apk";
        final String filePath = folder + File.separator + fileNameWithExtra;
        CommonRequestsManager requestsManager = new CommonRequestsManager(TAG);
        // The callback receives the folder and the file name separately, while filePath rebuilds
        // the same full path for installApk.
        requestsManager.downLoadFile(url, new DownloadProgressCallback(folder, fileNameWithExtra) {
        private int lastProgress;

            @Override
            public void onError(com.ixrelin.sdk.ssnetworking.Error error) {
                isDownLoading = false;
                // Below Android 8.0 the progress notification was posted with notify and is
                // cancelled here. From 8.0 it was the foreground notification, which this handler
                // does not remove explicitly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    notificationManager.cancel(2);
                }
                if (UpdateService.this.loadCallback != null) {
                    UpdateService.this.loadCallback.fail();
                }
                UpdateService.this.stopSelf();
            }

            @Override
            public void onComplete() {
                isDownLoading = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From 8.0, stopForeground(true) removes the foreground notification. Older
                    // versions cancel the plain notification under the same id 2.
                    stopForeground(true);
                } else {
                    notificationManager.cancel(2);
                }
                if (UpdateService.this.loadCallback != null) {
                    // The installer is started before stopSelf, from the application context,
                    // which is why installApk adds FLAG_ACTIVITY_NEW_TASK.
                    UpdateService.this.loadCallback.succ(filePath);
                }
                UpdateService.this.stopSelf();
            }

            @Override
            public void onResponse(File file) {

            }

            @Override
            public void onStart() {
                SSLogManager.e(TAG, "onStart");
                isDownLoading = true;
                // From Android 8.0 a notification needs a channel, so the high-importance download
                // channel is created on each download start before the builder is bound to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0
                    NotificationChannel channel = new NotificationChannel("notify_channelId_download", "下载进度提醒", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                    mBuilder = new NotificationCompat.Builder(UpdateService.this, "notify_channelId_download");
                } else {
                    mBuilder = new NotificationCompat.Builder(UpdateService.this);
                }
                mBuilder.setContentTitle("易送更新")
                        .setContentText("开始下载")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setOnlyAlertOnce(true)
                        .setSmallIcon(R.drawable.app_icon);
            }

            @Override
            public void onProgress(float progress) {
                // Truncates the fraction to a whole percent, so 0.237 becomes 23. The notification
                // is rebuilt and posted only when that number changes, which limits a run to about
                // 101 updates.
                int currentPos = (int) (100 * progress);
                //减少刷新率
                if (lastProgress != currentPos) {
                  lastProgress = currentPos;
                  SSLogManager.e(TAG, "update progress =" + currentPos+"%");
                  mBuilder.setProgress(100, currentPos, false);
                  mBuilder.setContentText("下载中... " + currentPos+"%");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0
                        // From 8.0 the progress is posted through startForeground, which also
                        // keeps the service in the foreground during the download.
                        startForeground(2, mBuilder.build());
                    } else {
                        notificationManager.notify(2, mBuilder.build());
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SSLogManager.d(TAG, "onDestroy");
    }

    /**
     * @param context
     * @param filePath 安装路径
     */
    public void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            PackageManager pm = context.getPackageManager();
            // The package's own uid goes into EXTRA_UID. If the lookup throws, the intent is still
            // sent without it.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            intent.putExtra(Intent.EXTRA_UID, info.applicationInfo.uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read and write grants let the installer open the uri that SSFileManager.getFileUri
        // returns for the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        File file = new File(filePath);
        Uri uri = SSFileManager.getFileUri(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        SSLogManager.d("ApkInstall", file.getAbsolutePath());
        context.startActivity(intent);
    }
}
