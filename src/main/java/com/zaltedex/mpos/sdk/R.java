package com.zaltedex.mpos.sdk;

public final class R {

    private R() {}

    public static final class anim {
        public static final int sdk_fading_in;
        public static final int sdk_fading_out = 2130771983;
        public static final int sdk_loading = 2130771984;
        public static final int slide_in_from_bottom = 2130771985;
        public static final int slide_in_from_top = 2130771986;
        public static final int slide_out_to_bottom = 2130771987;
        public static final int slide_out_to_top = 2130771988;

        static {
            sdk_fading_in = 2130771982;
        }

        private anim() {}
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130837572;
        public static final int cardCornerRadius = 2130837573;
        public static final int cardElevation = 2130837574;
        public static final int cardMaxElevation = 2130837575;
        public static final int cardPreventCornerOverlap = 2130837576;
        public static final int cardUseCompatPadding = 2130837577;
        public static final int contentPadding = 2130837605;
        public static final int contentPaddingBottom = 2130837606;
        public static final int contentPaddingLeft = 2130837607;
        public static final int contentPaddingRight = 2130837608;
        public static final int contentPaddingTop = 2130837609;
        public static final int enableShowLeftBtn = 2130837630;
        public static final int enableShowRightBtn = 2130837631;
        public static final int kswAnimationDuration = 2130837667;
        public static final int kswBackColor = 2130837668;
        public static final int kswBackDrawable = 2130837669;
        public static final int kswBackMeasureRatio = 2130837670;
        public static final int kswBackRadius = 2130837671;
        public static final int kswFadeBack = 2130837672;
        public static final int kswThumbColor = 2130837673;
        public static final int kswThumbDrawable = 2130837674;
        public static final int kswThumbHeight = 2130837675;
        public static final int kswThumbMargin = 2130837676;
        public static final int kswThumbMarginBottom = 2130837677;
        public static final int kswThumbMarginLeft = 2130837678;
        public static final int kswThumbMarginRight = 2130837679;
        public static final int kswThumbMarginTop = 2130837680;
        public static final int kswThumbRadius = 2130837681;
        public static final int kswThumbWidth = 2130837682;
        public static final int kswTintColor = 2130837683;
        public static final int pinLength = 2130837730;
        public static final int ptrAdapterViewBackground = 2130837737;
        public static final int ptrAnimationStyle = 2130837738;
        public static final int ptrDrawable = 2130837739;
        public static final int ptrDrawableBottom = 2130837740;
        public static final int ptrDrawableEnd = 2130837741;
        public static final int ptrDrawableStart = 2130837742;
        public static final int ptrDrawableTop = 2130837743;
        public static final int ptrHeaderBackground = 2130837744;
        public static final int ptrHeaderSubTextColor = 2130837745;
        public static final int ptrHeaderTextAppearance = 2130837746;
        public static final int ptrHeaderTextColor = 2130837747;
        public static final int ptrListViewExtrasEnabled = 2130837748;
        public static final int ptrMode = 2130837749;
        public static final int ptrOverScroll = 2130837750;
        public static final int ptrRefreshableViewBackground = 2130837751;
        public static final int ptrRotateDrawableWhilePulling = 2130837752;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130837753;
        public static final int ptrShowIndicator = 2130837754;
        public static final int ptrSubHeaderTextAppearance = 2130837755;
        public static final int tishi_bgcolor = 2130837816;
        public static final int titleText = 2130837824;

        private attr() {}
    }

