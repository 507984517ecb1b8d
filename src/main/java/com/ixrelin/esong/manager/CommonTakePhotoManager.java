/*
 * Launches PictureSelector screens to take a photo with the camera or to pick images from the
 * album, then turns the chosen LocalMedia items back into file paths. Both flows pass the chosen
 * images to a Luban-based compress engine, which reports each source's compressed path to the
 * selector through a key-value callback. The camera flow also copies the result into the app
 * sandbox. The album flow applies a WeChat-like style built from main, title-bar and bottom-bar
 * parts. Callers receive the LocalMedia list through their own listener and can pass it to
 * getRealImagePath to get compressed paths where they exist.
 */
package com.ixrelin.esong.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.ixrelin.esong.PicassoEngine;
import com.ixrelin.esong.R;
import com.luck.picture.lib.animators.AnimationType;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.utils.SandboxTransformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 使用系统相机拍照和选照统一管理器
 */
public class CommonTakePhotoManager {

    private static final String TAG = CommonTakePhotoManager.class.getSimpleName();
    private static CommonTakePhotoManager instance;

    /**
     * Creates the shared instance lazily on the first call. The class keeps no per-instance state,
     * so every caller uses the same helper.
     */
    public static CommonTakePhotoManager getInstance() {
        if (instance == null) {
            instance = new CommonTakePhotoManager();
        }
        return instance;
    }

    /**
     * 打开摄像机拍照
     *
     * @param activity
     * @param cb
     */
    public void openCamera(Activity activity, OnResultCallbackListener<LocalMedia> cb) {
        // Opens the camera for images only. The captured photo goes through
        // ImageFileCompressEngine and MeSandboxFileEngine before cb receives the result. Unlike
        // the album flow, no UI style or image engine is set here.
        PictureSelector.create(activity)
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine(new ImageFileCompressEngine())//图片压缩
                .setSandboxFileEngine(new MeSandboxFileEngine())//是否沙盒
                .forResult(cb);
    }


