// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called with the status of loading a video's information.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnVideoStatusListener {
    void onStatus(int status);
}
