package com.telrelix.cmgsingledemo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int arrow_left=0x7f020000;
        public static final int arrow_right=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int btn_close=0x7f020003;
        public static final int close=0x7f020004;
        public static final int default_icon=0x7f020005;
        public static final int fortumo=0x7f020006;
        public static final int fortumo_ck=0x7f020007;
        public static final int google_checkout=0x7f020008;
        public static final int google_checkout_ck=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int kuang=0x7f02000c;
        public static final int more=0x7f02000d;
        public static final int more_close_80=0x7f02000e;
        public static final int more_l_80=0x7f02000f;
        public static final int notify_icon=0x7f020010;
        public static final int single=0x7f020011;
        public static final int single_checkout=0x7f020012;
    }
    public static final class id {
        public static final int button1=0x7f060000;
        public static final int button2=0x7f060001;
        public static final int button3=0x7f060002;
        public static final int button4=0x7f060003;
        public static final int button5=0x7f060004;
        public static final int button6=0x7f060005;
        public static final int button7=0x7f060006;
        public static final int button8=0x7f060007;
        public static final int button9=0x7f060008;
    }
    public static final class layout {
        public static final int payment_qqgame=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello_world=0x7f040000;
    }
    public static final class style {
        /** Android theme for Boku modals. */
        public static final int BokuModal=0x7f050000;
    }
}
