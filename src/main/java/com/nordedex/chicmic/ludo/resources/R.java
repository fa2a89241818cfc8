package com.nordedex.chicmic.ludo.resources;

public final class R {
    public static final class bool {
        public static final int ga_autoActivityTracking = 2131427333;
        public static final int ga_reportUncaughtExceptions = 2131427334;
    }

    public static final class color {
        public static final int mobvista_reward_black = 2131492944;
        public static final int mobvista_reward_black_transparent = 2131492945;
        public static final int mobvista_reward_cta_color = 2131492946;
        public static final int mobvista_reward_end_pager_cta_color = 2131492947;
        public static final int mobvista_reward_gray = 2131492948;
        public static final int mobvista_reward_green = 2131492949;
        public static final int mobvista_reward_line_one_color = 2131492950;
        public static final int mobvista_reward_line_two_color = 2131492951;
        public static final int mobvista_reward_six_black_transparent = 2131492952;
        public static final int mobvista_reward_white = 2131492953;
        public static final int push_color = 2131492964;
    }

    public static final class drawable {
        public static final int bheem_subscribe = 2130837609;
        public static final int bheem_subscribe_land = 2130837610;
        public static final int close_button_normal = 2130837611;
        public static final int close_button_pressed = 2130837612;
        public static final int crosspromo_close_btn = 2130837660;
        public static final int fourth = 2130837661;
        public static final int ic_launcher = 2130837662;
        public static final int ic_launcher_push = 2130837663;
        public static final int left_border = 2130837664;
        public static final int left_l = 2130837665;
        public static final int mobvista_button_green = 2130837675;
        public static final int mobvista_close = 2130837676;
        public static final int mobvista_cm_backward = 2130837677;
        public static final int mobvista_cm_backward_disabled = 2130837678;
        public static final int mobvista_cm_backward_nor = 2130837679;
        public static final int mobvista_cm_backward_selected = 2130837680;
        public static final int mobvista_cm_end_animation = 2130837681;
        public static final int mobvista_cm_exits = 2130837682;
        public static final int mobvista_cm_exits_nor = 2130837683;
        public static final int mobvista_cm_exits_selected = 2130837684;
        public static final int mobvista_cm_forward = 2130837685;
        public static final int mobvista_cm_forward_disabled = 2130837686;
        public static final int mobvista_cm_forward_nor = 2130837687;
        public static final int mobvista_cm_forward_selected = 2130837688;
        public static final int mobvista_cm_head = 2130837689;
        public static final int mobvista_cm_highlight = 2130837690;
        public static final int mobvista_cm_progress = 2130837691;
        public static final int mobvista_cm_refresh = 2130837692;
        public static final int mobvista_cm_refresh_nor = 2130837693;
        public static final int mobvista_cm_refresh_selected = 2130837694;
        public static final int mobvista_cm_tail = 2130837695;
        public static final int mobvista_native_bg_loading_camera = 2130837696;
        public static final int mobvista_reward_activity_ad_end_land_des_rl_hot = 2130837697;
        public static final int mobvista_reward_close = 2130837698;
        public static final int mobvista_reward_download = 2130837699;
        public static final int mobvista_reward_end_close_shape_oval = 2130837700;
        public static final int mobvista_reward_end_pager_logo = 2130837701;
        public static final int mobvista_reward_end_rotation = 2130837702;
        public static final int mobvista_reward_end_shape_bg = 2130837703;
        public static final int mobvista_reward_end_shape_oval = 2130837704;
        public static final int mobvista_reward_shape_btn = 2130837705;
        public static final int mobvista_reward_shape_end_pager = 2130837706;
        public static final int mobvista_reward_shape_progress = 2130837707;
        public static final int mobvista_reward_sound_close = 2130837708;
        public static final int mobvista_reward_sound_open = 2130837709;
        public static final int mobvista_video_common_full_star = 2130837710;
        public static final int mobvista_video_common_full_while_star = 2130837711;
        public static final int mobvista_video_common_half_star = 2130837712;
        public static final int pokkt_circle = 2130837723;
        public static final int pokkt_progress_bar = 2130837724;
        public static final int rewards_close_btn = 2130837725;
        public static final int right_border = 2130837726;
        public static final int right_r = 2130837727;
        public static final int rounded_corner_2 = 2130837728;
        public static final int top_border = 2130837729;
    }

