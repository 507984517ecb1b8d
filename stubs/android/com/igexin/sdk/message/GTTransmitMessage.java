/*
 * Stand-in for the GeTui push SDK (com.getui:gtsdk), which the registry does not serve: the
 * pass-through message handed to GTIntentService.onReceiveMessageData, with the getters
 * GeTuiIntentService reads. Built with its values, as a test playing the push service does.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final String taskId;
    private final String messageId;
    private final String payloadId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, String payloadId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payloadId = payloadId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPayloadId() {
        return payloadId;
    }

    /** Raw payload bytes; null when the message carries none. */
    public byte[] getPayload() {
        return payload;
    }
}
