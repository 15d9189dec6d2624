package net.polyv.android.player.sdk;

public final class R {
    private R() {}

    public static final class styleable {
        private styleable(){};

        public static final int[] PLVVideoView = {R.attr.plv_video_view_render_type};
        public static final int PLVVideoView_plv_video_view_render_type = 0;


    }

    public static final class attr {
        private attr(){}

        public static final int plv_video_view_render_type = 2130968979;
    }

    public static final class id {
        private id(){}

        public static final int none = 2131296502;
        public static final int surfaceView = 2131296636;
        public static final int textureView = 2131296661;
    }
}