    public static final class id {
        public static final int actions = 2131689730;
        public static final int ampiri_button_close = 2131689675;
        public static final int bg_and_text_color = 2131689657;
        public static final int button_close = 2131689671;
        public static final int button_install = 2131689688;
        public static final int header_image_0 = 2131689664;
        public static final int header_image_1 = 2131689665;
        public static final int header_images = 2131689661;
        public static final int header_message = 2131689668;
        public static final int header_multiple_images = 2131689663;
        public static final int header_single_image = 2131689662;
        public static final int header_style = 2131689660;
        public static final int header_title = 2131689667;
        public static final int header_title_and_message = 2131689666;
        public static final int icon = 2131689581;
        public static final int id_pokkt_branding_text = 2131689489;
        public static final int id_pokkt_cancel_button = 2131689490;
        public static final int id_pokkt_card_progress = 2131689491;
        public static final int id_pokkt_close_button = 2131689492;
        public static final int id_pokkt_duration_text = 2131689493;
        public static final int id_pokkt_idle_text = 2131689494;
        public static final int id_pokkt_imageview = 2131689495;
        public static final int id_pokkt_incent_text = 2131689496;
        public static final int id_pokkt_indeterminate_progress = 2131689497;
        public static final int id_pokkt_mute_button = 2131689498;
        public static final int id_pokkt_playerContainer = 2131689499;
        public static final int id_pokkt_progress = 2131689500;
        public static final int id_pokkt_progress_bar = 2131689501;
        public static final int id_pokkt_skip_button = 2131689502;
        public static final int id_pokkt_skip_text = 2131689503;
        public static final int id_pokkt_video_action = 2131689504;
        public static final int id_pokkt_video_progress = 2131689505;
        public static final int id_pokkt_videoview = 2131689506;
        public static final int id_pokkt_web = 2131689507;
        public static final int id_pokkt_web_redirect = 2131689508;
        public static final int image = 2131689578;
        public static final int imageView_campaign = 2131689687;
        public static final int imagepanel = 2131689741;
        public static final int iv_icon = 2131689689;
        public static final int line1 = 2131689732;
        public static final int mainImage = 2131689670;
        public static final int message = 2131689659;
        public static final int mobvista_playercommon_ll_loading = 2131689693;
        public static final int mobvista_playercommon_ll_sur_container = 2131689692;
        public static final int mobvista_playercommon_rl_root = 2131689691;
        public static final int mobvista_reward_fl = 2131689703;
        public static final int mobvista_reward_iv_rotate = 2131689705;
        public static final int mobvista_reward_ll_bottom_install = 2131689708;
        public static final int mobvista_reward_ll_end = 2131689700;
        public static final int mobvista_reward_myiv_bg = 2131689701;
        public static final int mobvista_reward_myiv_icon = 2131689706;
        public static final int mobvista_reward_myiv_icon_visible = 2131689707;
        public static final int mobvista_reward_pb = 2131689713;
        public static final int mobvista_reward_rl_finish_close = 2131689712;
        public static final int mobvista_reward_rl_layout_rotate = 2131689704;
        public static final int mobvista_reward_rl_play_page = 2131689695;
        public static final int mobvista_reward_sound_switch = 2131689698;
        public static final int mobvista_reward_star = 2131689710;
        public static final int mobvista_reward_tv_install = 2131689711;
        public static final int mobvista_reward_tv_sound = 2131689697;
        public static final int mobvista_reward_tv_title = 2131689709;
        public static final int mobvista_reward_vfpv = 2131689696;
        public static final int mobvista_reward_view_cover = 2131689702;
        public static final int mobvista_reward_wv_screen = 2131689699;
        public static final int native_ad = 2131689669;
        public static final int native_ad_choices_container = 2131689630;
        public static final int native_assets_ad_body = 2131689680;
        public static final int native_assets_ad_call_to_action = 2131689681;
        public static final int native_assets_ad_choices_caption = 2131689673;
        public static final int native_assets_ad_choices_icon = 2131689674;
        public static final int native_assets_ad_container = 2131689672;
        public static final int native_assets_ad_icon = 2131689676;
        public static final int native_assets_ad_image = 2131689679;
        public static final int native_assets_ad_star_rating = 2131689678;
        public static final int native_assets_ad_title = 2131689677;
        public static final int next = 2131689762;
        public static final int pokkt_rltv_progress_container = 2131689737;
        public static final int prev = 2131689763;
        public static final int progressBar = 2131689694;
        public static final int qg_actions = 2131689761;
        public static final int qg_animation_and_gif_content = 2131689764;
        public static final int qg_app_icon = 2131689769;
        public static final int qg_button = 2131689777;
        public static final int qg_button1 = 2131689774;
        public static final int qg_button2 = 2131689775;
        public static final int qg_carousel = 2131689780;
        public static final int qg_carousel_0 = 2131689739;
        public static final int qg_carousel_0_center_croped = 2131689742;
        public static final int qg_carousel_1 = 2131689740;
        public static final int qg_carousel_1_center_croped = 2131689743;
        public static final int qg_carousel_caption_layout = 2131689744;
        public static final int qg_carousel_center_croped = 2131689781;
        public static final int qg_carousel_v2_app_icon = 2131689760;
        public static final int qg_carousel_v2_app_icon_container = 2131689759;
        public static final int qg_full_content_view_animation_image = 2131689767;
        public static final int qg_full_content_view_button = 2131689773;
        public static final int qg_full_content_view_button1_only = 2131689776;
        public static final int qg_full_content_view_gif_image = 2131689765;
        public static final int qg_full_content_view_gif_start_image = 2131689766;
        public static final int qg_full_content_view_title_message = 2131689770;
        public static final int qg_line0 = 2131689745;
        public static final int qg_line0_with_message_only = 2131689753;
        public static final int qg_line0_with_title_only = 2131689751;
        public static final int qg_line1 = 2131689748;
        public static final int qg_line1_with_message_only = 2131689757;
        public static final int qg_line1_with_title_only = 2131689755;
        public static final int qg_message = 2131689772;
        public static final int qg_message0 = 2131689747;
        public static final int qg_message0_only = 2131689754;
        public static final int qg_message1 = 2131689750;
        public static final int qg_message1_only = 2131689758;
        public static final int qg_notification_image_full_content_view = 2131689768;
        public static final int qg_slider = 2131689782;
        public static final int qg_slider_or_carousel_app_icon = 2131689783;
        public static final int qg_slider_or_carousel_images = 2131689779;
        public static final int qg_status_bar_carousel_content = 2131689738;
        public static final int qg_status_bar_slider_content = 2131689778;
        public static final int qg_title = 2131689771;
        public static final int qg_title0 = 2131689746;
        public static final int qg_title0_only = 2131689752;
        public static final int qg_title1 = 2131689749;
        public static final int qg_title1_only = 2131689756;
        public static final int subscribe_button = 2131689627;
        public static final int subscribe_buttons_rl = 2131689624;
        public static final int subscribe_close_imageView = 2131689626;
        public static final int subscribe_frame_layout = 2131689623;
        public static final int subscribe_image_rl = 2131689625;
        public static final int title = 2131689582;
        public static final int title_and_message = 2131689658;
        public static final int tv_cname = 2131689690;
        public static final int videoOverlay = 2131689655;
        public static final int videoPlayerWithAdPlayback = 2131689656;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558404;
    }

