package com.zalvavex.alert.zenvono;

public final class R {

    public static final class style {

        public static final int mobilev2_337_common_text_shadow = 2131230736;

        public static final int AppTheme = 2131230721;

        public static final int anfan_Transparent = 2131230723;

        public static final int anfan_float_menu = 2131230725;

        public static final int AppBaseTheme = 2131230720;

        public static final int CustomProgressStyle = 2131230722;

        public static final int NotificationText = 2131230727;

        public static final int Theme_Translucent = 2131230729;

        public static final int NotificationTitle = 2131230728;

        public static final int pay_car_value_style = 2131230732;

        public static final int mobile337transparent = 2131230730;

        public static final int mobilev2_337_login_edit_land = 2131230735;

        public static final int anfan_update = 2131230724;

        public static final int dialog = 2131230726;

        public static final int mobile337user = 2131230731;

        public static final int mobilev2_337_login_edit = 2131230734;

        public static final int mobilev2_337_login_base = 2131230733;
    }


    public static final class string {

        public static final int anfan_input_digits = 2131165267;

        public static final int anfan_forgot_pwd = 2131165203;

        public static final int anfan_balance = 2131165215;

        public static final int pay_to_pc = 2131165290;

        public static final int anfan_change_account = 2131165218;

        public static final int app_name = 2131165184;

        public static final int floatwindow_btn_pay = 2131165344;

        public static final int user_username_empty_error = 2131165331;

        public static final int anfan_bind_phone_five = 2131165256;

        public static final int ticket_empty_notice = 2131165327;

        public static final int anfan_bind_phone_three = 2131165254;

        public static final int ticket_core_my_question = 2131165322;

        public static final int ticket_hint_account = 2131165307;

        public static final int anfan_pop_fpay_6 = 2131165234;

        public static final int anfan_recharge_shouji_4 = 2131165245;

        public static final int anfan_float_menu_service = 2131165196;

        public static final int anfan_sms_auth_code = 2131165188;

        public static final int anfan_pop_fpay_3 = 2131165232;

        public static final int anfan_modify_pwd_new = 2131165261;

        public static final int user_repass = 2131165275;

        public static final int anfan_input_account_digits = 2131165268;

        public static final int anfan_pop_fpay_1 = 2131165230;

        public static final int anfan_pwd = 2131165199;

        public static final int anfan_recharge_dianka_6 = 2131165242;

        public static final int anfan_recharge_dianka_5 = 2131165241;

        public static final int user_repassword_error = 2131165334;

        public static final int anfan_recharge_dianka_4 = 2131165240;

        public static final int anfan_recharge_dianka_3 = 2131165239;

        public static final int anfan_loginfail_1 = 2131165206;

        public static final int anfan_login_new = 2131165200;

        public static final int ticket_error_subject = 2131165338;

        public static final int pay_card_confirm = 2131165288;

        public static final int ticket_header_type = 2131165308;

        public static final int anfan_regist_5 = 2131165248;

        public static final int anfan_loginfail_2 = 2131165207;

        public static final int anfan_regist_4 = 2131165247;

        public static final int anfan_confirm = 2131165191;

        public static final int sys_network_timeout = 2131165336;

        public static final int anfan_find_pwd = 2131165208;

        public static final int anfan_bind_phone_four = 2131165255;

        public static final int user_email_empty_error = 2131165333;

        public static final int anfan_bind_phone_two = 2131165253;

        public static final int pay_back = 2131165285;

        public static final int ticket_type_notice = 2131165294;

        public static final int anfan_bind_phone_one = 2131165252;

        public static final int anfan_pop_fpay_2 = 2131165231;

        public static final int user_check_load = 2131165281;

        public static final int anfan_buy_amount = 2131165221;

        public static final int anfan_recharge_shouji_3 = 2131165244;

        public static final int anfan_recharge_shouji_2 = 2131165243;

        public static final int pay_input_error = 2131165291;

        public static final int user_logout = 2131165279;

        public static final int user_nameorpasswrong = 2131165335;

        public static final int ticket_header_status = 2131165309;

        public static final int pay_from_pc_id = 2131165289;

        public static final int anfan_pop_fpay_9 = 2131165237;

        public static final int anfan_pop_fpay_7 = 2131165235;

        public static final int anfan_email_or_phone = 2131165198;

        public static final int ticket_detail_hide = 2131165321;

        public static final int pay_select_package = 2131165293;

        public static final int user_fblogin = 2131165280;

        public static final int ticket_header_status_resolved = 2131165313;

        public static final int anfan_pay_record = 2131165217;

        public static final int user_forgot = 2131165282;

        public static final int anfan_login_by_weibo = 2131165205;

        public static final int anfan_open_app = 2131165223;

        public static final int anfan_regist_email = 2131165250;

        public static final int anfan_pop_fpay_8 = 2131165236;

        public static final int user_ok = 2131165278;

        public static final int anfan_phone_num_or_email = 2131165185;

        public static final int anfan_pay_centet_6 = 2131165228;

        public static final int anfan_pay_centet_5 = 2131165227;

        public static final int anfan_login_7 = 2131165201;

        public static final int soft_update_cancel = 2131165270;

        public static final int anfan_pay_centet_4 = 2131165226;

        public static final int anfan_pay_centet_3 = 2131165225;

        public static final int anfan_pay_fmoney = 2131165220;

        public static final int ticket_header_status_open = 2131165311;

        public static final int ticket_type_payment = 2131165295;

        public static final int anfan_get_auth_code = 2131165192;

        public static final int anfan_pay_hint = 2131165266;

        public static final int floatwindow_btn_user = 2131165341;

        public static final int anfan_confirm_new_pwd = 2131165260;

        public static final int anfan_input_again = 2131165209;

        public static final int anfan_new_pwd = 2131165190;

        public static final int anfan_buy_goods = 2131165219;

