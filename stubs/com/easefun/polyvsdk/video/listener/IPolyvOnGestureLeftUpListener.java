// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called for each step of a swipe up on the left half of the video view, and once more at its end.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureLeftUpListener {
    void callback(boolean isStart, boolean isEnd);
}
