package io.evnonix.core.achievements;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int ach_level_a1_title = 2131820574;
        public static int ach_level_a1_desc = 2131820573;
        public static int ach_level_a2_title = 2131820576;
        public static int ach_level_a2_desc = 2131820575;
        public static int ach_level_b1_title = 2131820578;
        public static int ach_level_b1_desc = 2131820577;
        public static int ach_level_b2_title = 2131820580;
        public static int ach_level_b2_desc = 2131820579;
        public static int ach_level_c1_title = 2131820582;
        public static int ach_level_c1_desc = 2131820581;
        public static int ach_level_c2_title = 2131820584;
        public static int ach_level_c2_desc = 2131820583;
        public static int ach_streak_3_title = 2131820588;
        public static int ach_streak_3_desc = 2131820587;
        public static int ach_streak_7_title = 2131820590;
        public static int ach_streak_7_desc = 2131820589;
        public static int ach_streak_30_title = 2131820586;
        public static int ach_streak_30_desc = 2131820585;
        public static int ach_words_10_title = 2131820596;
        public static int ach_words_10_desc = 2131820595;
        public static int ach_words_50_title = 2131820602;
        public static int ach_words_50_desc = 2131820601;
        public static int ach_words_150_title = 2131820598;
        public static int ach_words_150_desc = 2131820597;
        public static int ach_words_500_title = 2131820600;
        public static int ach_words_500_desc = 2131820599;
        public static int ach_words_1000_title = 2131820594;
        public static int ach_words_1000_desc = 2131820593;
        public static int ach_topic_animals_title = 2131820592;
        public static int ach_topic_animals_desc = 2131820591;
        public static int ach_beta_title = 2131820572;
        public static int ach_beta_desc = 2131820571;
        public static int icon_default_name = 2131820730;
        public static int icon_streak_name = 2131820734;
        public static int icon_scholar_name = 2131820732;
        public static int icon_gold_name = 2131820731;
        public static int icon_silver_name = 2131820733;
        public static int icon_bronze_name = 2131820728;
    }
}