        public static final int anfan_login_by_qq = 2131165204;

        public static final int user_login = 2131165276;

        public static final int anfan_update_pwd = 2131165213;

        public static final int user_username = 2131165272;

        public static final int anfan_reg_new_user = 2131165202;

        public static final int ticket_confirm = 2131165305;

        public static final int anfan_fmoney = 2131165216;

        public static final int pay_from_pc_text = 2131165287;

        public static final int ticket_rate_awesome = 2131165316;

        public static final int user_email = 2131165274;

        public static final int user_register_failed = 2131165337;

        public static final int floatwindow_btn_gift = 2131165346;

        public static final int anfan_pay_card_hint = 2131165265;

        public static final int anfan_share_txt = 2131165222;

        public static final int anfan_pop_fpay_5 = 2131165233;

        public static final int anfan_email_auth_code = 2131165189;

        public static final int ga_trackingId = 2131165269;

        public static final int anfan_account = 2131165211;

        public static final int anfan_xlistview_header_2 = 2131165264;

        public static final int ticket_core_add_ticket = 2131165323;

        public static final int ticket_rate_notgood = 2131165318;

        public static final int pay_from_pc_title = 2131165286;

        public static final int user_cancel = 2131165277;

        public static final int anfan_xlistview_header_1 = 2131165263;

        public static final int floatwindow_btn_fans = 2131165345;

        public static final int ticket_hint_pay_type = 2131165300;

        public static final int floatwindow_btn_forum = 2131165342;

        public static final int ticket_header_description = 2131165310;

        public static final int anfan_cur_account_balance = 2131165224;

        public static final int anfan_phone_num = 2131165186;

        public static final int anfan_regist_onekey = 2131165246;

        public static final int anfan_fmoney_detail = 2131165214;

        public static final int ticket_detail_show = 2131165320;

        public static final int anfan_update_txt = 2131165210;

        public static final int anfan_pay_type_22 = 2131165229;

        public static final int user_select = 2131165283;

        public static final int user_password = 2131165273;

        public static final int user_register = 2131165271;

        public static final int anfan_email = 2131165187;

        public static final int floatwindow_btn_support = 2131165343;

        public static final int ticket_rate_justok = 2131165317;

        public static final int anfan_float_menu_gift = 2131165194;

        public static final int anfan_choose_card_type = 2131165238;

        public static final int anfan_float_menu_bbs = 2131165195;

        public static final int anfan_float_menu_center = 2131165193;

        public static final int anfan_game_record = 2131165197;

        public static final int anfan_havebeen_account_login = 2131165249;

        public static final int anfan_no_bound = 2131165212;

        public static final int anfan_old_pwd = 2131165257;

        public static final int anfan_register_phone = 2131165251;

        public static final int anfan_unbind_hint_1 = 2131165258;

        public static final int anfan_unbind_hint_2 = 2131165259;

        public static final int anfan_xlistview_footer_1 = 2131165262;

        public static final int floatwindow_btn_web = 2131165347;

        public static final int pay_select_channel = 2131165292;

        public static final int ticket_close_notice = 2131165315;

        public static final int ticket_email_donot_remove = 2131165329;

        public static final int ticket_email_title = 2131165330;

        public static final int ticket_error_description = 2131165339;

        public static final int ticket_error_info_null = 2131165340;

        public static final int ticket_header_status_close = 2131165314;

        public static final int ticket_header_status_pending = 2131165312;

        public static final int ticket_hint_description = 2131165304;

        public static final int ticket_hint_email = 2131165306;

        public static final int ticket_hint_pay_amount = 2131165302;

        public static final int ticket_hint_pay_bill = 2131165301;

        public static final int ticket_hint_subject = 2131165303;

        public static final int ticket_info_close_ticket = 2131165324;

        public static final int ticket_info_role_i = 2131165325;

        public static final int ticket_info_role_service = 2131165326;

        public static final int ticket_land_show_comment = 2131165328;

        public static final int ticket_rate_service = 2131165319;

        public static final int ticket_type_account = 2131165296;

        public static final int ticket_type_gamebug = 2131165297;

        public static final int ticket_type_other = 2131165299;

        public static final int ticket_type_suggestion = 2131165298;

        public static final int user_login_google = 2131165284;

        public static final int user_password_empty_error = 2131165332;

    }


    public static final class layout {

        public static final int mobilev2_337_user_thirdlogin = 2130903132;

        public static final int mobilev2_337_user_welcome = 2130903133;

        public static final int mobilev2_337_user_google_login = 2130903128;

        public static final int mobilev2_337_pay_packages = 2130903113;

        public static final int anfan_dialog_try_play = 2130903056;

        public static final int anfan_assign_fmoney = 2130903043;

        public static final int empty_view = 2130903101;

        public static final int anfan_view_tips_loading = 2130903096;

        public static final int mobilev2_337_pay_listchannels = 2130903108;

        public static final int mobilev2_337_currency_select_item = 2130903104;

        public static final int mobilev2_337_payinput_select_bg = 2130903118;

        public static final int anfan_pay_record_item = 2130903085;

        public static final int anfan_xlistview_footer = 2130903097;

        public static final int mobilev2_337_ticket_info = 2130903125;

        public static final int anfan_findpass = 2130903065;

        public static final int anfan_share = 2130903091;

        public static final int anfan_account_item = 2130903041;

        public static final int mobilev2_337_pay_channels = 2130903105;

        public static final int anfan_float_menu = 2130903067;

        public static final int anfan_notice = 2130903080;

        public static final int anfan_dialog_auto_login = 2130903048;

        public static final int softupdate_progress = 2130903136;

        public static final int anfan_account_center = 2130903040;

        public static final int mobilev2_337_pay_packages_core = 2130903114;

        public static final int notification = 2130903135;