    public static final class layout {
        public static final int activity_subscription_screen = 2130903067;
        public static final int content_activityideo = 2130903076;
        public static final int custom_collapsed_notification = 2130903077;
        public static final int customnotification = 2130903078;
        public static final int dfp_custom_template_ad = 2130903079;
        public static final int fragment_native_assets_ad = 2130903080;
        public static final int mobvista_mul_template_ad_content = 2130903090;
        public static final int mobvista_mul_template_ad_content2 = 2130903091;
        public static final int mobvista_playercommon_player_view = 2130903092;
        public static final int mobvista_reward_activity_mvrewardvideo = 2130903093;
        public static final int pokkt_banner_layout = 2130903109;
        public static final int pokkt_video_layout = 2130903110;
        public static final int pokkt_web_layout = 2130903111;
        public static final int qg_carousel_v2 = 2130903112;
        public static final int qg_full_content_view = 2130903113;
        public static final int qg_slider_or_carousel = 2130903114;
    }

    public static final class raw {
        public static final int beep = 2131165184;
    }

    public static final class string {
        public static final int adgyde_appKey = 2131230788;
        public static final int adgyde_channel = 2131230789;
        public static final int adgyde_debug = 2131230790;
        public static final int adgyde_enable = 2131230791;
        public static final int app_secret = 2131230795;
        public static final int buffering_text = 2131230796;
        public static final int default_video_length_text = 2131230805;
        public static final int firebase_name = 2131230808;
        public static final int flurry_app_key = 2131230809;
        public static final int flurry_enable = 2131230810;
        public static final int ga_trackingId = 2131230811;
        public static final int game_events = 2131230812;
        public static final int lib_name = 2131230825;
        public static final int mute_character = 2131230826;
        public static final int nsdk_events = 2131230828;
        public static final int skip_video_prefix = 2131230831;
        public static final int skip_video_suffix = 2131230832;
        public static final int skip_video_text = 2131230833;
        public static final int tap_to_continue = 2131230834;
        public static final int td_db_name = 2131230835;
        public static final int td_enable = 2131230836;
        public static final int td_key = 2131230837;
        public static final int td_table_name = 2131230838;
        public static final int video_end_prefix = 2131230840;
        public static final int video_end_suffix = 2131230841;
    }

    public static final class style {
        public static final int ButtonText = 2131362007;
    }

    public static final class xml {
        public static final int file_paths = 2131099648;
    }
}
