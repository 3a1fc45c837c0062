package cn.l15.smart_home_library;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom = 2130968596;
        public static final int slide_in_from_top = 2130968597;
        public static final int slide_out_to_bottom = 2130968598;
        public static final int slide_out_to_top = 2130968599;
    }

    public static final class attr {
        public static final int animationDuration = 2130772018;
        public static final int entries = 2130771969;
        public static final int galleryStyle = 2130771970;
        public static final int gravity = 2130771971;
        public static final int ptrAdapterViewBackground = 2130772047;
        public static final int ptrAnimationStyle = 2130772043;
        public static final int ptrDrawable = 2130772037;
        public static final int ptrDrawableBottom = 2130772049;
        public static final int ptrDrawableEnd = 2130772039;
        public static final int ptrDrawableStart = 2130772038;
        public static final int ptrDrawableTop = 2130772048;
        public static final int ptrHeaderBackground = 2130772032;
        public static final int ptrHeaderSubTextColor = 2130772034;
        public static final int ptrHeaderTextAppearance = 2130772041;
        public static final int ptrHeaderTextColor = 2130772033;
        public static final int ptrListViewExtrasEnabled = 2130772045;
        public static final int ptrMode = 2130772035;
        public static final int ptrOverScroll = 2130772040;
        public static final int ptrRefreshableViewBackground = 2130772031;
        public static final int ptrRotateDrawableWhilePulling = 2130772046;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772044;
        public static final int ptrShowIndicator = 2130772036;
        public static final int ptrSubHeaderTextAppearance = 2130772042;
        public static final int spacing = 2130772019;
        public static final int unselectedAlpha = 2130772020;
    }

    public static final class color {
        public static final int colorful_1 = 2131492890;
        public static final int colorful_2 = 2131492891;
        public static final int colorful_3 = 2131492892;
        public static final int colorful_4 = 2131492893;
        public static final int colorful_5 = 2131492894;
        public static final int fresh_1 = 2131492905;
        public static final int fresh_2 = 2131492906;
        public static final int fresh_3 = 2131492907;
        public static final int fresh_4 = 2131492908;
        public static final int fresh_5 = 2131492909;
        public static final int greens_1 = 2131492910;
        public static final int greens_2 = 2131492911;
        public static final int greens_3 = 2131492912;
        public static final int greens_4 = 2131492913;
        public static final int greens_5 = 2131492914;
        public static final int joyful_1 = 2131492922;
        public static final int joyful_2 = 2131492923;
        public static final int joyful_3 = 2131492924;
        public static final int joyful_4 = 2131492925;
        public static final int joyful_5 = 2131492926;
        public static final int liberty_1 = 2131492927;
        public static final int liberty_2 = 2131492928;
        public static final int liberty_3 = 2131492929;
        public static final int liberty_4 = 2131492930;
        public static final int liberty_5 = 2131492931;
        public static final int mono_1 = 2131492943;
        public static final int mono_2 = 2131492944;
        public static final int mono_3 = 2131492945;
        public static final int mono_4 = 2131492946;
        public static final int mono_5 = 2131492947;
        public static final int pastel_1 = 2131492948;
        public static final int pastel_2 = 2131492949;
        public static final int pastel_3 = 2131492950;
        public static final int pastel_4 = 2131492951;
        public static final int pastel_5 = 2131492952;
        public static final int vordiplom_1 = 2131493000;
        public static final int vordiplom_2 = 2131493001;
        public static final int vordiplom_3 = 2131493002;
        public static final int vordiplom_4 = 2131493003;
        public static final int vordiplom_5 = 2131493004;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230735;
        public static final int activity_vertical_margin = 2131230785;
        public static final int header_footer_left_right_padding = 2131230792;
        public static final int header_footer_top_bottom_padding = 2131230793;
        public static final int indicator_corner_radius = 2131230794;
        public static final int indicator_internal_padding = 2131230795;
        public static final int indicator_right_padding = 2131230796;
    }

    public static final class drawable {
        public static final int default_ptr_flip = 2130837671;
        public static final int default_ptr_rotate = 2130837672;
        public static final int indicator_arrow = 2130837752;
        public static final int indicator_bg_bottom = 2130837753;
        public static final int indicator_bg_top = 2130837754;
        public static final int wheel_bg = 2130838081;
        public static final int wheel_val = 2130838083;
    }

    public static final class id {
        public static final int both = 2131558443;
        public static final int bottom = 2131558413;
        public static final int center = 2131558414;
        public static final int center_horizontal = 2131558415;
        public static final int center_vertical = 2131558416;
        public static final int clip_horizontal = 2131558417;
        public static final int clip_vertical = 2131558418;
        public static final int disabled = 2131558444;
        public static final int fill = 2131558419;
        public static final int fill_horizontal = 2131558420;
        public static final int fill_vertical = 2131558421;
        public static final int fl_inner = 2131558984;
        public static final int flip = 2131558450;
        public static final int gridview = 2131558404;
        public static final int left = 2131558422;
        public static final int manualOnly = 2131558445;
        public static final int pullDownFromTop = 2131558446;
        public static final int pullFromEnd = 2131558447;
        public static final int pullFromStart = 2131558448;
        public static final int pullUpFromBottom = 2131558449;
        public static final int pull_to_refresh_image = 2131558985;
        public static final int pull_to_refresh_progress = 2131558986;
        public static final int pull_to_refresh_sub_text = 2131558988;
        public static final int pull_to_refresh_text = 2131558987;
        public static final int right = 2131558423;
        public static final int rotate = 2131558451;
        public static final int scrollview = 2131558408;
        public static final int top = 2131558424;
        public static final int viewpager = 2131558411;
        public static final int webview = 2131558412;
    }

    public static final class layout {
        public static final int need_this_for_maven = 2130903139;
        public static final int pull_to_refresh_header_horizontal = 2130903160;
        public static final int pull_to_refresh_header_vertical = 2130903161;
    }

    public static final class string {
        public static final int pull_to_refresh_from_bottom_pull_label = 2131099902;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131099903;
        public static final int pull_to_refresh_from_bottom_release_label = 2131099904;
        public static final int pull_to_refresh_pull_label = 2131099905;
        public static final int pull_to_refresh_refreshing_label = 2131099906;
        public static final int pull_to_refresh_release_label = 2131099907;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296259;
        public static final int AppTheme = 2131296376;
    }

    public static final class styleable {
        public static final int AbsSpinner_entries = 0;
        public static final int[] AbsSpinner = {2130771969};
        public static final int Gallery_animationDuration = 1;
        public static final int Gallery_gravity = 0;
        public static final int Gallery_spacing = 2;
        public static final int Gallery_unselectedAlpha = 3;
        public static final int[] Gallery = {2130771971, 2130772018, 2130772019, 2130772020};
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] PullToRefresh = {2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049};
    }
}
