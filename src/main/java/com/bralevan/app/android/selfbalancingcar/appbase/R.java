package com.bralevan.app.android.selfbalancingcar.appbase;

/**
 * 自动创建R常量文件
 */

public final class R {
    public static final class anim {
        public static int anim_alpha_from_0_to_1 = 2130771980;
        public static int anim_alpha_from_0_to_5 = 2130771981;
        public static int device_circle = 2130771998;
        public static int device_detail_action_bar = 2130771999;
        public static int device_detail_action_bar_alpha = 2130772000;
        public static int device_search_02 = 2130772001;
        public static int device_search_03 = 2130772002;
        public static int device_search_circle_line = 2130772003;
        public static int device_search_logo = 2130772004;
        public static int device_search_tip = 2130772005;
        public static int divice_search_01 = 2130772006;
        public static int divice_search_04 = 2130772007;
        public static int drawer_menu_click = 2130772008;
        public static int enter_anim = 2130772009;
        public static int exit_anim = 2130772010;
        public static int slide_in_bottom = 2130772015;
        public static int slide_in_left = 2130772016;
        public static int slide_out_bottom = 2130772017;
        public static int umeng_socialize_fade_in = 2130772018;
        public static int umeng_socialize_fade_out = 2130772019;
        public static int umeng_socialize_shareboard_animation_in = 2130772020;
        public static int umeng_socialize_shareboard_animation_out = 2130772021;
        public static int umeng_socialize_slide_in_from_bottom = 2130772022;
        public static int umeng_socialize_slide_out_from_bottom = 2130772023;

        private anim() {
        }
    }

    public static final class array {
        public static int color_values = 2130903040;
        public static int light_mode = 2130903041;
        public static int list_type1 = 2130903042;
        public static int list_type2 = 2130903043;
        public static int list_type3 = 2130903044;

        private array() {
        }
    }

    public static final class attr {
        public static int centered = 2130968712;
        public static int fillColor = 2130968987;
        public static int iconPadding = 2130969074;
        public static int orientation = 2130969277;
        public static int pageColor = 2130969287;
        public static int radius = 2130969337;
        public static int selectedColor = 2130969372;
        public static int snap = 2130969398;
        public static int strokeColor = 2130969429;
        public static int strokeWidth = 2130969430;
        public static int switch_ball = 2130969459;
        public static int switch_ball_radius = 2130969460;
        public static int switch_check = 2130969461;
        public static int switch_height = 2130969462;
        public static int switch_off = 2130969463;
        public static int switch_on = 2130969464;
        public static int switch_width = 2130969465;
        public static int titleText = 2130969554;
        public static int titleTextSize = 2130969557;
        public static int titleTextYanSe = 2130969559;
        public static int unselectedColor = 2130969588;

        private attr() {
        }
    }

    public static final class bool {
        public static int CLOSE_ENGINEER_MODE = 2131034112;
        public static int default_circle_indicator_centered = 2131034116;
        public static int default_circle_indicator_snap = 2131034117;

        private bool() {
        }
    }

    public static final class color {
        public static int background_tab_pressed = 2131099681;
        public static int black = 2131099682;
        public static int black_rock = 2131099683;
        public static int black_transparent = 2131099684;
        public static int camera_option_text_color = 2131099699;
        public static int camera_scroll_color = 2131099700;
        public static int circle_image_border = 2131099706;
        public static int colorAccent = 2131099707;
        public static int colorPrimary = 2131099708;
        public static int colorPrimaryDark = 2131099709;
        public static int colorPrimaryDarkTrans = 2131099710;
        public static int color_0babd1 = 2131099711;
        public static int color_1A000000 = 2131099712;
        public static int color_2b2b2b = 2131099713;
        public static int color_45c01a = 2131099714;
        public static int color_80cbc4 = 2131099715;
        public static int color_999999 = 2131099716;
        public static int color_C231C7 = 2131099717;
        public static int color_action_bar = 2131099718;
        public static int color_action_bar_title = 2131099719;
        public static int color_arc_power = 2131099720;
        public static int color_comment_clicked = 2131099721;
        public static int color_e8e8e8 = 2131099722;
        public static int color_grid_item = 2131099723;
        public static int control_text_color = 2131099724;
        public static int custom_imoocstyle = 2131099725;
        public static int default_circle_indicator_fill_color = 2131099726;
        public static int default_circle_indicator_page_color = 2131099727;
        public static int default_circle_indicator_stroke_color = 2131099728;

        public static int dialog_bg = 2131099769;
        public static int dialog_button_text_color = 2131099770;
        public static int dialog_divider = 2131099771;

        public static int discover_text_selected = 2131099776;
        public static int discover_text_unSelected = 2131099777;
        public static int discovery_refresh_text_click = 2131099778;
        public static int discovery_refresh_text_default = 2131099779;
        public static int dv_speed = 2131099781;
        public static int edit_text_hint_color = 2131099782;
        public static int feed_text_background = 2131099785;
        public static int grey = 2131099788;
        public static int imoocstyle = 2131099791;
        public static int main_background = 2131099792;

        public static int map_solid = 2131099793;
        public static int map_stroke = 2131099794;
        public static int menu_item = 2131099823;
        public static int navigationBarColor = 2131099875;
        public static int navpage = 2131099876;
        public static int pop_window_background = 2131099880;
        public static int remote_control_default = 2131099891;
        public static int search_circle = 2131099894;
        public static int selector_layout_background_white = 2131099899;
        public static int semi_black = 2131099900;
        public static int semi_grey = 2131099901;
        public static int semi_white = 2131099902;
        public static int split_line_color = 2131099903;
        public static int srl_blue_bright = 2131099904;
        public static int srl_green_light = 2131099905;
        public static int srl_orange_light = 2131099906;
        public static int srl_red_light = 2131099907;
        public static int table_color = 2131099914;
        public static int test_spacing1 = 2131099917;
        public static int test_spacing2 = 2131099918;
        public static int test_spacing3 = 2131099919;
        public static int test_spacing4 = 2131099920;
        public static int timepicker_dialog_bg = 2131099921;
        public static int timepicker_line = 2131099922;
        public static int timepicker_toolbar_bg = 2131099923;
        public static int timetimepicker_default_text_color = 2131099924;
        public static int transparent = 2131099927;
        public static int umeng_socialize_color_group = 2131099928;
        public static int umeng_socialize_comments_bg = 2131099929;
        public static int umeng_socialize_divider = 2131099930;
        public static int umeng_socialize_edit_bg = 2131099931;
        public static int umeng_socialize_grid_divider_line = 2131099932;
        public static int umeng_socialize_list_item_bgcolor = 2131099933;
        public static int umeng_socialize_list_item_textcolor = 2131099934;
        public static int umeng_socialize_shareactivity = 2131099935;
        public static int umeng_socialize_shareactivitydefault = 2131099936;
        public static int umeng_socialize_text_friends_list = 2131099937;
        public static int umeng_socialize_text_share_content = 2131099938;
        public static int umeng_socialize_text_time = 2131099939;
        public static int umeng_socialize_text_title = 2131099940;
        public static int umeng_socialize_text_ucenter = 2131099941;
        public static int umeng_socialize_ucenter_bg = 2131099942;
        public static int umeng_socialize_web_bg = 2131099943;
        public static int user_community_msg_rbtn_textcolor = 2131099944;
        public static int user_community_title_rbtn_textcolor = 2131099945;
        public static int view_background_light = 2131099946;
        public static int wechat_login_button_click = 2131099947;
        public static int wechat_login_button_default = 2131099948;
        public static int white = 2131099949;
        public static int white60 = 2131099950;

        private color() {
        }
    }

    public static final class dimen {
        public static int BasicTextSize = 2131165184;

        public static int BasicTextSize1 = 2131165185;

        public static int ChattingContentMinHeight = 2131165186;

        public static int ChattingTextSize = 2131165187;

        public static int ChooseTextSize = 2131165188;

        public static int ConversationItemHeight = 2131165189;

        public static int DialogTextSize = 2131165190;

        public static int LargeAvatarSize = 2131165191;

        public static int LargeTextSize = 2131165192;

        public static int LargestTextSize = 2131165193;

        public static int PreferenceItemHeight = 2131165194;

        public static int SmallTextSize = 2131165195;

        public static int SmallerTextSize = 2131165196;

        public static int SmallestTextSize = 2131165197;

        public static int TitleTextSize = 2131165198;

        public static int ViewPager_margin = 2131165199;

        public static int ViewPager_min_margin = 2131165200;

        public static int action_bar_height = 2131165282;

        public static int action_bar_padding_end = 2131165283;

        public static int action_bar_padding_start = 2131165284;

        public static int activity_horizontal_margin = 2131165286;

        public static int activity_vertical_margin = 2131165287;

        public static int alphabet_size = 2131165288;

        public static int base_dime = 2131165290;

        public static int bottom_helpservice = 2131165291;

        public static int button_padding = 2131165294;

        public static int custom_height_x2 = 2131165305;

        public static int custom_padding = 2131165306;

        public static int custom_padding_x2 = 2131165307;

        public static int dashboard_circle_size = 2131165308;

        public static int dashboard_light_circle_size = 2131165309;

        public static int default_circle_indicator_radius = 2131165310;

        public static int default_circle_indicator_stroke_width = 2131165311;

        public static int dialogButtonTextSize = 2131165359;

        public static int dialogTitleTextSize = 2131165360;

        public static int dialog_button_bar_height = 2131165361;

        public static int dialog_content_height = 2131165362;

        public static int dialog_content_line_height = 2131165363;

        public static int dialog_padding_end = 2131165364;

        public static int dialog_padding_start = 2131165365;

        public static int dialog_title_bar_height = 2131165366;

        public static int discover_banner_height = 2131165369;

        public static int divider_size = 2131165370;

        public static int drawer_main_horizontal_padding = 2131165371;

        public static int drawer_main_vertical_padding = 2131165372;

        public static int drawer_menu_adapter_height = 2131165373;

        public static int fab_margin = 2131165374;

        public static int guide_item_divider_height = 2131165378;

        public static int head_image_height = 2131165379;

        public static int head_image_width = 2131165380;

        public static int help_item_high = 2131165381;

        public static int help_item_horizontal_padding = 2131165382;

        public static int help_item_vertical_padding = 2131165383;

        public static int help_service_button_width = 2131165384;

        public static int help_service_desc_high = 2131165385;

        public static int instruction_rectangle_m_horizontal_padding = 2131165393;

        public static int instruction_rectangle_m_vertical_padding = 2131165394;

        public static int list_item_height = 2131165398;

        public static int list_item_height_small = 2131165399;

        public static int menu_item_height = 2131165405;

        public static int menu_item_padding_end = 2131165406;

        public static int menu_item_padding_start = 2131165407;

        public static int middle_size = 2131165408;

        public static int miniTextSize = 2131165409;

        public static int mini_size = 2131165410;

        public static int picker_default_text_size = 2131165589;

        public static int picker_dialog_height = 2131165590;

        public static int picker_height = 2131165591;

        public static int picker_line_mar = 2131165592;

        public static int picker_line_width = 2131165593;

        public static int picker_toolbar_height = 2131165594;

        public static int pop_down_window_width = 2131165595;

        public static int remote_control_pop_window_height = 2131165603;

        public static int remote_control_pop_window_width = 2131165604;

        public static int space_top = 2131165605;

        public static int speedText = 2131165606;

        public static int sub_fragment_padding_end = 2131165607;

        public static int sub_fragment_padding_start = 2131165608;

        public static int test_padding_margin = 2131165614;

        public static int textview_default_padding = 2131165615;

        public static int umeng_socialize_pad_window_height = 2131165624;

        public static int umeng_socialize_pad_window_width = 2131165625;

        public static int user_name_circle_height = 2131165626;

        public static int user_name_circle_width = 2131165627;

        public static int video_list_item_margin_bottom = 2131165628;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bralevan_test = 2131230805;

        public static int alert_error = 2131230806;

        public static int alert_icon = 2131230807;

        public static int alert_ok = 2131230808;

        public static int app_background_default = 2131230809;

        public static int app_bg = 2131230810;

        public static int avchat_receive_bg_normal = 2131230811;

        public static int avchat_receive_bg_pressed = 2131230812;

        public static int avchat_record_bg = 2131230813;

        public static int avchat_refuse_bg_normal = 2131230814;

        public static int avchat_refuse_bg_pressed = 2131230815;

        public static int background_tab = 2131230818;

        public static int bg_button = 2131230828;

        public static int bg_button_with_white_frame = 2131230829;

        public static int bg_edittext = 2131230830;

        public static int bg_gv = 2131230831;

        public static int bg_welcom = 2131230832;

        public static int bg_welcome = 2131230833;

        public static int ble_guide_0 = 2131230834;

        public static int ble_guide_0_c6 = 2131230835;

        public static int ble_guide_0_c8 = 2131230836;

        public static int ble_guide_1 = 2131230837;

        public static int ble_guide_2 = 2131230838;

        public static int bluetooth = 2131230839;

        public static int btn_change_flex = 2131230841;

        public static int btn_change_flex_blue = 2131230842;

        public static int btn_change_flex_left = 2131230843;

        public static int btn_change_flex_left_blue = 2131230844;

        public static int btn_change_flex_right = 2131230845;

        public static int btn_change_flex_right_blue = 2131230846;

        public static int button_dialog = 2131230855;

        public static int button_focus = 2131230856;

        public static int button_help_call = 2131230857;

        public static int chatbox = 2131230858;

        public static int check = 2131230859;

        public static int circle_background = 2131230860;

        public static int circle_solid_background = 2131230861;

        public static int close_default = 2131230862;

        public static int close_pressed = 2131230863;

        public static int com_facebook_close = 2131230864;

        public static int comment_item_selector = 2131230865;

        public static int corner_0c75e5_5 = 2131230867;

        public static int corner_474747_6 = 2131230868;

        public static int corner_4caf50_20 = 2131230869;

        public static int corner_btn = 2131230870;

        public static int corner_e8e8e8_20 = 2131230871;

        public static int corner_ff4081_6 = 2131230872;

        public static int corner_white_20 = 2131230873;

        public static int corner_white_25 = 2131230874;

        public static int corner_white_5 = 2131230875;

        public static int corners_button = 2131230876;

        public static int custom_progress_bar_horizontal = 2131230877;

        public static int dashboard_light = 2131230878;

        public static int dashboard_main = 2131230879;

        public static int default_thumbnail_image = 2131230880;

        public static int device_list_arrow = 2131230887;

        public static int device_lock = 2131230888;

        public static int device_point_selected = 2131230889;

        public static int device_point_unselected = 2131230890;

        public static int device_state_background_01 = 2131230891;

        public static int device_state_background_02 = 2131230892;

        public static int dialog_bg = 2131230893;

        public static int dialog_close_selector = 2131230894;

        public static int discovery_refresh_drawable = 2131230895;

        public static int discovery_refresh_text_drawable = 2131230896;

        public static int drawer_backgroud = 2131230897;

        public static int drawer_basic_info_2 = 2131230898;

        public static int drawer_current_and_voltage_1 = 2131230899;

        public static int drawer_current_and_voltage_2 = 2131230900;

        public static int drawer_gesture_1 = 2131230901;

        public static int drawer_gesture_2 = 2131230902;

        public static int drawer_help_2 = 2131230903;

