package android.support.a;

public final class a_2 {
    public static final class b_2 {
        /**
         * Each index is a position in the array with the same prefix, so
         * FontFamilyFont_android_fontStyle = 2 picks the third entry of FontFamilyFont. The
         * indices don't follow declaration order, so reordering an array changes what each name
         * reads.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Both arrays hold six entries, matching indices 0 to 5.
         */
        public static final int[] FontFamily = new int[]{2130837648, 2130837649, 2130837650, 2130837651, 2130837652, 2130837653};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130837646, 2130837654, 2130837655};

    }

    public static final class a_3 {

        /**
         * All values are distinct, so no two names compare equal. As static final ints they are
         * copied into every class that reads them, so changing one here requires rebuilding those
         * classes.
         */
        public static final int action_container = 2131165203;
        public static final int action_divider = 2131165208;
        public static final int action_image = 2131165209;
        public static final int action_text = 2131165219;
        public static final int actions = 2131165220;
        public static final int async = 2131165230;
        public static final int blocking = 2131165233;
        public static final int chronometer = 2131165264;
        public static final int forever = 2131165303;
        public static final int tag_transition_group = 2131165442;
        public static final int icon = 2131165314;
        public static final int icon_group = 2131165315;
        public static final int info = 2131165320;
        public static final int italic = 2131165321;
        public static final int line1 = 2131165339;
        public static final int line3 = 2131165340;
        public static final int normal = 2131165363;
        public static final int notification_background = 2131165364;
        public static final int notification_main_column = 2131165365;
        public static final int notification_main_column_container = 2131165366;
        public static final int right_icon = 2131165383;
        public static final int right_side = 2131165384;
        public static final int text = 2131165444;
        public static final int text2 = 2131165445;
        public static final int time = 2131165450;
        public static final int title = 2131165451;


    }
}
