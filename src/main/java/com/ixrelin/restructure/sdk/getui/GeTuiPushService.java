/*
 * Empty PushService subclass that GeTuiPushManager.init hands to the SDK.
 */
package com.ixrelin.restructure.sdk.getui;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {
}
