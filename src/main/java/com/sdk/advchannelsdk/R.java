package com.sdk.advchannelsdk;

/**
 * Resource ids for this library
 */
public final class R {

    private R() {}

    /**
     * Wrapper class for the values of R.id
     */
    public static final class id {
        public static final int adjust_height = 0x7f070015;
        public static final int adjust_width = 0x7f070016;
        public static final int auto = 0x7f070019;
        public static final int dark = 0x7f070039;
        public static final int icon_only = 0x7f07004b;
        public static final int light = 0x7f07005b;
        public static final int none = 0x7f07006b;
        public static final int standard = 0x7f07009b;
        public static final int wide = 0x7f070190;

        private id() {}
    }

    /**
     * Wrapper class for the values of R.drawable
     */
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f060074;
        public static final int common_google_signin_btn_icon_dark = 0x7f060075;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f060076;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f060077;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f060078;
        public static final int common_google_signin_btn_icon_disabled = 0x7f060079;
        public static final int common_google_signin_btn_icon_light = 0x7f06007a;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f06007b;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f06007c;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f06007d;
        public static final int common_google_signin_btn_text_dark = 0x7f06007e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f06007f;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f060080;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f060081;
        public static final int common_google_signin_btn_text_disabled = 0x7f060082;
        public static final int common_google_signin_btn_text_light = 0x7f060083;
        public static final int common_google_signin_btn_text_light_focused = 0x7f060084;
        public static final int common_google_signin_btn_text_light_normal = 0x7f060085;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f060086;
        public static final int googleg_disabled_color_18 = 0x7f0600a5;
        public static final int googleg_standard_color_18 = 0x7f0600a6;

        private drawable() {}
    }

    /**
     * Wrapper class for the values of R.string
     */
    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f0b0041;
        public static final int common_google_play_services_enable_text = 0x7f0b0042;
        public static final int common_google_play_services_enable_title = 0x7f0b0043;
        public static final int common_google_play_services_install_button = 0x7f0b0044;
        public static final int common_google_play_services_install_text = 0x7f0b0045;
        public static final int common_google_play_services_install_title = 0x7f0b0046;
        public static final int common_google_play_services_notification_channel_name = 0x7f0b0047;
        public static final int common_google_play_services_notification_ticker = 0x7f0b0048;
        public static final int common_google_play_services_unknown_issue = 0x7f0b0049;
        public static final int common_google_play_services_unsupported_text = 0x7f0b004a;
        public static final int common_google_play_services_update_button = 0x7f0b004b;
        public static final int common_google_play_services_update_text = 0x7f0b004c;
        public static final int common_google_play_services_update_title = 0x7f0b004d;
        public static final int common_google_play_services_updating_text = 0x7f0b004e;
        public static final int common_google_play_services_wear_update_text = 0x7f0b004f;
        public static final int common_open_on_phone = 0x7f0b0050;
        public static final int common_signin_button_text = 0x7f0b0051;
        public static final int common_signin_button_text_long = 0x7f0b0052;
        public static final int server_client_id = 0x7f0b0062;

        private string() {}
    }

    /**
     * Wrapper class for the values of R.color
     */
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f04003f;
        public static final int common_google_signin_btn_text_dark_default = 0x7f040040;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f040041;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f040042;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f040043;
        public static final int common_google_signin_btn_text_light = 0x7f040044;
        public static final int common_google_signin_btn_text_light_default = 0x7f040045;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f040046;
        public static final int common_google_signin_btn_text_light_focused = 0x7f040047;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f040048;
        public static final int common_google_signin_btn_tint = 0x7f040049;

        private color() {}
    }

    /**
     * Wrapper class for the values of R.styleable
     */
    public static final class styleable {
        public static final int[] LoadingImageView = {0x7f02004a, 0x7f02008d, 0x7f02008e};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {0x7f02003c, 0x7f020058, 0x7f0200c0};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() {}
    }

    /**
     * Wrapper class for the values of R.attr
     */
    public static final class attr {
        public static final int buttonSize = 0x7f02003c;
        public static final int circleCrop = 0x7f02004a;
        public static final int colorScheme = 0x7f020058;
        public static final int imageAspectRatio = 0x7f02008d;
        public static final int imageAspectRatioAdjust = 0x7f02008e;
        public static final int scopeUris = 0x7f0200c0;

        private attr() {}
    }

    /**
     * Wrapper class for the values of R.integer
     */
    public static final class integer {
        public static final int google_play_services_version = 0x7f080003;

        private integer() {}
    }
}