        public static final int anfan_pay_game_card_item = 2130903082;

        public static final int mobilev2_337_ticket_info_in = 2130903126;

        public static final int anfan_dialog_regist = 2130903054;

        public static final int anfan_pay_record = 2130903084;

        public static final int anfan_pay_phone_card = 2130903083;

        public static final int mobilev2_337_pay_listchannels_packages_core = 2130903111;

        public static final int anfan_rengong = 2130903090;

        public static final int anfan_xlistview_header = 2130903098;

        public static final int anfan_login_toast = 2130903078;

        public static final int anfan_dialog_bindphone = 2130903049;

        public static final int mobilev2_337_ticket_core_container = 2130903122;

        public static final int anfan_edit_phone = 2130903060;

        public static final int mobilev2_337_ticket_email = 2130903123;

        public static final int mobilev2_337_pay_footer = 2130903107;

        public static final int anfan_bound_phone = 2130903045;

        public static final int mobilev2_337_pay_packages_item = 2130903115;

        public static final int mobilev2_337_ticket_add_container = 2130903120;

        public static final int anfan_item_pay_type = 2130903072;

        public static final int mobilev2_337_user_listitem = 2130903129;

        public static final int mobilev2_337_ticket_add = 2130903119;

        public static final int mobilev2_337_pay_channels_item = 2130903106;

        public static final int anfan_loginfail = 2130903079;

        public static final int anfan_login_msg = 2130903077;

        public static final int anfan_line = 2130903074;

        public static final int mobilev2_337_ticket_core = 2130903121;

        public static final int anfan_login_download = 2130903076;

        public static final int anfan_account_safe = 2130903042;

        public static final int anfan_container = 2130903047;

        public static final int mobilev2_337_widget_webview = 2130903134;

        public static final int mobilev2_337_ticket_email_core = 2130903124;

        public static final int anfan_dialog_findpass = 2130903051;

        public static final int mobilev2_337_ticket_listitem = 2130903127;

        public static final int anfan_edit_pwd = 2130903061;

        public static final int mobilev2_337_pay_showpackage_item = 2130903117;

        public static final int anfan_edit_code = 2130903058;

        public static final int anfan_float_ball = 2130903066;

        public static final int anfan_unbound_phone = 2130903094;

        public static final int app_download_notification = 2130903100;

        public static final int anfan_dialog_logout = 2130903053;

        public static final int anfan_edit_email = 2130903059;

        public static final int anfan_dialog_update = 2130903057;

        public static final int anfan_edit_user = 2130903062;

        public static final int anfan_bound_email = 2130903044;

        public static final int anfan_pay_game_card = 2130903081;

        public static final int mobilev2_337_pay_showpackage = 2130903116;

        public static final int mobilev2_337_pay_listchannels_core = 2130903109;

        public static final int anfan_edit_user_find_pwd = 2130903063;

        public static final int mobilev2_337_user_login = 2130903130;

        public static final int anfan_f_money_detail = 2130903064;

        public static final int anfan_protocol = 2130903089;

        public static final int mobilev2_337_user_selectuser = 2130903131;

        public static final int anfan_dialog_share = 2130903055;

        public static final int anfan_updatepass = 2130903095;

        public static final int anfan_dialog_click_login = 2130903050;

        public static final int anfan_title = 2130903092;

        public static final int mobilev2_337_pay_listchannelsitem = 2130903112;

        public static final int anfan_buy_fmoney = 2130903046;

        public static final int anfan_dialog_login = 2130903052;

        public static final int anfan_gift_get = 2130903068;

        public static final int anfan_gift_list = 2130903069;

        public static final int anfan_header_relation_gift = 2130903070;

        public static final int anfan_item_fmoney_detail = 2130903071;

        public static final int anfan_item_relation_gift = 2130903073;

        public static final int anfan_line_margin = 2130903075;

        public static final int anfan_pay_spinner_drop_view = 2130903086;

        public static final int anfan_pay_spinner_view = 2130903087;

        public static final int anfan_pay_type = 2130903088;

        public static final int anfan_unbound_email = 2130903093;

        public static final int zenvono_webview = 2130903099;

        public static final int mobilev2_337_act_payfrompc = 2130903102;

        public static final int mobilev2_337_container = 2130903103;

        public static final int mobilev2_337_pay_listchannels_packages = 2130903110;

    }


    public static final class id {

        public static final int mobilev2_337_pay_channels_item_text = 2131427521;

        public static final int anfan_record_time = 2131427468;

        public static final int line_five = 2131427414;

        public static final int tv_msg = 2131427399;

        public static final int anfan_recharge_dianka_btn = 2131427454;

        public static final int tips_loading_msg = 2131427494;

        public static final int et_uid = 2131427371;

        public static final int rl_copy = 2131427483;

        public static final int mobilev2_337_paybypc = 2131427515;

        public static final int no_data = 2131427514;

        public static final int anfan_menu_center = 2131427434;

        public static final int tv_amount = 2131427381;

        public static final int rl_recharge_record = 2131427351;

        public static final int anfan_recharge_dianka_spinner = 2131427450;

        public static final int anfan_manager_phone_num = 2131427361;

        public static final int mobilev2_337_ticket_close = 2131427564;

        public static final int notification_layout = 2131427506;

        public static final int mobilev2_337_ticket_info_content = 2131427578;

        public static final int xlistview_header_arrow = 2131427501;

        public static final int mobilev2_337_user_google_text_flag = 2131427606;

        public static final int gv_pay_type = 2131427380;

        public static final int mobilev2_337_pay_channels_item_image = 2131427520;

        public static final int mobilev2_337_pay_from_pc_id_notice = 2131427516;

        public static final int mobilev2_337_user_itemusername = 2131427585;

        public static final int progressBar_top = 2131427503;

        public static final int rl_update_pwd = 2131427341;

