package net.polyv.android.player.business;

public final class R {
    public static final class string {
        public static final int plv_media_player_bitrate_auto;
        public static final int plv_media_player_bitrate_fluency;
        public static final int plv_media_player_bitrate_high;
        public static final int plv_media_player_bitrate_standard = 2131755129;
        public static final int plv_media_player_bitrate_super;
        public static final int plv_media_player_error_general_player_error;
        public static final int plv_media_player_error_get_video_json_error;
        public static final int plv_media_player_error_get_video_pdx_error;
        public static final int plv_media_player_error_get_video_token_error;
        public static final int plv_media_player_route_1;
        public static final int plv_media_player_route_2;
        public static final int plv_media_player_route_3;

        static {
            plv_media_player_bitrate_auto = 2131755126;
            plv_media_player_bitrate_fluency = 2131755127;
            plv_media_player_bitrate_high = 2131755128;
            plv_media_player_bitrate_super = 2131755130;
            plv_media_player_error_general_player_error = 2131755131;
            plv_media_player_error_get_video_json_error = 2131755132;
            plv_media_player_error_get_video_pdx_error = 2131755133;
            plv_media_player_error_get_video_token_error = 2131755134;
            plv_media_player_route_1 = 2131755135;
            plv_media_player_route_2 = 2131755136;
            plv_media_player_route_3 = 2131755137;
        }

        private string() {
        }
    }

    private R() {
    }
}
