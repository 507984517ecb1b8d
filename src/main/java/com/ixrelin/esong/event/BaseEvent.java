/*
 * Abstract base for events that carry one mutable baseInfo string, set at construction; subclasses
 * differ only by their type.
 */
package com.ixrelin.esong.event;

public abstract class BaseEvent {
    private String baseInfo;

    public BaseEvent(String baseInfo) {
        this.baseInfo = baseInfo;
    }

    public String getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(String baseInfo) {
        this.baseInfo = baseInfo;
    }
}
