/*
 * Builds the app's folder layout under its files directory: an "esong" root with subfolders for
 * map data, downloads (holding pic and app), the image cache and audio. It also copies bundled
 * alert sounds from assets into the audio folder. Paths are joined by FileUtils, and the cache and
 * audio getters also ask it to create a .nomedia file so media scanners skip those folders.
 * getFileUri turns a file into a Uri that other apps can open.
 */
package com.ixrelin.esong.manager;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class SSFileManager {
    private static final String APP_FOLDER = "esong";
    private static final String BAIDU_MAP = "bdmap";
    private static final String DOWNLOAD_PATH = "download";
    private static final String PIC_SAVE_DIR = "pic";
    private static final String APP_SAVE_DIR = "app";
    private static final String PIC_CACHE_DIR = "imageCache";
    private static final String AUDIO_SAVE_DIR = "audio";

    private static String provideAppFolder() {
        return FileUtils.getInstance().getFilePath(FileUtils.getInstance().getAppFilesPath(RootApplication.getInstance()), APP_FOLDER);
    }

    private static String provideRelativeFolder(String name) {
        return FileUtils.getInstance().getFilePath(provideAppFolder(), name);
    }

    private static String provideRelativeFolder(String parent, String name) {
        return FileUtils.getInstance().getFilePath(parent, name);
    }

    /**
     * 获取地图路径
     */
    public static String provideMapFolder() {
        return provideRelativeFolder(BAIDU_MAP);
    }

    /**
     * Copies the eight bundled alert clips. Each copy is skipped when the file already exists, so
     * calling this again is cheap.
     */
    public static void copyAudioFile() {
        copyAudioFile("auto_receive_order.mp3");        // 订单自动接单
        copyAudioFile("cancel_order.mp3");              // 订单取消
        copyAudioFile("network_error.mp3");             // 网络异常
        copyAudioFile("new_order.mp3");                 // 订单提醒
        copyAudioFile("print_error.mp3");               // 打印失败
        copyAudioFile("refund.mp3");                    // 退款
        copyAudioFile("timeout_error.mp3");             // 超时异常
        copyAudioFile("urge.mp3");                      // 催单
    }

    /**
     * 对应的音频路径是否存在
     *
     * @param fileName
     * @return 存在时返回完整路径，否则返回空字符串
     */
    public static String isAudioExist(String fileName) {
        // Returns the full path when the file exists and "" otherwise; for example, before
        // copyAudioFile has run for "urge.mp3" the result is "".
        if (FileUtils.getInstance().isFileExist(getAudioFullPath(fileName))) {
            return getAudioFullPath(fileName);
        }
        return "";
    }

    public static String getAudioFullPath(String fileName) {
        return provideAudioDir() + File.separator + fileName;
    }

    /**
     * 复制音频文件
     *
     * @param fileName
     * @return 音频文件完整路径
     */
    public static String copyAudioFile(String fileName) {
        // An existing file is never overwritten, so changing an asset to a new clip with the same
        // name does not update a file that was already copied.
        String audioPath = provideAudioDir() + File.separator + fileName;

        if (FileUtils.getInstance().isFileExist(audioPath)) {
            return audioPath;
        }

        try {
            FileUtils.getInstance().copyFile(RootApplication.getInstance().getAssets().open(fileName), audioPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return audioPath;
    }

    /**
     * 获取下载路径
     */
    public static String provideDownloadDir() {
        return provideRelativeFolder(DOWNLOAD_PATH);
    }

    public static String providePicCacheDir() {
        String path = provideRelativeFolder(PIC_CACHE_DIR);
        FileUtils.getInstance().createFile(path, ".nomedia");
        return path;
    }

    public static String providePicSaveDir() {
        // Nests the pic folder inside the download folder rather than the app root;
        // provideAppDownloadDir does the same for app.
        return provideRelativeFolder(provideDownloadDir(), PIC_SAVE_DIR);
    }

    public static String provideAppDownloadDir() {
        return provideRelativeFolder(provideDownloadDir(), APP_SAVE_DIR);
    }

    public static String provideAudioDir() {
        String path = provideRelativeFolder(AUDIO_SAVE_DIR);
        FileUtils.getInstance().createFile(path, ".nomedia");
        return path;
    }

    public static Uri getFileUri(File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(RootApplication.getInstance(), "net.iyisong.merchant.fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }
}
