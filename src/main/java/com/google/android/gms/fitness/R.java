package com.google.android.gms.fitness;

public final class R {
    
    public static final class string {
        private string() {}
        public static final int auth_google_play_services_client_facebook_display_name = 2131624012;
        public static final int auth_google_play_services_client_google_display_name = 2131624013;
        public static final int common_google_play_services_api_unavailable_text = 2131624107;
        public static final int common_google_play_services_enable_button = 2131624108;
        public static final int common_google_play_services_enable_text = 2131624109;
        public static final int common_google_play_services_enable_title = 2131624110;
        public static final int common_google_play_services_install_button = 2131624111;
        public static final int common_google_play_services_install_text_phone = 2131624112;
        public static final int common_google_play_services_install_text_tablet = 2131624113;
        public static final int common_google_play_services_install_title = 2131624114;
        public static final int common_google_play_services_invalid_account_text = 2131624115;
        public static final int common_google_play_services_invalid_account_title = 2131624116;
        public static final int common_google_play_services_network_error_text = 2131624117;
        public static final int common_google_play_services_network_error_title = 2131624118;
        public static final int common_google_play_services_notification_ticker = 2131624119;
        public static final int common_google_play_services_restricted_profile_text = 2131624120;
        public static final int common_google_play_services_restricted_profile_title = 2131624121;
        public static final int common_google_play_services_sign_in_failed_text = 2131624122;
        public static final int common_google_play_services_sign_in_failed_title = 2131624123;
        public static final int common_google_play_services_unknown_issue = 2131624124;
        public static final int common_google_play_services_unsupported_text = 2131624125;
        public static final int common_google_play_services_unsupported_title = 2131624126;
        public static final int common_google_play_services_update_button = 2131624127;
        public static final int common_google_play_services_update_text = 2131624128;
        public static final int common_google_play_services_update_title = 2131624129;
        public static final int common_google_play_services_updating_text = 2131624130;
        public static final int common_google_play_services_updating_title = 2131624131;
        public static final int common_google_play_services_wear_update_text = 2131624132;
        public static final int common_open_on_phone = 2131624133;
        public static final int common_signin_button_text = 2131624134;
        public static final int common_signin_button_text_long = 2131624135;
        public static final int place_autocomplete_clear_button = 2131624578;
        public static final int place_autocomplete_search_hint = 2131624579;
    }
    
    public static final class layout {
        private layout() {}
        public static final int place_autocomplete_fragment = 2131361916;
        public static final int place_autocomplete_item_powered_by_google = 2131361917;
        public static final int place_autocomplete_item_prediction = 2131361918;
        public static final int place_autocomplete_progress = 2131361919;
    }
    
    public static final class integer {
        private integer() {}
        public static final int google_play_services_version = 2131296259;
    }
    
    public static final class id {
        private id() {}
        public static final int adjust_height = 2131230772;
        public static final int adjust_width = 2131230773;
        public static final int auto = 2131230781;
        public static final int dark = 2131230903;
        public static final int hybrid = 2131231039;
        public static final int icon_only = 2131231042;
        public static final int light = 2131231059;
        public static final int none = 2131231093;
        public static final int normal = 2131231094;
        public static final int place_autocomplete_clear_button = 2131231114;
        public static final int place_autocomplete_powered_by_google = 2131231115;
        public static final int place_autocomplete_prediction_primary_text = 2131231116;
        public static final int place_autocomplete_prediction_secondary_text = 2131231117;
        public static final int place_autocomplete_progress = 2131231118;
        public static final int place_autocomplete_search_button = 2131231119;
        public static final int place_autocomplete_search_input = 2131231120;
        public static final int place_autocomplete_separator = 2131231121;
        public static final int satellite = 2131231171;
        public static final int standard = 2131231236;
        public static final int terrain = 2131231244;
        public static final int wide = 2131231343;
        public static final int wrap_content = 2131231352;
    }
    
    public static final class drawable {
        private drawable() {}
        public static final int common_full_open_on_phone = 2131165349;
        public static final int common_google_signin_btn_icon_dark = 2131165350;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131165351;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165352;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165353;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131165354;
        public static final int common_google_signin_btn_icon_light = 2131165355;
        public static final int common_google_signin_btn_icon_light_disabled = 2131165356;
        public static final int common_google_signin_btn_icon_light_focused = 2131165357;
        public static final int common_google_signin_btn_icon_light_normal = 2131165358;
        public static final int common_google_signin_btn_icon_light_pressed = 2131165359;
        public static final int common_google_signin_btn_text_dark = 2131165360;
        public static final int common_google_signin_btn_text_dark_disabled = 2131165361;
        public static final int common_google_signin_btn_text_dark_focused = 2131165362;
        public static final int common_google_signin_btn_text_dark_normal = 2131165363;
        public static final int common_google_signin_btn_text_dark_pressed = 2131165364;
        public static final int common_google_signin_btn_text_light = 2131165365;
        public static final int common_google_signin_btn_text_light_disabled = 2131165366;
        public static final int common_google_signin_btn_text_light_focused = 2131165367;
        public static final int common_google_signin_btn_text_light_normal = 2131165368;
        public static final int common_google_signin_btn_text_light_pressed = 2131165369;
        public static final int common_ic_googleplayservices = 2131165370;
        public static final int common_plus_signin_btn_icon_dark = 2131165371;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2131165372;
        public static final int common_plus_signin_btn_icon_dark_focused = 2131165373;
        public static final int common_plus_signin_btn_icon_dark_normal = 2131165374;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2131165375;
        public static final int common_plus_signin_btn_icon_light = 2131165376;
        public static final int common_plus_signin_btn_icon_light_disabled = 2131165377;
        public static final int common_plus_signin_btn_icon_light_focused = 2131165378;
        public static final int common_plus_signin_btn_icon_light_normal = 2131165379;
        public static final int common_plus_signin_btn_icon_light_pressed = 2131165380;
        public static final int common_plus_signin_btn_text_dark = 2131165381;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131165382;
        public static final int common_plus_signin_btn_text_dark_focused = 2131165383;
        public static final int common_plus_signin_btn_text_dark_normal = 2131165384;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131165385;
        public static final int common_plus_signin_btn_text_light = 2131165386;
        public static final int common_plus_signin_btn_text_light_disabled = 2131165387;
        public static final int common_plus_signin_btn_text_light_focused = 2131165388;
        public static final int common_plus_signin_btn_text_light_normal = 2131165389;
        public static final int common_plus_signin_btn_text_light_pressed = 2131165390;
        public static final int places_ic_clear = 2131165477;
        public static final int places_ic_search = 2131165478;
        public static final int powered_by_google_dark = 2131165480;
        public static final int powered_by_google_light = 2131165481;
    }
    
