package com.taptap.sdk.profile.androidx;

public final class R {

    private R() { }

    public static final class drawable {
        private drawable() { }

        public static int com_taptap_sdk_unfollow_dialog_background = 2131165323;
        public static int com_taptap_sdk_unfollow_dialog_cancal_bg = 2131165324;
        public static int com_taptap_sdk_unfollow_dialog_confirm = 2131165325;
        public static int ic_achievement = 2131165351;
        public static int ic_achievement_platinum = 2131165352;
        public static int ic_arrow_dropdown = 2131165353;
        public static int ic_leaderboard_close = 2131165362;
        public static int ic_placeholder_avatar = 2131165366;
        public static int ic_placeholder_user_profile_header = 2131165367;
        public static int ic_selected = 2131165369;
    }

    public static final class id {
        private id() { }

        public static int adapter = 2131296329;
        public static int adapter_item = 2131296330;
        public static int adapter_recyclerView = 2131296331;
        public static int btn_cancel = 2131296371;
        public static int btn_confirm = 2131296374;
        public static int ditem_user_profile_leaderboard_dropdown_icon = 2131296439;
        public static int item_user_profile_achievement_icon = 2131296574;
        public static int item_user_profile_achievement_label_text = 2131296575;
        public static int item_user_profile_achievement_value_text = 2131296576;
        public static int item_user_profile_follow_btn = 2131296577;
        public static int item_user_profile_game_duration_label = 2131296578;
        public static int item_user_profile_game_duration_value = 2131296579;
        public static int item_user_profile_header_avatar_container = 2131296580;
        public static int item_user_profile_header_avatar_iv = 2131296581;
        public static int item_user_profile_header_background = 2131296582;
        public static int item_user_profile_header_title_bar = 2131296583;
        public static int item_user_profile_header_title_tap_logo = 2131296584;
        public static int item_user_profile_header_username = 2131296585;
        public static int item_user_profile_leaderboard_rank_name = 2131296586;
        public static int item_user_profile_leaderboard_rank_name_container = 2131296587;
        public static int item_user_profile_leaderboard_rank_value = 2131296588;
        public static int list_adapter_binding = 2131296683;
        public static int profile_chat_container = 2131296879;
        public static int profile_fragment_container = 2131296882;
        public static int profile_invite_container = 2131296883;
        public static int profile_landscape_close = 2131296884;
        public static int profile_portrait_close = 2131296885;
        public static int profile_unfollow_button = 2131296886;
        public static int profile_unfollow_container = 2131296887;
        public static int rcv = 2131296920;
        public static int user_profile_dialog_container = 2131297122;
    }

    public static final class layout {
        private layout() { }

        public static int activity_user_profile = 2131492895;
        public static int dialog_fragment_user_profile = 2131492915;
        public static int item_user_profile_achievement_landscape = 2131492982;
        public static int item_user_profile_achievement_portrait = 2131492983;
        public static int item_user_profile_follow_button_landscape = 2131492984;
        public static int item_user_profile_follow_button_portrait = 2131492985;
        public static int item_user_profile_game_duration_landscape = 2131492986;
        public static int item_user_profile_game_duration_portrait = 2131492987;
        public static int item_user_profile_header_landscape = 2131492988;
        public static int item_user_profile_header_portrait = 2131492989;
        public static int item_user_profile_leaderboard_landscape = 2131492990;
        public static int item_user_profile_leaderboard_portrait = 2131492991;
        public static int item_user_profile_relation = 2131492992;
        public static int user_profile_unfollow_dialog = 2131493066;
    }

    public static final class style {
        private style() { }

        public static int TapSDKTheme_ActivityDialogStyle = 2131755223;
        public static int TapSDKTheme_FullScreenTheme = 2131755224;
    }
}
