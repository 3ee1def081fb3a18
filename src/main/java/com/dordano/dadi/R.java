package com.dordano.dadi;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0b0027;
        public static final int cancel = 0x7f0b002a;
    }

    public static final class drawable {
        private drawable() {}

        public static final int app_banner = 0x7f060054;
        public static final int app_icon = 0x7f060055;
    }

    public static final class style {
        private style() {}

        public static final int UnityThemeSelector = 0x7f0c011a;
        public static final int UnityThemeSelector_Translucent = 0x7f0c011b;
    }

    public static final class id {
        private id() {}

        public static final int alertTitle = 0x7f07003d;
        public static final int buttonPanel = 0x7f07004c;
        public static final int contentPanel = 0x7f07005d;
        public static final int custom = 0x7f07005e;
        public static final int customPanel = 0x7f070060;
        public static final int icon = 0x7f070088;
        public static final int message = 0x7f0700b9;
        public static final int parentPanel = 0x7f0700c6;
        public static final int scrollView = 0x7f0700ea;
        public static final int select_dialog_listview = 0x7f070127;
        public static final int title_template = 0x7f070150;
        public static final int topPanel = 0x7f070152;
    }
}