        public static final int mobilev2_337_ticket_description = 2131427549;

        public static final int anfan_float_menu = 2131427433;

        public static final int download_icon = 2131427507;

        public static final int mobilev2_337_user_register_username_val = 2131427588;

        public static final int et_phone = 2131427430;

        public static final int tv_gift = 2131427444;

        public static final int tv_balance = 2131427369;

        public static final int mobilev2_337_user_btn_gologin = 2131427593;

        public static final int mobilev2_337_user_login_password_val = 2131427595;

        public static final int notification_title = 2131427612;

        public static final int btn_ok = 2131427392;

        public static final int xlistview_header_time = 2131427500;

        public static final int mobilev2_337_user_selectuserlist = 2131427604;

        public static final int imageView1 = 2131427344;

        public static final int fl_main = 2131427410;

        public static final int mobilev2_337_user_btn_dologin = 2131427597;

        public static final int loading = 2131427512;

        public static final int tv_risk = 2131427345;

        public static final int tv_number = 2131427334;

        public static final int download_name = 2131427508;

        public static final int rl_call_center = 2131427346;

        public static final int mobilev2_337_user_btn_backlogin = 2131427602;

        public static final int rl_share = 2131427355;

        public static final int mobilev2_337_pay_packages_item_des = 2131427536;

        public static final int mobilev2_337_pay_mount = 2131427526;

        public static final int rl_pay_fmoeny = 2131427348;

        public static final int mobilev2_337_ticket_subject = 2131427548;

        public static final int btn_other = 2131427412;

        public static final int rl_account_safe = 2131427342;

        public static final int progressBar1 = 2131427384;

        public static final int mobilev2_337_pay_problem = 2131427523;

        public static final int tv_remain = 2131427443;

        public static final int tv_get = 2131427445;

        public static final int mobilev2_337_ticket_item_description = 2131427581;

        public static final int mobilev2_337_des = 2131427525;

        public static final int label = 2131427470;

        public static final int xlistview_header_hint_textview = 2131427499;

        public static final int mobilev2_337_user_google_webview = 2131427583;

        public static final int mobilev2_337_user_google_log = 2131427603;

        public static final int ll_bottom = 2131427417;

        public static final int mobilev2_337_user_itemappicon = 2131427584;

        public static final int mobilev2_337_userflip = 2131427587;

        public static final int mobilev2_337_ticket_com_with_support = 2131427576;

        public static final int tv_title = 2131427388;

        public static final int tv_content = 2131427391;

        public static final int mobilev2_337_user_login_username_val = 2131427594;

        public static final int mobilev2_337_user_google_progressbar = 2131427582;

        public static final int update_notification_progressbar = 2131427510;

        public static final int xlistview_header_progressbar = 2131427502;

        public static final int ll_main = 2131427471;

        public static final int loginfail_find = 2131427448;

        public static final int mobilev2_337_container = 2131427517;

        public static final int xlistview_footer_hint_textview = 2131427495;

        public static final int et_name = 2131427405;

        public static final int mobilev2_337_ticket_item_status = 2131427580;

        public static final int tv_goods_name = 2131427472;

        public static final int anfan_record_name = 2131427467;

        public static final int anfan_recharge_shouji_paybtn = 2131427462;

        public static final int mobilev2_337_ticket_rate_buttons = 2131427569;

        public static final int mobilev2_337_user_btn_doregister = 2131427592;

        public static final int mobilev2_337_user_facebookbtn = 2131427598;

        public static final int mobilev2_337_ticket_commit = 2131427550;

        public static final int mobilev2_337_ticket_option_content = 2131427547;

        public static final int rl_cost_record = 2131427349;

        public static final int mobilev2_337_user_itemappname = 2131427586;

        public static final int line = 2131427420;

        public static final int no_net = 2131427513;

        public static final int mobilev2_337_ticket_rate_notice = 2131427567;

        public static final int mobilev2_337_comment_content = 2131427573;

        public static final int et_pwd2 = 2131427491;

        public static final int iv_head = 2131427329;

        public static final int ll_bind = 2131427390;

        public static final int ItemImage_pay = 2131427531;

        public static final int ItemText_pay = 2131427533;

        public static final int ItemTitle_pay = 2131427532;

        public static final int af_btn_login = 2131427395;

        public static final int af_login = 2131427418;

        public static final int af_tv_quick_reg = 2131427419;

        public static final int af_tv_reg_account = 2131427398;

        public static final int anfan_RL3 = 2131427413;

        public static final int anfan_anfan_record_lv = 2131427463;

        public static final int anfan_back = 2131427485;

        public static final int anfan_bound_phone_boundbtn = 2131427370;

        public static final int anfan_btn_getcode = 2131427428;

        public static final int anfan_container = 2131427383;

        public static final int anfan_findpass_findbtn = 2131427400;

        public static final int anfan_float_icon = 2131427432;

        public static final int anfan_list = 2131427438;

        public static final int anfan_login_loginbtn = 2131427409;

        public static final int anfan_login_misspass = 2131427408;

        public static final int anfan_login_status = 2131427396;

        public static final int anfan_login_toast_img = 2131427446;

        public static final int anfan_login_toast_nametv = 2131427385;

        public static final int anfan_manager_gold = 2131427363;

        public static final int anfan_manager_gold_num = 2131427364;

        public static final int anfan_manager_miss_pwd = 2131427367;

        public static final int anfan_manager_phone = 2131427360;

        public static final int anfan_manager_uppass = 2131427366;

        public static final int anfan_menu_gift = 2131427435;

        public static final int anfan_protocol_wv = 2131427477;

        public static final int anfan_recharge_dianka__gv = 2131427451;

        public static final int anfan_recharge_dianka_num = 2131427452;

        public static final int anfan_recharge_dianka_pass = 2131427453;

        public static final int anfan_recharge_item_iv = 2131427456;

