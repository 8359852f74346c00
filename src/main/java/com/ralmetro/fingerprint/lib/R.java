package com.ralmetro.fingerprint.lib;

public final class R {

    public static final class layout {
        public static final int fingerprint_preview_area = 2131492894;
        public static final int fingerprint_sensor = 2131492895;
        public static final int notification_action = 2131492902;
        public static final int notification_action_tombstone = 2131492903;
        public static final int notification_media_action = 2131492904;
        public static final int notification_media_cancel_action = 2131492905;
        public static final int notification_template_big_media = 2131492906;
        public static final int notification_template_big_media_custom = 2131492907;
        public static final int notification_template_big_media_narrow = 2131492908;
        public static final int notification_template_big_media_narrow_custom = 2131492909;
        public static final int notification_template_custom_big = 2131492910;
        public static final int notification_template_icon_group = 2131492911;
        public static final int notification_template_lines_media = 2131492912;
        public static final int notification_template_media = 2131492913;
        public static final int notification_template_media_custom = 2131492914;
        public static final int notification_template_part_chronometer = 2131492915;
        public static final int notification_template_part_time = 2131492916;
        public static final int sensor_light_frame = 2131492924;
    }

    public static final class attr {
        public static final int font = 2130903045;
        public static final int fontProviderAuthority = 2130903046;
        public static final int fontProviderCerts = 2130903047;
        public static final int fontProviderFetchStrategy = 2130903048;
        public static final int fontProviderFetchTimeout = 2130903049;
        public static final int fontProviderPackage = 2130903050;
        public static final int fontProviderQuery = 2130903051;
        public static final int fontStyle = 2130903052;
        public static final int fontWeight = 2130903053;
    }

    public static final class styleable {
        public static final int[] FontFamily = { R.attr.fontProviderAuthority , R.attr.fontProviderCerts , R.attr.fontProviderFetchStrategy , R.attr.fontProviderFetchTimeout , R.attr.fontProviderPackage , R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = { android.R.attr.font , android.R.attr.fontWeight , android.R.attr.fontStyle , R.attr.font , R.attr.fontStyle , R.attr.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

    }

    public static final class string {
        public static final int fingerprint_acquired_imager_dirty = 2131624225;
        public static final int fingerprint_acquired_insufficient = 2131624226;
        public static final int fingerprint_acquired_partial = 2131624227;
        public static final int fingerprint_acquired_too_fast = 2131624228;
        public static final int fingerprint_acquired_too_slow = 2131624229;
        public static final int fingerprint_error_canceled = 2131624236;
        public static final int fingerprint_error_hw_not_available = 2131624237;
        public static final int fingerprint_error_lockout = 2131624238;
        public static final int fingerprint_error_no_space = 2131624239;
        public static final int fingerprint_error_timeout = 2131624240;
        public static final int fingerprint_error_unable_to_process = 2131624241;
        public static final int fingerprint_name_template = 2131624247;
        public static final int fingerprint_press_center_msg = 2131624249;
        public static final int status_bar_notification_info_overflow = 2131624560;
    }

    public static final class id {
        public static final int action0 = 2131296257;
        public static final int action_container = 2131296258;
        public static final int action_divider = 2131296259;
        public static final int action_image = 2131296260;
        public static final int action_text = 2131296261;
        public static final int actions = 2131296262;
        public static final int additional_info = 2131296264;
        public static final int async = 2131296268;
        public static final int blocking = 2131296275;
        public static final int cancel_action = 2131296295;
        public static final int chronometer = 2131296300;
        public static final int end_padder = 2131296336;
        public static final int fingerprint_animator = 2131296363;
        public static final int forever = 2131296372;
        public static final int icon = 2131296389;
        public static final int icon_group = 2131296390;
        public static final int info = 2131296392;
        public static final int italic = 2131296393;
        public static final int line1 = 2131296402;
        public static final int line3 = 2131296403;
        public static final int media_actions = 2131296423;
        public static final int normal = 2131296430;
        public static final int notification_background = 2131296433;
        public static final int notification_main_column = 2131296434;
        public static final int notification_main_column_container = 2131296435;
        public static final int right_icon = 2131296478;
        public static final int right_side = 2131296479;
        public static final int sensor_light_area = 2131296498;
        public static final int showpreview = 2131296533;
        public static final int status_bar_latest_event_content = 2131296552;
        public static final int tag_transition_group = 2131296571;
        public static final int text = 2131296579;
        public static final int text2 = 2131296580;
        public static final int time = 2131296583;
        public static final int title = 2131296586;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361793;
        public static final int status_bar_notification_info_maxnum = 2131361794;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099655;
        public static final int compat_button_inset_vertical_material = 2131099656;
        public static final int compat_button_padding_horizontal_material = 2131099657;
        public static final int compat_button_padding_vertical_material = 2131099658;
        public static final int compat_control_corner_material = 2131099659;
        public static final int notification_action_icon_size = 2131099677;
        public static final int notification_action_text_size = 2131099678;
        public static final int notification_big_circle_margin = 2131099679;
        public static final int notification_content_margin_start = 2131099680;
        public static final int notification_large_icon_height = 2131099681;
        public static final int notification_large_icon_width = 2131099682;
        public static final int notification_main_column_padding_top = 2131099683;
        public static final int notification_media_narrow_margin = 2131099684;
        public static final int notification_right_icon_size = 2131099685;
        public static final int notification_right_side_padding_top = 2131099686;
        public static final int notification_small_icon_background_padding = 2131099687;
        public static final int notification_small_icon_size_as_large = 2131099688;
        public static final int notification_subtext_size = 2131099689;
        public static final int notification_top_pad = 2131099690;
        public static final int notification_top_pad_large_text = 2131099691;
    }

    public static final class array {
        public static final int fingerprint_acquired_vendor = 2130837518;
        public static final int fingerprint_error_vendor = 2130837519;
    }

    public static final class drawable {
        public static final int focus = 2131165195;
        public static final int notification_action_background = 2131165221;
        public static final int notification_bg = 2131165222;
        public static final int notification_bg_low = 2131165223;
        public static final int notification_bg_low_normal = 2131165224;
        public static final int notification_bg_low_pressed = 2131165225;
        public static final int notification_bg_normal = 2131165226;
        public static final int notification_bg_normal_pressed = 2131165227;
        public static final int notification_icon_background = 2131165228;
        public static final int notification_template_icon_bg = 2131165229;
        public static final int notification_template_icon_low_bg = 2131165230;
        public static final int notification_tile_bg = 2131165231;
        public static final int notify_panel_notification_icon_bg = 2131165232;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689499;
        public static final int TextAppearance_Compat_Notification_Info = 2131689500;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689501;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689502;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689503;
        public static final int TextAppearance_Compat_Notification_Media = 2131689504;
        public static final int TextAppearance_Compat_Notification_Time = 2131689505;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689506;
        public static final int TextAppearance_Compat_Notification_Title = 2131689507;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689508;
        public static final int Widget_Compat_NotificationActionContainer = 2131689529;
        public static final int Widget_Compat_NotificationActionText = 2131689530;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034140;
        public static final int notification_icon_bg_color = 2131034141;
        public static final int notification_material_background_media_default_color = 2131034142;
        public static final int primary_text_default_material_dark = 2131034156;
        public static final int ripple_material_light = 2131034159;
        public static final int secondary_text_default_material_dark = 2131034160;
        public static final int secondary_text_default_material_light = 2131034161;
    }
}
