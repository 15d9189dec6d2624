// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called when playback reaches the end of the video.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnCompletionListener2 {
    void onCompletion();
}
