package cn.m4399.analy;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7e0c0024;
        private string() {
        }
    }

    public static final class id {
        public static final int analytics_debug_mode_cancel = 0x7e08001e;

        public static final int analytics_debug_mode_title = 0x7e08001f;

        public static final int analytics_debug_mode_track = 0x7e080020;

        private id() {
        }
    }

    public static final class layout {
        public static final int analytics_debug_mode_dialog_content = 0x7e0a001b;

        private layout() {
        }
    }
}