        public static int drawer_menu_button_shape = 2131230904;

        public static int drawer_menu_list_normal = 2131230905;

        public static int drawer_menu_title_shape = 2131230906;

        public static int drawer_remote_control_2 = 2131230907;

        public static int drawer_runtime_1 = 2131230908;

        public static int drawer_runtime_2 = 2131230909;

        public static int drawer_setting_2 = 2131230910;

        public static int drawer_side_bg = 2131230911;

        public static int drawer_speed_mileage_2 = 2131230912;

        public static int edit_text_input_cursor = 2131230913;

        public static int ellipse_rectangle = 2131230914;

        public static int flex_off = 2131230915;

        public static int flex_on = 2131230916;

        public static int flexing_off = 2131230917;

        public static int flexing_on = 2131230918;

        public static int flexing_stop = 2131230919;

        public static int gradient = 2131230926;

        public static int gradient_home = 2131230927;

        public static int gridview_faq_item_bg = 2131230931;

        public static int h3s_main_electric_off = 2131230932;

        public static int h3s_main_electric_on = 2131230933;

        public static int header_icon_audio = 2131230934;

        public static int helemt_flash = 2131230935;

        public static int helmet = 2131230936;

        public static int helmet_flash = 2131230937;

        public static int horizontal_active_line = 2131230938;

        public static int horizontal_dash_line = 2131230939;

        public static int horn_off = 2131230940;

        public static int horn_on = 2131230941;

        public static int ic_action_bar_button_back = 2131230942;

        public static int ic_action_bar_button_back_normal = 2131230943;

        public static int ic_action_bar_button_back_pressed = 2131230944;

        public static int ic_action_bar_button_device = 2131230945;

        public static int ic_action_bar_button_device_selected = 2131230946;

        public static int ic_action_bar_button_device_unselected = 2131230947;

        public static int ic_action_bar_button_map_selected = 2131230948;

        public static int ic_action_bar_button_map_unselected = 2131230949;

        public static int ic_action_bar_button_menu = 2131230950;

        public static int ic_action_bar_button_menu_normal = 2131230951;

        public static int ic_action_bar_button_menu_pressed = 2131230952;

        public static int ic_action_bar_button_website_selected = 2131230953;

        public static int ic_action_bar_button_website_unselected = 2131230954;

        public static int ic_action_bar_logo = 2131230955;

        public static int ic_action_bar_title = 2131230956;

        public static int ic_app_version_logo = 2131230957;

        public static int ic_back = 2131230959;

        public static int ic_back_dark = 2131230960;

        public static int ic_back_semi_white = 2131230961;

        public static int ic_battery_0 = 2131230962;

        public static int ic_battery_1 = 2131230963;

        public static int ic_battery_10 = 2131230964;

        public static int ic_battery_100 = 2131230965;

        public static int ic_battery_2 = 2131230966;

        public static int ic_battery_20 = 2131230967;

        public static int ic_battery_3 = 2131230968;

        public static int ic_battery_4 = 2131230969;

        public static int ic_battery_40 = 2131230970;

        public static int ic_battery_5 = 2131230971;

        public static int ic_battery_60 = 2131230972;

        public static int ic_battery_80 = 2131230973;

        public static int ic_checkbox_speed_limit_item = 2131230980;

        public static int ic_checkbox_speed_limit_item_selected = 2131230981;

        public static int ic_checkbox_speed_limit_item_unselected = 2131230982;

        public static int ic_checkbox_switch = 2131230983;

        public static int ic_checkbox_switch_off = 2131230984;

        public static int ic_checkbox_switch_on = 2131230985;

        public static int ic_device_circle_device_icon = 2131230986;

        public static int ic_device_circle_device_icon_off = 2131230987;

        public static int ic_device_circle_device_icon_on = 2131230988;

        public static int ic_dialog_alert = 2131230989;

        public static int ic_dialog_icon = 2131230990;

        public static int ic_im_qr_code = 2131230991;

        public static int ic_launcher = 2131230992;

        public static int ic_line = 2131230993;

        public static int ic_line_point = 2131230994;

        public static int ic_logo = 2131230995;

        public static int ic_more = 2131230996;

        public static int ic_richpush_actionbar_back = 2131231001;

        public static int ic_richpush_actionbar_divider = 2131231002;

        public static int ic_right_arrow = 2131231003;

        public static int ic_search_device_result = 2131231004;

        public static int ic_seekbar_thumb = 2131231005;

        public static int ic_side_bar_bg = 2131231006;

        public static int ic_size = 2131231007;

        public static int ic_size_glow = 2131231008;

        public static int ic_size_normal = 2131231009;

        public static int ic_slidingbar_menu = 2131231010;

        public static int ic_speedometer_unit = 2131231011;

        public static int ic_video_snapshot = 2131231012;

        public static int icon_a_black = 2131231013;

        public static int icon_ble = 2131231014;

        public static int icon_box = 2131231015;

        public static int icon_camera_album = 2131231016;

        public static int icon_camera_delete = 2131231017;

        public static int icon_camera_download = 2131231018;

        public static int icon_camera_file_photo = 2131231019;

        public static int icon_camera_file_video = 2131231020;

        public static int icon_camera_like = 2131231021;

        public static int icon_camera_setting = 2131231022;

        public static int icon_camera_share = 2131231023;

        public static int icon_camera_video_play = 2131231024;

        public static int icon_close = 2131231025;

        public static int icon_comment = 2131231026;

        public static int icon_compass = 2131231027;

        public static int icon_dislike = 2131231028;

        public static int icon_favorite = 2131231029;

        public static int icon_helmet = 2131231030;

        public static int icon_helmet_b = 2131231031;

        public static int icon_helmet_circle = 2131231032;

        public static int icon_helmet_m = 2131231033;

        public static int icon_home_bg = 2131231034;

        public static int icon_home_item1 = 2131231035;

        public static int icon_home_item2 = 2131231036;

        public static int icon_home_item3 = 2131231037;

        public static int icon_home_item4 = 2131231038;

        public static int icon_home_more = 2131231039;

        public static int icon_home_more2 = 2131231040;

        public static int icon_home_right = 2131231041;

        public static int icon_home_three = 2131231042;

        public static int icon_info = 2131231043;

        public static int icon_like = 2131231044;

        public static int icon_login_facebook = 2131231045;

        public static int icon_login_facebook_100 = 2131231046;

        public static int icon_login_qq = 2131231047;

        public static int icon_login_qq_100 = 2131231048;

        public static int icon_login_twitter = 2131231049;

        public static int icon_login_twitter_100 = 2131231050;

        public static int icon_login_wechat = 2131231051;

        public static int icon_login_wechat_100 = 2131231052;

        public static int icon_logo_red = 2131231053;

        public static int icon_marsrover = 2131231054;

        public static int icon_mask = 2131231055;

        public static int icon_nfc_open = 2131231056;

        public static int icon_nfc_unopen = 2131231057;

        public static int icon_pause_video = 2131231058;

        public static int icon_scan_success = 2131231059;

        public static int icon_search = 2131231060;

        public static int icon_share = 2131231061;

        public static int icon_shotting_photo = 2131231062;

        public static int icon_shotting_video = 2131231063;

        public static int icon_tab_discovery_normal = 2131231064;

        public static int icon_tab_discovery_selected = 2131231065;

        public static int icon_tab_forum_normal = 2131231066;

        public static int icon_tab_forum_selected = 2131231067;

        public static int icon_tab_home_normal = 2131231068;

        public static int icon_tab_home_selected = 2131231069;

        public static int icon_tel = 2131231070;

        public static int icon_video_photo = 2131231071;

        public static int icon_video_play = 2131231072;

        public static int icon_wifi = 2131231073;

        public static int indicator_bg_white = 2131231074;

        public static int item_border = 2131231075;

        public static int item_border_pressed = 2131231076;

        public static int item_border_selected = 2131231077;

        public static int jd = 2131231098;

        public static int jia_da = 2131231099;

        public static int law_content_drawable = 2131231100;

        public static int layout_shape = 2131231101;

        public static int light_off = 2131231102;

        public static int light_on = 2131231103;

        public static int line_h = 2131231104;

        public static int line_v = 2131231105;

        public static int list_selector = 2131231106;

        public static int load_image_failed = 2131231107;

        public static int location_marker = 2131231108;

        public static int lock_off = 2131231109;

        public static int lock_on = 2131231110;

        public static int logo_bralevan = 2131231111;

        public static int logo_bralevan_m = 2131231112;

        public static int messenger_bubble_large_blue = 2131231120;

        public static int messenger_bubble_large_white = 2131231121;

        public static int messenger_bubble_small_blue = 2131231122;

        public static int messenger_bubble_small_white = 2131231123;

        public static int messenger_button_blue_bg_round = 2131231124;

        public static int messenger_button_blue_bg_selector = 2131231125;

        public static int messenger_button_send_round_shadow = 2131231126;

        public static int messenger_button_white_bg_round = 2131231127;

        public static int messenger_button_white_bg_selector = 2131231128;

        public static int mode_gravity_checked = 2131231129;

        public static int mode_gravity_default = 2131231130;

        public static int mode_gravity_drawable = 2131231131;

        public static int mode_handlebar_checked = 2131231132;

        public static int mode_handlebar_default = 2131231133;

        public static int mode_handlebar_drawable = 2131231134;

        public static int mode_indicator_chose = 2131231135;

        public static int mode_indicator_default = 2131231136;

        public static int mode_indicator_drawable = 2131231137;

        public static int mode_single_hand_checked = 2131231138;

        public static int mode_single_hand_chose = 2131231139;

        public static int mode_single_hand_default = 2131231140;

        public static int mode_single_hand_drawable = 2131231141;

        public static int mode_text_color_drawable = 2131231142;

        public static int next_drawable = 2131231153;

        public static int next_drawable_semi_white = 2131231154;

        public static int option_menu_background = 2131231168;

        public static int play_click = 2131231169;

        public static int play_default = 2131231170;

        public static int play_drawable = 2131231171;

        public static int po_seekbar = 2131231172;

        public static int point_background = 2131231173;

        public static int point_bg_enable = 2131231174;

        public static int point_bg_normal = 2131231175;

        public static int pwd = 2131231177;

        public static int rc_btn_menu_normal = 2131231178;

        public static int refresh = 2131231179;

        public static int refresh_btn_drawable = 2131231180;

        public static int refresh_gray_click = 2131231181;

        public static int refresh_gray_default = 2131231182;

        public static int register_code = 2131231183;

        public static int register_email = 2131231184;

        public static int register_icon = 2131231185;

        public static int register_phone = 2131231186;

        public static int register_pwd = 2131231187;

        public static int remote_control_bar = 2131231188;

        public static int remote_control_plate = 2131231189;

        public static int remote_control_progress_inner = 2131231190;

        public static int remote_control_progress_outer = 2131231191;

        public static int replay_click = 2131231192;

        public static int replay_default = 2131231193;

        public static int replay_drawable = 2131231194;

        public static int richpush_btn_selector = 2131231195;

        public static int round_white = 2131231196;

        public static int search_a = 2131231197;

        public static int search_circle_big_shape = 2131231198;

        public static int search_circle_shape = 2131231199;

        public static int search_circle_shape_2 = 2131231200;

        public static int search_device_scan = 2131231201;

        public static int search_v = 2131231202;

        public static int search_x = 2131231203;

        public static int seek_bar_circle_thumb = 2131231204;

        public static int seek_bar_circle_thumb_x1_5 = 2131231205;

        public static int seek_bar_circle_thumb_x2 = 2131231206;

        public static int seek_bar_normal = 2131231207;

        public static int seekbar_define_style = 2131231208;

        public static int send_img = 2131231209;

        public static int send_music_thumb = 2131231210;

        public static int sina_web_default = 2131231211;

        public static int slider_background = 2131231212;

        public static int slider_base_info_menu = 2131231213;

        public static int slider_batter_menu = 2131231214;

        public static int slider_batter_menu_2 = 2131231215;

        public static int slider_gesture_menu = 2131231216;

        public static int slider_helmet_menu = 2131231217;

        public static int slider_help_menu = 2131231218;

        public static int slider_locus_menu = 2131231219;

        public static int slider_more_menu = 2131231220;

        public static int slider_remote_control_menu = 2131231221;

        public static int slider_ride_map_menu = 2131231222;

        public static int slider_run_time = 2131231223;

        public static int slider_setting_menu = 2131231224;

        public static int slider_speed_menu = 2131231225;

        public static int slider_voltage_menu = 2131231226;

        public static int speedometer_unit = 2131231233;

        public static int suretouch_seekbar_img = 2131231234;

        public static int tab_device = 2131231235;

        public static int tab_discover = 2131231236;

        public static int tab_forum = 2131231237;

        public static int tags_button = 2131231238;

        public static int timepicker_divider_line = 2131231241;

        public static int timepicker_sel_text_item = 2131231242;

        public static int tmall = 2131231243;

        public static int umeng_socialize_alipay = 2131231247;

        public static int umeng_socialize_back_icon = 2131231248;

        public static int umeng_socialize_btn_bg = 2131231249;

        public static int umeng_socialize_delete = 2131231250;

        public static int umeng_socialize_ding = 2131231251;

        public static int umeng_socialize_douban = 2131231252;

        public static int umeng_socialize_edit_bg = 2131231253;

        public static int umeng_socialize_evernote = 2131231254;

        public static int umeng_socialize_facebook = 2131231255;

        public static int umeng_socialize_fav = 2131231256;

        public static int umeng_socialize_file_copy = 2131231257;

        public static int umeng_socialize_flickr = 2131231258;

        public static int umeng_socialize_foursquare = 2131231259;

        public static int umeng_socialize_gmail = 2131231260;

        public static int umeng_socialize_google = 2131231261;

        public static int umeng_socialize_instagram = 2131231262;

        public static int umeng_socialize_kakao = 2131231263;

        public static int umeng_socialize_laiwang = 2131231264;

        public static int umeng_socialize_laiwang_dynamic = 2131231265;

        public static int umeng_socialize_line = 2131231266;

        public static int umeng_socialize_linkedin = 2131231267;

        public static int umeng_socialize_menu_default = 2131231268;

        public static int umeng_socialize_more = 2131231269;

        public static int umeng_socialize_pinterest = 2131231270;

        public static int umeng_socialize_pocket = 2131231271;

        public static int umeng_socialize_qq = 2131231272;

        public static int umeng_socialize_qzone = 2131231273;

        public static int umeng_socialize_renren = 2131231274;

        public static int umeng_socialize_shape_solid_black = 2131231275;

        public static int umeng_socialize_shape_solid_grey = 2131231276;

        public static int umeng_socialize_share_music = 2131231277;

        public static int umeng_socialize_share_to_button = 2131231278;

        public static int umeng_socialize_share_transparent_corner = 2131231279;

        public static int umeng_socialize_share_video = 2131231280;

        public static int umeng_socialize_share_web = 2131231281;

        public static int umeng_socialize_shareboard_item_background = 2131231282;

        public static int umeng_socialize_sidebar_normal = 2131231283;

        public static int umeng_socialize_sidebar_selected = 2131231284;

        public static int umeng_socialize_sidebar_selector = 2131231285;

        public static int umeng_socialize_sina = 2131231286;

        public static int umeng_socialize_sms = 2131231287;

