/*
 * Stand-in for the GeTui push SDK (com.getui:gtsdk), which the registry does not serve: the
 * notification message handed to GTIntentService's notification callbacks, with the getters
 * GeTuiIntentService reads.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {

    /**
     * Nothing assigns these fields here, so both getters return null, unlike GeTui's, which give
     * the notification's text.
     */
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
