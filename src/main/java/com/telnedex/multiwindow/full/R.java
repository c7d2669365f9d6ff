package com.telnedex.multiwindow.full;

public final class R {
    public static final class array {
        public static final int nonRemovableFrameworkApps=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int edit_add=0x7f020000;
        public static final int edit_remove=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int twitter=0x7f020003;
    }
    public static final class id {
        public static final int app_icon=0x7f080000;
        public static final int app_name=0x7f080001;
        public static final int header_donate=0x7f080005;
        public static final int header_mwtimer=0x7f080003;
        public static final int header_reset=0x7f080004;
        public static final int imageview=0x7f080002;
    }
    public static final class integer {
        public static final int fwArrayRes=0x7f060000;
    }
    public static final class layout {
        public static final int apppicker_item=0x7f030000;
        public static final int dummypref=0x7f030001;
        public static final int widget_image_preference=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int apppicker_dialog_title=0x7f070004;
        public static final int apppicker_label_exception=0x7f070005;
        public static final int blankapp=0x7f070006;
        public static final int head_mw_add_apps=0x7f07000a;
        public static final int head_mw_control_fwapps=0x7f07000b;
        public static final int head_mw_control_fwapps_summary=0x7f07000c;
        public static final int head_mw_control_timer_summary=0x7f07000d;
        public static final int head_mw_control_timer_title=0x7f07000e;
        public static final int head_mw_reset_fbs_summary=0x7f070002;
        public static final int head_mw_reset_fbs_title=0x7f070001;
        public static final int head_mw_reset_toast=0x7f070003;
        public static final int mw_add_an_app=0x7f070007;
        public static final int mw_added_apps=0x7f070008;
        public static final int mw_control_timer_10secs=0x7f070012;
        public static final int mw_control_timer_3secs=0x7f070010;
        public static final int mw_control_timer_5secs=0x7f070011;
        public static final int mw_control_timer_dialogtitle=0x7f07000f;
        public static final int mw_control_timer_notimer=0x7f070013;
        public static final int mw_noapps_desc=0x7f070009;
        public static final int rtd_button_dontkill=0x7f070015;
        public static final int rtd_button_killnow=0x7f070014;
        public static final int rtd_toast_msg=0x7f070016;
    }
    public static final class xml {
        public static final int headers=0x7f040000;
    }
}