        public static final int anfan_recharge_item_radiobutton = 2131427455;

        public static final int anfan_recharge_item_tv = 2131427457;

        public static final int anfan_recharge_shouji__gv = 2131427459;

        public static final int anfan_recharge_shouji_num = 2131427460;

        public static final int anfan_recharge_shouji_pass = 2131427461;

        public static final int anfan_recharge_shouji_spinner = 2131427458;

        public static final int anfan_record_anfannum = 2131427466;

        public static final int anfan_record_fee = 2131427469;

        public static final int anfan_regist_email_regisbtn = 2131427416;

        public static final int anfan_rengong_web = 2131427478;

        public static final int anfan_title = 2131427484;

        public static final int anfan_title_tv = 2131427486;

        public static final int anfan_uppass_updatebtn = 2131427493;

        public static final int bt_amount_0 = 2131427373;

        public static final int bt_amount_1 = 2131427374;

        public static final int bt_amount_2 = 2131427375;

        public static final int bt_amount_3 = 2131427376;

        public static final int bt_amount_4 = 2131427377;

        public static final int bt_amount_5 = 2131427378;

        public static final int bt_hide = 2131427335;

        public static final int bt_pay = 2131427382;

        public static final int btn_cancel = 2131427393;

        public static final int btn_copy = 2131427437;

        public static final int btn_play = 2131427423;

        public static final int btn_share = 2131427421;

        public static final int btn_update = 2131427426;

        public static final int cb_amount = 2131427474;

        public static final int cb_hint = 2131427422;

        public static final int downloadInfoContent = 2131427615;

        public static final int downloadInfoTitle = 2131427614;

        public static final int empty_view = 2131427511;

        public static final int et_amount = 2131427379;

        public static final int et_code = 2131427427;

        public static final int et_email = 2131427429;

        public static final int et_pwd = 2131427407;

        public static final int et_pwd3 = 2131427492;

        public static final int et_user = 2131427431;

        public static final int icon = 2131427439;

        public static final int iv_auto_login = 2131427357;

        public static final int iv_close = 2131427389;

        public static final int iv_forum = 2131427340;

        public static final int iv_main = 2131427411;

        public static final int iv_pay_icon = 2131427442;

        public static final int iv_round = 2131427465;

        public static final int iv_select_user = 2131427406;

        public static final int iv_strategy = 2131427338;

        public static final int left_icon = 2131427464;

        public static final int line12 = 2131427372;

        public static final int line_one = 2131427489;

        public static final int line_six = 2131427415;

        public static final int line_two = 2131427490;

        public static final int ll_account = 2131427331;

        public static final int ll_balance = 2131427473;

        public static final int ll_change_user = 2131427387;

        public static final int ll_forum = 2131427339;

        public static final int ll_gift = 2131427336;

        public static final int ll_login = 2131427404;

        public static final int ll_main_login = 2131427394;

        public static final int ll_strategy = 2131427337;

        public static final int ll_update_content = 2131427425;

        public static final int loginfail_input = 2131427449;

        public static final int loginfail_status = 2131427447;

        public static final int mobile_337_ticket_header_description = 2131427565;

        public static final int mobile_337_ticket_header_status = 2131427562;

        public static final int mobile_337_ticket_header_title = 2131427551;

        public static final int mobile_337_ticket_header_type = 2131427561;

        public static final int mobile_337_ticket_rate_awesome = 2131427570;

        public static final int mobile_337_ticket_rate_justok = 2131427571;

        public static final int mobile_337_ticket_rate_notgood = 2131427572;

        public static final int mobile_337_ticket_rate_title = 2131427568;

        public static final int mobilev2_337_back = 2131427524;

        public static final int mobilev2_337_back_package = 2131427528;

        public static final int mobilev2_337_currency_select = 2131427527;

        public static final int mobilev2_337_currency_select_package = 2131427529;

        public static final int mobilev2_337_currency_select_text = 2131427518;

        public static final int mobilev2_337_currency_select_text_package = 2131427530;

        public static final int mobilev2_337_pay_channels_id = 2131427519;

        public static final int mobilev2_337_pay_channels_item_pay = 2131427522;

        public static final int mobilev2_337_pay_packages_id = 2131427534;

        public static final int mobilev2_337_pay_packages_item_amount = 2131427535;

        public static final int mobilev2_337_pay_packages_item_gross = 2131427537;

        public static final int mobilev2_337_pay_packages_list = 2131427538;

        public static final int mobilev2_337_pay_showpackage_amount = 2131427539;

        public static final int mobilev2_337_pay_showpackage_currency = 2131427542;

        public static final int mobilev2_337_pay_showpackage_des = 2131427540;

        public static final int mobilev2_337_pay_showpackage_gross = 2131427541;

        public static final int mobilev2_337_payinput_select_text = 2131427543;

        public static final int mobilev2_337_ticket_add_type_select_title = 2131427545;

        public static final int mobilev2_337_ticket_core_loading = 2131427555;

        public static final int mobilev2_337_ticket_core_refresh = 2131427552;

        public static final int mobilev2_337_ticket_create = 2131427553;

        public static final int mobilev2_337_ticket_email = 2131427546;

        public static final int mobilev2_337_ticket_email_all_bg = 2131427556;

        public static final int mobilev2_337_ticket_email_content = 2131427557;

        public static final int mobilev2_337_ticket_email_type_select = 2131427558;

        public static final int mobilev2_337_ticket_email_type_select_text = 2131427559;

        public static final int mobilev2_337_ticket_email_webview = 2131427560;

        public static final int mobilev2_337_ticket_info_close_content = 2131427563;

        public static final int mobilev2_337_ticket_info_comman_commit = 2131427575;

        public static final int mobilev2_337_ticket_info_comment_input = 2131427574;

        public static final int mobilev2_337_ticket_info_listview = 2131427566;

