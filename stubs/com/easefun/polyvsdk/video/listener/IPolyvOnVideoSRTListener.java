// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the listener called with the subtitle line to show (null when none).
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.srt.PolyvSRTItemVO;

public interface IPolyvOnVideoSRTListener {
    void onVideoSRT(PolyvSRTItemVO srtItem);
}
