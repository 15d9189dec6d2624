// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called when a video cannot be played, with the reason; returns whether it was handled.
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.video.PolyvPlayErrorReason;

public interface IPolyvOnVideoPlayErrorListener2 {
    boolean onVideoPlayError(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason);
}
