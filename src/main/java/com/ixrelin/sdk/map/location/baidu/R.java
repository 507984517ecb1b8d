package com.ixrelin.sdk.map.location.baidu;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int map_icon_mine = 2131165369;
        public static final int map_me = 2131165370;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755039;
    }
}
