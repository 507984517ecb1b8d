/*
 * Holds one ad's image URL, link URL and show time in seconds. The getters and setters use those
 * longer names, while the fields keep the shorter ones (image, link and expire), and Java
 * serialization goes by the field names.
 */
package com.ixrelin.esong.entity;

import java.io.Serializable;

public class ADInfo implements Serializable {
    private String image;
    private String link;
    private int expire;

    public String getAdImageUrl() {
        return image;
    }

    public String getAdLinkUrl() {
        return link;
    }

    public int getShowSeconds() {
        return expire;
    }

    public void setAdImageUrl(String image) {
        this.image = image;
    }

    public void setAdLinkUrl(String link) {
        this.link = link;
    }

    public void setShowSeconds(int expire) {
        this.expire = expire;
    }

}