    public static final class color {
        public static final int button_default = 2130968613;
        public static final int button_disable = 2130968614;
        public static final int button_pressed = 2130968617;
        public static final int cardview_dark_background = 2130968618;
        public static final int cardview_light_background = 2130968619;
        public static final int cardview_shadow_end_color = 2130968620;
        public static final int cardview_shadow_start_color = 2130968621;
        public static final int colorAccent = 2130968622;
        public static final int colorPrimary = 2130968624;
        public static final int colorPrimaryDark = 2130968625;
        public static final int dialog_bg = 2130968627;
        public static final int possible_result_points = 2130968659;
        public static final int result_view = 2130968668;
        public static final int sdk_bg = 2130968671;
        public static final int sdk_black = 2130968672;
        public static final int sdk_black_w = 2130968673;
        public static final int sdk_blue = 2130968674;
        public static final int sdk_blue_dark = 2130968675;
        public static final int sdk_blue_l = 2130968676;
        public static final int sdk_blue_light = 2130968677;
        public static final int sdk_blue_light_light = 2130968678;
        public static final int sdk_button_color = 2130968679;
        public static final int sdk_grey = 2130968680;
        public static final int sdk_grey_1 = 2130968681;
        public static final int sdk_grey_2 = 2130968682;
        public static final int sdk_grey_3 = 2130968683;
        public static final int sdk_grey_dark = 2130968684;
        public static final int sdk_grey_dark2 = 2130968685;
        public static final int sdk_orange = 2130968686;
        public static final int sdk_orange_light = 2130968687;
        public static final int sdk_orange_light_2 = 2130968688;
        public static final int sdk_red = 2130968689;
        public static final int sdk_text_color_grey = 2130968690;
        public static final int sdk_toolbar_color = 2130968691;
        public static final int sdk_white = 2130968692;
        public static final int sdk_white_trans = 2130968693;
        public static final int transparent = 2130968709;
        public static final int txt_gray = 2130968710;
        public static final int viewfinder_frame = 2130968715;
        public static final int viewfinder_laser = 2130968716;
        public static final int viewfinder_mask = 2130968717;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131034189;
        public static final int cardview_default_elevation = 2131034190;
        public static final int cardview_default_radius = 2131034191;
        public static final int header_footer_left_right_padding = 2131034206;
        public static final int header_footer_top_bottom_padding = 2131034207;
        public static final int indicator_corner_radius = 2131034215;
        public static final int indicator_internal_padding = 2131034216;
        public static final int indicator_right_padding = 2131034217;
        public static final int sdk_border_radius = 2131034279;
        public static final int sdk_btn_height = 2131034280;
        public static final int sdk_btn_radius = 2131034281;
        public static final int sdk_btn_width_min = 2131034282;
        public static final int sdk_checkbox_padding_left = 2131034283;
        public static final int sdk_cmn_padding = 2131034284;
        public static final int sdk_cmn_padding_20 = 2131034285;
        public static final int sdk_cmn_padding_3 = 2131034286;
        public static final int sdk_cmn_padding_5 = 2131034287;
        public static final int sdk_font_large = 2131034288;
        public static final int sdk_font_medium = 2131034289;
        public static final int sdk_font_micro = 2131034290;
        public static final int sdk_font_normal = 2131034291;
        public static final int sdk_font_small = 2131034292;
        public static final int sdk_font_xlarge = 2131034293;
        public static final int sdk_form_line_hight = 2131034294;
        public static final int sdk_tips_height = 2131034295;
        public static final int sdk_title_btn_width = 2131034296;

        private dimen() {}
    }