        public static int umeng_socialize_tumblr = 2131231288;

        public static int umeng_socialize_twitter = 2131231289;

        public static int umeng_socialize_tx = 2131231290;

        public static int umeng_socialize_wechat = 2131231291;

        public static int umeng_socialize_whatsapp = 2131231292;

        public static int umeng_socialize_window_shadow_pad = 2131231293;

        public static int umeng_socialize_wxcircle = 2131231294;

        public static int umeng_socialize_yixin = 2131231295;

        public static int umeng_socialize_yixin_circle = 2131231296;

        public static int umeng_socialize_ynote = 2131231297;

        public static int update_software_circle1 = 2131231298;

        public static int update_software_circle2 = 2131231299;

        public static int update_software_circle3 = 2131231300;

        public static int update_software_success = 2131231301;

        public static int usename = 2131231302;

        public static int user = 2131231303;

        public static int user_about = 2131231304;

        public static int user_binding = 2131231305;

        public static int user_center_community = 2131231306;

        public static int user_center_icon = 2131231307;

        public static int user_center_login = 2131231308;

        public static int user_center_mail = 2131231309;

        public static int user_center_nearby = 2131231310;

        public static int user_center_rank = 2131231311;

        public static int user_center_register = 2131231312;

        public static int user_center_setting = 2131231313;

        public static int user_center_trajectory = 2131231314;

        public static int user_clear = 2131231315;

        public static int user_commiunity_icon = 2131231316;

        public static int user_community_add = 2131231317;

        public static int user_community_add_photo = 2131231318;

        public static int user_community_del = 2131231319;

        public static int user_community_like = 2131231320;

        public static int user_community_msg = 2131231321;

        public static int user_community_msg_rbtn_left = 2131231322;

        public static int user_community_msg_rbtn_left_click = 2131231323;

        public static int user_community_msg_rbtn_left_unclick = 2131231324;

        public static int user_community_msg_rbtn_right = 2131231325;

        public static int user_community_msg_rbtn_right_click = 2131231326;

        public static int user_community_msg_rbtn_right_unclick = 2131231327;

        public static int user_community_my_msg = 2131231328;

        public static int user_community_sort = 2131231329;

        public static int user_community_unlike = 2131231330;

        public static int user_community_unmsg = 2131231331;

        public static int user_community_up = 2131231332;

        public static int user_data_calendar = 2131231333;

        public static int user_data_checked = 2131231334;

        public static int user_data_icon = 2131231335;

        public static int user_data_radiobutton = 2131231336;

        public static int user_data_unchecked = 2131231337;

        public static int user_feedback = 2131231338;

        public static int user_head_image_default = 2131231339;

        public static int user_login_facebook = 2131231340;

        public static int user_login_qq = 2131231341;

        public static int user_login_wb = 2131231342;

        public static int user_login_wx = 2131231343;

        public static int user_modify = 2131231344;

        public static int user_protocol = 2131231345;

        public static int user_register_box_check = 2131231346;

        public static int user_register_box_uncheck = 2131231347;

        public static int user_register_checkbox = 2131231348;

        public static int user_ride = 2131231349;

        public static int user_target = 2131231350;

        public static int vertical_active_line = 2131231351;

        public static int vertical_dash_line = 2131231352;

        public static int video_audio_mode_switch_bg_normal = 2131231353;

        public static int video_audio_mode_switch_bg_pressed = 2131231354;

        public static int video_list_length_bg = 2131231355;

        public static int wechat_30 = 2131231356;

        public static int wechat_40 = 2131231357;

        public static int wechat_login_drawable = 2131231358;

        public static int welcome_bg = 2131231359;

        public static int wheel_bg = 2131231360;

        public static int wheel_val = 2131231361;

        public static int wifi = 2131231362;

        public static int wifi_click = 2131231363;

        public static int wifi_default = 2131231364;

        public static int wifi_drawable = 2131231365;

        public static int wifi_guide_0 = 2131231366;

        public static int wifi_guide_0_c6 = 2131231367;

        public static int wifi_guide_0_c8 = 2131231368;

        public static int wifi_guide_1 = 2131231369;

        public static int wifi_guide_2 = 2131231370;

        public static int wifi_guide_3 = 2131231371;

        public static int xlistview_arrow = 2131231372;

        private drawable() {
        }
    }

    public static final class id {
        public static int ab_search = 2131296270;

        public static int accept_container = 2131296272;

        public static int action = 2131296306;

        public static int action_bar = 2131296308;

        public static int action_bar_button_back = 2131296310;

        public static int action_bar_button_menu = 2131296311;

        public static int action_bar_button_more = 2131296312;

        public static int action_bar_option = 2131296314;

        public static int action_bar_text_back = 2131296318;

        public static int action_bar_text_more = 2131296319;

        public static int action_bar_title = 2131296320;

        public static int action_button = 2131296321;

        public static int action_share = 2131296335;

        public static int actionbarLayoutId = 2131296337;

        public static int activity_handle_bar_control = 2131296340;

        public static int activity_image_viewer = 2131296341;

        public static int activity_main3 = 2131296342;

        public static int activity_remote_control = 2131296343;

        public static int activity_twitter_login = 2131296344;

        public static int activity_we_chat_login = 2131296345;

        public static int ad_rl = 2131296346;

        public static int addDescViewLayout = 2131296348;

        public static int addDescribeImageView = 2131296349;

        public static int address = 2131296350;

        public static int adv_pager = 2131296352;

        public static int anchor = 2131296359;

        public static int answer_text = 2131296363;

        public static int apply = 2131296364;

        public static int atMostGridView = 2131296367;

        public static int avatar_view = 2131296372;

        public static int back = 2131296373;

        public static int base_device_listview = 2131296375;

        public static int battery = 2131296377;

        public static int batteryView = 2131296378;

        public static int bench = 2131296381;

        public static int birthday = 2131296382;

        public static int birthday_view = 2131296383;

        public static int bluetooth = 2131296385;

        public static int bottom = 2131296386;

        public static int bottom_layout = 2131296388;

        public static int bracelet_elect_text_view = 2131296391;

        public static int btnStart = 2131296397;

        public static int btnStart2 = 2131296398;

        public static int btnStart3 = 2131296399;

        public static int btn_ble = 2131296400;

        public static int btn_calibration = 2131296401;

        public static int btn_call = 2131296402;

        public static int btn_check_update = 2131296403;

        public static int btn_circle_03 = 2131296404;

        public static int btn_more = 2131296405;

        public static int btn_tag_item = 2131296406;

        public static int btn_wifi = 2131296407;

        public static int button_device = 2131296409;

        public static int button_discover = 2131296410;

        public static int button_forum = 2131296411;

        public static int cameraFrame = 2131296413;

        public static int cameraOption = 2131296414;

        public static int camera_layout = 2131296415;

        public static int cancle_btn = 2131296418;

        public static int car_name_view = 2131296419;

        public static int centerText = 2131296421;

        public static int change_register_type = 2131296426;

        public static int check = 2131296427;

        public static int check_network = 2131296428;

        public static int checkbox_brake_light = 2131296430;

        public static int checkbox_electric_switch = 2131296431;

        public static int checkbox_flex = 2131296432;

        public static int checkbox_flex_tyep = 2131296433;

        public static int checkbox_handlebar_light = 2131296434;

        public static int checkbox_head_light = 2131296435;

        public static int checkbox_high_beam = 2131296436;

        public static int checkbox_horn = 2131296437;

        public static int checkbox_lift_speed_limit = 2131296438;

        public static int checkbox_onoff = 2131296439;

        public static int checkbox_power_aid_switch = 2131296440;

        public static int checkbox_remote_control_switch = 2131296441;

        public static int checkbox_vehicle_lock = 2131296442;

        public static int choose_helmet = 2131296449;

        public static int chronometer = 2131296450;

        public static int circle = 2131296451;

        public static int circlePageIndicator = 2131296452;

        public static int code_layout = 2131296456;

        public static int color1 = 2131296458;

        public static int color2 = 2131296459;

        public static int color3 = 2131296460;

        public static int color4 = 2131296461;

        public static int colorRadio = 2131296462;

        public static int colorScaleView = 2131296463;

        public static int color_container = 2131296464;

        public static int color_container1 = 2131296465;

        public static int color_container2 = 2131296466;

        public static int color_container3 = 2131296467;

        public static int color_container4 = 2131296468;

        public static int color_img1 = 2131296469;

        public static int color_img2 = 2131296470;

        public static int color_img3 = 2131296471;

        public static int color_img4 = 2131296472;

        public static int com_facebook_fragment_container = 2131296473;

        public static int com_facebook_login_activity_progress_bar = 2131296474;

        public static int comment_button = 2131296475;

        public static int comment_layout = 2131296476;

        public static int comment_view = 2131296477;

        public static int community_layout = 2131296478;

        public static int compass_image_view = 2131296479;

        public static int compass_text_view = 2131296480;

        public static int confirm_btn = 2131296481;

        public static int connect_guide = 2131296483;

        public static int contact = 2131296484;

        public static int container = 2131296485;

        public static int container_calibration = 2131296486;

        public static int container_device = 2131296487;

        public static int container_discover = 2131296488;

        public static int content = 2131296489;

        public static int control = 2131296491;

        public static int controlBar = 2131296492;

        public static int controlPlate = 2131296493;

        public static int control_layout = 2131296494;

        public static int copy = 2131296496;

        public static int cursor = 2131296500;

        public static int date_view = 2131296505;

        public static int datepicker = 2131296506;

        public static int day = 2131296507;

        public static int del_view = 2131296512;

        public static int delete = 2131296513;

        public static int desc_calibration_confirm = 2131296516;

        public static int desc_calibration_done = 2131296517;

        public static int desc_system_version = 2131296518;

        public static int describeView = 2131296519;

        public static int device_circle = 2131296525;

        public static int device_circle_device_view_tag_1 = 2131296526;

        public static int device_circle_device_view_tag_2 = 2131296527;

        public static int device_headlight_horn_layout = 2131296528;

        public static int device_headlight_switch = 2131296529;

        public static int device_health_info_text_view = 2131296530;

        public static int device_horn_switch = 2131296531;

        public static int device_lock_switch = 2131296532;

        public static int device_power_switch = 2131296533;

        public static int device_type_text = 2131296534;

        public static int dialog_button_one = 2131296536;

        public static int dialog_button_two = 2131296537;

        public static int dialog_close = 2131296538;

        public static int dialog_text = 2131296539;

        public static int dialog_text_description = 2131296540;

        public static int dialog_title = 2131296541;

        public static int dialog_title_layout = 2131296542;

        public static int dialog_title_text = 2131296543;

        public static int directionLog = 2131296546;

        public static int direction_back = 2131296547;

        public static int direction_front = 2131296548;

        public static int direction_left = 2131296549;

        public static int direction_right = 2131296550;

        public static int disconnect_btn = 2131296554;

        public static int distance_layout = 2131296555;

        public static int distance_text_view = 2131296556;

        public static int divider_line = 2131296557;

        public static int download = 2131296558;

        public static int email = 2131296571;

        public static int error = 2131296576;

        public static int errorText = 2131296577;

        public static int essence_view = 2131296578;

        public static int etBackward = 2131296579;

        public static int etForward = 2131296580;

        public static int etLeftTime = 2131296581;

        public static int etSpeed = 2131296582;

        public static int facebook_login = 2131296586;

        public static int fb_login_button = 2131296588;

        public static int feedList = 2131296589;

        public static int feed_content_view = 2131296590;

        public static int feedback_layout = 2131296591;

        public static int female_button = 2131296592;

        public static int find_pwd_button = 2131296597;

        public static int firmware_update_progress_bar = 2131296598;

        public static int firmware_update_text = 2131296599;

        public static int firmware_version_TL = 2131296600;

        public static int firmware_version_TS = 2131296601;

        public static int firmware_version_WLT = 2131296602;

        public static int firmware_version_cancel = 2131296603;

        public static int first_name = 2131296604;

        public static int flash = 2131296607;

        public static int flexStateAuto = 2131296608;

        public static int flex_action_bg_view = 2131296609;

        public static int flex_off_btn = 2131296610;

        public static int flex_on_btn = 2131296611;

        public static int flex_state_all_layout = 2131296612;

        public static int flex_state_switch = 2131296613;

        public static int flex_state_text_view = 2131296614;

        public static int flex_state_top_layout = 2131296615;

        public static int flex_stop_btn = 2131296616;

        public static int flex_tpye_off = 2131296617;

        public static int flex_tpye_on = 2131296618;

        public static int flex_tpye_stop = 2131296619;

        public static int forget_pwd_view = 2131296623;

        public static int fr_action_bar = 2131296624;

        public static int fr_resource = 2131296625;

        public static int frame_search = 2131296627;

        public static int friend_view = 2131296628;

        public static int fullWebView = 2131296629;

        public static int func_icon = 2131296631;

        public static int func_name = 2131296632;

        public static int gallery = 2131296633;

        public static int galleryContainer = 2131296634;

        public static int gear_count_textview = 2131296635;

        public static int gear_now_textView = 2131296636;

        public static int gesture = 2131296637;

        public static int gestureMode = 2131296638;

        public static int gesture_img = 2131296639;

        public static int get_code_view = 2131296640;

        public static int gistTv = 2131296643;

        public static int glide_image_url = 2131296644;

        public static int gravity = 2131296648;

        public static int gravityMode = 2131296649;

        public static int grid = 2131296650;

        public static int grid_item_faq_height = 2131296651;

        public static int gridview = 2131296652;

        public static int head_view = 2131296656;

        public static int header_image = 2131296657;

        public static int height_view = 2131296658;

        public static int helmet_c5 = 2131296659;

        public static int helmet_c6 = 2131296660;

        public static int helmet_c8 = 2131296661;

        public static int helmet_cancel = 2131296662;

        public static int horizontal = 2131296668;

        public static int horizontalScrollView = 2131296669;

        public static int horizontalSeekBar = 2131296670;

        public static int hour = 2131296671;

        public static int ib_close = 2131296672;

        public static int ib_drawer_clock = 2131296673;

        public static int ib_info = 2131296674;

        public static int ib_share = 2131296675;

        public static int icon_device_circle_device = 2131296677;

        public static int icon_view = 2131296680;

        public static int ignore = 2131296682;

        public static int image = 2131296684;

        public static int imageView = 2131296685;

        public static int image_grid = 2131296686;

        public static int img = 2131296687;

        public static int imgRichpushBtnBack = 2131296688;

        public static int imgView = 2131296689;

        public static int indexIndicator = 2131296690;

        public static int info_wv = 2131296692;

        public static int innerViewPager = 2131296693;

        public static int interface_overlay = 2131296694;

        public static int iv = 2131296698;

        public static int ivItem1 = 2131296699;

        public static int ivItem2 = 2131296700;

        public static int ivItem3 = 2131296701;

        public static int ivItem4 = 2131296702;

        public static int ivMore1 = 2131296703;

        public static int ivMore2 = 2131296704;

        public static int ivMore3 = 2131296705;

        public static int ivMore4 = 2131296706;

        public static int ivNfc = 2131296707;

        public static int iv_banner_image = 2131296708;

        public static int iv_battery = 2131296709;

        public static int iv_circle = 2131296710;

        public static int iv_close = 2131296711;

        public static int iv_country = 2131296712;

