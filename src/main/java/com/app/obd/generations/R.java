package com.app.obd.generations;

public final class R {

	public static final class dimen {
		public static final int tubiao_d = 0x7f0b0002;
		public static final int main_header_height = 0x7f0b0006;
		public static final int activity_horizontal_margin = 0x7f0b0000;
		public static final int activity_vertical_margin = 0x7f0b0001;
		public static final int title_heigh = 0x7f0b0007;
		public static final int padding_small = 0x7f0b0008;
		public static final int padding_medium = 0x7f0b0009;
		public static final int padding_large = 0x7f0b000a;
		public static final int text = 0x7f0b000c;
		public static final int tab_height = 0x7f0b000b;
		public static final int tab_width = 0x7f0b000d;

		public static final int grad_item_text = 0x7f0b000e;
		public static final int list_text_size = 0x7f0b000f;
		public static final int list_text_size_middle = 0x7f0b0010;

		public static final int list_icon_hight = 0x7f0b0011;
		public static final int toast_text_size = 0x7f0b0012;
		public static final int lable_text_size = 0x7f0b0013;
		public static final int text_padding = 0x7f0b0014;
		public static final int text_padding2 = 0x7f0b0015;
		public static final int lable_width = 0x7f0b0016;
		public static final int lable_width_1 = 0x7f0b0017;
		public static final int lable_height = 0x7f0b0018;
		public static final int title_button_height = 0x7f0b0019;
		public static final int title_button_left_height = 0x7f0b001a;
		public static final int title_button_width = 0x7f0b001b;
		public static final int common_margin = 0x7f0b001c;
		public static final int start_margin_top = 0x7f0b001d;
		public static final int start_margin_side = 0x7f0b001e;
		public static final int common_btn_hight = 0x7f0b001f;
		public static final int setting_text_size = 0x7f0b0020;
		public static final int padding_size = 0x7f0b0021;
		public static final int padding_size2 = 0x7f0b0022;
		public static final int progress_width = 0x7f0b0023;
		public static final int progress_height = 0x7f0b0024;
		public static final int setting_buttong_width = 0x7f0b0025;
		public static final int setting_buttong_height = 0x7f0b0026;
		public static final int seekbar_width = 0x7f0b0027;
		public static final int seekbar_height = 0x7f0b0028;
		public static final int title_text_size = 0x7f0b0029;
		public static final int car_bg_widht = 0x7f0b002b;
		public static final int car_bg_height = 0x7f0b002c;
		public static final int car_door_width = 0x7f0b002d;
		public static final int car_door_height = 0x7f0b002e;
		public static final int bottom_height = 0x7f0b002a;
		public static final int trunk_width = 0x7f0b002f;
		public static final int trunk_height = 0x7f0b0030;
		public static final int skylight_width = 0x7f0b0031;
		public static final int skylight_height = 0x7f0b0032;
		public static final int engine_width = 0x7f0b0033;
		public static final int engine_height = 0x7f0b0034;
		public static final int remote_bg_width = 0x7f0b0035;
		public static final int remote_bg_height = 0x7f0b0036;
		public static final int control_image_width = 0x7f0b0039;
		public static final int control_image_height = 0x7f0b003a;
		public static final int start_image_width = 0x7f0b0037;
		public static final int start_image_height = 0x7f0b0038;
		public static final int lock_image_width = 0x7f0b003b;
		public static final int lock_image_height = 0x7f0b003c;
		public static final int open_trunk_image_width = 0x7f0b003d;
		public static final int open_trunk_image_height = 0x7f0b003e;
		public static final int no_start_bg_width = 0x7f0b003f;
		public static final int no_start_bg_height = 0x7f0b0040;
		public static final int power_bg_width = 0x7f0b0041;
		public static final int power_bg_height = 0x7f0b0042;
		public static final int lock_bg_width = 0x7f0b0043;
		public static final int lock_bg_height = 0x7f0b0044;
		public static final int window_width = 0x7f0b0045;
		public static final int window_height = 0x7f0b0046;
		public static final int red_bg_widht = 0x7f0b0049;
		public static final int red_bg_height = 0x7f0b004a;
		public static final int light_width = 0x7f0b0047;
		public static final int light_height = 0x7f0b0048;
		public static final int voice_width = 0x7f0b004b;
		public static final int voice_height = 0x7f0b004c;
		public static final int grid_text_size = 0x7f0b004d;
		public static final int tire_height = 0x7f0b004e;