    public static final class drawable {
        public static final int btn_left_select = 2131099735;
        public static final int default_ptr_flip = 2131099736;
        public static final int default_ptr_rotate = 2131099737;
        public static final int ic_launcher = 2131099738;
        public static final int icon_coupon_select = 2131099740;
        public static final int icon_coupon_unselect = 2131099741;
        public static final int indicator_arrow = 2131099742;
        public static final int indicator_bg_bottom = 2131099743;
        public static final int indicator_bg_top = 2131099744;
        public static final int sdk_alert_org = 2131099760;
        public static final int sdk_bg_digitpan = 2131099761;
        public static final int sdk_bg_divider_line = 2131099762;
        public static final int sdk_bg_divider_line_pressed = 2131099763;
        public static final int sdk_bg_divider_line_pressed_yellow = 2131099764;
        public static final int sdk_bg_divider_line_trans = 2131099765;
        public static final int sdk_bg_divider_line_white = 2131099766;
        public static final int sdk_bg_grey_trans = 2131099767;
        public static final int sdk_bg_swipe_wait = 2131099768;
        public static final int sdk_bg_title_split = 2131099769;
        public static final int sdk_btn_checkbox_off = 2131099770;
        public static final int sdk_btn_checkbox_off_disabled = 2131099771;
        public static final int sdk_btn_checkbox_on = 2131099772;
        public static final int sdk_btn_checkbox_on_disabled = 2131099773;
        public static final int sdk_btn_delete = 2131099774;
        public static final int sdk_btn_digit_del = 2131099775;
        public static final int sdk_btn_pos_mode = 2131099776;
        public static final int sdk_btn_qr = 2131099777;
        public static final int sdk_button = 2131099778;
        public static final int sdk_card_n = 2131099779;
        public static final int sdk_dialog_bg_normal = 2131099780;
        public static final int sdk_dialog_button_colorlist = 2131099781;
        public static final int sdk_green_ok = 2131099782;
        public static final int sdk_head_admin = 2131099783;
        public static final int sdk_head_operator = 2131099784;
        public static final int sdk_ic_arrow_right = 2131099785;
        public static final int sdk_ic_back = 2131099786;
        public static final int sdk_ic_barcode = 2131099787;
        public static final int sdk_ic_clear = 2131099788;
        public static final int sdk_ic_ok_blue = 2131099789;
        public static final int sdk_ic_passth_arrow = 2131099790;
        public static final int sdk_ic_passth_dev = 2131099791;
        public static final int sdk_ic_passth_mob = 2131099792;
        public static final int sdk_ic_refresh = 2131099793;
        public static final int sdk_ic_tip = 2131099794;
        public static final int sdk_ic_txn_amt = 2131099795;
        public static final int sdk_ic_txn_pwd = 2131099796;
        public static final int sdk_input_dot = 2131099797;
        public static final int sdk_loading0 = 2131099798;
        public static final int sdk_loading1 = 2131099799;
        public static final int sdk_loading2 = 2131099800;
        public static final int sdk_loading3 = 2131099801;
        public static final int sdk_loading4 = 2131099802;
        public static final int sdk_loading5 = 2131099803;
        public static final int sdk_loading6 = 2131099804;
        public static final int sdk_loading7 = 2131099805;
        public static final int sdk_logo = 2131099806;
        public static final int sdk_noimage = 2131099807;
        public static final int sdk_popup_bg = 2131099808;
        public static final int sdk_pos_1 = 2131099809;
        public static final int sdk_pos_2 = 2131099810;
        public static final int sdk_pos_3 = 2131099811;
        public static final int sdk_pos_4 = 2131099812;
        public static final int sdk_pos_5 = 2131099813;
        public static final int sdk_pos_6 = 2131099814;
        public static final int sdk_pos_audio = 2131099815;
        public static final int sdk_pos_bluetooth = 2131099816;
        public static final int sdk_pos_m35 = 2131099817;
        public static final int sdk_scan_cursor = 2131099818;
        public static final int sdk_select_off = 2131099819;
        public static final int sdk_select_on = 2131099820;
        public static final int sdk_selector_bg_arrow_right = 2131099821;
        public static final int sdk_selector_bg_black = 2131099822;
        public static final int sdk_selector_bg_blue_light_light = 2131099823;
        public static final int sdk_selector_bg_grey_blue_light = 2131099824;
        public static final int sdk_selector_bg_list_item = 2131099825;
        public static final int sdk_selector_bg_list_item_yellow = 2131099826;
        public static final int sdk_selector_bg_trans_blue_dark = 2131099827;
        public static final int sdk_selector_bg_trans_blue_light = 2131099828;
        public static final int sdk_selector_border = 2131099829;
        public static final int sdk_selector_btn_blue = 2131099830;
        public static final int sdk_selector_btn_grey = 2131099831;
        public static final int sdk_selector_btn_orange = 2131099832;
        public static final int sdk_selector_checkbox = 2131099833;
        public static final int sdk_selector_swipe = 2131099834;
        public static final int sdk_shape_border_blue = 2131099835;
        public static final int sdk_shape_border_grey = 2131099836;
        public static final int sdk_shape_btn_black = 2131099837;
        public static final int sdk_shape_btn_blue = 2131099838;
        public static final int sdk_shape_btn_blue_pressed = 2131099839;
        public static final int sdk_shape_btn_grey = 2131099840;
        public static final int sdk_shape_btn_grey_pressed = 2131099841;
        public static final int sdk_shape_btn_orange = 2131099842;
        public static final int sdk_shape_btn_orange_pressed = 2131099843;
        public static final int sdk_shape_btn_swipe = 2131099844;
        public static final int sdk_shape_btn_swipe_grey = 2131099845;
        public static final int sdk_shape_btn_swipe_pressed = 2131099846;
        public static final int sdk_shape_solid_grey = 2131099847;
        public static final int sdk_shape_solid_white = 2131099848;
        public static final int sign_tip = 2131099854;

