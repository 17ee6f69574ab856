package com.soltaza.app.libthechaek;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099742;
        public static final int activity_vertical_margin = 2131099743;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131165614;
        public static final int nfclib_cover = 2131165724;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_settings = 2131230797;
        public static final int next = 2131231191;
        public static final int play = 2131231233;
        public static final int prev = 2131231243;
        public static final int time = 2131231404;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427361;

        private layout() {
        }
    }

    public static final class menu {
        public static final int main = 2131492864;

        private menu() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131623968;
        public static final int app_name = 2131623970;
        public static final int hello_world = 2131624026;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689488;
        public static final int AppTheme = 2131689489;

        private style() {
        }
    }

    public static final class xml {
        public static final int nfc_tech_filter = 2131820545;

        private xml() {
        }
    }

    public static final class color {
        public static final int COLOR_TOP = 2131034135;
        public static final int COLOR_MAIN_TEXT = 2131034125;
        public static final int COLOR_MAIN_LINE1 = 2131034124;
        public static final int COLOR_BLACK = 2131034112;
        public static final int COLOR_TRANSPARENT = 2131034136;
        public static final int COLOR_BUTTON = 2131034114;
        public static final int COLOR_GREEN = 2131034119;
        public static final int COLOR_GRAY = 2131034118;
        public static final int COLOR_GNBLOG = 2131034117;
        public static final int COLOR_LOGFACEBOOK = 2131034120;
        public static final int COLOR_LOGTWEETER = 2131034122;
        public static final int COLOR_LOGGPLUS = 2131034121;
        public static final int COLOR_SUBMENU = 2131034132;
        public static final int COLOR_BOOKINFO_ITEMTEXT = 2131034113;
        public static final int play_list_menu_color1 = 2131034231;
        public static final int play_list_menu_color2 = 2131034232;
        public static final int btntext = 2131034181;
        public static final int COLOR_PLAYER_TIMETEXT = 2131034130;
        public static final int COLOR_PLAYER_LANGUAGE_SELECTEDSTATE = 2131034129;
        public static final int COLOR_PLAYER_CHAPTER_TEXTCOLOR = 2131034128;
        public static final int COLOR_PLAYER_TITLE_BACK = 2131034131;
        public static final int COLOR_PLAYER_CHAPTER_LINE1 = 2131034127;
        public static final int COLOR_PLAYER_ALPAH = 2131034126;
        public static final int COLOR_MAIN_BACK = 2131034123;
        public static final int COLOR_FLIPPER_DEACTIVE = 2131034116;
        public static final int COLOR_FLIPPER_ACTIVE = 2131034115;
        public static final int COLOR_TAB_ACTIVE = 2131034133;
        public static final int COLOR_WHITE = 2131034137;
        public static final int COLOR_TAB_DEACTIVE = 2131034134;

        private color() {
        }
    }
}