        public static int iv_device_icon = 2131296713;

        public static int iv_device_list_arrow = 2131296714;

        public static int iv_icon = 2131296715;

        public static int iv_item = 2131296716;

        public static int iv_like = 2131296717;

        public static int iv_logo = 2131296718;

        public static int iv_object_image = 2131296719;

        public static int iv_video = 2131296720;

        public static int jd_layout = 2131296722;

        public static int key_device_forward = 2131296725;

        public static int key_device_leftward = 2131296726;

        public static int key_device_turn_offset = 2131296727;

        public static int key_infrared_left = 2131296728;

        public static int key_infrared_right = 2131296729;

        public static int key_infrared_state = 2131296730;

        public static int key_uwb_angle = 2131296731;

        public static int key_uwb_distance = 2131296732;

        public static int key_uwb_factory = 2131296733;

        public static int key_uwb_handring_battery = 2131296734;

        public static int key_uwb_signal_diff = 2131296735;

        public static int key_wave_distance = 2131296736;

        public static int label_battery = 2131296737;

        public static int label_brake_light = 2131296738;

        public static int label_calibration = 2131296739;

        public static int label_camera_resolution = 2131296740;

        public static int label_camera_setting = 2131296741;

        public static int label_delete = 2131296742;

        public static int label_device_circle_device = 2131296743;

        public static int label_device_speed_limit = 2131296744;

        public static int label_firmware_version = 2131296745;

        public static int label_flex = 2131296746;

        public static int label_flex_tyep = 2131296747;

        public static int label_handlebar_light = 2131296748;

        public static int label_head_light = 2131296749;

        public static int label_horn = 2131296750;

        public static int label_layout_electric_switch = 2131296751;

        public static int label_lift_speed_limit = 2131296752;

        public static int label_light_control = 2131296753;

        public static int label_light_mode = 2131296754;

        public static int label_loop_video = 2131296755;

        public static int label_onoff = 2131296756;

        public static int label_power_aid_switch = 2131296757;

        public static int label_power_gear = 2131296758;

        public static int label_sdcard_usage = 2131296759;

        public static int label_sensor_mode = 2131296760;

        public static int label_speed_adjustment = 2131296761;

        public static int label_state = 2131296762;

        public static int label_sync_time = 2131296763;

        public static int label_vehicleLock = 2131296764;

        public static int label_video_resolution = 2131296765;

        public static int label_video_timer = 2131296766;

        public static int label_warning_code = 2131296767;

        public static int label_white_balance = 2131296768;

        public static int label_wifi_setting = 2131296769;

        public static int last_name = 2131296772;

        public static int law_content = 2131296773;

        public static int layoutConnectLabel = 2131296775;

        public static int layoutVideo = 2131296776;

        public static int layout_action_bar_bottom = 2131296777;

        public static int layout_address = 2131296778;

        public static int layout_app_version = 2131296779;

        public static int layout_atmosphere_lamp_container = 2131296780;

        public static int layout_atmosphere_lamp_setting = 2131296781;

        public static int layout_back = 2131296782;

        public static int layout_blue_name = 2131296783;

        public static int layout_blue_password = 2131296784;

        public static int layout_bottom = 2131296785;

        public static int layout_brake_light = 2131296786;

        public static int layout_button = 2131296787;

        public static int layout_calibration = 2131296788;

        public static int layout_camera_resolution = 2131296789;

        public static int layout_camera_setting = 2131296790;

        public static int layout_car = 2131296791;

        public static int layout_content = 2131296792;

        public static int layout_delete = 2131296793;

        public static int layout_device_limit_speed = 2131296794;

        public static int layout_drawer = 2131296795;

        public static int layout_electric_switch = 2131296796;

        public static int layout_faq = 2131296797;

        public static int layout_firmware_update = 2131296798;

        public static int layout_firmware_version = 2131296799;

        public static int layout_flex = 2131296800;

        public static int layout_flex_tyep = 2131296801;

        public static int layout_handlebar_light = 2131296802;

        public static int layout_head_light = 2131296803;

        public static int layout_helmet = 2131296804;

        public static int layout_helmet_find = 2131296805;

        public static int layout_helmet_remove = 2131296806;

        public static int layout_high_beam = 2131296807;

        public static int layout_high_mode = 2131296808;

        public static int layout_horn = 2131296809;

        public static int layout_hotline = 2131296810;

        public static int layout_image = 2131296811;

        public static int layout_info = 2131296812;

        public static int layout_lift_speed_limit = 2131296813;

        public static int layout_like = 2131296814;

        public static int layout_loop_video = 2131296815;

        public static int layout_main = 2131296816;

        public static int layout_main_board_update = 2131296817;

        public static int layout_mark = 2131296818;

        public static int layout_max_remote_speed = 2131296819;

        public static int layout_name = 2131296820;

        public static int layout_onoff = 2131296821;

        public static int layout_password = 2131296822;

        public static int layout_power_aid_switch = 2131296823;

        public static int layout_power_gear = 2131296824;

        public static int layout_remote_control_switch = 2131296825;

        public static int layout_restore_factory_settings = 2131296826;

        public static int layout_riding = 2131296827;

        public static int layout_sdcard_usage = 2131296828;

        public static int layout_sensor_mode = 2131296829;

        public static int layout_service = 2131296830;

        public static int layout_set_speed = 2131296831;

        public static int layout_share = 2131296832;

        public static int layout_smartmask = 2131296833;

        public static int layout_state = 2131296834;

        public static int layout_support = 2131296835;

        public static int layout_sync_time = 2131296836;

        public static int layout_table_discover = 2131296837;

        public static int layout_table_forum = 2131296838;

        public static int layout_table_home = 2131296839;

        public static int layout_top = 2131296840;

        public static int layout_user_manual = 2131296841;

        public static int layout_vehicleLock = 2131296842;

        public static int layout_video_guide = 2131296843;

        public static int layout_video_resolution = 2131296844;

        public static int layout_video_timer = 2131296845;

        public static int layout_warning_code = 2131296846;

        public static int layout_wechat_id = 2131296847;

        public static int layout_white_balance = 2131296848;

        public static int layout_wifi_setting = 2131296849;

        public static int layout_work_mode = 2131296850;

        public static int line = 2131296852;

        public static int line_view = 2131296855;

        public static int linear_label_device_speed_2 = 2131296857;

        public static int linear_wheel = 2131296858;

        public static int list = 2131296859;

        public static int listView = 2131296861;

        public static int list_faq = 2131296862;

        public static int list_speed_limit = 2131296864;

        public static int list_video_guide = 2131296865;

        public static int listview = 2131296866;

        public static int listview_item_icon = 2131296867;

        public static int listview_item_name = 2131296868;

        public static int listview_item_value = 2131296869;

        public static int llBackward = 2131296870;

        public static int llForward = 2131296871;

        public static int llSpeed = 2131296872;

        public static int llSpeedScale = 2131296873;

        public static int ll_author = 2131296874;

        public static int ll_bottom = 2131296875;

        public static int ll_close = 2131296876;

        public static int ll_end = 2131296877;

        public static int ll_icon = 2131296878;

        public static int ll_item = 2131296879;

        public static int ll_line1 = 2131296880;

        public static int ll_logo = 2131296881;

        public static int ll_menu = 2131296882;

        public static int ll_point = 2131296883;

        public static int ll_point_group = 2131296884;

        public static int ll_search_tip = 2131296885;

        public static int ll_tags = 2131296886;

        public static int ll_top = 2131296887;

        public static int ll_website = 2131296888;

        public static int loadText = 2131296889;

        public static int log = 2131296892;

        public static int logView = 2131296893;

        public static int login = 2131296894;

        public static int login_button = 2131296895;

        public static int login_layout = 2131296896;

        public static int login_view = 2131296897;

        public static int logo_view = 2131296898;

        public static int logout_button = 2131296899;

        public static int lv_discover = 2131296901;

        public static int mail_layout = 2131296902;

        public static int mail_line_view = 2131296903;

        public static int main_container = 2131296904;

        public static int main_fr = 2131296905;

        public static int male_button = 2131296906;

        public static int map = 2131296907;

        public static int mapView = 2131296908;

        public static int map_set_view = 2131296909;

        public static int map_view = 2131296910;

        public static int maxSpeed = 2131296912;

        public static int menu_btn_layout = 2131296914;

        public static int message_listview = 2131296917;

        public static int mileage_view = 2131296919;

        public static int minSpeed = 2131296920;

        public static int min_max_gear = 2131296921;

        public static int mine_view = 2131296922;

        public static int minute = 2131296924;

        public static int modeProgram = 2131296925;

        public static int mode_gravity = 2131296926;

        public static int mode_handlebar = 2131296927;

        public static int mode_one_hand = 2131296928;

        public static int modify_layout = 2131296929;

        public static int modify_pwd_button = 2131296930;

        public static int month = 2131296931;

        public static int month_textview = 2131296937;

        public static int more = 2131296939;

        public static int name_view = 2131296963;

        public static int network_error_hint = 2131296965;

        public static int network_error_layout = 2131296966;

        public static int new_pwd_view = 2131296968;

        public static int next_icon = 2131296969;

        public static int nickname_view = 2131296970;

        public static int nodata_view = 2131296972;

        public static int now_gear = 2131296978;

        public static int ok = 2131296980;

        public static int old_pwd_view = 2131296981;

        public static int operave_view = 2131296983;

        public static int option = 2131296984;

        public static int optionListView = 2131296985;

        public static int option_overlay = 2131296986;

        public static int outerViewPager = 2131296987;

        public static int password_view = 2131296996;

        public static int phone_view = 2131297001;

        public static int photoView = 2131297002;

        public static int placeHolder = 2131297004;

        public static int placeHolderLeft = 2131297005;

        public static int placeHolderRight = 2131297006;

        public static int player_control = 2131297007;

        public static int player_overlay_audio = 2131297008;

        public static int player_overlay_header = 2131297009;

        public static int player_overlay_info = 2131297010;

        public static int player_overlay_length = 2131297011;

        public static int player_overlay_seekbar = 2131297012;

        public static int player_overlay_size = 2131297013;

        public static int player_overlay_time = 2131297014;

        public static int player_overlay_title = 2131297015;

        public static int popLayoutId = 2131297017;

        public static int popview_button1 = 2131297018;

        public static int popview_button2 = 2131297019;

        public static int popview_button3 = 2131297020;

        public static int post_ruler = 2131297023;

        public static int progress = 2131297027;

        public static int progressBar = 2131297028;

        public static int progressBarInCenter = 2131297029;

        public static int progress_bar_parent = 2131297030;

        public static int progress_overlay = 2131297033;

        public static int protocol_view = 2131297034;

        public static int pwd_view = 2131297036;

        public static int qq_login = 2131297037;

        public static int question_text = 2131297038;

        public static int radioGroup = 2131297040;

        public static int radio_group = 2131297041;

        public static int ranking_num_view = 2131297042;

        public static int re_pwd_view = 2131297044;

        public static int recyclerView = 2131297046;

        public static int register_btn = 2131297048;

        public static int register_view = 2131297049;

        public static int relative_device_current_distance_2 = 2131297050;

        public static int reload_page = 2131297051;

        public static int remoteControlBall = 2131297052;

        public static int renew_pwd_view = 2131297056;

        public static int rlFinish = 2131297062;

        public static int rlRichpushTitleBar = 2131297063;

        public static int rl_discover = 2131297064;

        public static int rl_profile_share_mask = 2131297065;

        public static int rl_topic_bottom_line1 = 2131297066;

        public static int root_view = 2131297067;

        public static int search_btn_layout = 2131297083;

        public static int search_device_btn = 2131297086;

        public static int search_device_progress_img = 2131297087;

        public static int search_logo_btn = 2131297090;

        public static int seekBar = 2131297095;

        public static int send_comment_view = 2131297100;

        public static int sensor_sensitivity = 2131297101;

        public static int setting = 2131297102;

        public static int setting_btn_layout = 2131297103;

        public static int setting_layout = 2131297104;

        public static int sexOption = 2131297105;

        public static int share = 2131297106;

        public static int socialize_image_view = 2131297119;

        public static int socialize_text_view = 2131297120;

        public static int speed = 2131297123;

        public static int speedOrGearLabel = 2131297124;

        public static int speedOrGearRangeLabel = 2131297125;

        public static int speedScaleView = 2131297126;

        public static int speedValue = 2131297127;

        public static int speedView = 2131297128;

        public static int speed_layout = 2131297129;

        public static int speed_limit_item_checkbox = 2131297130;

        public static int speed_limit_item_text = 2131297131;

        public static int speedometer_view = 2131297132;

        public static int split_line = 2131297136;

        public static int states = 2131297147;

        public static int submit_btn = 2131297155;

        public static int submit_button = 2131297156;

        public static int success = 2131297158;

        public static int switchButton = 2131297163;

        public static int switchButton2 = 2131297164;

        public static int tabs = 2131297167;

        public static int textView = 2131297191;

        public static int text_num_view = 2131297194;

        public static int theme_view = 2131297203;

        public static int thumbs_button = 2131297205;

        public static int title1 = 2131297208;

        public static int titleView = 2131297210;

        public static int title_layout = 2131297211;

        public static int tmall_layout = 2131297213;

        public static int toolBar = 2131297215;

        public static int toolBarBase = 2131297216;

        public static int toolbar = 2131297217;

        public static int toolbar_bg_bmp = 2131297218;

        public static int top = 2131297219;

        public static int topBar = 2131297220;

        public static int topPanel = 2131297221;

        public static int top_layout = 2131297223;

        public static int top_ll = 2131297224;

        public static int translucent_circle_img = 2131297234;

        public static int turnOffBluetooth = 2131297236;

        public static int tvContent = 2131297237;

        public static int tvItem1 = 2131297238;

        public static int tvItem2 = 2131297239;

        public static int tvItem3 = 2131297240;

        public static int tvItem4 = 2131297241;

        public static int tvQuit = 2131297242;

        public static int tvRichpushTitle = 2131297243;

        public static int tvService = 2131297244;

        public static int tvTitle = 2131297245;

        public static int tvToolbarTitle = 2131297246;

        public static int tv_author_name = 2131297247;

        public static int tv_battery = 2131297248;

        public static int tv_blue_tooth_name = 2131297249;

        public static int tv_cancel = 2131297250;

        public static int tv_commit = 2131297251;

        public static int tv_content = 2131297252;

        public static int tv_country = 2131297253;

        public static int tv_current_version = 2131297254;

        public static int tv_des = 2131297255;

        public static int tv_device_name = 2131297256;

        public static int tv_image_miaoshu = 2131297257;

        public static int tv_index = 2131297258;

        public static int tv_item = 2131297259;

        public static int tv_label = 2131297260;

        public static int tv_likes_count = 2131297261;

        public static int tv_name = 2131297262;

        public static int tv_notifity_date = 2131297263;

        public static int tv_sure = 2131297264;

        public static int tv_tags_count = 2131297265;

        public static int tv_title = 2131297266;

        public static int twitter_login = 2131297267;

        public static int twitter_login_button = 2131297268;

        public static int type = 2131297269;

        public static int umeng_back = 2131297270;

        public static int umeng_share_btn = 2131297271;

        public static int umeng_socialize_follow = 2131297272;

        public static int umeng_socialize_follow_check = 2131297273;

