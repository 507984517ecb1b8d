/*
 * Carries clipboard text as the single field of a bridge answer, filled by setText.
 */
package com.ixrelin.esong.entity;

/**
 * Answer of common.getClipboard: the clipboard text.
 */
public class JSBridgeClipboard {

    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