    /**
     * Builds the selector theme from three style objects. Each one needs the context to resolve
     * colors and to convert dp sizes to pixels for the current screen density.
     */
    private PictureSelectorStyle getWeChatStyle(Context context) {
        // 此处使用的SelectMainStyle 主要用于基础带有主题色的样式设置
        SelectMainStyle mainStyle = new SelectMainStyle();
        mainStyle.setSelectNumberStyle(true); // 是否使用微信样式
        mainStyle.setPreviewSelectNumberStyle(false);// 预览界面选择按钮样式
        mainStyle.setPreviewDisplaySelectGallery(true);// 预览界面是否可滑动选择
        mainStyle.setSelectBackground(R.drawable.picture_wechat_num_selector);// 图片列表勾选样式
        mainStyle.setPreviewSelectBackground(R.drawable.picture_wechat_select_cb);// 预览界面勾选样式
        mainStyle.setSelectNormalBackgroundResources(R.drawable.picture_send_button_default_bg);// 确定按钮背景色
        mainStyle.setSelectNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_53575e));
        mainStyle.setSelectNormalText(R.string.ps_send);// 确定按钮文字
        mainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);// 预览底部背景色
        // The 52 dp item size is converted to pixels here; for example, it becomes 156 px on a
        // screen with density 3.0.
        mainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(context, 52));// 预览底部item大小
        mainStyle.setPreviewSelectText(R.string.ps_select);// 预览界面选择按钮文字
        mainStyle.setPreviewSelectTextSize(14);
        mainStyle.setPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));
        mainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(context, 6));
        mainStyle.setSelectBackgroundResources(R.drawable.picture_send_button_bg);// 图片列表确定按钮背景样式
        mainStyle.setSelectText(R.string.ps_send_num);// 图片列表确定按钮文字
        mainStyle.setSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));
        mainStyle.setMainListBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_black));
        mainStyle.setCompleteSelectRelativeTop(true);    // 是否选择后相对于父控件TOP对齐还是垂直居中
        mainStyle.setPreviewSelectRelativeBottom(true);// 是否预览相对于父控件Bottom还是垂直居中
        mainStyle.setAdapterItemIncludeEdge(false);// 图片item是否含有边缘

        // 头部TitleBar
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideCancelButton(true);// 是否隐藏标题栏取消按钮
        titleBarStyle.setAlbumTitleRelativeLeft(true);// 文件列表标题相对于返回键左边还是居中
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back);


        // 底部导航条
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_half_grey));
        bottomNavBarStyle.setBottomPreviewNormalText(R.string.ps_preview);
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_9b));
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomPreviewSelectText(R.string.ps_preview_num);
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));

        // The three parts only take effect once they are attached to a PictureSelectorStyle, which
        // openPhotoAlbum passes to setSelectorUIStyle.
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(mainStyle);

        return selectorStyle;
    }


    /**
     * 打开相册选择图片
     *
     * @param activity
     * @param maxSelectNum      选择图片的张数
     * @param isSingleMode      是否单选模式
     * @param cb
     */
    public void openPhotoAlbum(Activity activity, int maxSelectNum, boolean isSingleMode, OnResultCallbackListener<LocalMedia> cb) {
        // 最多选择9张
        int realMaxSelectNum = maxSelectNum > 9 ? 9 : maxSelectNum;
        // maxSelectNum is capped at 9 before use, so a request for 12 becomes 9 while 5 stays 5.
        // Values below 1 are not raised, although the minimum is still set to 1.
        // isDirectReturnSingle only matters when isSingleMode selects SINGLE.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(getWeChatStyle(activity))
                .setImageEngine(PicassoEngine.createPicassoEngine())
                .setCompressEngine(new ImageFileCompressEngine())
                .setMinSelectNum(1)// 最小选择数量
                .setMaxSelectNum(realMaxSelectNum)// 最大图片选择数量
                .setImageSpanCount(4)// 每行显示个数
                .isMaxSelectEnabledMask(true)
                .setSelectionMode(isSingleMode ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE)// 1 单选，2 多选
                .isDirectReturnSingle(true)// 单选模式下直接返回
                .isPageStrategy(true)// 分页模式
                .isAutomaticTitleRecyclerTop(true)// 连续点击快速到第一项
                .isEmptyResultReturn(false)// 不允许返回空结果
                .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)
                .isCameraRotateImage(true)// 拍照旋转图片
                .isDisplayCamera(false)// 是否显示拍照按钮?
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewFullScreenMode(true)// 预览全屏显示
                .isPreviewVideo(false)// 是否可预览视频?
                .isSelectZoomAnim(true)// 图片列表点击 缩放效果
                .isGif(false)// 是否显示 GIF 图片
                .isWebp(false)// 是否显示 WEBP 图片?
                .isBmp(false)// 是否显示 BMP图片?
                .forResult(cb);
    }


    /**
     * 自定义压缩
     */
    private static class ImageFileCompressEngine implements CompressFileEngine {

        /**
         * Compresses the source Uris with Luban using a 100 KB ignoreBy threshold. Each file is
         * reported back through call as a pair of source and result path.
         */
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            Luban.with(context).load(source).ignoreBy(100)
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Keeps the source's extension on the output name. For
                            // "/DCIM/IMG_1.png" the last dot gives ".png", so the file gets a
                            // "CMP_"-prefixed name from DateUtils plus ".png". A path without any
                            // dot gets ".jpg".
                            int indexOf = filePath.lastIndexOf(".");
                            String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".jpg";
                            return DateUtils.getCreateFileName("CMP_") + postfix;
                        }
                    })
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Local paths recognised as images are always compressed. Anything
                            // else, including http URLs, is compressed unless it is a GIF.
                            if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
                                return true;
                            }
                            return !PictureMimeType.isUrlHasGif(path);
                        }
                    }).setCompressListener(new OnNewCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String source, File compressFile) {
                            // Reports the compressed file's absolute path keyed by the original
                            // source string, so the result can be matched to its item.
                            if (call != null) {
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onError(String source, Throwable e) {
                            // A failure still calls back with the source as the key but a null
                            // path, so the item is answered rather than left without a result.
                            if (call != null) {
                                call.onCallback(source, null);
                            }
                        }
                    }).launch();
        }
    }

    /**
     * Copies each file into the app's sandbox through SandboxTransformUtils and reports the source
     * path together with the copied path. The copy runs inside this call, and nothing is reported
     * when call is null.
     */
    private static class MeSandboxFileEngine implements UriToFileTransformEngine {
        @Override
        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
            if (call != null) {
                call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
            }
        }

    }


    /**
     * Returns the compressed path when the selector marked the item as compressed, and the
     * original path otherwise.
     */
    public String getRealImagePath(LocalMedia localMedia) {
        if (localMedia.isCompressed()) {
            return localMedia.getCompressPath();
        }
        return localMedia.getPath();
    }

    /**
     * Maps each item through the single-item overload, keeping the same order. Null or empty input
     * yields a new empty list rather than null.
     */
    public List<String> getRealImagePath(List<LocalMedia> imgList) {
        List<String> paths = new ArrayList<>();
        if (imgList == null || imgList.size() == 0) {
            return paths;
        }

        for (LocalMedia media : imgList) {
            paths.add(getRealImagePath(media));
        }
        return paths;

    }


}