        private drawable() {}
    }

    public static final class id {
        public static final int both = 2131165251;
        public static final int btnArrRight = 2131165256;
        public static final int btnOk = 2131165257;
        public static final int btnReSign = 2131165258;
        public static final int cv_top = 2131165281;
        public static final int dialog_button_group = 2131165288;
        public static final int disabled = 2131165296;
        public static final int empty_view = 2131165299;
        public static final int fl_inner = 2131165306;
        public static final int flip = 2131165307;
        public static final int gridview = 2131165314;
        public static final int imgBarcode = 2131165324;
        public static final int iv_arrow = 2131165340;
        public static final int iv_ok = 2131165342;
        public static final int llTips = 2131165350;
        public static final int llTitle = 2131165351;
        public static final int lvBth = 2131165353;
        public static final int lvDevice = 2131165354;
        public static final int lv_record = 2131165355;
        public static final int main = 2131165357;
        public static final int manualOnly = 2131165366;
        public static final int msg = 2131165371;
        public static final int pbarSching = 2131165384;
        public static final int pullDownFromTop = 2131165391;
        public static final int pullFromEnd = 2131165392;
        public static final int pullFromStart = 2131165393;
        public static final int pullUpFromBottom = 2131165394;
        public static final int pull_to_refresh_image = 2131165395;
        public static final int pull_to_refresh_progress = 2131165396;
        public static final int pull_to_refresh_sub_text = 2131165397;
        public static final int pull_to_refresh_text = 2131165398;
        public static final int rightPanel = 2131165408;
        public static final int rl_top = 2131165412;
        public static final int rotate = 2131165413;
        public static final int scl = 2131165414;
        public static final int scrollview = 2131165419;
        public static final int sdk_alert_org = 2131165420;
        public static final int sdk_bt_confirm = 2131165421;
        public static final int sdk_bt_make_order = 2131165422;
        public static final int sdk_bt_make_signature = 2131165423;
        public static final int sdk_card_iss_name = 2131165424;
        public static final int sdk_dialog_content_view = 2131165425;
        public static final int sdk_dialog_divider = 2131165426;
        public static final int sdk_dialog_message = 2131165427;
        public static final int sdk_dialog_split_v = 2131165428;
        public static final int sdk_dialog_title = 2131165429;
        public static final int sdk_et_payor = 2131165430;
        public static final int sdk_green_ok = 2131165431;
        public static final int sdk_iv_switch = 2131165432;
        public static final int sdk_left_button = 2131165433;
        public static final int sdk_pos_m35 = 2131165434;
        public static final int sdk_right_button = 2131165435;
        public static final int sdk_rl_check_fail = 2131165436;
        public static final int sdk_rl_check_ok = 2131165437;
        public static final int sdk_rl_is_connected = 2131165438;
        public static final int sdk_rl_payor = 2131165439;
        public static final int sdk_title_bar = 2131165440;
        public static final int sdk_title_left_btn = 2131165441;
        public static final int sdk_title_line = 2131165442;
        public static final int sdk_title_logo = 2131165443;
        public static final int sdk_title_pbar = 2131165444;
        public static final int sdk_title_right_btn = 2131165445;
        public static final int sdk_title_txt = 2131165446;
        public static final int sdk_tv_beneficiary = 2131165447;
        public static final int sdk_tv_car_license = 2131165448;
        public static final int sdk_tv_card_num = 2131165449;
        public static final int sdk_tv_check_fail = 2131165450;
        public static final int sdk_tv_check_ok = 2131165451;
        public static final int sdk_tv_custom_name = 2131165452;
        public static final int sdk_tv_device_number = 2131165453;
        public static final int sdk_tv_device_number_key = 2131165454;
        public static final int sdk_tv_is_connected = 2131165455;
        public static final int sdk_tv_iss_name = 2131165456;
        public static final int sdk_tv_order_id = 2131165457;
        public static final int sdk_tv_pay_money = 2131165458;
        public static final int sdk_tv_pay_number = 2131165459;
        public static final int sdk_tv_pay_status = 2131165460;
        public static final int sdk_tv_pay_time = 2131165461;
        public static final int sdk_tv_salesman = 2131165462;
        public static final int sdk_tv_serials_number = 2131165463;
        public static final int sdk_tv_status = 2131165464;
        public static final int sdk_tv_terminal_id = 2131165465;
        public static final int sdk_tv_time = 2131165466;
        public static final int sdk_tv_verification_code = 2131165467;
        public static final int signatureView1 = 2131165484;
        public static final int signatureViewGroup = 2131165485;
        public static final int transaction_info = 2131165524;
        public static final int tvCardBankIssuing = 2131165525;
        public static final int tvPrice = 2131165527;
        public static final int tv_beneficiary = 2131165529;
        public static final int tv_car_license = 2131165530;
        public static final int tv_card_number = 2131165531;
        public static final int tv_name = 2131165532;
        public static final int tv_pay_number = 2131165533;
        public static final int tv_salesman = 2131165534;
        public static final int txtDevice = 2131165537;
        public static final int txtMac = 2131165538;
        public static final int txtName = 2131165539;
        public static final int txtTitle1 = 2131165540;
        public static final int webview = 2131165553;

