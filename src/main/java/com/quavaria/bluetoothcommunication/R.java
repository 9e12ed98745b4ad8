package com.quavaria.bluetoothcommunication;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f050002;
        public static final int btn_bg_set=0x7f050000;
        public static final int red=0x7f050001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int activity_main_textSize=0x7f060002;
        public static final int text_size_10=0x7f060003;
        public static final int activity_main_lineSize=0x7f060004;
        public static final int activity_main_pading=0x7f060005;
        public static final int activity_button_height=0x7f060006;
        public static final int button_height=0x7f060007;
        public static final int activity_recive_height=0x7f060008;
        public static final int text_size_23=0x7f060009;
        public static final int text_size_20=0x7f06000a;
    }
    public static final class drawable {
        public static final int ic_back=0x7f020000;
        public static final int ic_bg=0x7f020001;
        public static final int ic_bg_blue=0x7f020002;
        public static final int ic_bg_red=0x7f020003;
        public static final int ic_bg_yellow=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int ic_logo=0x7f020006;
        public static final int ic_luncher=0x7f020007;
    }
    public static final class id {
        public static final int RX=0x7f0a000b;
        public static final int TX=0x7f0a000d;
        public static final int btn_blue=0x7f0a0027;
        public static final int btn_cancel=0x7f0a003c;
        public static final int btn_color_set=0x7f0a0036;
        public static final int btn_green=0x7f0a0024;
        public static final int btn_ok=0x7f0a0038;
        public static final int btn_red=0x7f0a0021;
        public static final int buttonGridView=0x7f0a001e;
        public static final int buttonLayout=0x7f0a001d;
        public static final int bytes=0x7f0a0016;
        public static final int cancel=0x7f0a003e;
        public static final int contentLayout=0x7f0a000a;
        public static final int device_address=0x7f0a0041;
        public static final int device_name=0x7f0a0040;
        public static final int equipmentlist=0x7f0a001a;
        public static final int et_press_data=0x7f0a0033;
        public static final int et_sb_max=0x7f0a003b;
        public static final int et_up_data=0x7f0a0030;
        public static final int gorge=0x7f0a0028;
        public static final int inputByte=0x7f0a0015;
        public static final int inputMsg=0x7f0a000e;
        public static final int isline=0x7f0a0009;
        public static final int iv_back=0x7f0a002a;
        public static final int iv_icon=0x7f0a0001;
        public static final int keysetting=0x7f0a001c;
        public static final int ll_buttom=0x7f0a0034;
        public static final int ll_buttom_one=0x7f0a0035;
        public static final int ll_buttom_two=0x7f0a0037;
        public static final int ll_content=0x7f0a0032;
        public static final int ll_logo=0x7f0a0000;
        public static final int ll_rssi=0x7f0a0006;
        public static final int ll_sb_blue=0x7f0a0025;
        public static final int ll_sb_green=0x7f0a0022;
        public static final int ll_sb_max=0x7f0a0039;
        public static final int ll_sb_red=0x7f0a001f;
        public static final int ll_tip=0x7f0a002e;
        public static final int ll_title=0x7f0a0029;
        public static final int lv_scan_device=0x7f0a0017;
        public static final int menu_refresh=0x7f0a0042;
        public static final int menu_scan=0x7f0a0043;
        public static final int menu_stop=0x7f0a0044;
        public static final int messageButton=0x7f0a003f;
        public static final int open=0x7f0a003d;
        public static final int recive=0x7f0a0004;
        public static final int reciveMsg=0x7f0a000c;
        public static final int sb_blue=0x7f0a0026;
        public static final int sb_green=0x7f0a0023;
        public static final int sb_red=0x7f0a0020;
        public static final int send=0x7f0a0010;
        public static final int sendLayout=0x7f0a000f;
        public static final int sendcancel=0x7f0a0012;
        public static final int tasksend=0x7f0a0011;
        public static final int times=0x7f0a0014;
        public static final int title=0x7f0a0005;
        public static final int titleLayout=0x7f0a0003;
        public static final int tv_about_version=0x7f0a0018;
        public static final int tv_ble_data=0x7f0a001b;
        public static final int tv_press_data=0x7f0a0031;
        public static final int tv_rssi=0x7f0a0008;
        public static final int tv_rssi_tip=0x7f0a0007;
        public static final int tv_sb_max=0x7f0a003a;
        public static final int tv_set_key_tip=0x7f0a002c;
        public static final int tv_title_receiver=0x7f0a002b;
        public static final int tv_tip=0x7f0a002f;
        public static final int tv_title=0x7f0a002d;
        public static final int tv_user_guilder=0x7f0a0019;
        public static final int tvlayout=0x7f0a0013;
        public static final int wv_about_version=0x7f0a0002;
    }
    public static final class layout {
        public static final int actionbar_indeterminate_progress=0x7f030000;
        public static final int activity_about_version=0x7f030001;
        public static final int activity_accessport=0x7f030002;
        public static final int activity_device_scan=0x7f030003;
        public static final int activity_device_set=0x7f030004;
        public static final int activity_key_set=0x7f030005;
        public static final int activity_seek_bar_set=0x7f030006;
        public static final int dialog_rssi=0x7f030007;
        public static final int item_button=0x7f030008;
        public static final int list_item_device=0x7f030009;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class raw {
        public static final int about=0x7f040000;
        public static final int guild=0x7f040001;
    }
    public static final class string {
        public static final int about_version=0x7f070010;
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int ble_not_supported=0x7f070003;
        public static final int blu_strength=0x7f07000f;
        public static final int btn_sb_cancel=0x7f070012;
        public static final int bytes=0x7f07002f;
        public static final int cancel=0x7f070023;
        public static final int close_ble=0x7f070034;
        public static final int connected=0x7f070008;
        public static final int dialog_title=0x7f070024;
        public static final int disconnected=0x7f070009;
        public static final int equipmentlist=0x7f070025;
        public static final int error_bluetooth_not_supported=0x7f07000b;
        public static final int et_send_hint=0x7f070039;
        public static final int gorge=0x7f07002a;
        public static final int hello_world=0x7f070002;
        public static final int input_hint=0x7f070016;
        public static final int is_save=0x7f070033;
        public static final int key_set_title=0x7f07001c;
        public static final int key_set_title_t=0x7f07001d;
        public static final int keysetting=0x7f070021;
        public static final int label_data=0x7f070004;
        public static final int label_device_address=0x7f070005;
        public static final int label_state=0x7f070006;
        public static final int menu_connect=0x7f070035;
        public static final int menu_disconnect=0x7f070036;
        public static final int menu_scan=0x7f070037;
        public static final int menu_stop=0x7f070038;
        public static final int no_data=0x7f070007;
        public static final int ok=0x7f070019;
        public static final int open=0x7f070022;
        public static final int press_key_set=0x7f070032;
        public static final int recive=0x7f07002b;
        public static final int rx=0x7f070026;
        public static final int rx_t=0x7f070027;
        public static final int sb_tip=0x7f070018;
        public static final int send=0x7f07002c;
        public static final int send_title=0x7f070020;
        public static final int sendcancel=0x7f07002e;
        public static final int set_color_state=0x7f07001a;
        public static final int tasksend=0x7f07002d;
        public static final int times=0x7f070030;
        public static final int tip=0x7f07001b;
        public static final int title_devices=0x7f07000a;
        public static final int title_key_set=0x7f070017;
        public static final int title_press_data=0x7f07001e;
        public static final int title_press_data_t=0x7f07001f;
        public static final int title_recevier_data=0x7f070015;
        public static final int tv_sb_max=0x7f070014;
        public static final int tv_sb_min=0x7f070013;
        public static final int tx=0x7f070028;
        public static final int tx_t=0x7f070029;
        public static final int unknown_characteristic=0x7f07000d;
        public static final int unknown_device=0x7f07000c;
        public static final int unknown_service=0x7f07000e;
        public static final int use_guilder=0x7f070011;
        public static final int unset_key=0x7f070031;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        /** Application theme.
         */
        public static final int AppTheme=0x7f080001;
    }
}
