package com.valdetra.skin01;

public final class R {
        private R() {} 

        public static final class array {
                private array() {} 

                public static int direction=0x7f030000;
                public static int wallpapers=0x7f030001;
        }

        public static final class attr {
                private attr() {} 

                public static int clazz=0x7f04009f;
                public static int compass_bearing=0x7f0400ca;
                public static int compass_dial=0x7f0400cb;
                public static int compass_mode=0x7f0400cc;
                public static int compass_offset=0x7f0400cd;
                public static int compass_pointer=0x7f0400ce;
                public static int icon=0x7f04018f;
                public static int pkg=0x7f04027f;
        }

        public static final class bool {
                private bool() {} 

                public static int host_has_sidebar=0x7f050003;
                public static int vehicle_in_home=0x7f050005;
                public static int viewpager_sensitivity_fix=0x7f050006;
        }

        public static final class color {
                private color() {} 

                public static int alabaster_gray98=0x7f06001b;
                public static int azure_mist=0x7f06001e;
                public static int black=0x7f060023;
                public static int black_haze=0x7f060024;
                public static int black_squeeze=0x7f060025;
                public static int ceramic=0x7f060032;
                public static int desert_storm=0x7f060034;
                public static int dock_white=0x7f06005f;
                public static int hint_of_red=0x7f060066;
                public static int media_radio_bottonl=0x7f060089;
                public static int mint_cream=0x7f06008a;
                public static int mode_textcolor=0x7f06008b;
                public static int music_list_label_color=0x7f0600bf;
                public static int purple_200=0x7f0600ca;
                public static int purple_500=0x7f0600cb;
                public static int purple_700=0x7f0600cc;
                public static int radio_content_label_text_color=0x7f0600cd;
                public static int shadow_color_01=0x7f0600d5;
                public static int snow_drift=0x7f0600d6;
                public static int space_white=0x7f0600d7;
                public static int style_button_text_color=0x7f0600d8;
                public static int style_radio_radiobutton_colotr=0x7f0600d9;
                public static int sugar_cane=0x7f0600da;
                public static int teal_200=0x7f0600e1;
                public static int teal_700=0x7f0600e2;
                public static int text_color_01=0x7f0600e5;
                public static int text_color_02=0x7f0600e6;
                public static int text_color_03=0x7f0600e7;
                public static int theme_color_04=0x7f0600e8;
                public static int white=0x7f0600eb;
                public static int white_lilac=0x7f0600ec;
                public static int white_lilac1=0x7f0600ed;
                public static int white_lilac_a=0x7f0600ee;
                public static int zircon=0x7f0600ef;
        }

        public static final class dimen {
                private dimen() {} 

