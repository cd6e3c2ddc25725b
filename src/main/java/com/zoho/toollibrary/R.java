package com.zoho.toollibrary;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 2130903040;
        public static final int fontProviderAuthority = 2130903041;
        public static final int fontProviderCerts = 2130903042;
        public static final int fontProviderFetchStrategy = 2130903043;
        public static final int fontProviderFetchTimeout = 2130903044;
        public static final int fontProviderPackage = 2130903045;
        public static final int fontProviderQuery = 2130903046;
        public static final int fontStyle = 2130903047;
        public static final int fontWeight = 2130903048;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2131034124;
        public static final int notification_icon_bg_color = 2131034125;
        public static final int notification_material_background_media_default_color = 2131034126;
        public static final int primary_text_default_material_dark = 2131034128;
        public static final int ripple_material_light = 2131034129;
        public static final int secondary_text_default_material_dark = 2131034130;
        public static final int secondary_text_default_material_light = 2131034131;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131099650;
        public static final int compat_button_inset_vertical_material = 2131099651;
        public static final int compat_button_padding_horizontal_material = 2131099652;
        public static final int compat_button_padding_vertical_material = 2131099653;
        public static final int compat_control_corner_material = 2131099654;
        public static final int notification_action_icon_size = 2131099655;
        public static final int notification_action_text_size = 2131099656;
        public static final int notification_big_circle_margin = 2131099657;
        public static final int notification_content_margin_start = 2131099658;
        public static final int notification_large_icon_height = 2131099659;
        public static final int notification_large_icon_width = 2131099660;
        public static final int notification_main_column_padding_top = 2131099661;
        public static final int notification_media_narrow_margin = 2131099662;
        public static final int notification_right_icon_size = 2131099663;
        public static final int notification_right_side_padding_top = 2131099664;
        public static final int notification_small_icon_background_padding = 2131099665;
        public static final int notification_small_icon_size_as_large = 2131099666;
        public static final int notification_subtext_size = 2131099667;
        public static final int notification_top_pad = 2131099668;
        public static final int notification_top_pad_large_text = 2131099669;
    }

    public static final class drawable {
        private drawable() {}

        public static final int faq_bg = 2131165215;
        public static final int notification_action_background = 2131165243;
        public static final int notification_bg = 2131165244;
        public static final int notification_bg_low = 2131165245;
        public static final int notification_bg_low_normal = 2131165246;
        public static final int notification_bg_low_pressed = 2131165247;
        public static final int notification_bg_normal = 2131165248;
        public static final int notification_bg_normal_pressed = 2131165249;
        public static final int notification_icon_background = 2131165250;
        public static final int notification_template_icon_bg = 2131165251;
        public static final int notification_template_icon_low_bg = 2131165252;
        public static final int notification_tile_bg = 2131165253;
        public static final int notify_panel_notification_icon_bg = 2131165254;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131230725;
        public static final int action_container = 2131230726;
        public static final int action_divider = 2131230727;
        public static final int action_image = 2131230728;
        public static final int action_text = 2131230730;
        public static final int actions = 2131230731;
        public static final int async = 2131230736;
        public static final int blocking = 2131230737;
        public static final int cancel_action = 2131230741;
        public static final int chronometer = 2131230742;
        public static final int dialog_layout_01 = 2131230772;
        public final static int dialog_layout_01_Text1 = 2131230773;
        public final static int dialog_layout_01_button1 = 2131230774;
        public final static int dialog_layout_01_button2 = 2131230775;
        public static final int dialog_layout_01_image1 = 2131230776;
        public static final int dialog_layout_01_image2 = 2131230777;
        public static final int end_padder = 2131230793;
        public static final int forever = 2131230801;
        public static final int icon = 2131230810;
        public static final int icon_group = 2131230811;
        public static final int info = 2131230818;
        public static final int italic = 2131230819;
        public static final int line1 = 2131230827;
        public static final int line3 = 2131230828;
        public static final int media_actions = 2131230838;
        public static final int normal = 2131230842;
        public static final int notification_background = 2131230843;
        public static final int notification_main_column = 2131230844;
        public static final int notification_main_column_container = 2131230845;
        public static final int right_icon = 2131230902;
        public static final int right_side = 2131230903;
        public static final int status_bar_latest_event_content = 2131230911;
        public static final int text = 2131230912;
        public static final int text2 = 2131230914;
        public static final int time = 2131230918;
        public static final int title = 2131230934;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131296256;
        public static final int status_bar_notification_info_maxnum = 2131296257;
    }

    public static final class layout {
        private layout() {}

        public static final int dialog_a3_layout = 2131361798;
        public static final int notification_action = 2131361812;
        public static final int notification_action_tombstone = 2131361813;
        public static final int notification_media_action = 2131361814;
        public static final int notification_media_cancel_action = 2131361815;
        public static final int notification_template_big_media = 2131361816;
        public static final int notification_template_big_media_custom = 2131361817;
        public static final int notification_template_big_media_narrow = 2131361818;
        public static final int notification_template_big_media_narrow_custom = 2131361819;
        public static final int notification_template_custom_big = 2131361820;
        public static final int notification_template_icon_group = 2131361821;
        public static final int notification_template_lines_media = 2131361822;
        public static final int notification_template_media = 2131361823;
        public static final int notification_template_media_custom = 2131361824;
        public static final int notification_template_part_chronometer = 2131361825;
        public static final int notification_template_part_time = 2131361826;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131492869;
        public static final int status_bar_notification_info_overflow = 2131493034;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131558402;
        public static final int TextAppearance_Compat_Notification_Info = 2131558403;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558404;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558405;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558406;
        public static final int TextAppearance_Compat_Notification_Media = 2131558407;
        public static final int TextAppearance_Compat_Notification_Time = 2131558408;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558409;
        public static final int TextAppearance_Compat_Notification_Title = 2131558410;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558411;
        public static final int Widget_Compat_NotificationActionContainer = 2131558412;
        public static final int Widget_Compat_NotificationActionText = 2131558413;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = {2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {2130903040, 2130903047, 2130903048};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
