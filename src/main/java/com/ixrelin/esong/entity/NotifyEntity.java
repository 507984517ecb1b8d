/*
 * Holds the data of one serializable notification: title, content, a penetrate string, an id, an
 * sslink string and two flags. Only sslink and show start with non-default values, so a new
 * instance has an empty sslink, counts as shown and is not clicked.
 */
package com.ixrelin.esong.entity;

import java.io.Serializable;

public class NotifyEntity implements Serializable {

    private String title;
    private String content;
    private String penetrate;
    private int notifyId;
    /**
     * Starts as an empty string rather than null, so reading it on a new instance never yields
     * null.
     */
    private String sslink = "";
    /**
     * Defaults to true, so a notification counts as shown unless setShow(false) is called.
     */
    private boolean show = true;
    private boolean click;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSslink() {
        return sslink;
    }

    public void setSslink(String sslink) {
        this.sslink = sslink;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getPenetrate() {
        return penetrate;
    }

    public void setPenetrate(String penetrate) {
        this.penetrate = penetrate;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
