package com.m4399.gamecenter.shell;

public final class R {
    public static final class style {
        public static final int StubActivityTheme=0x7e060000;
        public static final int StubDialogActivityTheme=0x7e060001;
        public static final int Theme_Dialog=0x7e060003;
        public static final int Theme_M4399_GameCenter=0x7e060002;
        public static final int WindowPreview=0x7e060004;
        public static final int notAnimation=0x7e060005;
    }

    public static final class string {
        public static final int app_name=0x7e050000;
        public static final int download_game_box_title=0x7e050001;
        public static final int start_download=0x7e050002;
    }

    public static final class layout {
        public static final int m4399_dialog_download_game_box=0x7e040000;
    }

    public static final class id {
        public static final int btn_close=0x7e030000;
        public static final int btn_sure=0x7e030001;
        public static final int title=0x7e030002;
    }

    public static final class drawable {
        public static final int game_box_icon=0x7e020000;
        public static final int m4399_app_png_splash_window_logo=0x7e020001;
        public static final int m4399_app_png_splash_window_slogan=0x7e020002;
        public static final int m4399_png_icon_close_big_gray_nor=0x7e020003;
        public static final int m4399_selector_btn_lv=0x7e020004;
        public static final int m4399_shape_r8_fff=0x7e020005;
        public static final int m4399_xml_splash_window_bg=0x7e020006;
    }

    public static final class color {
        public static final int black=0x7e010000;
        public static final int purple_200=0x7e010001;
        public static final int purple_500=0x7e010002;
        public static final int purple_700=0x7e010003;
        public static final int teal_200=0x7e010004;
        public static final int teal_700=0x7e010005;
        public static final int theme_default_lv=0x7e010006;
        public static final int theme_default_lv_1a=0x7e010007;
        public static final int theme_lv_pressed=0x7e010008;
        public static final int white=0x7e010009;
    }
}
