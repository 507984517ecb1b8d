package com.ixrelin.restructure.sdk.getui.listener;

import com.ixrelin.restructure.sdk.getui.entity.TransmitMessage;

/**
 * 推送消息回调类
 */

public interface GeTuiPushListener {

    /**
     * 通知收到clientId
     * @param clientId 个推信息id
     */
    void onReceiveClientId(String clientId);

    /**
     * 通知透传消息
     * @param transmitMessage 透传信息实体类
     */
    void onReceiveTransmitMessage(TransmitMessage transmitMessage);

}
