package com.lansavel.gamesdk;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int FacebookAppID=0x7f07000b;
        public static final int LoginBtn=0x7f070009;
        public static final int Login_facebook=0x7f070008;
        public static final int Login_google=0x7f070006;
        public static final int Login_other=0x7f070005;
        public static final int RegBtn=0x7f070007;
        public static final int RegWebView=0x7f07000c;
        public static final int greet_me_button=0x7f070000;
        public static final int image=0x7f070003;
        public static final int message=0x7f070001;
        public static final int relativeLayout1=0x7f070004;
        public static final int token=0x7f07000a;
        public static final int webView=0x7f070002;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f050000;
    }
    public static final class layout {
        public static final int nuts_accounts_tester=0x7f030000;
        public static final int nuts_facebook=0x7f030001;
        public static final int nuts_google=0x7f030002;
        public static final int nuts_login=0x7f030003;
        public static final int nuts_main=0x7f030004;
        public static final int nuts_oauthlogin=0x7f030005;
        public static final int nuts_paypage=0x7f030006;
        public static final int nuts_reg=0x7f030007;
    }

    public static final class string {
        public static final int action_in_porcessing=0x7f040004;
        public static final int app_name=0x7f040000;
        public static final int facebook_appid_not_setting=0x7f040005;
        public static final int login_at_first=0x7f040003;
        public static final int no_networking=0x7f040002;
        public static final int sdk_initial_error=0x7f040006;
        public static final int tourist_signin_alert=0x7f040001;
    }
    public static final class style {

        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;

    }


}