        public static final int mobilev2_337_ticket_info_time = 2131427577;

        public static final int mobilev2_337_ticket_item_subject = 2131427579;

        public static final int mobilev2_337_ticket_listview = 2131427554;

        public static final int mobilev2_337_ticket_type_select = 2131427544;

        public static final int mobilev2_337_user_facebook_text_flag = 2131427599;

        public static final int mobilev2_337_user_forgotbtn = 2131427596;

        public static final int mobilev2_337_user_google_account = 2131427600;

        public static final int mobilev2_337_user_google_login = 2131427601;

        public static final int mobilev2_337_user_register_email_val = 2131427589;

        public static final int mobilev2_337_user_register_password_val = 2131427590;

        public static final int mobilev2_337_user_register_repass_val = 2131427591;

        public static final int mobilev2_337_user_select_cancel = 2131427605;

        public static final int mobilev2_337_user_welcome_btn = 2131427608;

        public static final int mobilev2_337_user_welcome_msg = 2131427607;

        public static final int mobilev2_337_widget_webview = 2131427610;

        public static final int mobilev2_337_widget_webview_close = 2131427609;

        public static final int notification_background = 2131427505;

        public static final int notification_icon = 2131427611;

        public static final int notification_name = 2131427613;

        public static final int rl_about_us = 2131427356;

        public static final int rl_dx = 2131427482;

        public static final int rl_fcoin_detail = 2131427353;

        public static final int rl_header = 2131427328;

        public static final int rl_qq = 2131427480;

        public static final int rl_wb = 2131427481;

        public static final int rl_wx = 2131427479;

        public static final int tb_auto_login = 2131427358;

        public static final int textView1 = 2131427330;

        public static final int textView2 = 2131427343;

        public static final int textView3 = 2131427347;

        public static final int textView4 = 2131427350;

        public static final int textView5 = 2131427352;

        public static final int textView7 = 2131427354;

        public static final int tv_account = 2131427359;

        public static final int tv_assign_balance = 2131427368;

        public static final int tv_back = 2131427403;

        public static final int tv_back_game = 2131427487;

        public static final int tv_change_account = 2131427397;

        public static final int tv_gift_num = 2131427436;

        public static final int tv_hint = 2131427488;

        public static final int tv_id = 2131427333;

        public static final int tv_login = 2131427401;

        public static final int tv_name = 2131427332;

        public static final int tv_pay_amount = 2131427476;

        public static final int tv_pay_hint = 2131427475;

        public static final int tv_service_qq = 2131427402;

        public static final int tv_total = 2131427441;

        public static final int tv_type = 2131427440;

        public static final int tv_unbind_email = 2131427365;

        public static final int tv_unbind_phone = 2131427362;

        public static final int tv_update = 2131427424;

        public static final int tv_username = 2131427386;

        public static final int update_notification_progresstext = 2131427509;

        public static final int update_progress = 2131427616;

        public static final int webView = 2131427504;

        public static final int xlistview_footer_progressbar = 2131427496;

        public static final int xlistview_header_content = 2131427497;

        public static final int xlistview_header_text = 2131427498;

    }


    public static final class drawable {

        public static final int mobilev2_337_edit_bg = 2130837619;

        public static final int mobilev2_337_floatwin_rectright_on = 2130837641;

        public static final int af_paytype_item_bg = 2130837535;

        public static final int icon = 2130837600;

        public static final int ic_action_search = 2130837596;

        public static final int anfan_gift = 2130837563;

        public static final int translucent_background = 2130837700;

        public static final int anfan_update_ms = 2130837592;

        public static final int mobilev2_337_refresh = 2130837677;

        public static final int af_progressbar_secondary = 2130837541;

        public static final int af_button_hide = 2130837508;

        public static final int anfan_launch = 2130837578;

        public static final int mobilev2_337_float_fans = 2130837622;

        public static final int mobilev2_337_user_bg = 2130837695;

        public static final int mobilev2_337_ticket_listitem_bg = 2130837692;

        public static final int af_tips_bg = 2130837547;

        public static final int af_icon_helper = 2130837524;

        public static final int mobilev2_337_paylist_title_bg = 2130837670;

        public static final int af_button_bg_green = 2130837507;

        public static final int anfan_consume_record = 2130837555;

        public static final int af_progressbar_horizontal = 2130837539;

        public static final int anfan_def_user = 2130837556;

        public static final int mobilev2_337_logo = 2130837646;

        public static final int mobilev2_337_select_right = 2130837678;

        public static final int ico_keyon = 2130837599;

        public static final int mobilev2_337_pay_currency_select_listbg = 2130837651;

        public static final int af_share_ic_wx = 2130837542;

        public static final int af_input_bg = 2130837527;

        public static final int mobilev2_337_useredit_bg = 2130837699;

        public static final int af_share_ico_wb = 2130837546;

        public static final int mobilev2_337_bg = 2130837605;

        public static final int mobilev2_337_pay_methodblock_bg = 2130837658;

        public static final int af_progressbar_primary = 2130837540;

        public static final int mobilev2_337_user_select_itembg = 2130837696;

        public static final int mobilev2_337_pay_input_listitem_bg = 2130837654;

        public static final int mobilev2_337_paymethod_bg_off = 2130837671;

        public static final int af_paytype_normal_bg = 2130837536;

        public static final int anfan_arrow = 2130837550;

        public static final int anfan_account = 2130837549;

        public static final int ic_action_mail = 2130837595;

        public static final int anfan_strategy = 2130837590;

        public static final int af_paytype_01 = 2130837529;

        public static final int mobilev2_337_ticket_justok = 2130837691;

        public static final int af_paytype_06 = 2130837534;

        public static final int mobilev2_337_ticket_info_item_bg = 2130837690;

        public static final int af_float_bg_left = 2130837510;