                public static int adas_view_height=0x7f07004f;
                public static int adas_view_width=0x7f070050;
                public static int app_item_size=0x7f070051;
                public static int app_layout_margin=0x7f070052;
                public static int auto_style_host_card_radius=0x7f070054;
                public static int auto_style_host_dev_height=0x7f070055;
                public static int auto_style_host_dock_3d_width=0x7f070056;
                public static int auto_style_host_dock_height=0x7f070057;
                public static int auto_style_host_dock_recent_width=0x7f070058;
                public static int auto_style_host_dock_trip_width=0x7f070059;
                public static int auto_style_host_home_padding_bottom=0x7f07005a;
                public static int auto_style_host_home_padding_top=0x7f07005b;
                public static int auto_style_host_pip_apps_right=0x7f07005c;
                public static int auto_style_host_pip_height=0x7f07005d;
                public static int auto_style_host_pip_item_width=0x7f07005e;
                public static int auto_style_host_pip_width=0x7f07005f;
                public static int auto_style_host_space_max=0x7f070060;
                public static int auto_style_host_space_mid=0x7f070061;
                public static int auto_style_host_space_min=0x7f070062;
                public static int auto_style_host_widget_height=0x7f070063;
                public static int auto_style_host_widget_width=0x7f070064;
                public static int card_layout_cardCornerRadius=0x7f070065;
                public static int date_time_weekday_text_size=0x7f070071;
                public static int header_height=0x7f0700a7;
                public static int media_app_icon_size=0x7f0700cf;
                public static int media_app_icon_size_third=0x7f0700d0;
                public static int music_album_size=0x7f070188;
                public static int music_artist_text_size=0x7f070189;
                public static int music_ctl_button_height=0x7f07018a;
                public static int music_ctl_button_width=0x7f07018b;
                public static int music_ctr_seekbar_width=0x7f07018c;
                public static int music_item_size=0x7f07018d;
                public static int music_lyric_text_size=0x7f07018e;
                public static int music_playing_bottom=0x7f07018f;
                public static int music_playing_seekbar_bottom=0x7f070190;
                public static int music_song_title_text_size=0x7f070191;
                public static int music_text_space=0x7f070192;
                public static int music_title_text_size=0x7f070193;
                public static int music_track_width=0x7f070194;
                public static int negative_animation_width=0x7f070195;
                public static int negative_car_width=0x7f070196;
                public static int negative_media_widget_marginEnd=0x7f070197;
                public static int negative_speed_current_marginStart=0x7f070198;
                public static int negative_trip_lineChart_marginStart=0x7f070199;
                public static int negative_weather_icon_marginStart=0x7f07019a;
                public static int page_padding_size=0x7f0701aa;
                public static int radio_list_item_width=0x7f0701ab;
                public static int station_item_freq_text_size=0x7f0701ac;
                public static int station_item_title_text_size=0x7f0701ad;
                public static int style_btav_battery_height=0x7f0701ae;
                public static int style_btav_battery_width=0x7f0701af;
                public static int style_btav_ctrl_size=0x7f0701b0;
                public static int style_btav_icon_size=0x7f0701b1;
                public static int style_btav_msg_height=0x7f0701b2;
                public static int style_btav_msg_space=0x7f0701b3;
                public static int style_btav_msg_textsize_max=0x7f0701b4;
                public static int style_btav_msg_textsize_mid=0x7f0701b5;
                public static int style_btav_msg_textsize_min=0x7f0701b6;
                public static int style_expand_tab_height=0x7f0701b7;
                public static int style_expand_tab_item_width=0x7f0701b8;
                public static int style_expand_tab_width=0x7f0701b9;
                public static int style_expand_width=0x7f0701ba;
                public static int style_host_all_apps_margin_h=0x7f0701bb;
                public static int style_host_all_apps_margin_v=0x7f0701bc;
                public static int style_host_all_apps_size=0x7f0701bd;
                public static int style_host_all_apps_textsize=0x7f0701be;
                public static int style_host_device_date_textsize=0x7f0701bf;
                public static int style_host_device_week_textsize=0x7f0701c0;
                public static int style_host_dock_textsize_max=0x7f0701c1;
                public static int style_host_dock_textsize_mid=0x7f0701c2;
                public static int style_host_dock_textsize_min=0x7f0701c3;
                public static int style_host_media_expand_margin=0x7f0701c4;
                public static int style_host_pip_item_size=0x7f0701c5;
                public static int style_host_recent_app_size=0x7f0701c6;
                public static int style_host_trip_settings_bottom=0x7f0701c7;
                public static int style_host_trip_space_mid=0x7f0701c8;
                public static int style_host_trip_space_min=0x7f0701c9;
                public static int style_host_trip_text_space=0x7f0701ca;
                public static int style_host_trip_textsize_max=0x7f0701cb;
                public static int style_host_trip_textsize_mid=0x7f0701cc;
                public static int style_host_trip_textsize_min=0x7f0701cd;
                public static int style_host_widget_msg_textsize=0x7f0701ce;
                public static int style_host_widget_title_textsize=0x7f0701cf;
                public static int style_main_app_width=0x7f0701d0;
                public static int style_main_menu_height=0x7f0701d1;
                public static int style_main_menu_textsize=0x7f0701d2;
                public static int style_main_menu_textsize_b=0x7f0701d3;
                public static int style_main_menu_textsize_l=0x7f0701d4;
                public static int style_main_menu_textsize_s=0x7f0701d5;
                public static int style_main_menu_width=0x7f0701d6;
                public static int style_main_scrollview_height=0x7f0701d7;
                public static int style_main_scrollview_width=0x7f0701d8;
                public static int style_main_weather_width=0x7f0701d9;
                public static int style_main_widget_width=0x7f0701da;
                public static int style_margin_10=0x7f0701db;
                public static int style_margin_100=0x7f0701dc;
                public static int style_margin_120=0x7f0701dd;
                public static int style_margin_130=0x7f0701de;
                public static int style_margin_150=0x7f0701df;
                public static int style_margin_20=0x7f0701e0;
                public static int style_margin_240=0x7f0701e1;
                public static int style_margin_300=0x7f0701e2;
                public static int style_margin_35=0x7f0701e3;
                public static int style_margin_400=0x7f0701e4;
                public static int style_margin_470=0x7f0701e5;
                public static int style_margin_5=0x7f0701e6;
                public static int style_margin_50=0x7f0701e7;
                public static int style_margin_60=0x7f0701e8;
                public static int style_margin_650=0x7f0701e9;
                public static int style_margin_70=0x7f0701ea;
                public static int style_margin_75=0x7f0701eb;
                public static int style_margin_80=0x7f0701ec;
                public static int style_margin_910=0x7f0701ed;
                public static int style_media_icon_Top=0x7f0701ee;
                public static int style_media_play_h=0x7f0701ef;
                public static int style_media_play_w=0x7f0701f0;
                public static int style_media_widget_icon_size=0x7f0701f1;
                public static int style_music_icon_size=0x7f0701f2;
                public static int style_music_space_max=0x7f0701f3;
                public static int style_music_space_min=0x7f0701f4;
                public static int style_negative_cover_size=0x7f0701f5;
                public static int style_negative_dial_size=0x7f0701f6;
                public static int style_negative_lable_size=0x7f0701f7;
                public static int style_negative_radio_cover_size=0x7f0701f8;
                public static int style_radio_freq_textsize=0x7f0701f9;
                public static int style_radio_freq_width=0x7f0701fa;
                public static int style_radio_item_width=0x7f0701fb;
                public static int style_radio_next_margin=0x7f0701fc;
                public static int style_theme_height=0x7f0701fd;
                public static int style_theme_width=0x7f0701fe;
        }

