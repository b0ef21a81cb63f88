package io.evnonix.core.ui;

public final class R {
    private R() {
    }

    public static final class font {
        public static int geist = 2131230720;

        private font() {
        }
    }

    public static final class raw {
        public static int correct = 2131755009;
        public static int error = 2131755010;
        public static int win = 2131755011;

        private raw() {
        }
    }
}