        private id() {}
    }

    public static final class layout {
        public static final int pull_to_refresh_header_horizontal = 2131296347;
        public static final int pull_to_refresh_header_vertical = 2131296348;
        public static final int sdk_act_confirm_order = 2131296349;
        public static final int sdk_act_device_bluetooth_setting = 2131296350;
        public static final int sdk_act_device_link_mode_select = 2131296351;
        public static final int sdk_act_query_record = 2131296352;
        public static final int sdk_act_query_record_detail = 2131296353;
        public static final int sdk_act_swip_card = 2131296354;
        public static final int sdk_act_txn_sign = 2131296355;
        public static final int sdk_act_txn_work = 2131296356;
        public static final int sdk_com_loading = 2131296357;
        public static final int sdk_grey_line = 2131296358;
        public static final int sdk_item_bluetooth = 2131296359;
        public static final int sdk_item_device_setting_list = 2131296360;
        public static final int sdk_item_record = 2131296361;
        public static final int sdk_widget_com_title = 2131296362;
        public static final int sdk_widget_dialog = 2131296363;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131427367;
        public static final int batch_no = 2131427369;
        public static final int check_reversal = 2131427371;
        public static final int consume = 2131427374;
        public static final int continue_trans = 2131427375;
        public static final int coupon_amount = 2131427376;
        public static final int coupon_consume_detail = 2131427377;
        public static final int coupon_sn_is_wrong = 2131427378;
        public static final int device_I = 2131427379;
        public static final int device_II = 2131427380;
        public static final int device_III = 2131427381;
        public static final int device_audio = 2131427382;
        public static final int device_bluetooth = 2131427383;
        public static final int device_bluetooth_open_device = 2131427384;
        public static final int device_detect_ing = 2131427385;
        public static final int device_link_ing = 2131427386;
        public static final int device_link_mode_null = 2131427387;
        public static final int device_not_detected = 2131427388;
        public static final int device_prompt_open_device = 2131427389;
        public static final int device_secret_key_download_ing = 2131427390;
        public static final int device_setting_communication = 2131427391;
        public static final int device_setting_ok = 2131427392;
        public static final int device_setting_title = 2131427393;
        public static final int device_unknown = 2131427394;
        public static final int dialog_title = 2131427395;
        public static final int encrypt_pin_failed = 2131427396;
        public static final int input_coupon_hint = 2131427450;
        public static final int input_coupon_id = 2131427451;
        public static final int input_coupon_id_title = 2131427452;
        public static final int invalid_discount_amount = 2131427453;
        public static final int invalid_transaction_request = 2131427454;
        public static final int loading_post = 2131427455;
        public static final int mannual_input = 2131427456;
        public static final int negative_button = 2131427458;
        public static final int next_step = 2131427459;
        public static final int ok = 2131427461;
        public static final int passthrough_back = 2131427462;
        public static final int passthrough_back_reader = 2131427463;
        public static final int passthrough_back_reader_tip = 2131427464;
        public static final int passthrough_continue = 2131427465;
        public static final int passthrough_exchg_ok = 2131427466;
        public static final int passthrough_exchg_posp_send_err = 2131427467;
        public static final int passthrough_exchg_posp_send_ing = 2131427468;
        public static final int passthrough_exchg_recv_err = 2131427469;
        public static final int passthrough_switch_pos_disable = 2131427470;
        public static final int passthrough_switch_pos_err = 2131427471;
        public static final int passthrough_switch_pos_exit = 2131427472;
        public static final int passthrough_switch_pos_ing = 2131427473;
        public static final int passthrough_switch_pos_name = 2131427474;
        public static final int passthrough_switch_pos_ok = 2131427475;
        public static final int passthrough_switch_pos_tip = 2131427476;
        public static final int passthrough_tip = 2131427477;
        public static final int passthrough_what = 2131427478;
        public static final int please_input_trans_account = 2131427487;
        public static final int pls_sign = 2131427488;
        public static final int positive_button = 2131427489;
        public static final int posp_checkTerminal = 2131427490;
        public static final int posp_swipe = 2131427491;
        public static final int posp_swipe_timeout = 2131427492;
        public static final int print = 2131427493;
        public static final int print_again = 2131427494;
        public static final int print_failed = 2131427495;
        public static final int print_reprint = 2131427496;
        public static final int print_succeed = 2131427497;
        public static final int print_transaction_or_reprint = 2131427498;
        public static final int printing = 2131427499;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131427500;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131427501;
        public static final int pull_to_refresh_from_bottom_release_label = 2131427502;
        public static final int pull_to_refresh_pull_label = 2131427503;
        public static final int pull_to_refresh_refreshing_label = 2131427504;
        public static final int pull_to_refresh_release_label = 2131427505;
        public static final int qr_code_input = 2131427506;
        public static final int refund = 2131427508;
        public static final int reversal_failed = 2131427512;
        public static final int reversal_succeed = 2131427513;
        public static final int revocation = 2131427514;
        public static final int scan_coupon = 2131427515;
        public static final int scan_pay = 2131427516;
        public static final int sdk_invalid_coupon = 2131427517;
        public static final int send_sms_code_3 = 2131427519;
        public static final int send_sms_code_4 = 2131427520;
        public static final int sign_file_save_failed = 2131427530;
        public static final int sign_trans = 2131427531;
        public static final int sign_upload_ing = 2131427532;
        public static final int terminal_no = 2131427539;
        public static final int trace_no = 2131427543;
        public static final int trans_failed = 2131427544;
        public static final int trans_succeed = 2131427545;
        public static final int transaction_is_busy = 2131427546;
        public static final int use_coupon = 2131427572;