		public static final int state_image = 0x7f0b004f;
		public static final int shadow_width = 0x7f0b0054;

		public static final int slidingmenu_offset = 0x7f0b0055;
		public static final int back_btn_width = 0x7f0b0056;
		public static final int back_btn_height = 0x7f0b0057;
		public static final int taiya_width = 0x7f0b0058;
		public static final int taiya_height = 0x7f0b0059;
		/**
		 * 车辆状态的Dialog字体大小
		 */
		public static final int carstate_dialog_textsize = 0x7f0b005a;
		public static final int register_icon_size = 0x7f0b005b;
		public static final int state_row_height = 0x7f0b005c;
		public static final int state_icon_size = 0x7f0b005d;

		public static final int state_margin_size = 0x7f0b005e;
		public static final int state_text_size = 0x7f0b005f;
		public static final int state_check_width = 0x7f0b0060;
		public static final int state_check_height = 0x7f0b0061;
		public static final int function_bg_width = 0x7f0b0062;
		public static final int function_bg_height = 0x7f0b0063;
		public static final int function_bt_width = 0x7f0b0064;
		public static final int location_left_icon = 0x7f0b0065;
		public static final int location_right_icon = 0x7f0b0066;
		public static final int location_map_item_width = 0x7f0b0067;
		public static final int location_map_item_height = 0x7f0b0068;

		public static final int other_button_width = 0x7f0b0069;
		public static final int other_button_height = 0x7f0b006a;
		public static final int other_edittext_width = 0x7f0b006c;
		public static final int margin_topsize = 0x7f0b006b;
		public static final int bluetooth_radio_size = 0x7f0b006d;
		public static final int bluetooth_text_size = 0x7f0b006e;
		public static final int edit_height = 0x7f0b006f;
		public static final int recharge_select_width = 0x7f0b0070;
		public static final int recharge_select_height = 0x7f0b0071;

		public static final int view_3_text_size = 0x7f0b0072;
		public static final int company_padingleft = 0x7f0b0073;

		public static final int location_leftimage_icon = 0x7f0b0076;
		public static final int check_box_width = 0x7f0b0074;
		public static final int check_box_height = 0x7f0b0075;
		public static final int button_txt_size = 0x7f0b0077;
		public static final int taiya_layout_width = 0x7f0b0078;
		public static final int taiya_layout_height = 0x7f0b0079;
		public static final int taiya_margin = 0x7f0b007a;
		public static final int taiya_text_size = 0x7f0b007b;

		public static final int taiya_img_width = 0x7f0b007c;
		public static final int taiya_img_height = 0x7f0b007d;

		public static final int taiya_car_width = 0x7f0b007e;
		public static final int taiya_car_height = 0x7f0b007f;
		public static final int taiya_setting_width = 0x7f0b0080;

		public static final int tiaotai_layout_width = 0x7f0b0081;
		public static final int tiaotai_layout_height = 0x7f0b0082;
		public static final int tiaotai_lun_width = 0x7f0b0083;

		public static final int tiaotai_car_width = 0x7f0b0084;
		public static final int tiaotai_car_height = 0x7f0b0085;

		// 弹出窗口
		public static final int dialog_title_height = 0x7f0b0086;
		public static final int dialog_title_text_size = 0x7f0b0087;

		public static final int dialog_text_size = 0x7f0b0088;
		public static final int dialog_btn_height = 0x7f0b0089;

		public static final int right_menu_textsize = 0x7f0b008a;

		public static final int right_menu_moresize = 0x7f0b008b;

		public static final int renewal_mileage_text_size = 0x7f0b008c;

		// 车辆列表中的字体大小
		public static final int vehiclelist_title_text_size = 0x7f0b008d;
		public static final int vehiclelist_bluetooth_text_size = 0x7f0b008e;

		public static final int sms_text_size = 0x7f0b008f;
		public static final int car_text_size = 0x7f0b0090;

		public static final int car2_taiya1__text_size = 0x7f0b0092;

		public static final int car2_btn_top = 0x7f0b0093;
		public static final int car2_taiya3__text_size = 0x7f0b0094;

		public static final int car3_remaining_fuel_righ = 0x7f0b0097;

		public static final int car_setting_text_size = 0x7f0b0098;

		// 车辆位置信息文字大小
		public static final int car_location_text_size = 0x7f0b0096;

