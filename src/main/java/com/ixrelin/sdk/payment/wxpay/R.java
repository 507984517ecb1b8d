package com.ixrelin.sdk.payment.wxpay;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int activity_wx = 0x7f0b0023;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f10001f;

        private string() {
        }
    }
}