        public static int umeng_socialize_spinner_img = 2131297274;

        public static int umeng_socialize_spinner_txt = 2131297275;

        public static int umeng_socialize_titlebar = 2131297276;

        public static int umeng_title = 2131297277;

        public static int user_commentnum_view = 2131297283;

        public static int user_community_up_view = 2131297284;

        public static int user_data_calender = 2131297285;

        public static int user_data_layout = 2131297286;

        public static int user_data_view = 2131297287;

        public static int user_diggname_view = 2131297288;

        public static int user_diggnum_view = 2131297289;

        public static int user_feedtime_view = 2131297290;

        public static int user_head_view = 2131297291;

        public static int user_icon_view = 2131297292;

        public static int user_name_view = 2131297293;

        public static int user_page_container = 2131297294;

        public static int user_personal_commentnum = 2131297295;

        public static int user_personal_data = 2131297296;

        public static int user_personal_diggnum = 2131297297;

        public static int user_personal_img = 2131297298;

        public static int user_personal_time = 2131297299;

        public static int user_register_checkbox = 2131297300;

        public static int username_icon = 2131297301;

        public static int username_view = 2131297302;

        public static int value_battery = 2131297303;

        public static int value_camera_resolution = 2131297304;

        public static int value_current_distance = 2131297305;

        public static int value_device_current = 2131297306;

        public static int value_device_current_speed = 2131297307;

        public static int value_device_following_state = 2131297308;

        public static int value_device_forward = 2131297309;

        public static int value_device_leftward = 2131297310;

        public static int value_device_limit_speed = 2131297311;

        public static int value_device_power = 2131297312;

        public static int value_device_turn_offset = 2131297313;

        public static int value_device_uptime = 2131297314;

        public static int value_device_voltage = 2131297315;

        public static int value_error_code = 2131297316;

        public static int value_firmware_version = 2131297317;

        public static int value_helmet_find = 2131297318;

        public static int value_helmet_remove = 2131297319;

        public static int value_infrared_left = 2131297320;

        public static int value_infrared_right = 2131297321;

        public static int value_infrared_state = 2131297322;

        public static int value_light_mode = 2131297323;

        public static int value_loop_video = 2131297324;

        public static int value_model = 2131297325;

        public static int value_name_new = 2131297326;

        public static int value_password_confirm = 2131297327;

        public static int value_password_new = 2131297328;

        public static int value_password_old = 2131297329;

        public static int value_password_verify = 2131297330;

        public static int value_pitch_angle = 2131297331;

        public static int value_pitch_angle_rate = 2131297332;

        public static int value_power_gear = 2131297333;

        public static int value_roll_angle = 2131297334;

        public static int value_roll_angle_rate = 2131297335;

        public static int value_sdcard_usage = 2131297336;

        public static int value_sensor_mode = 2131297337;

        public static int value_state = 2131297338;

        public static int value_sync_time = 2131297339;

        public static int value_uwb_angle = 2131297340;

        public static int value_uwb_distance = 2131297341;

        public static int value_uwb_factory = 2131297342;

        public static int value_uwb_handring_battery = 2131297343;

        public static int value_uwb_signal_diff = 2131297344;

        public static int value_video_resolution = 2131297345;

        public static int value_video_timer = 2131297346;

        public static int value_warning_code = 2131297347;

        public static int value_wave_distance = 2131297348;

        public static int value_white_balance = 2131297349;

        public static int value_wifi_name_new = 2131297350;

        public static int value_wifi_password_conform = 2131297351;

        public static int value_wifi_password_new = 2131297352;

        public static int value_wifi_password_old = 2131297353;

        public static int value_work_mode = 2131297354;

        public static int vertical = 2131297355;

        public static int verticalSeekBar = 2131297356;

        public static int videoPlayer = 2131297357;

        public static int videoTimer = 2131297358;

        public static int video_layout = 2131297359;

        public static int videoplayer = 2131297360;

        public static int view1 = 2131297361;

        public static int view2 = 2131297362;

        public static int viewPager = 2131297363;

        public static int viewPagerContainer = 2131297364;

        public static int viewpage = 2131297370;

        public static int viewpager = 2131297371;

        public static int vlcFrame = 2131297374;

        public static int webView = 2131297375;

        public static int web_view_container = 2131297376;

        public static int website_url = 2131297377;

        public static int webview = 2131297378;

        public static int wechat_login = 2131297379;

        public static int week_textview = 2131297380;

        public static int weight_view = 2131297381;

        public static int welcom_img = 2131297382;

        public static int welcome = 2131297383;

        public static int wifi = 2131297384;

        public static int work_mode = 2131297387;

        public static int wvPopwin = 2131297390;

        public static int xlistview_footer_content = 2131297391;

        public static int xlistview_footer_hint_textview = 2131297392;

        public static int xlistview_footer_progressbar = 2131297393;

        public static int xlistview_header_arrow = 2131297394;

        public static int xlistview_header_content = 2131297395;

        public static int xlistview_header_hint_textview = 2131297396;

        public static int xlistview_header_progressbar = 2131297397;

        public static int xlistview_header_text = 2131297398;

        public static int xlistview_header_time = 2131297399;

        public static int year = 2131297400;

        public static int year_textview = 2131297401;

        private id() {
        }
    }

    public static final class integer {

        public static int default_circle_indicator_orientation = 2131361798;

        public static int name_max_length = 2131361812;

        public static int name_min_length = 2131361813;

        public static int password_max_length = 2131361814;

        public static int password_min_length = 2131361815;

        public static int system_max_power = 2131361820;

        public static int system_max_speed_of_limit_mode = 2131361821;

        public static int system_max_speed_of_normal_mode_1 = 2131361822;

        public static int system_max_speed_of_normal_mode_2 = 2131361823;

        public static int system_max_speed_of_normal_mode_3 = 2131361824;

        public static int system_max_speed_of_normal_mode_4 = 2131361825;

        public static int system_max_speed_of_power_mode = 2131361826;

        public static int system_min_speed_of_limit_mode = 2131361827;

        public static int system_min_speed_of_normal_mode_1 = 2131361828;

        public static int system_min_speed_of_normal_mode_2 = 2131361829;

        public static int system_min_speed_of_normal_mode_3 = 2131361830;

        public static int system_min_speed_of_normal_mode_4 = 2131361831;

        public static int system_min_speed_of_power_mode = 2131361832;

        public static int wifi_name_max_length = 2131361833;

        public static int wifi_name_min_length = 2131361834;

        public static int wifi_password_max_length = 2131361835;

        public static int wifi_password_min_length = 2131361836;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_activity_topic_list = 2131492892;

        public static int activity_choose_device = 2131492893;

        public static int activity_connection_guide = 2131492894;

        public static int activity_facebook_login = 2131492895;

        public static int activity_gallery = 2131492896;

        public static int activity_gesture_control = 2131492897;

        public static int activity_handle_bar_control = 2131492898;

        public static int activity_helmet = 2131492899;

        public static int activity_helmet_connection = 2131492900;

        public static int activity_helmet_flash = 2131492901;

        public static int activity_helmet_setting = 2131492902;

        public static int activity_image_viewer = 2131492903;

        public static int activity_light_setting = 2131492904;

        public static int activity_main = 2131492905;

        public static int activity_main2 = 2131492906;

        public static int activity_program = 2131492907;

        public static int activity_remote_control = 2131492908;

        public static int activity_remote_control_vertical = 2131492909;

        public static int activity_topic_images_show = 2131492910;

        public static int activity_twitter_login = 2131492911;

        public static int activity_we_chat_login = 2131492912;

        public static int activity_welcome = 2131492914;

        public static int base_device_layout = 2131492915;

        public static int base_device_listview_item = 2131492916;

        public static int camera_preview_item = 2131492919;

        public static int com_facebook_activity_layout = 2131492921;

        public static int com_facebook_login_fragment = 2131492922;

        public static int common_datetime = 2131492923;

        public static int device_list_item = 2131492940;

        public static int dialog_app_download = 2131492941;

        public static int dialog_apply_for_electricity_assisted_mode = 2131492942;

        public static int dialog_calibration_confirm = 2131492943;

        public static int dialog_calibration_prompt = 2131492944;

        public static int dialog_check_for_app_update = 2131492945;

        public static int dialog_check_for_app_update_520 = 2131492946;

        public static int dialog_check_for_connect = 2131492947;

        public static int dialog_connecting = 2131492948;

        public static int dialog_disconnect_confirm = 2131492949;

        public static int dialog_download_wechat = 2131492950;

        public static int dialog_error = 2131492951;

        public static int dialog_fiemware_update_passward = 2131492952;

        public static int dialog_firmware_update = 2131492953;

        public static int dialog_for_device_list = 2131492954;

        public static int dialog_helmet_msg = 2131492955;

        public static int dialog_helmet_single_choice = 2131492956;

        public static int dialog_loading = 2131492957;

        public static int dialog_ok = 2131492958;

        public static int dialog_ok_cancel = 2131492959;

        public static int dialog_password_change = 2131492960;

        public static int dialog_password_create = 2131492961;

        public static int dialog_password_verify = 2131492962;

        public static int dialog_permission_tip = 2131492963;

        public static int dialog_privacy = 2131492964;

        public static int dialog_privacy_next = 2131492965;

        public static int dialog_rename = 2131492966;

        public static int dialog_set_gear = 2131492967;

        public static int dialog_speed_limit_set = 2131492968;

        public static int dialog_system_version = 2131492969;

        public static int dialog_wifi_setting = 2131492970;

        public static int discover_banner_view = 2131492971;

        public static int drawer_main = 2131492972;

        public static int feed_image_item_one = 2131492974;

        public static int feed_image_item_three = 2131492975;

        public static int feed_image_item_two = 2131492976;

        public static int fragment_camera_menu = 2131492979;

        public static int fragment_connection_guide = 2131492980;

        public static int fragment_device_batter = 2131492981;

        public static int fragment_device_calibration = 2131492982;

        public static int fragment_device_detail = 2131492983;

        public static int fragment_device_helmet = 2131492984;

        public static int fragment_device_help = 2131492985;

        public static int fragment_device_light_controller = 2131492986;

        public static int fragment_device_remote_control = 2131492987;

        public static int fragment_device_runtime = 2131492988;

        public static int fragment_device_search = 2131492989;

        public static int fragment_device_setting = 2131492990;

        public static int fragment_device_setting_firmware_version = 2131492991;

        public static int fragment_device_setting_mainboard_version = 2131492992;

        public static int fragment_device_setting_software_version = 2131492993;

        public static int fragment_device_speed_mileage = 2131492994;

        public static int fragment_device_voltage = 2131492995;

        public static int fragment_discover_recommend = 2131492996;

        public static int fragment_engineering_debug_info = 2131492997;

        public static int fragment_file_tab = 2131492998;

        public static int fragment_files_gallery = 2131492999;

        public static int fragment_helmet_files_list = 2131493000;

        public static int fragment_helmet_flash = 2131493001;

        public static int fragment_helmet_image = 2131493002;

        public static int fragment_helmet_setting = 2131493003;

        public static int fragment_helmet_video = 2131493004;

        public static int fragment_image = 2131493005;

        public static int fragment_main = 2131493006;

        public static int fragment_main_device = 2131493007;

        public static int fragment_main_device_attitude = 2131493008;

        public static int fragment_main_device_basic_information = 2131493009;

        public static int fragment_main_device_help_faq = 2131493010;

        public static int fragment_main_device_help_faq_detail = 2131493011;

        public static int fragment_main_device_help_service = 2131493012;

        public static int fragment_main_device_help_video_guide = 2131493013;

        public static int fragment_main_device_help_wechat_id = 2131493014;

        public static int fragment_main_device_setting_bluetooth = 2131493015;

        public static int fragment_main_discover = 2131493016;

        public static int fragment_main_discover_detail = 2131493017;

        public static int fragment_main_map = 2131493018;

        public static int fragment_main_website = 2131493019;

        public static int fragment_user_community = 2131493020;

        public static int fragment_user_feed_handle = 2131493021;

        public static int fragment_vlc_player = 2131493022;

        public static int fragment_vlc_video_player = 2131493023;

        public static int fragment_welcome = 2131493024;

        public static int grid_item = 2131493025;

        public static int grid_item_faq = 2131493026;

        public static int helmet_recycler_item = 2131493027;

        public static int image_item = 2131493029;

        public static int image_upload_item = 2131493030;

        public static int item_profile_video_share_popupwindow = 2131493033;

        public static int jpush_popwin_layout = 2131493037;

        public static int jpush_webview_layout = 2131493038;

        public static int list_item_faq = 2131493039;

        public static int list_item_speed_limit = 2131493040;

        public static int list_item_video_guide = 2131493041;

        public static int list_view_pop_window_item = 2131493042;

        public static int network_error_page = 2131493071;

        public static int pop_window_list_view = 2131493088;

        public static int pop_window_remote_control_mode = 2131493089;

        public static int popview_item = 2131493090;

        public static int remote_control_double_hands = 2131493107;

        public static int remote_control_gesture = 2131493108;

        public static int remote_control_two_hands = 2131493109;

        public static int socialize_share_menu_item = 2131493113;

        public static int speed_limit_item = 2131493114;

        public static int speed_limit_setting_view = 2131493115;

        public static int timepicker_layout = 2131493133;

        public static int timepicker_line = 2131493134;

        public static int timepicker_toolbar = 2131493135;

        public static int topic_item_image = 2131493137;

        public static int topic_item_video = 2131493138;

        public static int umeng_socialize_facebook_login_activity_layout = 2131493139;

        public static int umeng_socialize_failed_load_page = 2131493140;

        public static int umeng_socialize_full_curtain = 2131493141;

        public static int umeng_socialize_oauth_dialog = 2131493142;

        public static int umeng_socialize_simple_spinner_item = 2131493143;

        public static int user_base_listview_layout = 2131493144;

        public static int user_center_layout = 2131493145;

        public static int user_community_add_layout = 2131493146;

        public static int user_community_img_layout = 2131493147;

        public static int user_community_layout = 2131493148;

        public static int user_community_listview_item_layout = 2131493149;

        public static int user_community_message_listview_item = 2131493150;

        public static int user_community_msg_digg_listview_item = 2131493151;

        public static int user_community_msg_listview_item = 2131493152;

        public static int user_community_msg_message_layout = 2131493153;

        public static int user_data_layout = 2131493154;

        public static int user_feedback_layout = 2131493155;

        public static int user_forget_pwd_layout = 2131493156;

        public static int user_login_layout = 2131493157;

        public static int user_mall_layout = 2131493158;

        public static int user_map_layout = 2131493159;

        public static int user_modify_pwd_layout = 2131493160;

        public static int user_personal_page_layout = 2131493161;

        public static int user_personal_page_listview_item = 2131493162;

        public static int user_ranking_layout = 2131493163;

        public static int user_ranking_listview_item_layout = 2131493164;

        public static int user_register_layout = 2131493165;

        public static int user_setting_layout = 2131493166;

        public static int view_banner_image = 2131493167;

        public static int view_discover_topic_item = 2131493168;

        public static int view_object_list_item = 2131493169;

        public static int view_tags_item = 2131493170;

        public static int webalert = 2131493172;

        public static int widget_activity_action_bar = 2131493173;

        public static int widget_device_circle_device = 2131493174;

