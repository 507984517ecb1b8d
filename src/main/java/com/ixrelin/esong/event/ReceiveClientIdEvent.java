/*
 * BaseEvent subclass that adds no fields, so its class alone tells it apart from other events.
 */
package com.ixrelin.esong.event;

public class ReceiveClientIdEvent  extends BaseEvent{

    public ReceiveClientIdEvent(String baseInfo) {
        super(baseInfo);
    }
}
