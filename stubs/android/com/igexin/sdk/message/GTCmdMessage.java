/*
 * Stand-in for the GeTui push SDK (com.getui:gtsdk), which the registry does not serve: the
 * command result handed to GTIntentService.onReceiveCommandResult. GeTuiIntentService only logs
 * it with toString(), so it carries nothing else.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
