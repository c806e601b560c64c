package hk.garnovia.games;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int android_back_bar1=0x7f020000;
        public static final int android_fb_back_btn=0x7f020001;
        public static final int close=0x7f020002;
        public static final int facebook_icon=0x7f020003;
        public static final int ic_action_search=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int nativebackbtn=0x7f020007;
        public static final int scan_overlayer=0x7f020008;
        public static final int shape_scan_mms=0x7f020009;
        public static final int shape_scan_mms2x=0x7f02000a;
        public static final int shape_scan_mtr=0x7f02000b;
        public static final int shape_scan_mtr2x=0x7f02000c;
    }
    public static final class id {
        public static final int Back_Btn=0x7f06000e;
        public static final int CameraView01=0x7f060003;
        public static final int TopBarBgImageView=0x7f06000d;
        public static final int TopBarLayer=0x7f06000c;
        public static final int btnBACK=0x7f060005;
        public static final int btn_mainScanMMS=0x7f060001;
        public static final int btn_mainScanMTR=0x7f060002;
        public static final int game_WebView=0x7f06000f;
        public static final int game_gl_surfaceview=0x7f06000b;
        public static final int iv_preview=0x7f060009;
        public static final int iv_shape=0x7f060006;
        public static final int iv_topImg=0x7f060004;
        public static final int rl_relative=0x7f060007;
        public static final int tv_tmp=0x7f060008;
        public static final int textField=0x7f06000a;
        public static final int textView1=0x7f060000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_scan=0x7f030001;
        public static final int game_demo=0x7f030002;
        public static final int webview_layout=0x7f030003;
        public static final int webviewaa_layout=0x7f030004;
    }
    public static final class raw {
        public static final int beep=0x7f040000;
        public static final int pauseandselect=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int btn_label_scanBack=0x7f050005;
        public static final int imageDesc=0x7f050006;
        public static final int menu_settings=0x7f050002;
        public static final int mmsJsonString=0x7f050008;
        public static final int mtrJsonString=0x7f050007;
        public static final int title_activity_main=0x7f050003;
        public static final int title_activity_scan=0x7f050004;
        public static final int txt_mainMsg=0x7f050001;
    }
}