        public static final class drawable {
                private drawable() {} 

                public static int bg_progressbar=0x7f08005f;
                public static int bg_progressbar_bk=0x7f080060;
                public static int bg_progressbar_light=0x7f080061;
                public static int bg_radio_line=0x7f080062;
                public static int bk_1=0x7f080063;
                public static int bk_1_old=0x7f080064;
                public static int bk_bottom_bg=0x7f080065;
                public static int bk_car_info=0x7f080066;
                public static int bk_hotseat=0x7f080067;
                public static int bk_main_btn=0x7f080068;
                public static int bk_main_widget=0x7f080069;
                public static int bk_media_l=0x7f08006a;
                public static int bk_media_s=0x7f08006b;
                public static int bk_time=0x7f08006c;
                public static int btn_add=0x7f08006d;
                public static int btn_app=0x7f08006e;
                public static int btn_bt=0x7f08006f;
                public static int btn_eq=0x7f080074;
                public static int btn_left_bk=0x7f080075;
                public static int btn_media=0x7f080076;
                public static int btn_navi=0x7f080077;
                public static int btn_set=0x7f08007c;
                public static int btn_set0=0x7f08007d;
                public static int btn_theme=0x7f08007e;
                public static int btn_widget_360=0x7f08007f;
                public static int btn_widget_bt=0x7f080080;
                public static int btn_widget_carlink=0x7f080081;
                public static int btn_widget_doublecamera=0x7f080082;
                public static int ic_btn_add=0x7f080089;
                public static int ic_btn_add_p=0x7f08008a;
                public static int ic_btn_app=0x7f08008b;
                public static int ic_btn_app_p=0x7f08008c;
                public static int ic_btn_bt=0x7f08008d;
                public static int ic_btn_bt_p=0x7f08008e;
                public static int ic_btn_eq=0x7f08008f;
                public static int ic_btn_eq_p=0x7f080090;
                public static int ic_btn_media=0x7f080091;
                public static int ic_btn_media_p=0x7f080092;
                public static int ic_btn_navi=0x7f080093;
                public static int ic_btn_navi_p=0x7f080094;
                public static int ic_btn_set=0x7f080095;
                public static int ic_btn_set0=0x7f080096;
                public static int ic_btn_set0_p=0x7f080097;
                public static int ic_btn_set_p=0x7f080098;
                public static int ic_btn_theme=0x7f080099;
                public static int ic_btn_theme_p=0x7f08009a;
                public static int ic_launcher_foreground=0x7f08009d;
                public static int ic_media_eq_1=0x7f08009e;
                public static int ic_media_eq_2=0x7f08009f;
                public static int ic_media_eq_3=0x7f0800a0;
                public static int ic_media_eq_4=0x7f0800a1;
                public static int ic_media_eq_5=0x7f0800a2;
                public static int ic_media_eq_6=0x7f0800a3;
                public static int icon_bg=0x7f0800a8;
                public static int icon_style_empty=0x7f0800a9;
                public static int icon_style_media_btn_bg=0x7f0800aa;
                public static int icon_style_media_expand=0x7f0800ab;
                public static int icon_style_media_expand2_n=0x7f0800ac;
                public static int icon_style_media_expand2_p=0x7f0800ad;
                public static int icon_style_media_expand_n=0x7f0800ae;
                public static int icon_style_media_expand_p=0x7f0800af;
                public static int icon_style_media_next=0x7f0800b0;
                public static int icon_style_media_next_n=0x7f0800b1;
                public static int icon_style_media_next_p=0x7f0800b2;
                public static int icon_style_media_pause=0x7f0800b3;
                public static int icon_style_media_pause_n=0x7f0800b4;
                public static int icon_style_media_pause_p=0x7f0800b5;
                public static int icon_style_media_play=0x7f0800b6;
                public static int icon_style_media_play_n=0x7f0800b7;
                public static int icon_style_media_play_p=0x7f0800b8;
                public static int icon_style_media_play_pause=0x7f0800b9;
                public static int icon_style_media_play_pause_n=0x7f0800ba;
                public static int icon_style_media_play_pause_p=0x7f0800bb;
                public static int icon_style_media_prev=0x7f0800bc;
                public static int icon_style_media_prev_n=0x7f0800bd;
                public static int icon_style_media_prev_p=0x7f0800be;
                public static int icon_widget_360=0x7f0800bf;
                public static int icon_widget_360_p=0x7f0800c0;
                public static int icon_widget_bt=0x7f0800c1;
                public static int icon_widget_bt_p=0x7f0800c2;
                public static int icon_widget_carlink=0x7f0800c3;
                public static int icon_widget_carlink_p=0x7f0800c4;
                public static int icon_widget_doublecamera=0x7f0800c5;
                public static int icon_widget_doublecamera_p=0x7f0800c6;
                public static int meter_number_0=0x7f0800d1;
                public static int meter_number_1=0x7f0800d2;
                public static int meter_number_2=0x7f0800d3;
                public static int meter_number_3=0x7f0800d4;
                public static int meter_number_4=0x7f0800d5;
                public static int meter_number_5=0x7f0800d6;
                public static int meter_number_6=0x7f0800d7;
                public static int meter_number_7=0x7f0800d8;
                public static int meter_number_8=0x7f0800d9;
                public static int meter_number_9=0x7f0800da;
                public static int music_icon_bg=0x7f0800e4;
                public static int speed_icon=0x7f0800f2;
                public static int style_bottom_speed_max=0x7f0800f3;
                public static int style_bottom_speed_pj=0x7f0800f4;
                public static int style_bottom_time_icon=0x7f0800f5;
                public static int style_bottom_trip_value=0x7f0800f6;
                public static int style_btav_device_icon=0x7f0800f7;
                public static int style_compass_dial=0x7f0800f8;
                public static int style_compass_pointer=0x7f0800f9;
                public static int style_host_sensor_x=0x7f0800fa;
                public static int style_host_sensor_y=0x7f0800fb;
                public static int style_item_bk=0x7f0800fc;
                public static int style_media_expand_btav=0x7f0800fd;
                public static int style_media_expand_btav_l=0x7f0800fe;
                public static int style_media_expand_btav_l_n=0x7f0800ff;
                public static int style_media_expand_btav_l_p=0x7f080100;
                public static int style_media_expand_btav_n=0x7f080101;
                public static int style_media_expand_btav_p=0x7f080102;
                public static int style_media_expand_eq=0x7f080103;
                public static int style_media_expand_eq_n=0x7f080104;
                public static int style_media_expand_eq_p=0x7f080105;
                public static int style_media_expand_fm=0x7f080106;
                public static int style_media_expand_fm_n=0x7f080107;
                public static int style_media_expand_fm_p=0x7f080108;
                public static int style_media_expand_list=0x7f080109;
                public static int style_media_expand_list_n=0x7f08010a;
                public static int style_media_expand_list_p=0x7f08010b;
                public static int style_media_expand_loop=0x7f08010c;
                public static int style_media_expand_loop_n=0x7f08010d;
                public static int style_media_expand_loop_p=0x7f08010e;
                public static int style_media_expand_music=0x7f08010f;
                public static int style_media_expand_music_l=0x7f080110;
                public static int style_media_expand_music_l_n=0x7f080111;
                public static int style_media_expand_music_l_p=0x7f080112;
                public static int style_media_expand_music_n=0x7f080113;
                public static int style_media_expand_music_p=0x7f080114;
                public static int style_media_expand_next=0x7f080115;
                public static int style_media_expand_next_n=0x7f080116;
                public static int style_media_expand_next_p=0x7f080117;
                public static int style_media_expand_prev=0x7f080118;
                public static int style_media_expand_prev_n=0x7f080119;
                public static int style_media_expand_prev_p=0x7f08011a;
                public static int style_media_expand_radio=0x7f08011b;
                public static int style_media_expand_radio_graduated=0x7f08011c;
                public static int style_media_expand_radio_l=0x7f08011d;
                public static int style_media_expand_radio_l_n=0x7f08011e;
                public static int style_media_expand_radio_l_p=0x7f08011f;
                public static int style_media_expand_radio_n=0x7f080120;
                public static int style_media_expand_radio_p=0x7f080121;
                public static int style_media_expand_shuff=0x7f080122;
                public static int style_media_expand_shuff_n=0x7f080123;
                public static int style_media_expand_shuff_p=0x7f080124;
                public static int style_media_expand_single=0x7f080125;
                public static int style_media_expand_single_n=0x7f080126;
                public static int style_media_expand_single_p=0x7f080127;
                public static int style_media_expand_top=0x7f080128;
                public static int style_music_favorite=0x7f080129;
                public static int style_music_favorite_n=0x7f08012a;
                public static int style_music_favorite_p=0x7f08012b;
                public static int style_negative_bottom_bg=0x7f08012c;
                public static int style_negative_bt_n=0x7f08012d;
                public static int style_negative_bt_p=0x7f08012e;
                public static int style_negative_compass_dial=0x7f08012f;
                public static int style_negative_compass_pointer=0x7f080130;
                public static int style_negative_dial=0x7f080131;
                public static int style_negative_duration=0x7f080132;
                public static int style_negative_media_bg=0x7f080133;
                public static int style_negative_speed=0x7f080134;
                public static int style_negative_speed_level=0x7f080135;
                public static int style_negative_speed_pointer=0x7f080136;
                public static int style_negative_trip=0x7f080137;
                public static int style_negative_volume=0x7f080138;
                public static int style_radio_def=0x7f080139;
                public static int style_radio_favorite=0x7f08013a;
                public static int style_radio_favorite_n=0x7f08013b;
                public static int style_radio_favorite_p=0x7f08013c;
                public static int style_radio_next=0x7f08013d;
                public static int style_radio_next_n=0x7f08013e;
                public static int style_radio_next_p=0x7f08013f;
                public static int style_radio_prev=0x7f080140;
                public static int style_radio_prev_n=0x7f080141;
                public static int style_radio_prev_p=0x7f080142;
                public static int style_text_bg=0x7f080143;
                public static int style_trip_altitude=0x7f080144;
                public static int style_trip_slope=0x7f080145;
                public static int time_0=0x7f080147;
                public static int time_1=0x7f080148;
                public static int time_10=0x7f080149;
                public static int time_2=0x7f08014a;
                public static int time_3=0x7f08014b;
                public static int time_4=0x7f08014c;
                public static int time_5=0x7f08014d;
                public static int time_6=0x7f08014e;
                public static int time_7=0x7f08014f;
                public static int time_8=0x7f080150;
                public static int time_9=0x7f080151;
                public static int trip1_icon=0x7f080154;
                public static int trip2_icon=0x7f080155;
                public static int wallpaper_apps=0x7f080156;
                public static int wallpaper_def=0x7f080157;
        }