        public static int widget_dialog_button_bar_one = 2131493175;

        public static int widget_dialog_button_bar_one_520 = 2131493176;

        public static int widget_dialog_button_bar_two = 2131493177;

        public static int widget_dialog_button_bar_two_520 = 2131493178;

        public static int widget_dialog_button_bar_wechat = 2131493179;

        public static int widget_dialog_title_bar = 2131493180;

        public static int widget_dialog_title_bar_520 = 2131493181;

        public static int widget_fragment_device_action_bar = 2131493182;

        public static int widget_fragment_discover_action_bar = 2131493183;

        public static int widget_fragment_main_action_bar = 2131493184;

        public static int xlistview_footer = 2131493185;

        public static int xlistview_header = 2131493186;

        private layout() {
        }
    }

    public static final class menu {
        public static int fragment_discover_category_menu = 2131558400;

        public static int menu_helmet_file = 2131558401;

        private menu() {
        }
    }

    public static final class raw {
        public static int click = 2131689472;

        public static int dada = 2131689473;

        public static int far_away_music = 2131689474;

        private raw() {
        }
    }

    /**
     * 字符串
     */
    public static final class string {
        public static int Camera_Battery_Level = 2131755008;

        public static int Camera_Menu_AWB = 2131755009;

        public static int Camera_Menu_CustomId = 2131755010;

        public static int Camera_Menu_DefMode = 2131755011;

        public static int Camera_Menu_EV = 2131755012;

        public static int Camera_Menu_FCWS = 2131755013;

        public static int Camera_Menu_FWversion = 2131755014;

        public static int Camera_Menu_Flicker = 2131755015;

        public static int Camera_Menu_Gsensor = 2131755016;

        public static int Camera_Menu_HDR = 2131755017;

        public static int Camera_Menu_ImageRes = 2131755018;

        public static int Camera_Menu_IsStreaming = 2131755019;

        public static int Camera_Menu_LDWS = 2131755020;

        public static int Camera_Menu_LoopingVideo = 2131755021;

        public static int Camera_Menu_MTD = 2131755022;

        public static int Camera_Menu_Merge = 2131755023;

        public static int Camera_Menu_Parking = 2131755024;

        public static int Camera_Menu_PhotoBurst = 2131755025;

        public static int Camera_Menu_PowerOffDelay = 2131755026;

        public static int Camera_Menu_PowerSaving = 2131755027;

        public static int Camera_Menu_Q_SHOT = 2131755028;

        public static int Camera_Menu_SD0 = 2131755029;

        public static int Camera_Menu_SensorMode = 2131755030;

        public static int Camera_Menu_SoundIndicator = 2131755031;

        public static int Camera_Menu_SoundRecord = 2131755032;

        public static int Camera_Menu_SpotMeter = 2131755033;

        public static int Camera_Menu_StatusLights = 2131755034;

        public static int Camera_Menu_TONE = 2131755035;

        public static int Camera_Menu_TV = 2131755036;

        public static int Camera_Menu_TVSystem = 2131755037;

        public static int Camera_Menu_Timelapse = 2131755038;

        public static int Camera_Menu_UIMode = 2131755039;

        public static int Camera_Menu_UpsideDown = 2131755040;

        public static int Camera_Menu_VideoClipTime = 2131755041;

        public static int Camera_Menu_VideoRes = 2131755042;

        public static int Camera_Preview_H264_bitrate = 2131755043;

        public static int Camera_Preview_H264_h = 2131755044;

        public static int Camera_Preview_H264_w = 2131755045;

        public static int Camera_Preview_MJPEG_TimeStamp = 2131755046;

        public static int Camera_Preview_MJPEG_TimeStamp_day = 2131755047;

        public static int Camera_Preview_MJPEG_TimeStamp_hour = 2131755048;

        public static int Camera_Preview_MJPEG_TimeStamp_minute = 2131755049;

        public static int Camera_Preview_MJPEG_TimeStamp_month = 2131755050;

        public static int Camera_Preview_MJPEG_TimeStamp_second = 2131755051;

        public static int Camera_Preview_MJPEG_TimeStamp_year = 2131755052;

        public static int Camera_Preview_MJPEG_WarningMSG = 2131755053;

        public static int Camera_Preview_MJPEG_bitrate = 2131755054;

        public static int Camera_Preview_MJPEG_fps = 2131755055;

        public static int Camera_Preview_MJPEG_h = 2131755056;

        public static int Camera_Preview_MJPEG_status = 2131755057;

        public static int Camera_Preview_MJPEG_status_mode = 2131755058;

        public static int Camera_Preview_MJPEG_status_record = 2131755059;

        public static int Camera_Preview_MJPEG_w = 2131755060;

        public static int Camera_Preview_RTSP_av = 2131755061;

        public static int Camera_Preview_RTSP_av1 = 2131755062;

        public static int Camera_Preview_RTSP_keepalive = 2131755063;

        public static int Camera_Preview_RTSP_rtcp = 2131755064;

        public static int Hotspot_CryptoKey = 2131755065;

        public static int Hotspot_SSID = 2131755066;

        public static int Loop_video_time = 2131755067;

        public static int Net_WIFI_AP_CryptoKey = 2131755068;

        public static int Net_WIFI_AP_SSID = 2131755069;

        public static int Net_WIFI_STA_AP_2_CryptoKey = 2131755070;

        public static int Net_WIFI_STA_AP_2_SSID = 2131755071;

        public static int accept = 2131755099;

        public static int address = 2131755105;

        public static int address_detail = 2131755106;

        public static int address_optional = 2131755107;

        public static int address_title = 2131755108;

        public static int ago = 2131755109;

        public static int agree = 2131755110;

        public static int agree_and_continue = 2131755111;

        public static int bralevan_store = 2131755112;

        public static int all_type = 2131755113;

        public static int app_back = 2131755115;

        public static int app_cancel = 2131755116;

        public static int app_continue = 2131755117;

        public static int app_copy = 2131755118;

        public static int app_delete = 2131755119;

        public static int app_edit = 2131755120;

        public static int app_find = 2131755121;

        public static int app_finish = 2131755122;

        public static int app_more = 2131755123;

        public static int app_name = 2131755124;

        public static int app_nextstep = 2131755125;

        public static int app_ok = 2131755126;

        public static int app_prevstep = 2131755127;

        public static int app_save = 2131755128;

        public static int app_send = 2131755129;

        public static int app_set = 2131755130;

        public static int app_share = 2131755131;

        public static int app_skip = 2131755132;

        public static int app_tip = 2131755133;

        public static int app_update_dialog_description = 2131755134;

        public static int app_update_dialog_title = 2131755135;

        public static int apply = 2131755137;

        public static int apply_detail = 2131755138;

        public static int apply_for_electricity = 2131755139;

        public static int apply_info = 2131755140;

        public static int auto = 2131755141;

        public static int birthday = 2131755142;

        public static int birthday_optional = 2131755143;

        public static int bluetooth = 2131755144;

        public static int bluetooth_connection = 2131755145;

        public static int bluetooth_hint = 2131755146;

        public static int bluetooth_name = 2131755147;

        public static int bluetooth_password = 2131755148;

        public static int bluetooth_settings = 2131755149;

        public static int bluetooth_turn_off = 2131755150;

        public static int btn_flex_function_switch = 2131755152;

        public static int btn_infrared_switch = 2131755153;

        public static int building = 2131755155;

        public static int calibration_success = 2131755156;

        public static int calibration_success_and_restart = 2131755157;

        public static int camera_settings = 2131755165;

        public static int can_not_load_image = 2131755166;

        public static int cancel = 2131755167;

        public static int cancel1 = 2131755168;

        public static int capture_resolution = 2131755169;

        public static int car_type1 = 2131755170;

        public static int car_type2 = 2131755171;

        public static int car_type3 = 2131755172;

        public static int change_password = 2131755173;

        public static int change_user_password = 2131755174;

        public static int char_dot = 2131755175;

        public static int check_for_app_update_url_1 = 2131755179;

        public static int check_for_app_update_url_2 = 2131755180;

        public static int check_network = 2131755181;

        public static int clear = 2131755183;

        public static int clear_comments = 2131755184;

        public static int clear_likes = 2131755185;

        public static int clear_one_comment = 2131755186;

        public static int clear_the_comment = 2131755188;

        public static int clear_the_feed = 2131755189;

        public static int clear_the_like = 2131755190;

        public static int click_the_screen_to_reload = 2131755191;

        public static int click_to_sync = 2131755192;

        public static int cloudy = 2131755193;

        public static int com_facebook_dialogloginactivity_ok_button = 2131755194;

        public static int com_facebook_image_download_unknown_error = 2131755195;

        public static int com_facebook_internet_permission_error_message = 2131755196;

        public static int com_facebook_internet_permission_error_title = 2131755197;

        public static int com_facebook_like_button_liked = 2131755198;

        public static int com_facebook_like_button_not_liked = 2131755199;

        public static int com_facebook_loading = 2131755200;

        public static int com_facebook_loginview_cancel_action = 2131755201;

        public static int com_facebook_loginview_log_in_button = 2131755202;

        public static int com_facebook_loginview_log_in_button_long = 2131755203;

        public static int com_facebook_loginview_log_out_action = 2131755204;

        public static int com_facebook_loginview_log_out_button = 2131755205;

        public static int com_facebook_loginview_logged_in_as = 2131755206;

        public static int com_facebook_loginview_logged_in_using_facebook = 2131755207;

        public static int com_facebook_requesterror_password_changed = 2131755208;

        public static int com_facebook_requesterror_permissions = 2131755209;

        public static int com_facebook_requesterror_reconnect = 2131755210;

        public static int com_facebook_send_button_text = 2131755211;

        public static int com_facebook_share_button_text = 2131755212;

        public static int com_facebook_tooltip_default = 2131755213;

        public static int command_failed = 2131755214;

        public static int command_succeeded = 2131755215;

        public static int comments = 2131755216;

        public static int community = 2131755217;

        public static int compass_east = 2131755218;

        public static int compass_heading = 2131755219;

        public static int compass_north = 2131755220;

        public static int compass_north_east = 2131755221;

        public static int compass_north_west = 2131755222;

        public static int compass_sourth = 2131755223;

        public static int compass_sourth_east = 2131755224;

        public static int compass_sourth_west = 2131755225;

        public static int compass_west = 2131755226;

        public static int confirm = 2131755227;

        public static int confirm_exit_edit = 2131755228;

        public static int confirm_factory_reset = 2131755229;

        public static int confirm_password = 2131755230;

        public static int confirm_to_sign_out = 2131755231;

        public static int connect = 2131755232;

        public static int connect_bluetooth = 2131755233;

        public static int connect_c5 = 2131755234;

        public static int connect_c5_guide_detail = 2131755235;

        public static int connect_state_default = 2131755236;

        public static int connect_wifi = 2131755237;

        public static int connect_your_smart_device = 2131755238;

        public static int connection_failed = 2131755239;

        public static int connection_notification = 2131755240;

        public static int connection_succeeded = 2131755241;

        public static int connection_title = 2131755242;

        public static int content_copied = 2131755243;

        public static int copyRight = 2131755245;

        public static int current_max_gear = 2131755247;

        public static int current_max_speed = 2131755248;

        public static int day = 2131755249;

        public static int daylight = 2131755250;

        public static int days = 2131755251;

        public static int delete = 2131755252;

        public static int delete_all_files = 2131755253;

        public static int delete_all_files_confirm = 2131755254;

        public static int delete_failed = 2131755255;

        public static int delete_no = 2131755256;

        public static int delete_ok = 2131755257;

        public static int delete_success = 2131755258;

        public static int delete_warning = 2131755259;

        public static int delete_warning_file = 2131755260;

        public static int deleting = 2131755261;

        public static int desc_app_download = 2131755262;

        public static int desc_calibration_confirm = 2131755263;

        public static int desc_calibration_confirm_1 = 2131755264;

        public static int desc_calibration_confirm_2 = 2131755265;

        public static int desc_calibration_confirm_3 = 2131755266;

        public static int desc_calibration_done = 2131755267;

        public static int desc_calibration_done_2 = 2131755268;

        public static int desc_calibration_done_3 = 2131755269;

        public static int desc_calibration_done_4 = 2131755270;

        public static int desc_calibration_done_5 = 2131755271;

        public static int desc_calibration_done_7 = 2131755272;

        public static int desc_checking_for_update = 2131755273;

        public static int desc_connecting = 2131755274;

        public static int desc_disconnect_confirm = 2131755275;

        public static int desc_firmware_update_confirm = 2131755276;

        public static int desc_firmware_update_success = 2131755277;

        public static int desc_location = 2131755278;

        public static int desc_no_app_update = 2131755279;

        public static int desc_no_connected_device = 2131755280;

        public static int desc_no_firmware_update = 2131755281;

        public static int desc_quit_app_confirm = 2131755282;

        public static int desc_service = 2131755283;

        public static int detail_information = 2131755284;

        public static int dial_hotline_number = 2131755285;

        public static int direction_back = 2131755286;

        public static int direction_front = 2131755287;

        public static int direction_left = 2131755288;

        public static int direction_right = 2131755289;

        public static int disagree = 2131755290;

        public static int disagree_temporarily = 2131755291;

        public static int disconnect_string = 2131755292;

        public static int discover_label = 2131755293;

        public static int discover_more = 2131755294;

        public static int discover_tag = 2131755295;

        public static int download = 2131755296;

        public static int download_failed = 2131755297;

        public static int download_file = 2131755298;

        public static int download_progress = 2131755299;

        public static int download_success = 2131755300;

        public static int download_warning_file = 2131755301;

        public static int downloading = 2131755302;

        public static int downloading1 = 2131755303;

        public static int edit = 2131755304;

        public static int electric_scooter = 2131755305;

        public static int email = 2131755306;

        public static int email_address = 2131755307;

        public static int email_title = 2131755308;

        public static int empty = 2131755309;

        public static int empty_content_is_invalid = 2131755310;

        public static int enter_firmware_update_model = 2131755311;

        public static int errcode_cancel = 2131755312;

        public static int errcode_deny = 2131755313;

        public static int errcode_success = 2131755314;

        public static int errcode_unknown = 2131755315;

        public static int error_calibration_condition_fail = 2131755316;

        public static int error_calibration_fail = 2131755317;

        public static int error_connect_device_first = 2131755318;

        public static int error_connect_fail = 2131755319;

        public static int error_connected_fail = 2131755320;

        public static int error_fail_to_get_update_info_from_server = 2131755321;

        public static int error_handlebar_light_set_fail = 2131755322;

        public static int error_head_light_set_fail = 2131755323;

        public static int error_high_beam_set_fail = 2131755324;

        public static int error_lock_set_condition_fail = 2131755326;

        public static int error_lock_set_condition_fail_2 = 2131755327;

        public static int error_lock_set_fail = 2131755328;

        public static int error_name_set_fail = 2131755329;

        public static int error_name_set_wrong_value = 2131755330;

        public static int error_name_too_short = 2131755331;

        public static int error_network_unavailable = 2131755332;

        public static int error_password_change_fail = 2131755333;

        public static int error_password_change_fail_partially = 2131755334;

        public static int error_password_change_new_password_wrong_value = 2131755335;

        public static int error_password_change_old_password_wrong_value = 2131755336;

        public static int error_password_create_fail = 2131755337;

