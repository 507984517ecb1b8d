/*
 * Request settings for taking or picking photos: type, album entry flag, maximum image count,
 * watermark text, a key, quality and a phone tip. Unlike PictureObtainInfo it is not Serializable,
 * and every field has a plain getter and setter.
 */
package com.ixrelin.esong.entity;

public class TakePhotoReq{

    private int type;//图片类型
    private boolean needAlbum;//是否显示打开相册选择图片的入口
    /**
     * Zero until set, and nothing here keeps it positive.
     */
    private int maxImageCount;//最大选择图片数量
    private String waterMark;//水印文字
    
	/**
	 * 返回给前端的对应 Key 
	 * 
	 */
	private String key;

	/**
	 * No range is enforced, and a request that never calls setQuality leaves it at zero.
	 */
	private int quality;
    private String phoneTip;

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

	public int getMaxImageCount() {
		return maxImageCount;
	}

	public void setMaxImageCount(int maxImageCount) {
		this.maxImageCount = maxImageCount;
	}

	public String getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(String waterMark) {
		this.waterMark = waterMark;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

    public String getPhoneTip() {
        return phoneTip;
    }

    public void setPhoneTip(String phoneTip) {
        this.phoneTip = phoneTip;
    }
}