        public static final int af_progressbar_background = 2130837538;

        public static final int mobilev2_337_ticket_awesome = 2130837683;

        public static final int mobilev2_337_ticket_show_comment = 2130837694;

        public static final int mobilev2_337_ticket_email_bg = 2130837686;

        public static final int af_ico_quick_reg = 2130837520;

        public static final int af_info_round = 2130837526;

        public static final int ico_keyoff = 2130837598;

        public static final int mobilev2_337_currency_cny = 2130837613;

        public static final int af_ico_msg = 2130837519;

        public static final int af_paytype_00 = 2130837528;

        public static final int af_ico_down = 2130837515;

        public static final int mobilev2_337_ticket_add_description_bg = 2130837679;

        public static final int af_account_safe_bg = 2130837504;

        public static final int af_button_auto_login = 2130837505;

        public static final int af_button_bg_black = 2130837506;

        public static final int af_change_user = 2130837509;

        public static final int af_float_bg_right = 2130837511;

        public static final int af_ico_about = 2130837512;

        public static final int af_ico_auto_login = 2130837513;

        public static final int af_ico_change_user = 2130837514;

        public static final int af_ico_forget = 2130837516;

        public static final int af_ico_game = 2130837517;

        public static final int af_ico_login_back = 2130837518;

        public static final int af_ico_share = 2130837521;

        public static final int af_ico_try = 2130837522;

        public static final int af_ico_user_login = 2130837523;

        public static final int af_icon_welfare = 2130837525;

        public static final int af_paytype_02 = 2130837530;

        public static final int af_paytype_03 = 2130837531;

        public static final int af_paytype_04 = 2130837532;

        public static final int af_paytype_05 = 2130837533;

        public static final int af_paytype_sel = 2130837537;

        public static final int af_share_ico_copy = 2130837543;

        public static final int af_share_ico_dx = 2130837544;

        public static final int af_share_ico_qq = 2130837545;

        public static final int af_update_ico = 2130837548;

        public static final int anfan_back_bg = 2130837551;

        public static final int anfan_button_bg_amount = 2130837552;

        public static final int anfan_button_bg_blue = 2130837553;

        public static final int anfan_checkbox_selector = 2130837554;

        public static final int anfan_del_selector = 2130837557;

        public static final int anfan_diag_close = 2130837558;

        public static final int anfan_float_ball_bg = 2130837559;

        public static final int anfan_float_bg = 2130837560;

        public static final int anfan_fmoney_detail = 2130837561;

        public static final int anfan_forum = 2130837562;

        public static final int anfan_ico_arrow_left = 2130837564;

        public static final int anfan_ico_arrow_right = 2130837565;

        public static final int anfan_ico_checknone = 2130837566;

        public static final int anfan_ico_checkok = 2130837567;

        public static final int anfan_ico_cost = 2130837568;

        public static final int anfan_ico_float_normal = 2130837569;

        public static final int anfan_ico_float_press = 2130837570;

        public static final int anfan_ico_lock = 2130837571;

        public static final int anfan_ico_mail = 2130837572;

        public static final int anfan_ico_phone = 2130837573;

        public static final int anfan_ico_see = 2130837574;

        public static final int anfan_ico_service = 2130837575;

        public static final int anfan_ico_user = 2130837576;

        public static final int anfan_icon = 2130837577;

        public static final int anfan_list_divider = 2130837579;

        public static final int anfan_list_item_bg = 2130837580;

        public static final int anfan_logo = 2130837581;

        public static final int anfan_pay_amount_bg = 2130837582;

        public static final int anfan_pay_record = 2130837583;

        public static final int anfan_pull_arrow = 2130837584;

        public static final int anfan_record_bg = 2130837585;

        public static final int anfan_selected_off = 2130837586;

        public static final int anfan_selected_on = 2130837587;

        public static final int anfan_shape_login_ok_bg = 2130837588;

        public static final int anfan_shape_toast = 2130837589;

        public static final int anfan_title_background = 2130837591;

        public static final int anfan_user_mask = 2130837593;

        public static final int elex_loading_default = 2130837594;

        public static final int ic_launcher = 2130837597;

        public static final int mobile_337_login_fbbg = 2130837601;

        public static final int mobile_337_popu_view_close_bg = 2130837602;

        public static final int mobile_337_popu_view_hover = 2130837603;

        public static final int mobile_337_popu_view_link = 2130837604;

        public static final int mobilev2_337_btn_back = 2130837606;

        public static final int mobilev2_337_btn_cancel_bg = 2130837607;

        public static final int mobilev2_337_btn_do = 2130837608;

        public static final int mobilev2_337_btn_imgback = 2130837609;

        public static final int mobilev2_337_btn_ok_bg = 2130837610;

        public static final int mobilev2_337_btn_payback_bg = 2130837611;

        public static final int mobilev2_337_currency_brl = 2130837612;

        public static final int mobilev2_337_currency_krw = 2130837614;

        public static final int mobilev2_337_currency_try = 2130837615;

        public static final int mobilev2_337_currency_twd = 2130837616;

        public static final int mobilev2_337_currency_usd = 2130837617;

        public static final int mobilev2_337_divid_tran_bg = 2130837618;

        public static final int mobilev2_337_float_bg = 2130837620;

        public static final int mobilev2_337_float_bg2 = 2130837621;

        public static final int mobilev2_337_float_forum = 2130837623;

        public static final int mobilev2_337_float_gift = 2130837624;

        public static final int mobilev2_337_float_pay = 2130837625;

        public static final int mobilev2_337_float_rectwin_bg = 2130837626;

        public static final int mobilev2_337_float_rectwin_bg2 = 2130837627;

        public static final int mobilev2_337_float_rectwin_bgleft = 2130837628;

        public static final int mobilev2_337_float_rectwin_bgright = 2130837629;