        public static int error_password_create_fail_partially = 2131755338;

        public static int error_password_create_wrong_value = 2131755339;

        public static int error_password_mismatch = 2131755340;

        public static int error_password_new_value_same = 2131755341;

        public static int error_password_too_long = 2131755342;

        public static int error_password_too_short = 2131755343;

        public static int error_password_verify_fail = 2131755344;

        public static int error_password_verify_wrong_value = 2131755345;

        public static int error_set_user_power_gear = 2131755346;

        public static int error_set_user_power_gear_condition = 2131755347;

        public static int error_speed_limit_set_condition_fail = 2131755348;

        public static int error_speed_limit_set_condition_fail_1 = 2131755349;

        public static int error_speed_limit_set_fail = 2131755350;

        public static int error_switch_to_remote_mode = 2131755351;

        public static int error_wakeup_device_first = 2131755352;

        public static int error_wifi_name_too_long = 2131755353;

        public static int error_wifi_name_too_short = 2131755354;

        public static int error_wifi_password_too_long = 2131755355;

        public static int error_wifi_password_too_short = 2131755356;

        public static int facebook_app_id = 2131755361;

        public static int factory_reset = 2131755362;

        public static int fail_to_acquire_pictures = 2131755363;

        public static int fail_to_take_pictures = 2131755364;

        public static int failed = 2131755365;

        public static int failed_to_load = 2131755366;

        public static int failed_to_set_max_remote_control_speed = 2131755367;

        public static int fans = 2131755371;

        public static int feedback = 2131755372;

        public static int female = 2131755373;

        public static int find_helmet = 2131755374;

        public static int find_helmet_failed = 2131755375;

        public static int firmware_update_percent_text = 2131755376;

        public static int first_name = 2131755377;

        public static int five_minutes = 2131755378;

        public static int fold_switch = 2131755379;

        public static int forget_password = 2131755380;

        public static int g_sensing_mode = 2131755381;

        public static int gear = 2131755382;

        public static int gear_limit_range = 2131755383;

        public static int gears = 2131755384;

        public static int gender = 2131755385;

        public static int gesture = 2131755386;

        public static int gyroscope = 2131755387;

        public static int height = 2131755388;

        public static int hello_blank_fragment = 2131755389;

        public static int helmet_bluetooth_hint = 2131755390;

        public static int helmet_c5 = 2131755391;

        public static int helmet_c6 = 2131755392;

        public static int helmet_c8 = 2131755393;

        public static int helmet_files = 2131755394;

        public static int helmet_image_share_text = 2131755395;

        public static int helmet_image_share_title = 2131755396;

        public static int helmet_network_error = 2131755397;

        public static int helmet_set_error = 2131755398;

        public static int helmet_set_error1 = 2131755399;

        public static int helmet_setting = 2131755400;

        public static int hint_name = 2131755402;

        public static int hint_password = 2131755403;

        public static int hint_wifi_name = 2131755404;

        public static int hint_wifi_password = 2131755405;

        public static int hotline_phone = 2131755406;

        public static int hotline_title = 2131755407;

        public static int hours = 2131755408;

        public static int how_to_connect = 2131755409;

        public static int iSee = 2131755410;

        public static int ignore_bluetooth = 2131755412;

        public static int input_address = 2131755413;

        public static int input_birthday = 2131755414;

        public static int input_email = 2131755415;

        public static int input_first_name = 2131755416;

        public static int input_last_name = 2131755417;

        public static int input_wifi_name = 2131755418;

        public static int intelligent_helmet = 2131755419;

        public static int invalid_content = 2131755420;

        public static int invalid_email = 2131755421;

        public static int invalid_phone_number = 2131755422;

        public static int invalid_url = 2131755423;

        public static int joypad_mode = 2131755425;

        public static int just_now = 2131755426;

        public static int label_ambient_light_mode = 2131755427;

        public static int label_ambient_light_setting = 2131755428;

        public static int label_ambient_light_switch = 2131755429;

        public static int label_auto_connect = 2131755430;

        public static int label_bluetooth_setting = 2131755431;

        public static int label_check_for_app_update = 2131755432;

        public static int label_check_for_firmware_update = 2131755433;

        public static int label_device_attitude = 2131755434;

        public static int label_device_basic_information = 2131755435;

        public static int label_device_battery = 2131755436;

        public static int label_device_battery_2 = 2131755437;

        public static int label_device_calibration = 2131755438;

        public static int label_device_calibration_2 = 2131755439;

        public static int label_device_current = 2131755440;

        public static int label_device_current_bracelet_elect = 2131755441;

        public static int label_device_current_distance = 2131755442;

        public static int label_device_current_distance_2 = 2131755443;

        public static int label_device_cycling_track = 2131755444;

        public static int label_device_error_code = 2131755445;

        public static int label_device_firmware_version = 2131755446;

        public static int label_device_help = 2131755447;

        public static int label_device_help_short = 2131755448;

        public static int label_device_model = 2131755449;

        public static int label_device_pitch_angle = 2131755450;

        public static int label_device_pitch_angle_rate = 2131755451;

        public static int label_device_power = 2131755452;

        public static int label_device_roll_angle = 2131755453;

        public static int label_device_roll_angle_rate = 2131755454;

        public static int label_device_setting = 2131755455;

        public static int label_device_speed = 2131755456;

        public static int label_device_speed_2 = 2131755457;

        public static int label_device_speed_limit = 2131755458;

        public static int label_device_speed_limit_1 = 2131755459;

        public static int label_device_speed_limit_2 = 2131755460;

        public static int label_device_speed_limit_fr = 2131755461;

        public static int label_device_speed_limit_set = 2131755462;

        public static int label_device_speed_limit_set_1 = 2131755463;

        public static int label_device_speed_limit_set_2 = 2131755464;

        public static int label_device_speed_limit_set_dialog_title = 2131755465;

        public static int label_device_state = 2131755466;

        public static int label_device_uptime = 2131755467;

        public static int label_device_uptime_2 = 2131755468;

        public static int label_device_voltage = 2131755469;

        public static int label_device_voltage_2 = 2131755470;

        public static int label_device_warning_code = 2131755471;

        public static int label_device_work_mode = 2131755472;

        public static int label_disconnect = 2131755473;

        public static int label_firmware_update = 2131755474;

        public static int label_flex = 2131755475;

        public static int label_flex_type = 2131755476;

        public static int label_flex_type1 = 2131755477;

        public static int label_flex_type2 = 2131755478;

        public static int label_flex_type3 = 2131755479;

        public static int label_handlebar_light = 2131755480;

        public static int label_handlebar_light_s5t = 2131755481;

        public static int label_head_light = 2131755482;

        public static int label_head_light_s5t = 2131755483;

        public static int label_help_app_version = 2131755484;

        public static int label_help_faq = 2131755485;

        public static int label_help_service = 2131755486;

        public static int label_help_video_guide = 2131755487;

        public static int label_help_wechat_id = 2131755488;

        public static int label_high_beam = 2131755489;

        public static int label_high_beam_s5t = 2131755490;

        public static int label_horn = 2131755491;

        public static int label_light_control = 2131755492;

        public static int label_main_board_update = 2131755494;

        public static int label_new_name = 2131755495;

        public static int label_password_change = 2131755496;

        public static int label_password_confirm = 2131755497;

        public static int label_password_new = 2131755498;

        public static int label_password_old = 2131755499;

        public static int label_password_verify = 2131755500;

        public static int label_rename = 2131755501;

        public static int label_setting_calibration_start = 2131755502;

        public static int label_setting_firmware_button_text = 2131755503;

        public static int label_setting_firmware_default = 2131755504;

        public static int label_setting_firmware_success = 2131755505;

        public static int label_setting_software_button_text = 2131755506;

        public static int label_setting_software_default = 2131755507;

        public static int label_setting_software_success = 2131755508;

        public static int label_setting_vehicleLock = 2131755509;

        public static int label_speed_limit_scope = 2131755510;

        public static int label_time0 = 2131755511;

        public static int label_user_manual = 2131755512;

        public static int label_wallpaper_setting = 2131755513;

        public static int lable_website_title = 2131755514;

        public static int last_name = 2131755515;

        public static int leave_email = 2131755516;

        public static int lift_speed_limit = 2131755517;

        public static int lift_speed_limit_tips = 2131755518;

        public static int likes = 2131755519;

        public static int load = 2131755520;

        public static int load_image_failed = 2131755521;

        public static int load_over = 2131755522;

        public static int loading = 2131755523;

        public static int login = 2131755524;

        public static int login_with_facebook = 2131755525;

        public static int login_with_twitter = 2131755526;

        public static int login_with_wechat = 2131755527;

        public static int loop_video = 2131755528;

        public static int male = 2131755529;

        public static int mine = 2131755533;

        public static int mine_msg = 2131755534;

        public static int minutes = 2131755535;

        public static int month = 2131755536;

        public static int months = 2131755537;

        public static int msg_close_flex_function = 2131755538;

        public static int msg_close_infrared = 2131755539;

        public static int msg_open_flex_function = 2131755540;

        public static int msg_open_infrared = 2131755541;

        public static int name_digits = 2131755577;

        public static int need_to_reconnect = 2131755578;

        public static int network_configurations = 2131755579;

        public static int network_error = 2131755580;

        public static int network_not_stable = 2131755581;

        public static int new_wifi_password = 2131755582;

        public static int new_wifi_password_conform = 2131755584;

        public static int news = 2131755585;

        public static int nickname = 2131755586;

        public static int no_account = 2131755587;

        public static int no_camera_was_detected = 2131755588;

        public static int no_data = 2131755589;

        public static int not_allow_to_set_when_driving = 2131755591;

        public static int not_currently_use = 2131755592;

        public static int notice_content = 2131755594;

        public static int notice_title = 2131755595;

        public static int off = 2131755596;

        public static int old_password_empty = 2131755597;

        public static int old_password_incorrect = 2131755598;

        public static int old_wifi_password = 2131755599;

        public static int on = 2131755600;

        public static int one_minute = 2131755601;

        public static int open_nfc = 2131755602;

        public static int operate_as_the_steps_in_email = 2131755603;

        public static int or = 2131755604;

        public static int password_digits = 2131755605;

        public static int password_required = 2131755606;

        public static int permission_tip1 = 2131755612;

        public static int permission_tip2 = 2131755613;

        public static int permission_tip3 = 2131755614;

        public static int permission_tip4 = 2131755615;

        public static int personal_homepage = 2131755616;

        public static int personal_information = 2131755617;

        public static int photo_type = 2131755618;

        public static int picker_cancel = 2131755619;

        public static int picker_day = 2131755620;

        public static int picker_hour = 2131755621;

        public static int picker_minute = 2131755622;

        public static int picker_month = 2131755623;

        public static int picker_sure = 2131755624;

        public static int picker_title = 2131755625;

        public static int picker_year = 2131755626;

        public static int please_input_binding_email = 2131755627;

        public static int please_input_correct_email = 2131755628;

        public static int please_input_email = 2131755629;

        public static int please_input_new_password = 2131755630;

        public static int please_input_nickname = 2131755631;

        public static int please_input_old_password = 2131755632;

        public static int please_input_password = 2131755633;

        public static int please_input_username = 2131755634;

        public static int please_input_verification_code = 2131755635;

        public static int please_read_agree = 2131755636;

        public static int popwindow_cancel = 2131755637;

        public static int popwindow_get = 2131755638;

        public static int popwindow_take = 2131755639;

        public static int post_rules = 2131755640;

        public static int post_rules_url = 2131755641;

        public static int pow_off_first = 2131755642;

        public static int pow_on_first = 2131755643;

        public static int privacy_content = 2131755645;

        public static int privacy_content2 = 2131755646;

        public static int problem_description = 2131755647;

        public static int prompt = 2131755648;

        public static int pull_to_refresh_pull_label = 2131755649;

        public static int pull_to_refresh_refreshing_label = 2131755650;

        public static int pull_to_refresh_release_label = 2131755651;

        public static int pull_to_refresh_tap_label = 2131755652;

        public static int pull_up_to_load_more = 2131755653;

        public static int pwd_is_to_short = 2131755654;

        public static int pwd_twice_not_consistent = 2131755655;

        public static int qa_subtitle = 2131755656;

        public static int qa_title = 2131755657;

        public static int quick_register = 2131755658;

        public static int re_login = 2131755659;

        public static int reactivate_guide = 2131755660;

        public static int read_agree = 2131755661;

        public static int record_fail = 2131755662;

        public static int record_start_fail = 2131755663;

        public static int record_stop_fail = 2131755664;

        public static int record_video = 2131755665;

        public static int refresh_text_Release = 2131755666;

        public static int refresh_text_pull_down = 2131755667;

        public static int register_account = 2131755668;

        public static int register_successfully = 2131755669;

        public static int release = 2131755670;

        public static int release_successfully = 2131755671;

        public static int reload_page = 2131755672;

        public static int replay_placeholder = 2131755677;

        public static int request_failed = 2131755678;

        public static int reset_password = 2131755679;

        public static int response_empty = 2131755680;

        public static int reverse_alarm = 2131755681;

        public static int riding_box = 2131755682;

        public static int save_failed = 2131755683;

        public static int save_successfully = 2131755684;

        public static int sd_card_available = 2131755685;

        public static int search_devices_string = 2131755686;

        public static int search_tips_default = 2131755688;

        public static int search_tips_search_no = 2131755689;

        public static int search_tips_search_yes = 2131755690;

        public static int search_tips_searching = 2131755691;

        public static int send_code_to_email = 2131755692;

        public static int send_verification_code = 2131755693;

        public static int send_webpage = 2131755694;

        public static int sensor_mode = 2131755695;

        public static int service_and_support = 2131755696;

        public static int set_max_remote_control_speed_successfully = 2131755697;

        public static int set_user_max_speed_of_normal_mode_wrong_value = 2131755698;

        public static int setting_failed = 2131755699;

        public static int setting_success = 2131755700;

        public static int settings = 2131755701;

        public static int share = 2131755702;

        public static int share_failed = 2131755703;

        public static int share_success = 2131755704;

        public static int sign_out = 2131755705;

        public static int single_hand_mode = 2131755706;

        public static int slider_menu_RemoteControl = 2131755707;

        public static int slider_menu_RideMap = 2131755708;

        public static int slider_menu_attitude = 2131755709;

        public static int slider_menu_baseInfo = 2131755710;

        public static int slider_menu_battery = 2131755711;

        public static int slider_menu_helmet = 2131755712;

        public static int slider_menu_help = 2131755713;

        public static int slider_menu_runtime = 2131755714;

        public static int slider_menu_setting = 2131755715;

        public static int slider_menu_speed = 2131755716;

        public static int slider_menu_voltage = 2131755717;

        public static int smart_mask = 2131755718;

        public static int speed_fast = 2131755719;

        public static int speed_limit_range = 2131755720;

        public static int speed_slow = 2131755721;

        public static int start_microphone = 2131755722;

        public static int start_record = 2131755723;

        public static int state_locked = 2131755724;

        public static int state_unlocked = 2131755725;

        public static int stop_record = 2131755727;

        public static int submit = 2131755728;

        public static int success = 2131755729;

        public static int surface_16_9 = 2131755731;

        public static int surface_4_3 = 2131755732;

        public static int surface_best_fit = 2131755733;