		public static final int car2_location_left_icon = 0x7f0b0095;

		public static final int shenyuyouliangztRight_dp = 0x7f0b00a0;

		public static final int taiyarpmwidth = 0x7f0b009f;

		/**
		 * 胎压文字大小
		 */
		public static final int taiyaspeed_text_dp = 0x7f0b009d;

		public static final int taiyaCar3Highe = 0x7f0b009c;
		public static final int taiyaCar3FaDongHighe = 0x7f0b009e;

		/**
		 * 轮胎类型字体
		 */
		public static final int taiya_type_size = 0x7f0b0099;

		public static final int dialog_start_hight = 0x7f0b009b;
		public static final int dialog_start_width = 0x7f0b009a;

		public static final int barWidth = 0x7f0b0050;
		public static final int rimWidth = 0x7f0b0051;
		public static final int spinSpeed = 0x7f0b0052;

		public static final int taiya_car2_text_size = 0x7f0b0091;
		public static final int textSize1 = 0x7f0b0053;
	
		public static final int xinlv_text_1 =  0x7f0b0003;
		public static final int xinlv_text_2 =  0x7f0b0004;
		public static final int xinlv_text_3 =  0x7f0b0005;
	
		
	}

	public static final class drawable {
		public static final int add_blue = 0x7f020000;
		public static final int add_gray = 0x7f020001;
		public static final int alarm_icon = 0x7f020002;
		public static final int alarm_icon_gray = 0x7f020003;
		public static final int alarm_icon_pressed = 0x7f020004;
		public static final int alarm_log = 0x7f020005;
		public static final int alert_selector = 0x7f020006;
		public static final int antitheft = 0x7f020007;
		public static final int app = 0x7f020008;
		public static final int app_default = 0x7f020009;
		public static final int appstore = 0x7f02000a;
		public static final int arrow1 = 0x7f02000b;
		public static final int arrow_down = 0x7f02000c;
		public static final int arrow_up = 0x7f02000d;

