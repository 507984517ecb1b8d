/*
 * Plain holder for a push pass-through message: the ids are set through setters and the payload is
 * kept as raw bytes. toString renders all of it for logging.
 */
package com.ixrelin.restructure.sdk.getui.entity;

/**
 * 个推透传消息实体类，由 GeTuiIntentService 从 GTTransmitMessage 复制而来。
 */
public class TransmitMessage {

    private String taskId;

    private String messageId;

    private String payloadId;

    /**
     * 透传内容的原始字节
     */
    private byte[] payload;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPayloadId(String payloadId) {
        this.payloadId = payloadId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // The payload is decoded with the platform default charset, UTF-8 on Android, so a
        // non-text payload prints as garbled characters.
        return "TransmitMessage{" +
                "taskId='" + taskId + '\'' +
                ", messageId='" + messageId + '\'' +
                ", payloadId='" + payloadId + '\'' +
                ", payload=" + (payload == null ? "null" : "'" + new String(payload) + "'") +
                '}';
    }
}
