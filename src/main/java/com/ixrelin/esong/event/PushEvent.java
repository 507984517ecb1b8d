/*
 * Event type that carries a baseInfo string and adds nothing to BaseEvent except its own class.
 */
package com.ixrelin.esong.event;

public class PushEvent extends BaseEvent {
    public PushEvent(String baseInfo) {
        super(baseInfo);
    }
}
