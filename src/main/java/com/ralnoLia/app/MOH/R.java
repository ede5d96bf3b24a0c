package com.ralnoLia.app.MOH;


public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int backgroundTransparent=0x7f010002;
        public static final int textColor=0x7f010001;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int x=0x7f020001;
    }
    public static final class id {
        public static final int adView=0x7f050006;
        public static final int centerText=0x7f050007;
        public static final int heightEdit=0x7f050004;
        public static final int helpbtn=0x7f05000a;
        public static final int inputTv=0x7f050003;
        public static final int lockbuttombtn=0x7f050009;
        public static final int mySurfaceView=0x7f050005;
        public static final int radioGroup=0x7f050000;
        public static final int rdoDesktop=0x7f050001;
        public static final int rdoLong=0x7f050002;
        public static final int settingbtn=0x7f050008;
    }
    public static final class layout {
        public static final int inputheight=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int cancel=0x7f04000c;
        public static final int cm=0x7f040005;
        public static final int currentMode=0x7f04000f;
        public static final int distanceis=0x7f040009;
        public static final int heightis=0x7f04000a;
        public static final int help=0x7f04000d;
        public static final int helpcontent=0x7f040012;
        public static final int humanHeight=0x7f040010;
        public static final int input_human_height=0x7f040001;
        public static final int input_phone_height=0x7f040002;
        public static final int lockbuttom=0x7f040007;
        public static final int m=0x7f040006;
        public static final int mode_desktop=0x7f040003;
        public static final int mode_long=0x7f040004;
        public static final int ok=0x7f04000b;
        public static final int phoneHeight=0x7f040011;
        public static final int setting=0x7f04000e;
        public static final int unlockbuttom=0x7f040008;
    }
    public static final class styleable {
        public static final int[] net_youmi_android_AdView={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int net_youmi_android_AdView_backgroundColor=0;
        public static final int net_youmi_android_AdView_backgroundTransparent=2;
        public static final int net_youmi_android_AdView_textColor=1;
    }
}
