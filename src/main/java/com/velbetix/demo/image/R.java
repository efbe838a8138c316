package com.velbetix.demo.image;

public final class R {

    public static final class id {
        public static final int album_image = 2131296831;
        public static final int avator = 2131297110;
        public static final int content = 2131296513;
        public static final int gridView = 2131297112;
        public static final int image = 2131296835;
        public static final int image2 = 2131296828;
        public static final int indicator = 2131296511;
        public static final int loading = 2131296829;
        public static final int name = 2131297111;
        public static final int pager = 2131296836;
    }

    public static final class layout {
        public static final int activity_main = 2130903068;
        public static final int gif_item = 2130903151;
        public static final int gridview_item = 2130903153;
        public static final int image_detail_fragment = 2130903155;
        public static final int image_detail_pager = 2130903156;
        public static final int list_item = 2130903204;
    }

    public static final class drawable {
        public static final int empty_photo = 2130837581;
        public static final int ggg = 2130837690;
        public static final int ic_launcher = 2130837725;
        public static final int loading = 2130837764;
    }

    public static final class color {
        public static final int black = 2131099648;
    }

    public static final class string {
        public static final int viewpager_indicator = 2131165184;
    }

    public static final class menu {
        public static final int main = 2131558400;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
