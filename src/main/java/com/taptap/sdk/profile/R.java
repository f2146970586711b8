package com.taptap.sdk.profile;

public final class R {

    private R() { }

    public static final class dimen {
        private dimen() { }

        public static int tap_web_progress_height = 2131099781;
    }

    public static final class drawable {
        private drawable() { }

        public static int bg_user_profile = 2131165308;
        public static int ic_achievement = 2131165351;
        public static int icon_user_profile_relation_chat = 2131165381;
        public static int icon_user_profile_relation_followed = 2131165382;
        public static int icon_user_profile_relation_game = 2131165383;
        public static int profile_tap_logo = 2131165420;
    }

    public static final class id {
        private id() { }

        public static int adapter = 2131296329;
        public static int adapter_item = 2131296330;
        public static int adapter_recyclerView = 2131296331;
        public static int list_adapter_binding = 2131296683;
    }
}