        private string() {}
    }

    public static final class style {
        public static final int CardView = 2131493026;
        public static final int CardView_Dark = 2131493027;
        public static final int CardView_Light = 2131493028;
        public static final int MenuButton = 2131493029;
        public static final int TextAppearance = 2131493058;
        public static final int TextAppearance_TabWidget = 2131493112;
        public static final int Theme_SDK_Default = 2131493137;
        public static final int Transparent = 2131493145;
        public static final int sdk = 2131493231;
        public static final int sdk_ProgressBar = 2131493232;
        public static final int sdk_button = 2131493233;
        public static final int sdk_button_digit = 2131493234;
        public static final int sdk_button_digit_del = 2131493235;
        public static final int sdk_button_grey = 2131493236;
        public static final int sdk_button_long = 2131493237;
        public static final int sdk_checkbox = 2131493238;
        public static final int sdk_dialog = 2131493239;
        public static final int sdk_dialog_animation = 2131493240;
        public static final int sdk_digitPan = 2131493241;
        public static final int sdk_digitTable = 2131493242;
        public static final int sdk_edit = 2131493243;
        public static final int sdk_form = 2131493244;
        public static final int sdk_form_label = 2131493246;
        public static final int sdk_form_line = 2131493245;
        public static final int sdk_form_row = 2131493247;
        public static final int sdk_form_value = 2131493248;
        public static final int sdk_list = 2131493249;
        public static final int sdk_list_item = 2131493250;
        public static final int sdk_page = 2131493251;
        public static final int sdk_switch_button = 2131493252;
        public static final int sdk_tips = 2131493253;
        public static final int sdk_title = 2131493254;
        public static final int sdk_title_text = 2131493255;
        public static final int tabWidgetStyle = 2131493257;