        public static final class font {
                private font() {} 

                public static int compasse=0x7f090000;
                public static int myinghei_18030_m=0x7f090001;
        }

        public static final class id {
                private id() {} 

                public static int dial=0x7f0a0084;
                public static int pointer=0x7f0a011d;
        }

        public static final class integer {
                private integer() {} 

                public static int apps_size_bg=0x7f0b0003;
                public static int apps_size_icon=0x7f0b0004;
                public static int def_touch_slop_scale=0x7f0b0008;
                public static int min_fling_velocity=0x7f0b000c;
        }

        public static final class layout {
                private layout() {} 

                public static int activity_main=0x7f0d001c;
        }

        public static final class mipmap {
                private mipmap() {} 

                public static int ic_launcher=0x7f0e0000;
                public static int ic_launcher_round=0x7f0e0001;
        }

        public static final class string {
                private string() {} 

                public static int add_title=0x7f10001b;
                public static int album_unknown=0x7f10001c;
                public static int all_apps_title=0x7f10001d;
                public static int app_name=0x7f10001e;
                public static int apps_center_title=0x7f100020;
                public static int artist_unknown=0x7f100021;
                public static int auto_scrolling=0x7f100022;
                public static int back_title=0x7f100023;
                public static int bluetooth_disconnection=0x7f100024;
                public static int confirm_cancel=0x7f10002c;
                public static int confirm_msg=0x7f10002d;
                public static int confirm_ok=0x7f10002e;
                public static int current_mileage_titile=0x7f10002f;
                public static int date_format=0x7f100030;
                public static int device_connected=0x7f100031;
                public static int device_disconnected=0x7f100032;
                public static int device_manager=0x7f100033;
                public static int mode_btav_title=0x7f10004a;
                public static int mode_music_title=0x7f10004b;
                public static int mode_radio_title=0x7f10004c;
                public static int mode_third_title=0x7f10004d;
                public static int music_list_label_all=0x7f100071;
                public static int music_list_label_favorites=0x7f100072;
                public static int music_list_label_playing=0x7f100073;
                public static int music_no_data=0x7f100074;
                public static int pip_window_list_title=0x7f10007a;
                public static int radio_af=0x7f10007b;
                public static int radio_band=0x7f10007c;
                public static int radio_edit=0x7f10007d;
                public static int radio_loc=0x7f10007e;
                public static int radio_pty=0x7f10007f;
                public static int radio_rds=0x7f100080;
                public static int radio_scan=0x7f100081;
                public static int radio_stereo=0x7f100082;
                public static int radio_ta=0x7f100083;
                public static int recent_apps_name=0x7f100084;
                public static int recent_apps_title=0x7f100085;
                public static int rencent_speed_current=0x7f100086;
                public static int rencent_speed_titile=0x7f100087;
                public static int rencent_trip_titile=0x7f100088;
                public static int select_default_app=0x7f10008a;
                public static int speed_unit_km_h=0x7f10008b;
                public static int speed_unit_mi_h=0x7f10008c;
                public static int string_gyro_ok=0x7f10008e;
                public static int string_theme=0x7f10008f;
                public static int title_unknown=0x7f100090;
                public static int total_mileage_title=0x7f100091;
                public static int trip_altitude_title=0x7f100092;
                public static int trip_average_speed_title=0x7f100093;
                public static int trip_average_title=0x7f100094;
                public static int trip_fastest_title=0x7f100095;
                public static int trip_latitude_title=0x7f100096;
                public static int trip_longitude_title=0x7f100097;
                public static int trip_record_title=0x7f100098;
                public static int trip_settings_title=0x7f100099;
                public static int trip_slope_title=0x7f10009a;
                public static int trip_time_title=0x7f10009b;
                public static int trip_unit_km=0x7f10009c;
                public static int trip_unit_mi=0x7f10009d;
                public static int uninstall_app_msg=0x7f10009e;
                public static int usb_folders_list=0x7f10009f;
                public static int wallpaper_setup=0x7f1000a0;
                public static int weather_name=0x7f1000a1;
                public static int week_format=0x7f1000a2;
        }

