package com.privaro.miaocloud;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int border_color = 2130837566;
        public static final int border_width = 2130837567;
        public static final int contentViewId = 2130837613;
        public static final int corner_bottom_left_radius = 2130837616;
        public static final int corner_bottom_right_radius = 2130837617;
        public static final int corner_radius = 2130837618;
        public static final int corner_top_left_radius = 2130837619;
        public static final int corner_top_right_radius = 2130837620;
        public static final int inner_border_color = 2130837668;
        public static final int inner_border_width = 2130837669;
        public static final int is_circle = 2130837671;
        public static final int is_cover_src = 2130837672;
        public static final int layoutManager = 2130837677;
        public static final int leftViewId = 2130837734;
        public static final int mask_color = 2130837749;
        public static final int onFail = 2130837757;
        public static final int onLoading = 2130837758;
        public static final int reverseLayout = 2130837787;
        public static final int rightViewId = 2130837788;
        public static final int spanCount = 2130837800;
        public static final int stackFromEnd = 2130837806;

        private attr() {
        }
    }

    public static final class mipmap {
        public static final int dialog_loading_img = 2131361792;
        public static final int load_failure = 2131361795;
        public static final int loading_default = 2131361796;
        public static final int sdk_add_icon = 2131361797;
        public static final int sdk_ai = 2131361798;
        public static final int sdk_back = 2131361799;
        public static final int sdk_btn_record = 2131361800;
        public static final int sdk_calendar_back = 2131361801;
        public static final int sdk_calender_go = 2131361804;
        public static final int sdk_date_dropdown = 2131361805;
        public static final int sdk_dropdown_box = 2131361806;
        public static final int sdk_exit = 2131361807;
        public static final int sdk_ic_back = 2131361808;
        public static final int sdk_icon_bell = 2131361809;
        public static final int sdk_photo_tips = 2131361811;
        public static final int sdk_speak_icon = 2131361813;
        public static final int sdk_speak_tips = 2131361814;
        public static final int sdk_write_icon = 2131361815;
        public static final int sdk_write_tips = 2131361816;
        public static final int task_camera_switch = 2131361819;
        public static final int task_camera_take = 2131361820;
        public static final int task_error = 2131361821;
        public static final int task_progress_bg = 2131361822;
        public static final int task_refresh = 2131361823;
        public static final int diet_bt_search_clear = 2131361793;
        public static final int diet_search_icon = 2131361794;
        public static final int sdk_calendar_backtoday = 2131361802;
        public static final int sdk_calendar_backtoday_dark = 2131361803;
        public static final int sdk_layer = 2131361810;
        public static final int sdk_recording = 2131361812;
        public static final int task_camera_flashlight = 2131361817;
        public static final int task_camera_no_flashlight = 2131361818;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int activity_add_food = 2131296285;
        public static final int activity_detal = 2131296286;
        public static final int activity_diet_record = 2131296287;
        public static final int activity_discern_food = 2131296288;
        public static final int activity_nutritional_meals = 2131296289;
        public static final int activity_picture_confirm = 2131296290;
        public static final int activity_search_food = 2131296291;
        public static final int activity_self_entering = 2131296292;
        public static final int activity_show_picture = 2131296293;
        public static final int activity_url = 2131296294;
        public static final int custom_photo_dialog = 2131296297;
        public static final int dialog_item_layout = 2131296317;
        public static final int dialog_loading = 2131296318;
        public static final int diet_add_food_item = 2131296319;
        public static final int item_discern_food = 2131296322;
        public static final int item_list_child = 2131296323;
        public static final int item_list_group = 2131296324;
        public static final int item_list_group_foot = 2131296325;
        public static final int item_list_header = 2131296326;
        public static final int item_record_food = 2131296327;
        public static final int item_record_list_footer = 2131296328;
        public static final int item_search_food = 2131296329;
        public static final int loading_wait_dialog = 2131296330;
        public static final int recycler_swipe_view_item = 2131296340;
        public static final int recycler_swipe_view_load_more = 2131296341;
        public static final int sdk_dialog_calendar = 2131296342;
        public static final int sdk_dialog_layout = 2131296343;
        public static final int task_activity_custom_camera = 2131296349;
        public static final int task_activity_diet_camera = 2131296350;
        public static final int title_bar_layout = 2131296351;

        private layout() {
        }
    }

    public static final class id {
        public static final int drawIV = 2131165306;
        public static final int et_search = 2131165310;
        public static final int group_name = 2131165376;
        public static final int ll_child = 2131165421;
        public static final int ll_group = 2131165425;
        public static final int swipe_left = 2131165547;
        public static final int swipe_right = 2131165548;
        public static final int tipTextView = 2131165566;
        public static final int tv_name = 2131165595;
        public static final int btn_custom_camera_cancel = 2131165232;
        public static final int btn_custom_camera_complete_prep_photo = 2131165233;
        public static final int btn_custom_camera_gallery = 2131165234;
        public static final int btn_custom_camera_use_photo = 2131165235;
        public static final int iv_custom_camera_flashlight = 2131165403;
        public static final int iv_custom_camera_preview = 2131165404;
        public static final int iv_custom_camera_switch = 2131165405;
        public static final int rl_custom_camera_complete = 2131165491;
        public static final int rl_custom_camera_take = 2131165492;
        public static final int sv_custom_camera_preview = 2131165545;
        public static final int custom_camera_record_smile = 2131165265;
        public static final int ib_custom_camera_take_a_photo = 2131165385;
        public static final int ib_diet_camera_take_a_photo = 2131165386;
        public static final int iv_finish = 2131165408;
        public static final int btn_back = 2131165230;
        public static final int btn_confirm = 2131165231;
        public static final int icon = 2131165387;
        public static final int item_groutfoot_layout = 2131165398;
        public static final int title = 2131165567;
        public static final int tv_title = 2131165601;
        public static final int cale = 2131165244;
        public static final int circleView = 2131165253;
        public static final int dialog_loading_view = 2131165300;
        public static final int frame = 2131165319;
        public static final int indicator = 2131165394;
        public static final int item_layout = 2131165399;
        public static final int item_touch_helper_previous_elevation = 2131165400;
        public static final int loading_tv_message = 2131165438;
        public static final int loading_view = 2131165439;
        public static final int ll_empty = 2131165424;
        public static final int ll_to_speak = 2131165435;
        public static final int ll_voice = 2131165436;
        public static final int ll_write = 2131165437;
        public static final int radioButton1 = 2131165477;
        public static final int radioButton2 = 2131165478;
        public static final int radioButton3 = 2131165479;
        public static final int recordingView = 2131165480;
        public static final int ruler = 2131165497;
        public static final int tv_empty = 2131165580;
        public static final int iv_empty = 2131165407;
        public static final int progressBar1 = 2131165459;
        public static final int iv_add_food_icon = 2131165401;
        public static final int et_input_foodname = 2131165309;
        public static final int iv_food_icon = 2131165409;
        public static final int iv_food_pic = 2131165410;
        public static final int tv_kcal = 2131165592;
        public static final int ll_date = 2131165423;
        public static final int tv_date = 2131165576;
        public static final int iv_left = 2131165411;
        public static final int iv_right = 2131165413;
        public static final int rl_kcal = 2131165493;
        public static final int tv_already_caloric = 2131165574;
        public static final int tv_sport_consume = 2131165599;
        public static final int header_status = 2131165379;
        public static final int tv_declare = 2131165577;
        public static final int ll_lack = 2131165428;
        public static final int recrcleView = 2131165481;
        public static final int food_name = 2131165317;
        public static final int rv_list = 2131165498;
        public static final int ll_data = 2131165422;
        public static final int tv_best_energy = 2131165575;
        public static final int rl_record_whole = 2131165495;
        public static final int tv_food_name = 2131165587;
        public static final int tv_food_kcal = 2131165585;
        public static final int tv_food_kg_kcal = 2131165586;
        public static final int dialog_btn_camera = 2131165298;
        public static final int dialog_btn_gallery = 2131165299;
        public static final int rg_choice = 2131165486;
        public static final int tv_enter_num = 2131165582;
        public static final int btn_photo_icon = 2131165239;
        public static final int ll_record_after_whole = 2131165432;
        public static final int tv_record_foodname = 2131165596;
        public static final int ll_out = 2131165429;
        public static final int btn_reset = 2131165241;
        public static final int btn_roger = 2131165242;
        public static final int ll_head_tip = 2131165427;
        public static final int iv_back_today = 2131165402;
        public static final int btn_record = 2131165240;
        public static final int iv_pic = 2131165412;
        public static final int tv_time = 2131165600;
        public static final int recrcleView_search = 2131165482;
        public static final int btn_grout_foot = 2131165238;
        public static final int sdk_empty = 2131165503;
        public static final int sdk_inside_webView = 2131165504;
        public static final int sdk_orogress = 2131165505;
        public static final int tv_food_unit = 2131165590;
        public static final int btn_dialog_cancel = 2131165236;
        public static final int btn_dialog_delete = 2131165237;
        public static final int tv_dialog_title = 2131165579;
        public static final int tv_food_energy = 2131165584;
        public static final int tv_select_weight = 2131165597;
        public static final int tv_food_weight = 2131165591;
        public static final int tv_similarity = 2131165598;
        public static final int recy_food = 2131165483;
        public static final int tv_delete = 2131165578;
        public static final int tv_enter_unit = 2131165583;
        public static final int ll_speak_write_whole = 2131165433;
        public static final int tv_food_number = 2131165589;
        public static final int tv_food_num = 2131165588;
        public static final int swipe_content = 2131165546;
        public static final int ll_pop_whole = 2131165431;
        public static final int tv_lack_energy = 2131165593;
        public static final int tv_load_more_message = 2131165594;
        public static final int ll_has_energy = 2131165426;
        public static final int iv_show_food = 2131165414;
        public static final int tv_energy_quality = 2131165581;
        public static final int iv_disrern_food_pic = 2131165406;
        public static final int ll_picture = 2131165430;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492905;
        public static final int ask_again = 2131492906;
        public static final int cancel = 2131492907;
        public static final int confirm = 2131492908;
        public static final int perm_tip = 2131492943;
        public static final int record = 2131492944;
        public static final int setting = 2131492951;
        public static final int recycler_swipe_click_load_more = 2131492945;
        public static final int recycler_swipe_data_empty = 2131492946;
        public static final int recycler_swipe_load_error = 2131492947;
        public static final int recycler_swipe_load_more_message = 2131492948;
        public static final int recycler_swipe_more_not = 2131492949;
        public static final int loading_default_messsage = 2131492941;

        private string() {
        }
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034206;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131034207;
        public static final int item_touch_helper_swipe_escape_velocity = 2131034208;

        private dimen() {
        }
    }

    public static final class color {
        public static final int recycler_swipe_color_loading_color1 = 2130968658;
        public static final int recycler_swipe_color_loading_color2 = 2130968659;
        public static final int recycler_swipe_color_loading_color3 = 2130968660;
        public static final int recycler_swipe_color_text_gray = 2130968661;
        public static final int sdk_333333 = 2130968664;
        public static final int sdk_3da95a = 2130968665;
        public static final int sdk_666666 = 2130968666;
        public static final int sdk_6ec986 = 2130968667;
        public static final int sdk_993da95a = 2130968669;
        public static final int sdk_F5F5F5 = 2130968671;
        public static final int sdk_FFF8BF = 2130968672;
        public static final int sdk_e6000000 = 2130968677;
        public static final int sdk_ff26c2f2 = 2130968678;
        public static final int sdk_ffffffff = 2130968679;
        public static final int sdk_textcolor_master = 2130968681;
        public static final int sdk_translucence = 2130968682;
        public static final int dietBgSearch = 2130968620;
        public static final int sdk_73b943 = 2130968668;
        public static final int sdk_9E9E9E = 2130968670;
        public static final int sdk_c9caca = 2130968673;
        public static final int sdk_cc000000 = 2130968674;
        public static final int sdk_ccffffff = 2130968675;
        public static final int sdk_color_master = 2130968676;
        public static final int sdk_red = 2130968680;

        private color() {
        }
    }

    public static final class drawable {
        public static final int btn_bg_confirm = 2131099735;
        public static final int btn_bg_rephotograph = 2131099736;
        public static final int cb_bg_checked = 2131099737;
        public static final int cb_bg_selector = 2131099738;
        public static final int cb_bg_unchecked = 2131099739;
        public static final int cb_textcolor_selector = 2131099740;
        public static final int custom_bg_dashff = 2131099741;
        public static final int dialog_loading = 2131099793;
        public static final int diet_foodsearch_bg = 2131099794;
        public static final int et_bg_input = 2131099795;
        public static final int loading_bg = 2131099798;
        public static final int radio_bg_selector = 2131099816;
        public static final int tv_line = 2131099836;
        public static final int sdk_progress_bar_background = 2131099817;

        private drawable() {
        }
    }

    public static final class style {
        public static final int CustomMyDialogStyle = 2131558562;
        public static final int DietDialogStyle = 2131558567;
        public static final int MyDialogStyle = 2131558569;
        public static final int loadingDialog = 2131558767;
        public static final int loadingDialog_Loading = 2131558768;
        public static final int ms_dialog = 2131558769;

        private style() {
        }
    }

    public static final class styleable {
        public static final int NiceImageView_border_color;
        public static final int NiceImageView_border_width;
        public static final int NiceImageView_corner_bottom_left_radius;
        public static final int NiceImageView_corner_bottom_right_radius;
        public static final int NiceImageView_corner_radius;
        public static final int NiceImageView_corner_top_left_radius;
        public static final int NiceImageView_corner_top_right_radius;
        public static final int NiceImageView_inner_border_color;
        public static final int NiceImageView_inner_border_width;
        public static final int NiceImageView_is_circle;
        public static final int NiceImageView_is_cover_src;
        public static final int NiceImageView_mask_color;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int SmartImageView_onFail;
        public static final int SmartImageView_onLoading;
        public static final int recycler_swipe_SwipeMenuLayout_contentViewId;
        public static final int recycler_swipe_SwipeMenuLayout_leftViewId;
        public static final int recycler_swipe_SwipeMenuLayout_rightViewId;
        public static final int[] NiceImageView;
        public static final int[] RecyclerView;
        public static final int[] SmartImageView;
        public static final int[] recycler_swipe_SwipeMenuLayout;

        private styleable() {
        }

        static {
            NiceImageView = new int[]{R.attr.border_color, R.attr.border_width, R.attr.corner_bottom_left_radius, R.attr.corner_bottom_right_radius, R.attr.corner_radius, R.attr.corner_top_left_radius, R.attr.corner_top_right_radius, R.attr.inner_border_color, R.attr.inner_border_width, R.attr.is_circle, R.attr.is_cover_src, R.attr.mask_color};
            NiceImageView_border_color = 0;
            NiceImageView_border_width = 1;
            NiceImageView_corner_bottom_left_radius = 2;
            NiceImageView_corner_bottom_right_radius = 3;
            NiceImageView_corner_radius = 4;
            NiceImageView_corner_top_left_radius = 5;
            NiceImageView_corner_top_right_radius = 6;
            NiceImageView_inner_border_color = 7;
            NiceImageView_inner_border_width = 8;
            NiceImageView_is_circle = 9;
            NiceImageView_is_cover_src = 10;
            NiceImageView_mask_color = 11;
            RecyclerView = new int[]{16842948, 16842993, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd};
            SmartImageView = new int[]{R.attr.onFail, R.attr.onLoading};
            SmartImageView_onFail = 0;
            SmartImageView_onLoading = 1;
            recycler_swipe_SwipeMenuLayout = new int[]{R.attr.contentViewId, R.attr.leftViewId, R.attr.rightViewId};
            recycler_swipe_SwipeMenuLayout_contentViewId = 0;
            recycler_swipe_SwipeMenuLayout_leftViewId = 1;
            recycler_swipe_SwipeMenuLayout_rightViewId = 2;
        }
    }
}