        public static final int mobilev2_337_float_rectwin_btnbg = 2130837630;

        public static final int mobilev2_337_float_support = 2130837631;

        public static final int mobilev2_337_float_user = 2130837632;

        public static final int mobilev2_337_float_web = 2130837633;

        public static final int mobilev2_337_floatbtn_off = 2130837634;

        public static final int mobilev2_337_floatbtn_off2 = 2130837635;

        public static final int mobilev2_337_floatbtn_on = 2130837636;

        public static final int mobilev2_337_floatbtn_trans = 2130837637;

        public static final int mobilev2_337_floatwin_rectleft_off = 2130837638;

        public static final int mobilev2_337_floatwin_rectleft_on = 2130837639;

        public static final int mobilev2_337_floatwin_rectright_off = 2130837640;

        public static final int mobilev2_337_input_select_bg_on = 2130837642;

        public static final int mobilev2_337_login_arrow_left = 2130837643;

        public static final int mobilev2_337_login_arrow_right = 2130837644;

        public static final int mobilev2_337_login_forget = 2130837645;

        public static final int mobilev2_337_pay_channels_item_bg = 2130837647;

        public static final int mobilev2_337_pay_currency_bg = 2130837648;

        public static final int mobilev2_337_pay_currency_select_bg = 2130837649;

        public static final int mobilev2_337_pay_currency_select_down = 2130837650;

        public static final int mobilev2_337_pay_currency_select_listitem = 2130837652;

        public static final int mobilev2_337_pay_input_list_bg = 2130837653;

        public static final int mobilev2_337_pay_listchannelsitem_bg = 2130837655;

        public static final int mobilev2_337_pay_method_bg_on = 2130837656;

        public static final int mobilev2_337_pay_method_dopay = 2130837657;

        public static final int mobilev2_337_pay_methodinput_select_off = 2130837659;

        public static final int mobilev2_337_pay_methodinput_select_on = 2130837660;

        public static final int mobilev2_337_pay_methodinput_spinner_bg = 2130837661;

        public static final int mobilev2_337_pay_methodinput_text_bg = 2130837662;

        public static final int mobilev2_337_pay_showpackage_bg = 2130837663;

        public static final int mobilev2_337_pay_showpackageitem_bg = 2130837664;

        public static final int mobilev2_337_payback = 2130837665;

        public static final int mobilev2_337_payback2 = 2130837666;

        public static final int mobilev2_337_payfrompc_footer = 2130837667;

        public static final int mobilev2_337_payfrompc_holder = 2130837668;

        public static final int mobilev2_337_payfrompc_screen = 2130837669;

        public static final int mobilev2_337_paymethod_bg_off_2 = 2130837672;

        public static final int mobilev2_337_paymethod_bg_on = 2130837673;

        public static final int mobilev2_337_paymethod_bg_on_2 = 2130837674;

        public static final int mobilev2_337_paynext = 2130837675;

        public static final int mobilev2_337_paynext_2 = 2130837676;

        public static final int mobilev2_337_ticket_add_email_bg = 2130837680;

        public static final int mobilev2_337_ticket_add_type_select_bg = 2130837681;

        public static final int mobilev2_337_ticket_add_type_select_item_bg = 2130837682;

        public static final int mobilev2_337_ticket_close = 2130837684;

        public static final int mobilev2_337_ticket_comment_bg = 2130837685;

        public static final int mobilev2_337_ticket_email_webview_bg = 2130837687;

        public static final int mobilev2_337_ticket_empty_icon = 2130837688;

        public static final int mobilev2_337_ticket_info_close_bg = 2130837689;

        public static final int mobilev2_337_ticket_notgood = 2130837693;

        public static final int mobilev2_337_user_welcome_bg = 2130837697;

        public static final int mobilev2_337_user_welcome_btn_bg = 2130837698;

    }


    public static final class dimen {

        public static final int padding_small = 2131361792;

        public static final int padding_large = 2131361794;

        public static final int padding_medium = 2131361793;

    }


    public static final class color {

        public static final int anfan_c23c9ae = 2131099654;

        public static final int anfan_ce5e5e5 = 2131099661;

        public static final int anfan_green_btn_bg_normal = 2131099651;

        public static final int anfan_cD9DDE1 = 2131099658;

        public static final int anfan_cEDEFF1 = 2131099657;

        public static final int anfan_cBBC2CA = 2131099660;

        public static final int anfan_defealut_bg = 2131099653;

        public static final int progressdialog_background = 2131099650;

        public static final int anfan_c2C3E50 = 2131099656;

        public static final int anfan_c8f8b92 = 2131099659;

        public static final int TextColorWhite = 2131099649;

        public static final int ToastBgColor = 2131099648;

        public static final int mobilev2_337_edit_hint_color = 2131099663;

        public static final int anfan_green_btn_bg_pressed = 2131099652;

        public static final int mobilev2_337_edit_text_color = 2131099662;

        public static final int anfan_c999999 = 2131099655;

        public static final int mobilev2_337_ticket_item_close = 2131099666;

        public static final int mobilev2_337_ticket_item_open = 2131099664;

        public static final int mobilev2_337_ticket_item_pending = 2131099665;

    }


    public static final class bool {

        public static final int ga_autoActivityTracking = 2131296256;

        public static final int ga_reportUncaughtExceptions = 2131296257;

        public static final int ga_debug = 2131296258;

    }


    public static final class anim {

        public static final int r2lin = 2130968579;

        public static final int dutop = 2130968576;

        public static final int l2rin = 2130968577;

        public static final int r2lout = 2130968580;

        public static final int l2rout = 2130968578;

        public static final int topud = 2130968581;

    }


    public static final class array {

        public static final int anfan_pay_icons = 2131034112;

        public static final int mobile337v2_plugins = 2131034113;

    }


    public static final class attr {
    }
}
