/*
 * Parameter holder with a single link string, read through getLink.
 */
package com.ixrelin.esong.webProtocol.paramBean;

/**
 * 播放语音协议参数 {link}
 */
public class LinkEntity {
    private String link;

    public String getLink() {
        return link;
    }
}
