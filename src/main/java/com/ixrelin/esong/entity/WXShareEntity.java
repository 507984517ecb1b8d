/*
 * Serializable description of one WeChat share: ids, texts, image and target URLs, a path, a
 * platform code, a share type code and a mini program type code. WeChatShareFactory.sendReq reads
 * it. Platform 2 launches a mini program directly, while other platforms build a message whose
 * kind follows shareType.
 */
package com.ixrelin.esong.entity;

import java.io.Serializable;

public class WXShareEntity implements Serializable {

    // 分享id
    private String shareId;
    // 标题
    private String shareTitle;
    // 内容
    private String shareContent;
    // 图标
    private String image;
    // 分享链接
    private String targetUrl;
    // 查询参数
    private String path;

    //分享平台 2:打开小程序，3:朋友圈，4:会话
    private int platform;
    /**
     * 0：web分享
     * 1：文字分享
     * 2：图片分享
     * 3：小程序分享
     * 5：视频分享
     * 6：音频分享
     */
    private int shareType;



    /**
     * 小程序类型 0测试版，1体验版，其他正式版
     */
    private int miniprogramType;

    /**
     * For both mini program launches and mini program shares, this value goes into the request's
     * userName field.
     */
    public String getShareId() {
        return shareId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getImage() {
        return image;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * Serves as the mini program page path, and for video and music shares it becomes the media
     * URL.
     */
    public String getPath() {
        return path;
    }

    public int getPlatform() {
        return platform;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getMiniprogramType() {
        return miniprogramType;
    }

    public void setMiniprogramType(int miniprogramType) {
        this.miniprogramType = miniprogramType;
    }

    /**
     * Returns the fixed serialVersionUID declared below, which standard Java serialization
     * compares when reading stored instances back.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    private static final long serialVersionUID = 9100643146861172229L;
}
