// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the base of a media controller (the control bar) that the video view takes; the view hands
// itself to the controller with setMediaPlayer.
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class PolyvBaseMediaController extends FrameLayout {

    public PolyvBaseMediaController(Context context) {
        super(context);
    }

    public PolyvBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setMediaPlayer(PolyvVideoView player);
}