		public static final int awaystatistics = 0x7f02000e;
		public static final int back_left_close = 0x7f02000f;
		public static final int back_left_open = 0x7f020010;
		public static final int back_right_close = 0x7f020011;
		public static final int back_right_open = 0x7f020012;
		public static final int background = 0x7f020013;
		public static final int baidi = 0x7f020014;
		public static final int banned_bg = 0x7f020015;
		public static final int banner = 0x7f020016;
		public static final int baojing_chaosu = 0x7f020017;
		public static final int baojing_chuanweiguan = 0x7f020018;
		public static final int baojing_chuxianlu = 0x7f020019;
		public static final int baojing_diaodian = 0x7f02001a;
		public static final int baojing_didiainya = 0x7f02001b;
		public static final int baojing_fanche = 0x7f02001c;
		public static final int baojing_fangdao = 0x7f02001d;
		public static final int baojing_fangdaoqi = 0x7f02001e;
		public static final int baojing_fc = 0x7f02001f;
		public static final int baojing_feifashiru = 0x7f020020;
		public static final int baojing_jinji = 0x7f020021;
		public static final int baojing_jinxianlu = 0x7f020022;
		public static final int baojing_menweiguan = 0x7f020023;
		public static final int baojing_pz = 0x7f020024;
		public static final int baojing_shichuwl = 0x7f020025;
		public static final int baojing_shiruwl = 0x7f020026;
		public static final int baojing_tingche = 0x7f020027;
		public static final int baojing_weishangsuo = 0x7f020028;
		public static final int baojing_weiyi = 0x7f020029;
		public static final int baojing_zd = 0x7f02002a;
		public static final int base_station = 0x7f02002b;
		public static final int bg_big = 0x7f02002c;
		public static final int bg_bombbox = 0x7f02002d;
		public static final int bg_btn_right = 0x7f02002e;
		public static final int bg_buttom = 0x7f02002f;
		public static final int bg_buttom_xian = 0x7f020030;
		public static final int bg_checkbox_icon_menu_0 = 0x7f020031;
		public static final int bg_checkbox_icon_menu_1 = 0x7f020032;
		public static final int bg_checkbox_icon_menu_2 = 0x7f020033;
		public static final int bg_checkbox_icon_menu_3 = 0x7f020034;
		public static final int bg_checkbox_icon_menu_4 = 0x7f020035;
		public static final int bg_checkbox_menus = 0x7f020036;
		public static final int bg_layout_shape = 0x7f020037;
		public static final int bg_list_item = 0x7f020038;
		public static final int bg_pop_tai_ya = 0x7f020039;
		public static final int bg_small = 0x7f02003a;
		/**
		 * 胎压
		 */
		public static final int bg_taiya_abnormal = 0x7f02003b;
		public static final int bg_taiya_corners_border = 0x7f02003c;
		public static final int bg_taiya_corners_gray = 0x7f02003d;
		public static final int bg_taiya_corners_gray_click = 0x7f02003e;
		public static final int bg_taiya_corners_gray_normal = 0x7f02003f;
		public static final int bg_taiya_corners_save = 0x7f020040;
		public static final int bg_taiya_corners_save_click = 0x7f020041;
		public static final int bg_taiya_corners_save_normal = 0x7f020042;
		public static final int bg_taiya_normal = 0x7f020043;
		public static final int bg_taiya_setting = 0x7f020044;
		public static final int bg_textview = 0x7f020045;
		public static final int bg_tiaotai_lock = 0x7f020046;
		public static final int bg_tiaotai_save = 0x7f020047;
		public static final int bg_title = 0x7f020048;
		public static final int black_bg = 0x7f020049;
		public static final int black_bluetooth = 0x7f02004a;
		public static final int ble_car_dividing_line = 0x7f02004b;
		public static final int ble_lock = 0x7f02004c;
		public static final int ble_lock_l = 0x7f02004d;
		public static final int ble_looking_for_car = 0x7f02004e;
		public static final int ble_looking_for_car_l = 0x7f02004f;
		public static final int ble_main_btn_lock = 0x7f020050;
		public static final int ble_main_btn_look_car = 0x7f020051;
		public static final int ble_main_btn_open_trunk = 0x7f020052;
		public static final int ble_main_btn_unlock = 0x7f020053;
		public static final int ble_not_start = 0x7f020054;
		public static final int ble_not_start1 = 0x7f020055;
		public static final int ble_not_start1_l = 0x7f020056;
		public static final int ble_not_start_l = 0x7f020057;
		public static final int ble_started = 0x7f020058;
		public static final int ble_trunk_down = 0x7f020059;
		public static final int ble_trunk_up = 0x7f02005a;
		public static final int ble_unlocking = 0x7f02005b;
		public static final int ble_unlocking_l = 0x7f02005c;
		public static final int blue_bg = 0x7f02005d;
		public static final int bluetooth_btn_down = 0x7f02005e;
		public static final int bluetooth_btn_normal = 0x7f02005f;
		public static final int bluetooth_button_blue = 0x7f020060;
		public static final int bluetooth_button_gray = 0x7f020061;
		public static final int bluetooth_dialog_bg = 0x7f020062;
		public static final int bluetooth_dialog_btn_down = 0x7f020063;
		public static final int bluetooth_dialog_btn_up = 0x7f020064;
		public static final int bluetooth_item_bg = 0x7f020065;
		public static final int bluetooth_no = 0x7f020066;
		public static final int bluetooth_progress_button_blue = 0x7f020067;
		public static final int bluetooth_progress_button_gray = 0x7f020068;
		public static final int bluetooth_progress_button_gray2 = 0x7f020069;
		public static final int bluetooth_update = 0x7f02006a;
		public static final int bluetooth_yes = 0x7f02006b;
		public static final int boder_cross = 0x7f02006c;
		public static final int boder_vertical = 0x7f02006d;
		public static final int bottom1 = 0x7f02006e;
		public static final int bottom_layout_selector = 0x7f02006f;
		public static final int bottom_select = 0x7f020070;
		public static final int bottom_unselect = 0x7f020071;
		public static final int bt_fota_update = 0x7f020072;
		public static final int bt_install = 0x7f020073;
		public static final int bt_store_downloading = 0x7f020074;
		public static final int bt_store_install = 0x7f020075;
		public static final int bt_store_uninstall = 0x7f020076;
		public static final int bt_store_update = 0x7f020077;
		public static final int bt_uninstall = 0x7f020078;
		public static final int btn_add = 0x7f020079;
		public static final int btn_back_normal = 0x7f02007a;
		public static final int btn_back_pressed = 0x7f02007b;
		public static final int btn_bluethooth = 0x7f02007c;
		public static final int btn_bluethooth_dk = 0x7f02007d;
		public static final int btn_bluetooth_close_selector = 0x7f02007e;
		public static final int btn_bluetooth_menu = 0x7f02007f;
		public static final int btn_cancel = 0x7f020080;
		public static final int btn_cancel_pressed = 0x7f020081;
		public static final int btn_cancel_selector = 0x7f020082;
		public static final int btn_car_location = 0x7f020083;
		public static final int btn_car_start_cancel_selector = 0x7f020084;
		public static final int btn_car_start_ok_selector = 0x7f020085;
		public static final int btn_carbg = 0x7f020086;
		public static final int btn_carlist = 0x7f020087;
		public static final int btn_check_dev = 0x7f020088;
		public static final int btn_check_normal = 0x7f020089;
		public static final int btn_check_pressed = 0x7f02008a;
		public static final int btn_check_range = 0x7f02008b;
		public static final int btn_chong_zhi = 0x7f02008c;
		public static final int btn_close_click = 0x7f02008d;
		public static final int btn_close_normal = 0x7f02008e;
		public static final int btn_comfirm_normal = 0x7f02008f;
		public static final int btn_confirm_click = 0x7f020090;
		public static final int btn_dev_add_selector = 0x7f020091;
		public static final int btn_dev_cancel_selector = 0x7f020092;
		public static final int btn_download = 0x7f020093;
		public static final int btn_exit = 0x7f020094;
		public static final int btn_findwatch = 0x7f020095;
		public static final int btn_jia_selector = 0x7f020096;
		public static final int btn_jian_selector = 0x7f020097;
		public static final int btn_l = 0x7f020098;
		public static final int btn_large_gray = 0x7f020099;
		public static final int btn_large_orange = 0x7f02009a;
		public static final int btn_location = 0x7f02009b;
		public static final int btn_location_jz = 0x7f02009c;
		public static final int btn_login = 0x7f02009d;
		public static final int btn_m = 0x7f02009e;
		public static final int btn_map_choice = 0x7f02009f;
		public static final int btn_menu = 0x7f0200a0;
		public static final int btn_menu_normol = 0x7f0200a1;
		public static final int btn_menu_pressed = 0x7f0200a2;
		public static final int btn_middle_gray = 0x7f0200a3;
		public static final int btn_middle_orange = 0x7f0200a4;
		public static final int btn_minus = 0x7f0200a5;
		public static final int btn_ok_normal = 0x7f0200a6;
		public static final int btn_ok_pressed = 0x7f0200a7;
		public static final int btn_ok_selector = 0x7f0200a8;
		public static final int btn_pedo_comit = 0x7f0200a9;
		public static final int btn_person_location = 0x7f0200aa;
		public static final int btn_r = 0x7f0200ab;
		public static final int btn_real_map = 0x7f0200ac;
		public static final int btn_recharge = 0x7f0200ad;
		public static final int btn_refresh = 0x7f0200ae;
		public static final int btn_refresh_press = 0x7f0200af;
		public static final int btn_register_code_selector = 0x7f0200b0;
		public static final int btn_register_selector = 0x7f0200b1;
		public static final int btn_remotecontrol = 0x7f0200b2;
		public static final int btn_right_camera = 0x7f0200b3;
		public static final int btn_right_share = 0x7f0200b4;
		public static final int btn_road = 0x7f0200b5;
		public static final int btn_s = 0x7f0200b6;
		public static final int btn_s_normal = 0x7f0200b7;
		public static final int btn_s_normal2 = 0x7f0200b8;
		public static final int btn_s_pressed = 0x7f0200b9;
		public static final int btn_satellite_map = 0x7f0200ba;
		public static final int btn_selecte_recharge = 0x7f0200bb;
		public static final int btn_setting = 0x7f0200bc;
		public static final int btn_standard_map = 0x7f0200bd;
		public static final int btn_stopscan_bt = 0x7f0200be;
		public static final int btn_style_zero_focused = 0x7f0200bf;
		public static final int btn_style_zero_normal = 0x7f0200c0;
		public static final int btn_style_zero_pressed = 0x7f0200c1;
		public static final int btn_title_left = 0x7f0200c2;
		public static final int btn_title_left_orange = 0x7f0200c3;
		public static final int btn_transit_map = 0x7f0200c4;
		public static final int btn_turn_left = 0x7f0200c5;
		public static final int btn_turn_right = 0x7f0200c6;
		public static final int button = 0x7f0200c7;
		public static final int button_cancel_down = 0x7f0200c8;
		public static final int button_cancel_up = 0x7f0200c9;
		public static final int button_ok_down = 0x7f0200ca;
		public static final int button_ok_up = 0x7f0200cb;
		public static final int button_selector = 0x7f0200cc;
		public static final int call_service = 0x7f0200cd;
		public static final int car = 0x7f0200ce;
		public static final int car_bg = 0x7f0200cf;
		public static final int car_bg_down = 0x7f0200d0;

