// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called on a tap on the video view.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureClickListener {
    void callback(boolean isDouble, boolean hasCallServer);
}
