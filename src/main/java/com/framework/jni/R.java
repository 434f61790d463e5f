package com.framework.jni;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7e0c0024;

        private string() {
        }
    }
}
