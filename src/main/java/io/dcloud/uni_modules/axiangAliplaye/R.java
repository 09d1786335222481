package io.dcloud.uni_modules.axiangAliplaye;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int bofang = 2131165317;
        public static int quanping = 2131165769;
        public static int quxiaoquanping = 2131165770;
        public static int zanting = 2131165883;

        private drawable() {
        }
    }

}