    public static final class dimen {
        private dimen() {}
        public static final int place_autocomplete_button_padding = 2131099758;
        public static final int place_autocomplete_powered_by_google_height = 2131099759;
        public static final int place_autocomplete_powered_by_google_start = 2131099760;
        public static final int place_autocomplete_prediction_height = 2131099761;
        public static final int place_autocomplete_prediction_horizontal_margin = 2131099762;
        public static final int place_autocomplete_prediction_primary_text = 2131099763;
        public static final int place_autocomplete_prediction_secondary_text = 2131099764;
        public static final int place_autocomplete_progress_horizontal_margin = 2131099765;
        public static final int place_autocomplete_progress_size = 2131099766;
        public static final int place_autocomplete_separator_start = 2131099767;
    }
    
    public static final class color {
        private color() {}
        public static final int common_action_bar_splitter = 2131034173;
        public static final int common_google_signin_btn_text_dark = 2131034174;
        public static final int common_google_signin_btn_text_dark_default = 2131034175;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034176;
        public static final int common_google_signin_btn_text_dark_focused = 2131034177;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034178;
        public static final int common_google_signin_btn_text_light = 2131034179;
        public static final int common_google_signin_btn_text_light_default = 2131034180;
        public static final int common_google_signin_btn_text_light_disabled = 2131034181;
        public static final int common_google_signin_btn_text_light_focused = 2131034182;
        public static final int common_google_signin_btn_text_light_pressed = 2131034183;
        public static final int common_plus_signin_btn_text_dark = 2131034184;
        public static final int common_plus_signin_btn_text_dark_default = 2131034185;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131034186;
        public static final int common_plus_signin_btn_text_dark_focused = 2131034187;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131034188;
        public static final int common_plus_signin_btn_text_light = 2131034189;
        public static final int common_plus_signin_btn_text_light_default = 2131034190;
        public static final int common_plus_signin_btn_text_light_disabled = 2131034191;
        public static final int common_plus_signin_btn_text_light_focused = 2131034192;
        public static final int common_plus_signin_btn_text_light_pressed = 2131034193;
        public static final int place_autocomplete_prediction_primary_text = 2131034232;
        public static final int place_autocomplete_prediction_primary_text_highlight = 2131034233;
        public static final int place_autocomplete_prediction_secondary_text = 2131034234;
        public static final int place_autocomplete_search_hint = 2131034235;
        public static final int place_autocomplete_search_text = 2131034236;
        public static final int place_autocomplete_separator = 2131034237;
    }
    
    public static final class attr {
        private attr() {}
        public static final int ambientEnabled = 2130903080;
        public static final int buttonSize = 2130903117;
        public static final int cameraBearing = 2130903122;
        public static final int cameraTargetLat = 2130903123;
        public static final int cameraTargetLng = 2130903124;
        public static final int cameraTilt = 2130903125;
        public static final int cameraZoom = 2130903126;
        public static final int circleCrop = 2130903129;
        public static final int colorScheme = 2130903152;
        public static final int imageAspectRatio = 2130903208;
        public static final int imageAspectRatioAdjust = 2130903209;
        public static final int liteMode = 2130903230;
        public static final int mapType = 2130903233;
        public static final int scopeUris = 2130903264;
        public static final int uiCompass = 2130903329;
        public static final int uiMapToolbar = 2130903330;
        public static final int uiRotateGestures = 2130903331;
        public static final int uiScrollGestures = 2130903332;
        public static final int uiTiltGestures = 2130903333;
        public static final int uiZoomControls = 2130903334;
        public static final int uiZoomGestures = 2130903335;
        public static final int useViewLifecycle = 2130903336;
        public static final int zOrderOnTop = 2130903348;
    }
    
    public static final class styleable {
        private styleable() {}
        public static final int[] LoadingImageView = {2130903129, 2130903208, 2130903209};
        
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] MapAttrs = {2130903080, 2130903122, 2130903123, 2130903124, 2130903125, 2130903126,
                2130903230, 2130903233, 2130903329, 2130903330, 2130903331, 2130903332, 2130903333, 2130903334,
                2130903335, 2130903336, 2130903348};
        
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 7;
        public static final int MapAttrs_uiCompass = 8;
        public static final int MapAttrs_uiMapToolbar = 9;
        public static final int MapAttrs_uiRotateGestures = 10;
        public static final int MapAttrs_uiScrollGestures = 11;
        public static final int MapAttrs_uiTiltGestures = 12;
        public static final int MapAttrs_uiZoomControls = 13;
        public static final int MapAttrs_uiZoomGestures = 14;
        public static final int MapAttrs_useViewLifecycle = 15;
        public static final int MapAttrs_zOrderOnTop = 16;
        public static final int[] SignInButton = {2130903117, 2130903152, 2130903264};
        
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
