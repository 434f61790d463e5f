package cn.m4399.gamebox.support.gamebox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

    private R() { }

    public static final class attr {
        private attr() { }

        public static final int alpha = 2114125863;
        public static final int font = 2114125988;
        public static final int fontProviderAuthority = 2114125990;
        public static final int fontProviderCerts = 2114125991;
        public static final int fontProviderFetchStrategy = 2114125992;
        public static final int fontProviderFetchTimeout = 2114125993;
        public static final int fontProviderPackage = 2114125994;
        public static final int fontProviderQuery = 2114125995;
        public static final int fontStyle = 2114125996;
        public static final int fontWeight = 2114125997;
    }
    public static final class color {
        private color() { }

        public static final int notification_action_color_filter = 2114256994;
        public static final int notification_icon_bg_color = 2114256995;
        public static final int ripple_material_light = 2114257009;
        public static final int secondary_text_default_material_light = 2114257011;
    }
    public static final class dimen {
        private dimen() { }

        public static final int compat_button_inset_horizontal_material = 2114322510;
        public static final int compat_button_inset_vertical_material = 2114322511;
        public static final int compat_button_padding_horizontal_material = 2114322512;
        public static final int compat_button_padding_vertical_material = 2114322513;
        public static final int compat_control_corner_material = 2114322514;
        public static final int notification_action_icon_size = 2114322570;
        public static final int notification_action_text_size = 2114322571;
        public static final int notification_big_circle_margin = 2114322572;
        public static final int notification_content_margin_start = 2114322573;
        public static final int notification_large_icon_height = 2114322574;
        public static final int notification_large_icon_width = 2114322575;
        public static final int notification_main_column_padding_top = 2114322576;
        public static final int notification_media_narrow_margin = 2114322577;
        public static final int notification_right_icon_size = 2114322578;
        public static final int notification_right_side_padding_top = 2114322579;
        public static final int notification_small_icon_background_padding = 2114322580;
        public static final int notification_small_icon_size_as_large = 2114322581;
        public static final int notification_subtext_size = 2114322582;
        public static final int notification_top_pad = 2114322583;
        public static final int notification_top_pad_large_text = 2114322584;
    }
    public static final class drawable {
        private drawable() { }

        public static final int notification_action_background = 2114388097;
        public static final int notification_bg = 2114388098;
        public static final int notification_bg_low = 2114388099;
        public static final int notification_bg_low_normal = 2114388100;
        public static final int notification_bg_low_pressed = 2114388101;
        public static final int notification_bg_normal = 2114388102;
        public static final int notification_bg_normal_pressed = 2114388103;
        public static final int notification_icon_background = 2114388104;
        public static final int notification_template_icon_bg = 2114388105;
        public static final int notification_template_icon_low_bg = 2114388106;
        public static final int notification_tile_bg = 2114388107;
        public static final int notify_panel_notification_icon_bg = 2114388108;
    }
    public static final class id {
        private id() { }

        public static final int action_container = 2114453518;
        public static final int action_divider = 2114453520;
        public static final int action_image = 2114453521;
        public static final int action_text = 2114453527;
        public static final int actions = 2114453528;
        public static final int async = 2114453537;
        public static final int blocking = 2114453542;
        public static final int chronometer = 2114453559;
        public static final int forever = 2114453594;
        public static final int icon = 2114453600;
        public static final int icon_group = 2114453601;
        public static final int info = 2114453604;
        public static final int italic = 2114453606;
        public static final int line1 = 2114453615;
        public static final int line3 = 2114453616;
        public static final int normal = 2114453634;
        public static final int notification_background = 2114453635;
        public static final int notification_main_column = 2114453636;
        public static final int notification_main_column_container = 2114453637;
        public static final int right_icon = 2114453653;
        public static final int right_side = 2114453654;
        public static final int tag_transition_group = 2114453697;
        public static final int text = 2114453698;
        public static final int text2 = 2114453699;
        public static final int time = 2114453705;
        public static final int title = 2114453706;
    }
    public static final class integer {
        private integer() { }

        public static final int status_bar_notification_info_maxnum = 2114519049;
    }
    public static final class layout {
        private layout() { }

        public static final int notification_action = 2114584632;
        public static final int notification_action_tombstone = 2114584633;
        public static final int notification_template_custom_big = 2114584640;
        public static final int notification_template_icon_group = 2114584641;
        public static final int notification_template_part_chronometer = 2114584645;
        public static final int notification_template_part_time = 2114584646;
    }
    public static final class string {
        private string() { }

        /**
         * 状态条通知消息超过上限时的文案。
         */
        public static final int status_bar_notification_info_overflow = 2114715717;
    }
    public static final class style {
        private style() { }

        public static final int TextAppearance_Compat_Notification = 2114781430;
        public static final int TextAppearance_Compat_Notification_Info = 2114781431;
        public static final int TextAppearance_Compat_Notification_Line2 = 2114781433;
        public static final int TextAppearance_Compat_Notification_Time = 2114781436;
        public static final int TextAppearance_Compat_Notification_Title = 2114781438;
        public static final int Widget_Compat_NotificationActionContainer = 2114781558;
        public static final int Widget_Compat_NotificationActionText = 2114781559;
    }
    public static final class styleable {
        private styleable() { }

        /**
         * Attributes that can be used with a ColorStateListItem.
         * <p>This symbol is the offset where the {@link android.R.attr#color}
         * attribute's value can be found in the {@link #ColorStateListItem} array.
         *
         * @attr name android:color
         */
        public static final int ColorStateListItem_android_color = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#alpha}
         * attribute's value can be found in the {@link #ColorStateListItem} array.
         *
         * @attr name android:alpha
         */
        public static final int ColorStateListItem_android_alpha = 1;
        /**
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#alpha}
         * attribute's value can be found in the {@link #ColorStateListItem} array.
         * @attr name cn.m4399.gamebox.support.gamebox:alpha
         */
        public static final int ColorStateListItem_alpha = 2;
        /**
         * Attributes that can be used with a FontFamily.
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#fontProviderAuthority}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name cn.m4399.gamebox.support.gamebox:fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderPackage
         * @see #FontFamily_fontProviderQuery
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#fontProviderCerts}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name cn.m4399.gamebox.support.gamebox:fontProviderCerts
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderPackage
         * @see #FontFamily_fontProviderQuery
         */
        public static final int FontFamily_fontProviderCerts = 1;
        /**
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#fontProviderFetchStrategy}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name cn.m4399.gamebox.support.gamebox:fontProviderFetchStrategy
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderPackage
         * @see #FontFamily_fontProviderQuery
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#fontProviderFetchTimeout}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name cn.m4399.gamebox.support.gamebox:fontProviderFetchTimeout
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderPackage
         * @see #FontFamily_fontProviderQuery
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#fontProviderPackage}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name cn.m4399.gamebox.support.gamebox:fontProviderPackage
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderQuery
         */
        public static final int FontFamily_fontProviderPackage = 4;
        /**
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#fontProviderQuery}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name cn.m4399.gamebox.support.gamebox:fontProviderQuery
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderPackage
         */
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Attributes that can be used with a FontFamilyFont.
         * <p>This symbol is the offset where the {@link android.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:font
         * @see #FontFamilyFont_android_fontStyle
         * @see #FontFamilyFont_android_fontWeight
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontStyle
         * @see #FontFamilyFont_fontWeight
         */
        public static final int FontFamilyFont_android_font = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:fontWeight
         * @see #FontFamilyFont_android_font
         * @see #FontFamilyFont_android_fontStyle
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontStyle
         * @see #FontFamilyFont_fontWeight
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:fontStyle
         * @see #FontFamilyFont_android_font
         * @see #FontFamilyFont_android_fontWeight
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontStyle
         * @see #FontFamilyFont_fontWeight
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name cn.m4399.gamebox.support.gamebox:font
         * @see #FontFamilyFont_android_font
         * @see #FontFamilyFont_android_fontStyle
         * @see #FontFamilyFont_android_fontWeight
         * @see #FontFamilyFont_fontStyle
         * @see #FontFamilyFont_fontWeight
         */
        public static final int FontFamilyFont_font = 3;
        /**
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name cn.m4399.gamebox.support.gamebox:fontStyle
         * @see #FontFamilyFont_android_font
         * @see #FontFamilyFont_android_fontStyle
         * @see #FontFamilyFont_android_fontWeight
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontWeight
         */
        public static final int FontFamilyFont_fontStyle = 4;
        /**
         * <p>This symbol is the offset where the {@link cn.m4399.gamebox.support.gamebox.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name cn.m4399.gamebox.support.gamebox:fontWeight
         * @see #FontFamilyFont_android_font
         * @see #FontFamilyFont_android_fontStyle
         * @see #FontFamilyFont_android_fontWeight
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontStyle
         */
        public static final int FontFamilyFont_fontWeight = 5;

        public static final int[] ColorStateListItem = {
            16843173, 16843551, 2114125863
        };
        public static final int[] FontFamily = {
            2114125990, 2114125991, 2114125992, 2114125993,
            2114125994, 2114125995
        };
        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 2114125988,
            2114125996, 2114125997
        };
    }
}