		public static final int car_dao_qi = 0x7f0200d1;
		public static final int car_dividing_line = 0x7f0200d2;
		public static final int car_gray_bg = 0x7f0200d3;
		public static final int car_locain_title_bg = 0x7f0200d4;
		public static final int car_other_bg = 0x7f0200d5;
		public static final int car_record = 0x7f0200d6;
		public static final int car_refresh = 0x7f0200d7;
		public static final int car_state_other_bg = 0x7f0200d8;
		public static final int car_status_bg = 0x7f0200d9;
		public static final int car_status_title_bg = 0x7f0200da;
		public static final int car_taiya_bg = 0x7f0200db;
		public static final int car_taiya_bg_1 = 0x7f0200dc;
		public static final int car_title_bg = 0x7f0200dd;
		public static final int car_touch_bg = 0x7f0200de;
		public static final int car_xian = 0x7f0200df;
		public static final int carlist = 0x7f0200e0;
		public static final int carlist_button = 0x7f0200e1;
		public static final int carlist_button_light = 0x7f0200e2;
		public static final int chanpin_green = 0x7f0200e3;
		public static final int chanpin_grey = 0x7f0200e4;
		public static final int check_alert_setting = 0x7f0200e5;
		public static final int check_close_alert = 0x7f0200e6;
		public static final int check_false = 0x7f0200e7;
		public static final int check_function_lock_close = 0x7f0200e8;
		public static final int check_function_lock_open = 0x7f0200e9;
		public static final int check_function_middle = 0x7f0200ea;
		public static final int check_function_setting_close = 0x7f0200eb;
		public static final int check_function_setting_high = 0x7f0200ec;
		public static final int check_gray_gou = 0x7f0200ed;
		public static final int check_green_gou = 0x7f0200ee;
		public static final int check_open_alert = 0x7f0200ef;
		public static final int check_true = 0x7f0200f0;
		public static final int checkbox_off = 0x7f0200f1;
		public static final int checkbox_on = 0x7f0200f2;
		public static final int chong_zhi_black = 0x7f0200f3;
		public static final int chong_zhi_blue = 0x7f0200f4;
		public static final int chongzhi_circle = 0x7f0200f5;

