package net.polyv.android.player.core.ijk;

public final class R {
    public static final class string {
        public static final int N_A = 2131755008;
        public static final int TrackType_audio = 2131755009;
        public static final int TrackType_metadata = 2131755010;
        public static final int TrackType_subtitle = 2131755011;
        public static final int TrackType_timedtext = 2131755012;
        public static final int TrackType_unknown = 2131755013;
        public static final int TrackType_video = 2131755014;
        public static final int VideoView_ar_16_9_fit_parent = 2131755015;
        public static final int VideoView_ar_4_3_fit_parent = 2131755016;
        public static final int VideoView_ar_aspect_fill_parent = 2131755017;
        public static final int VideoView_ar_aspect_fit_parent = 2131755018;
        public static final int VideoView_ar_aspect_wrap_content = 2131755019;
        public static final int VideoView_ar_match_parent = 2131755020;
        public static final int VideoView_error_button = 2131755021;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131755022;
        public static final int VideoView_error_text_unknown = 2131755023;
        public static final int VideoView_player_AndroidMediaPlayer = 2131755024;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131755025;
        public static final int VideoView_player_IjkMediaPlayer = 2131755026;
        public static final int VideoView_player_none = 2131755027;
        public static final int VideoView_render_none = 2131755028;
        public static final int VideoView_render_surface_view = 2131755029;
        public static final int VideoView_render_texture_view = 2131755030;
        public static final int a_cache = 2131755031;
        public static final int bit_rate = 2131755079;
        public static final int close = 2131755083;
        public static final int fps = 2131755092;
        public static final int load_cost = 2131755096;
        public static final int media_information = 2131755097;
        public static final int mi__selected_audio_track = 2131755098;
        public static final int mi__selected_subtitle_track = 2131755099;
        public static final int mi__selected_video_track = 2131755100;
        public static final int mi_bit_rate = 2131755101;
        public static final int mi_channels = 2131755102;
        public static final int mi_codec = 2131755103;
        public static final int mi_frame_rate = 2131755104;
        public static final int mi_language = 2131755105;
        public static final int mi_length = 2131755106;
        public static final int mi_media = 2131755107;
        public static final int mi_pixel_format = 2131755108;
        public static final int mi_player = 2131755109;
        public static final int mi_profile_level = 2131755110;
        public static final int mi_resolution = 2131755111;
        public static final int mi_sample_rate = 2131755112;
        public static final int mi_stream_fmt1 = 2131755113;
        public static final int mi_type = 2131755114;
        public static final int pref_key_enable_background_play;
        public static final int pref_key_enable_detached_surface_texture = 2131755139;
        public static final int pref_key_enable_no_view = 2131755140;
        public static final int pref_key_enable_surface_view = 2131755141;
        public static final int pref_key_enable_texture_view = 2131755142;
        public static final int pref_key_last_directory = 2131755143;
        public static final int pref_key_media_codec_handle_resolution_change;
        public static final int pref_key_pixel_format;
        public static final int pref_key_player = 2131755146;
        public static final int pref_key_using_android_player = 2131755147;
        public static final int pref_key_using_media_codec = 2131755148;
        public static final int pref_key_using_media_codec_auto_rotate;
        public static final int pref_key_using_mediadatasource;
        public static final int pref_key_using_opensl_es;
        public static final int pref_summary_enable_background_play = 2131755152;
        public static final int pref_summary_enable_detached_surface_texture = 2131755153;
        public static final int pref_summary_enable_no_view = 2131755154;
        public static final int pref_summary_enable_surface_view = 2131755155;
        public static final int pref_summary_enable_texture_view = 2131755156;
        public static final int pref_summary_media_codec_handle_resolution_change = 2131755157;
        public static final int pref_summary_using_android_player = 2131755158;
        public static final int pref_summary_using_media_codec = 2131755159;
        public static final int pref_summary_using_media_codec_auto_rotate = 2131755160;
        public static final int pref_summary_using_mediadatasource = 2131755161;
        public static final int pref_summary_using_opensl_es = 2131755162;
        public static final int pref_title_enable_background_play = 2131755163;
        public static final int pref_title_enable_detached_surface_texture = 2131755164;
        public static final int pref_title_enable_no_view = 2131755165;
        public static final int pref_title_enable_surface_view = 2131755166;
        public static final int pref_title_enable_texture_view = 2131755167;
        public static final int pref_title_general = 2131755168;
        public static final int pref_title_ijkplayer_audio = 2131755169;
        public static final int pref_title_ijkplayer_video = 2131755170;
        public static final int pref_title_media_codec_handle_resolution_change = 2131755171;
        public static final int pref_title_misc = 2131755172;
        public static final int pref_title_pixel_format = 2131755173;
        public static final int pref_title_player = 2131755174;
        public static final int pref_title_render_view = 2131755175;
        public static final int pref_title_using_android_player = 2131755176;
        public static final int pref_title_using_media_codec = 2131755177;
        public static final int pref_title_using_media_codec_auto_rotate = 2131755178;
        public static final int pref_title_using_mediadatasource = 2131755179;
        public static final int pref_title_using_opensl_es = 2131755180;
        public static final int seek_cost = 2131755182;
        public static final int seek_load_cost = 2131755183;
        public static final int tcp_speed = 2131755186;
        public static final int v_cache = 2131755200;
        public static final int vdec = 2131755201;

        static {
            pref_key_enable_background_play = 2131755138;
            pref_key_media_codec_handle_resolution_change = 2131755144;
            pref_key_pixel_format = 2131755145;
            pref_key_using_media_codec_auto_rotate = 2131755149;
            pref_key_using_mediadatasource = 2131755150;
            pref_key_using_opensl_es = 2131755151;
        }

        private string() {
        }
    }

    public static final class layout {
        public static final int table_media_info = 2131492962;
        public static final int table_media_info_row1 = 2131492963;
        public static final int table_media_info_row2 = 2131492964;
        public static final int table_media_info_section = 2131492965;

        private layout() {
        }
    }

    public static final class id {
        public static final int name = 2131296499;
        public static final int table = 2131296639;
        public static final int value = 2131296729;

        private id() {
        }
    }

    public static final class array {
        public static final int pref_entries_pixel_format = 2130903040;
        public static final int pref_entries_player = 2130903041;
        public static final int pref_entry_summaries_pixel_format = 2130903042;
        public static final int pref_entry_summaries_player = 2130903043;
        public static final int pref_entry_values_pixel_format = 2130903044;
        public static final int pref_entry_values_player = 2130903045;

        private array() {
        }
    }

    private R() {
    }
}
