/*
 * Serializable settings for obtaining one picture. They cover a type code, whether an album entry
 * is offered, watermark text, a picture name, a phone tip and whether the original size is wanted.
 * Each field has a getter and a setter and starts at its Java default.
 */
package com.ixrelin.esong.entity;

import java.io.Serializable;

public class PictureObtainInfo implements Serializable {

    // 照片类型
    public static final int TYPE_CREDENTIALS = 1; // 证件照

    private int type;			// 照片类型
    private boolean needAlbum;	// 是否显示从相册获取图片入口
    private String waterMark;	// 水印
    private String name;        //图片名字

    private String phoneTip;    //图片需要手机号

    public boolean isOriginalSize() {
        return isOriginalSize;
    }

    public void setOriginalSize(boolean originalSize) {
        isOriginalSize = originalSize;
    }

    /**
     * Defaults to false until setOriginalSize(true) is called, and its accessors are declared
     * above the field.
     */
    private boolean isOriginalSize;//是否需要原图

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNeedAlbum() {
        return needAlbum;
    }

    public void setNeedAlbum(boolean needAlbum) {
        this.needAlbum = needAlbum;
    }

    public String getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneTip() {
        return phoneTip;
    }

    public void setPhoneTip(String phoneTip) {
        this.phoneTip = phoneTip;
    }

}
