// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called when the player fails while playing; returns whether it was handled.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnErrorListener2 {
    boolean onError();
}
