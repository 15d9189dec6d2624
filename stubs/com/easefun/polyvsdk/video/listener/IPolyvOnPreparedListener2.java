// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called once a video is prepared (its duration known).
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnPreparedListener2 {
    void onPrepared();
}
