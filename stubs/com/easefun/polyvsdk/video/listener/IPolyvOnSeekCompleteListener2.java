// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called when a seek has finished.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnSeekCompleteListener2 {
    void onSeekComplete();
}
