package com.ixrelin.sdk.printer;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f10001f;
        public static final int connect_fail = 0x7f10003d;
        public static final int connect_fail_connect = 0x7f10003e;
        public static final int connect_fail_mac_no = 0x7f10003f;
        public static final int print_fail = 0x7f1000aa;
        public static final int print_fail_content_no = 0x7f1000ab;

        private string() {
        }
    }
}