        public static int surface_fill = 2131755734;

        public static int surface_fit_horizontal = 2131755735;

        public static int surface_fit_vertical = 2131755736;

        public static int surface_original = 2131755737;

        public static int switch_to_remote_mode = 2131755738;

        public static int switch_to_remote_mode_wheelchair = 2131755739;

        public static int sync_time = 2131755740;

        public static int system_disconnect = 2131755741;

        public static int system_version = 2131755742;

        public static int table_discovery = 2131755743;

        public static int table_forum = 2131755744;

        public static int table_home = 2131755745;

        public static int take_photo = 2131755746;

        public static int taking_photo_fail = 2131755747;

        public static int taking_photo_success = 2131755748;

        public static int tech_support_phone = 2131755749;

        public static int tech_support_title = 2131755750;

        public static int telescopic_mode_enter = 2131755751;

        public static int telescopic_mode_exit = 2131755752;

        public static int three_minutes = 2131755753;

        public static int timeout = 2131755754;

        public static int tips = 2131755755;

        public static int tips_brake_on = 2131755756;

        public static int tips_calibration_failure_restart = 2131755757;

        public static int tips_turn_on_electric_mode = 2131755758;

        public static int title_activity_activity_choose_device = 2131755759;

        public static int title_activity_activity_connection_guide = 2131755760;

        public static int title_activity_activity_helmet_connection = 2131755761;

        public static int title_activity_activity_helmet_setting = 2131755762;

        public static int title_activity_activity_welcome = 2131755763;

        public static int title_activity_device_setting_aborad = 2131755764;

        public static int title_activity_gesture_control = 2131755765;

        public static int title_activity_image_viewer = 2131755766;

        public static int title_activity_remote_control = 2131755767;

        public static int title_activity_twitter_login = 2131755768;

        public static int title_activity_we_chat_login = 2131755769;

        public static int title_calibration = 2131755770;

        public static int title_calibration_2 = 2131755771;

        public static int title_choose_please = 2131755772;

        public static int title_connecting = 2131755773;

        public static int title_disconnect_confirm = 2131755774;

        public static int title_engineering_debug_info = 2131755775;

        public static int title_follow_state = 2131755776;

        public static int title_forward = 2131755777;

        public static int title_handring_battery = 2131755778;

        public static int title_infrared_enable = 2131755779;

        public static int title_infrared_left_detect = 2131755780;

        public static int title_infrared_prohibit = 2131755781;

        public static int title_infrared_right_detect = 2131755782;

        public static int title_infrared_status = 2131755783;

        public static int title_leftward = 2131755784;

        public static int title_password = 2131755785;

        public static int title_password_verify = 2131755786;

        public static int title_privacy = 2131755787;

        public static int title_privacy1 = 2131755788;

        public static int title_tips = 2131755789;

        public static int title_turn_offset = 2131755790;

        public static int title_user_agreement = 2131755791;

        public static int title_user_agreement1 = 2131755792;

        public static int title_uwb_angel = 2131755793;

        public static int title_uwb_distance = 2131755794;

        public static int title_uwb_factory = 2131755795;

        public static int title_uwb_signal_diff = 2131755796;

        public static int title_warning = 2131755797;

        public static int title_wave_distance = 2131755798;

        public static int top_posts = 2131755799;

        public static int turn_off_power_aid = 2131755800;

        public static int turn_on_electric_mode = 2131755801;

        public static int turn_on_mobile_network = 2131755802;

        public static int turn_on_parking_mode = 2131755803;

        public static int turn_on_permissions = 2131755804;

        public static int turn_on_power_mode = 2131755805;

        public static int turn_on_remote_mode = 2131755806;

        public static int two_pwd_is_not_match = 2131755807;

        public static int umeng_example_home_btn_plus = 2131755808;

        public static int umeng_socialize_back = 2131755809;

        public static int umeng_socialize_cancel_btn_str = 2131755810;

        public static int umeng_socialize_comment = 2131755811;

        public static int umeng_socialize_comment_detail = 2131755812;

        public static int umeng_socialize_content_hint = 2131755813;

        public static int umeng_socialize_friends = 2131755814;

        public static int umeng_socialize_img_des = 2131755815;

        public static int umeng_socialize_login = 2131755816;

        public static int umeng_socialize_login_qq = 2131755817;

        public static int umeng_socialize_mail = 2131755818;

        public static int umeng_socialize_msg_hor = 2131755819;

        public static int umeng_socialize_msg_min = 2131755820;

        public static int umeng_socialize_msg_sec = 2131755821;

        public static int umeng_socialize_near_At = 2131755822;

        public static int umeng_socialize_network_break_alert = 2131755823;

        public static int umeng_socialize_send = 2131755824;

        public static int umeng_socialize_send_btn_str = 2131755825;

        public static int umeng_socialize_share = 2131755826;

        public static int umeng_socialize_sina = 2131755828;

        public static int umeng_socialize_sms = 2131755829;

        public static int umeng_socialize_text_add_custom_platform = 2131755830;

        public static int umeng_socialize_text_alipay_key = 2131755831;

        public static int umeng_socialize_text_authorize = 2131755832;

        public static int umeng_socialize_text_choose_account = 2131755833;

        public static int umeng_socialize_text_comment_hint = 2131755834;

        public static int umeng_socialize_text_douban_key = 2131755835;

        public static int umeng_socialize_text_evernote_key = 2131755836;

        public static int umeng_socialize_text_facebook_key = 2131755837;

        public static int umeng_socialize_text_flickr_key = 2131755838;

        public static int umeng_socialize_text_foursquare_key = 2131755839;

        public static int umeng_socialize_text_friend_list = 2131755840;

        public static int umeng_socialize_text_googleplus_key = 2131755841;

        public static int umeng_socialize_text_instagram_key = 2131755842;

        public static int umeng_socialize_text_kakao_key = 2131755843;

        public static int umeng_socialize_text_laiwangdynamic_key = 2131755844;

        public static int umeng_socialize_text_line_key = 2131755845;

        public static int umeng_socialize_text_linkedin_key = 2131755846;

        public static int umeng_socialize_text_loading_message = 2131755847;

        public static int umeng_socialize_text_login_fail = 2131755848;

        public static int umeng_socialize_text_more_key = 2131755849;

        public static int umeng_socialize_text_pinterest_key = 2131755850;

        public static int umeng_socialize_text_pocket_key = 2131755851;

        public static int umeng_socialize_text_qq_key = 2131755852;

        public static int umeng_socialize_text_qq_zone_key = 2131755853;

        public static int umeng_socialize_text_renren_key = 2131755854;

        public static int umeng_socialize_text_sina_key = 2131755855;

        public static int umeng_socialize_text_tencent_key = 2131755856;

        public static int umeng_socialize_text_tencent_no_connection = 2131755857;

        public static int umeng_socialize_text_tencent_no_install = 2131755858;

        public static int umeng_socialize_text_tencent_oauth_login_fail = 2131755859;

        public static int umeng_socialize_text_tencent_version_no_match = 2131755860;

        public static int umeng_socialize_text_tumblr_key = 2131755861;

        public static int umeng_socialize_text_twitter_key = 2131755862;

        public static int umeng_socialize_text_ucenter = 2131755863;

        public static int umeng_socialize_text_unauthorize = 2131755864;

        public static int umeng_socialize_text_visitor = 2131755865;

        public static int umeng_socialize_text_waitting = 2131755866;

        public static int umeng_socialize_text_waitting_message = 2131755867;

        public static int umeng_socialize_text_waitting_qq = 2131755868;

        public static int umeng_socialize_text_waitting_qzone = 2131755869;

        public static int umeng_socialize_text_waitting_redirect = 2131755870;

        public static int umeng_socialize_text_waitting_share = 2131755871;

        public static int umeng_socialize_text_waitting_weixin = 2131755872;

        public static int umeng_socialize_text_waitting_weixin_circle = 2131755873;

        public static int umeng_socialize_text_waitting_yixin = 2131755874;

        public static int umeng_socialize_text_waitting_yixin_circle = 2131755875;

        public static int umeng_socialize_text_weixin_circle_key = 2131755876;

        public static int umeng_socialize_text_weixin_key = 2131755877;

        public static int umeng_socialize_text_whatsapp_key = 2131755878;

        public static int umeng_socialize_text_ydnote_key = 2131755879;

        public static int umeng_socialize_text_yixin_key = 2131755880;

        public static int umeng_socialize_text_yixincircle_key = 2131755881;

        public static int umeng_socialize_tip_blacklist = 2131755882;

        public static int umeng_socialize_tip_loginfailed = 2131755883;

        public static int umeng_socialize_ucenter_login_title_guide = 2131755884;

        public static int umeng_socialize_ucenter_login_title_platform = 2131755885;

        public static int unknown_error_type = 2131755886;

        public static int unrecognized_nfc_tag = 2131755887;

        public static int update_failed = 2131755888;

        public static int updating = 2131755889;

        public static int user_agreement = 2131755890;

        public static int user_agreement_url = 2131755891;

        public static int user_manual_url = 2131755892;

        public static int user_protocol = 2131755893;

        public static int username_required = 2131755894;

        public static int value_device_battery = 2131755897;

        public static int value_device_current = 2131755898;

        public static int value_device_current_distance = 2131755899;

        public static int value_device_power = 2131755900;

        public static int value_device_speed = 2131755901;

        public static int value_device_speed_1 = 2131755902;

        public static int value_device_speed_ex = 2131755903;

        public static int value_device_speed_more_than_one = 2131755904;

        public static int value_device_uptime = 2131755905;

        public static int value_device_version = 2131755906;

        public static int value_device_voltage = 2131755907;

        public static int value_error_code = 2131755908;

        public static int value_unknown = 2131755909;

        public static int value_unknown_failure = 2131755910;

        public static int value_uwb_angle = 2131755911;

        public static int value_uwb_angle_rate = 2131755912;

        public static int value_warning_code = 2131755913;

        public static int value_wechat_id = 2131755914;

        public static int verification_code_has_been_sent_to_email_ = 2131755916;

        public static int version_note = 2131755917;

        public static int video_resolution = 2131755918;

        public static int video_timer = 2131755919;

        public static int video_type = 2131755920;

        public static int videos_syn = 2131755921;

        public static int warning = 2131755922;

        public static int website_title = 2131755923;

        public static int website_url = 2131755924;

        public static int weight = 2131755925;

        public static int welcome_air = 2131755926;

        public static int whether_to_reconnect = 2131755927;

        public static int white_balance = 2131755928;

        public static int wifi = 2131755930;

        public static int wifi_connection = 2131755931;

        public static int wifi_init = 2131755932;

        public static int wifi_name = 2131755933;

        public static int wifi_setting = 2131755934;

        public static int work_mode_idle = 2131755935;

        public static int work_mode_parking = 2131755936;

        public static int work_mode_power_assisted = 2131755937;

        public static int work_mode_remote_control = 2131755938;

        public static int work_mode_ride = 2131755939;

        public static int xlistview_footer_hint_normal = 2131755940;

        public static int xlistview_footer_hint_ready = 2131755941;

        public static int xlistview_header_hint_loading = 2131755942;

        public static int xlistview_header_hint_normal = 2131755943;

        public static int xlistview_header_hint_ready = 2131755944;

        public static int xlistview_header_last_time = 2131755945;

        public static int year = 2131755946;

        public static int year_month_day = 2131755947;

        public static int years = 2131755948;

        public static int your_problems = 2131755949;

        private string() {
        }
    }

    /**
     * 主题样式
     */
    public static final class style {
        public static int ACPLDialog = 2131820544;

        public static int AnimationPicker = 2131820553;

        public static int AppBaseTheme = 2131820554;

        public static int AppTheme = 2131820555;

        public static int AppTheme_AppBarOverlay = 2131820556;

        public static int AppTheme_PopupOverlay = 2131820557;

        public static int CustomProgressBar = 2131820778;

        public static int CustomRadioBtn = 2131820779;

        public static int Dialog_NoTitle = 2131820780;

        public static int DrawerTitle = 2131820781;

        public static int LaunchTheme = 2131820784;

        public static int LoadingDialog = 2131820785;

        public static int LoadingDialogInput = 2131820786;

        public static int MyDialogStyle = 2131820797;

        public static int MyTabTextStyle = 2131820798;

        public static int Theme_UMDefault = 2131821058;

        public static int Theme_UMDialog = 2131821059;

        public static int Translucent_NoTitle = 2131821109;

        public static int discover_category_scroll_view_item_text = 2131821293;

        public static int inputDialog = 2131821294;

        public static int loading_dialog = 2131821295;

        public static int msg_string_style0 = 2131821296;

        public static int msg_string_style1 = 2131821297;

        public static int register_checkbox = 2131821298;

        public static int tab_rb_style = 2131821299;

        public static int umeng_socialize_action_bar_item_im = 2131821300;

        public static int umeng_socialize_action_bar_item_tv = 2131821301;

        public static int umeng_socialize_action_bar_itemlayout = 2131821302;

        public static int umeng_socialize_dialog_anim_fade = 2131821303;

        public static int umeng_socialize_dialog_animations = 2131821304;

        public static int umeng_socialize_divider = 2131821305;

        public static int umeng_socialize_edit_padding = 2131821306;

        public static int umeng_socialize_list_item = 2131821307;

        public static int umeng_socialize_popup_dialog = 2131821308;

        public static int umeng_socialize_popup_dialog_anim = 2131821309;

        public static int umeng_socialize_shareboard_animation = 2131821310;

        private style() {
        }
    }

    /**
     * 自定义控件
     */
    public static final class styleable {
        public static int[] CirclePageIndicator = {2130968712,
                2130968987, 2130969277, 2130969287, 2130969337,
                2130969372, 2130969398, 2130969429, 2130969430,
                2130969588};

        public static int CirclePageIndicator_centered = 0;

        public static int CirclePageIndicator_fillColor = 1;

        public static int CirclePageIndicator_orientation = 2;

        public static int CirclePageIndicator_pageColor = 3;

        public static int CirclePageIndicator_radius = 4;

        public static int CirclePageIndicator_selectedColor = 5;

        public static int CirclePageIndicator_snap = 6;

        public static int CirclePageIndicator_strokeColor = 7;

        public static int CirclePageIndicator_strokeWidth = 8;

        public static int CirclePageIndicator_unselectedColor = 9;

        public static int[] DeviceView = {2130969554,
                2130969557, 2130969559};

        public static int DeviceView_titleText = 0;

        public static int DeviceView_titleTextSize = 1;

        public static int DeviceView_titleTextYanSe = 2;

        public static int[] IconButton = {
                2130969074};

        public static int IconButton_iconPadding = 0;

        public static int[] MySwitchButton = {
                2130969459, 2130969460, 2130969461, 2130969462,
                2130969463, 2130969464, 2130969465};

        public static int MySwitchButton_switch_ball = 0;

        public static int MySwitchButton_switch_ball_radius = 1;

        public static int MySwitchButton_switch_check = 2;

        public static int MySwitchButton_switch_height = 3;

        public static int MySwitchButton_switch_off = 4;

        public static int MySwitchButton_switch_on = 5;

        public static int MySwitchButton_switch_width = 6;

        private styleable() {
        }
    }

    public static final class xml {
        public static int camera_menu = 2131951616;

        private xml() {
        }
    }
}
