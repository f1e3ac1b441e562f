package com.zalnevia.module;

public final class R {
    private R() {
    }

    public static final class array {
        public static int xposed_scope = 2130771968;

        private array() {
        }
    }

    public static final class color {
        public static int primary = 2130903046;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher = 2131034118;
        public static int ic_launcher_b = 2131034119;
        public static int ic_launcher_background = 2131034120;
        public static int ic_launcher_c = 2131034121;
        public static int ic_launcher_d = 2131034122;
        public static int ic_launcher_foreground = 2131034123;
        public static int ic_tile_vpn = 2131034124;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131361795;
        public static int tile_label = 2131361823;
        public static int tile_paused = 2131361824;
        public static int tile_running = 2131361825;
        public static int tile_unavailable = 2131361826;
        public static int xposed_description = 2131361829;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ZalneVia = 2131427335;

        private style() {
        }
    }
}
