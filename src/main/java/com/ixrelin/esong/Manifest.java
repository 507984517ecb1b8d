/*
 * Holds permission name strings as public constants, grouped in a nested class so callers refer to
 * them as Manifest.permission.NAME.
 */
package com.ixrelin.esong;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.iyisong.merchant.permission.C2D_MESSAGE";
        public static final String MESSAGE = "net.iyisong.merchant.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "net.iyisong.merchant.permission.MIPUSH_RECEIVE";
        public static final String merchant = "getui.permission.GetuiService.net.iyisong.merchant";
    }
}
