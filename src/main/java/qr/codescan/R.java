package qr.codescan;

public final class R {
    public static final class attr {
        public static final int headBg=0x7f010000;
        public static final int headLeftBtn=0x7f010001;
        public static final int headRightBtn=0x7f010002;
        public static final int textleftbtn=0x7f010003;
        public static final int textrightbtn=0x7f010004;
        public static final int texttitle=0x7f010005;
    }
    public static final class color {
        public static final int possible_result_points=0x7f0a0002;
        public static final int result_view=0x7f0a0000;
        public static final int tab_bg_blue=0x7f0a0004;
        public static final int tab_btn_blue_pressed=0x7f0a0005;
        public static final int viewfinder_mask=0x7f0a0001;
        public static final int white=0x7f0a0003;
    }
    public static final class drawable {
        public static final int a_left_back_btn_arroy=0x7f020000;
        public static final int bg_tab_pink=0x7f02009b;
        public static final int bg_tab_red=0x7f02009c;
        public static final int ic_ab_back_holo_dark=0x7f0200c8;
        public static final int ic_ab_back_holo_light=0x7f0200c9;
        public static final int ic_launcher=0x7f020117;
        public static final int mm_title_back_btn=0x7f02017c;
        public static final int mm_title_back_focused=0x7f02017d;
        public static final int mm_title_back_normal=0x7f02017e;
        public static final int mm_title_back_pressed=0x7f02017f;
        public static final int mmtitle_bg_alpha=0x7f020180;
        public static final int tab_btn_left_blue=0x7f02020f;
        public static final int tab_btn_left_pink=0x7f020210;
        public static final int tab_btn_left_red=0x7f020211;
        public static final int tab_btn_right_blue=0x7f020212;
        public static final int tab_btn_right_pink=0x7f020213;
        public static final int tab_btn_right_red=0x7f020214;
        public static final int toolbar_left_bg_normal_pink=0x7f020228;
        public static final int toolbar_left_bg_normal_red=0x7f020229;
        public static final int toolbar_left_bg_press_pink=0x7f02022a;
        public static final int toolbar_left_bg_press_red=0x7f02022b;
        public static final int toolbar_right_bg_normal_pink=0x7f02022c;
        public static final int toolbar_right_bg_normal_red=0x7f02022d;
        public static final int toolbar_right_bg_press_pink=0x7f02022e;
        public static final int toolbar_right_bg_press_red=0x7f02022f;
    }
    public static final class id {
        public static final int about_version_code=0x7f0b000e;
        public static final int auto_focus=0x7f0b0000;
        public static final int btn_left=0x7f0b040a;
        public static final int btn_right=0x7f0b040b;
        public static final int button1=0x7f0b01a6;
        public static final int button_back=0x7f0b0202;
        public static final int decode=0x7f0b0001;
        public static final int decode_failed=0x7f0b0002;
        public static final int decode_succeeded=0x7f0b0003;
        public static final int encode_failed=0x7f0b0004;
        public static final int encode_succeeded=0x7f0b0005;
        public static final int gridview=0x7f0b000c;
        public static final int launch_product_query=0x7f0b0006;
        public static final int menu_settings=0x7f0b0428;
        public static final int preview_view=0x7f0b00c7;
        public static final int qrcode_bitmap=0x7f0b01a8;
        public static final int quit=0x7f0b0007;
        public static final int restart_preview=0x7f0b0008;
        public static final int result=0x7f0b01a7;
        public static final int return_scan_result=0x7f0b0009;
        public static final int search_book_contents_failed=0x7f0b000a;
        public static final int search_book_contents_succeeded=0x7f0b000b;
        public static final int split=0x7f0b000f;
        public static final int tab=0x7f0b00c9;
        public static final int textview_title=0x7f0b0203;
        public static final int tv_title=0x7f0b010c;
        public static final int viewfinder_view=0x7f0b00c8;
        public static final int webview=0x7f0b000d;
    }
    public static final class layout {
        public static final int activity_capture=0x7f030024;
        public static final int activity_mains=0x7f030053;
        public static final int activity_title=0x7f030065;
        public static final int widget_head=0x7f030122;
    }
    public static final class menu {
        public static final int activity_main=0x7f0f0000;
    }
    public static final class raw {
        public static final int beep=0x7f070000;
        public static final int realm_properties=0x7f070001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f080001;
        public static final int menu_settings=0x7f080002;
        public static final int scan_text=0x7f080003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int AppTheme_Blue=0x7f090002;
        public static final int AppTheme_Pink=0x7f090004;
        public static final int AppTheme_Red=0x7f090003;
    }
    public static final class styleable {
        /** 属性 */
        public static final int[] Head = { 0x7f010003, 0x7f010004,
                0x7f010005 };
        public static final int Head_textleftbtn = 0;
        public static final int Head_textrightbtn = 1;
        public static final int Head_texttitle = 2;
    }
}