        public static final class style {
                private style() {} 

                public static int BtavCardView=0x7f1100e2;
                public static int CustomRadioBtn=0x7f1100e6;
                public static int GreyCharText=0x7f1100e8;
                public static int GreyCharText_Shadow=0x7f1100e9;
                public static int GreyNumberText=0x7f1100ea;
                public static int GreyNumberText_Shadow=0x7f1100eb;
                public static int GreyShadowText=0x7f1100ec;
                public static int GreyText=0x7f1100ed;
                public static int LightGreyCharText=0x7f1100ee;
                public static int LightGreyText=0x7f1100ef;
                public static int Music_RadioButton=0x7f1100fa;
                public static int ThemeRadioBottonl=0x7f110210;
                public static int Theme_Dialog=0x7f1101aa;
                public static int Theme_SkinChanger=0x7f1101dc;
                public static int Theme_SmartAuto=0x7f1101dd;
                public static int TransparentCardView=0x7f110211;
                public static int WhiteCharText=0x7f110212;
                public static int WhiteCharTextMediaExpandRadioBottonl=0x7f110214;
                public static int WhiteCharText_Shadow=0x7f110213;
                public static int WhiteNumberText=0x7f110215;
                public static int WhiteNumberText_Shadow=0x7f110216;
                public static int WhiteShadowText=0x7f110217;
                public static int WhiteText=0x7f110218;
        }

        public static final class styleable {
                private styleable() {} 

                public static int[] CompassView={
                        0x7f0400ca, 0x7f0400cb, 0x7f0400cc, 0x7f0400cd, 0x7f0400ce
                };
                public static int CompassView_compass_bearing=0;
                public static int CompassView_compass_dial=1;
                public static int CompassView_compass_mode=2;
                public static int CompassView_compass_offset=3;
                public static int CompassView_compass_pointer=4;
                public static int[] Entry={
                        0x7f04009f, 0x7f04018f, 0x7f04027f
                };
                public static int Entry_clazz=0;
                public static int Entry_icon=1;
                public static int Entry_pkg=2;
        }
}
