/*
 * Collects the pictures of a photo answer, each with a key for the caller and the uploaded image's
 * url. The list is set whole through setPics.
 */
package com.ixrelin.esong.entity;

import java.util.List;

/**
 * Answer of common.takePhotos: {pics: [{key, url}]}, one entry per uploaded picture.
 */
public class TakePhotoResp {

    private List<PictureInfo> pics;

    public void setPics(List<PictureInfo> pics) {
        this.pics = pics;
    }

    public static class PictureInfo {
        public String key;//返回给前端的 Key
        public String url;//上传后的图片地址
    }
}