		public static final int chongzhi_circle2 = 0x7f0200f6;

		public static final int chongzhi_circle_pressed = 0x7f0200f7;
		public static final int circle = 0x7f0200f8;

		public static final int clander = 0x7f0200f9;
		public static final int close = 0x7f0200fa;

		public static final int com_ttshrk_view_scroll_picker_background = 0x7f0200fb;
		/** 滚轮竖线 ******************************************************* */
		public static final int com_ttshrk_view_scroll_picker_bar = 0x7f0200fc;

		public static final int common_signin_btn_icon_dark = 0x7f0200fd;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f0200fe;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f0200ff;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020100;
		public static final int common_signin_btn_icon_disabled_light = 0x7f020101;
		public static final int common_signin_btn_icon_focus_dark = 0x7f020102;
		public static final int common_signin_btn_icon_focus_light = 0x7f020103;
		public static final int common_signin_btn_icon_light = 0x7f020104;
		public static final int common_signin_btn_icon_normal_dark = 0x7f020105;
		public static final int common_signin_btn_icon_normal_light = 0x7f020106;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f020107;
		public static final int common_signin_btn_icon_pressed_light = 0x7f020108;
		public static final int common_signin_btn_text_dark = 0x7f020109;
		public static final int common_signin_btn_text_disabled_dark = 0x7f02010a;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02010b;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f02010c;
		public static final int common_signin_btn_text_disabled_light = 0x7f02010d;
		public static final int common_signin_btn_text_focus_dark = 0x7f02010e;
		public static final int common_signin_btn_text_focus_light = 0x7f02010f;
		public static final int common_signin_btn_text_light = 0x7f020110;
	}
}
