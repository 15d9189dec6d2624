// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called for each step of a horizontal swipe to the left on the video view, and once more at its end.
// The view calls the three-argument callback (lastProgress: the steps of this swipe so far); a listener
// implements either that one or the two-argument one, which the other calls by default.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureSwipeLeftListener {
    default void callback(boolean isStart, int lastProgress, boolean isEnd) {
        callback(isStart, isEnd);
    }

    default void callback(boolean isStart, boolean isEnd) {
    }
}