        private style() {}
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int CommonTitleBar_enableShowLeftBtn = 0;
        public static final int CommonTitleBar_enableShowRightBtn = 1;
        public static final int CommonTitleBar_titleText = 2;
        public static final int[] CardView = {16843071, 16843072, 2130837572, 2130837573, 2130837574, 2130837575,
                2130837576, 2130837577, 2130837605, 2130837606, 2130837607, 2130837608, 2130837609};
        public static final int[] CommonTitleBar = {2130837630, 2130837631, 2130837824};
        public static final int[] KeyboardView = {2130837730, 2130837816};
        public static final int KeyboardView_pinLength = 0;
        public static final int KeyboardView_tishi_bgcolor = 1;
        public static final int[] PullToRefresh = {2130837737, 2130837738, 2130837739, 2130837740, 2130837741,
                2130837742, 2130837743, 2130837744, 2130837745, 2130837746, 2130837747, 2130837748, 2130837749,
                2130837750, 2130837751, 2130837752, 2130837753, 2130837754, 2130837755};
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        public static final int[] SwitchButton = {2130837667, 2130837668, 2130837669, 2130837670, 2130837671,
                2130837672, 2130837673, 2130837674, 2130837675, 2130837676, 2130837677, 2130837678, 2130837679,
                2130837680, 2130837681, 2130837682, 2130837683};
        public static final int SwitchButton_kswAnimationDuration = 0;
        public static final int SwitchButton_kswBackColor = 1;
        public static final int SwitchButton_kswBackDrawable = 2;
        public static final int SwitchButton_kswBackMeasureRatio = 3;
        public static final int SwitchButton_kswBackRadius = 4;
        public static final int SwitchButton_kswFadeBack = 5;
        public static final int SwitchButton_kswThumbColor = 6;
        public static final int SwitchButton_kswThumbDrawable = 7;
        public static final int SwitchButton_kswThumbHeight = 8;
        public static final int SwitchButton_kswThumbMargin = 9;
        public static final int SwitchButton_kswThumbMarginBottom = 10;
        public static final int SwitchButton_kswThumbMarginLeft = 11;
        public static final int SwitchButton_kswThumbMarginRight = 12;
        public static final int SwitchButton_kswThumbMarginTop = 13;
        public static final int SwitchButton_kswThumbRadius = 14;
        public static final int SwitchButton_kswThumbWidth = 15;
        public static final int SwitchButton_kswTintColor = 16;

        private styleable() {}
    }
}
