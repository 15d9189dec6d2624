// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called with the buffered share of the video, in percent.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnBufferingUpdateListener2 {
    void onBufferingUpdate(int percent);
}
