package com.cymerio.racer;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int amber = 2131034139;
        public static int cyan = 2131034160;
        public static int glass = 2131034207;
        public static int icon_cyan = 2131034210;
        public static int icon_night = 2131034211;
        public static int icon_red = 2131034212;
        public static int icon_silver = 2131034213;
        public static int night = 2131034868;
        public static int pink = 2131034871;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 2131165328;
    }

    public static final class id {
        private id() {}

        public static int boost = 2131230806;
        public static int boostButton = 2131230807;
        public static int brake = 2131230810;
        public static int event = 2131230880;
        public static int gameSurface = 2131230900;
        public static int gas = 2131230901;
        public static int left = 2131230931;
        public static int miniMap = 2131230967;
        public static int progress = 2131231046;
        public static int right = 2131231054;
        public static int rival = 2131231058;
        public static int score = 2131231065;
        public static int speed = 2131231098;
        public static int storyBriefing = 2131231115;
        public static int storyTitle = 2131231116;
    }

    public static final class layout {
        private layout() {}

        public static int activity_game = 2131427356;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class style {
        private style() {}

        public static int Theme_ApexRacing = 2131755531;
    }
}
