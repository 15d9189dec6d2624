// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the reasons for which a video cannot be played, handed to IPolyvOnVideoPlayErrorListener2.
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvPlayErrorReason {
    /** setVid got no vid (null or empty). */
    public static final int VID_IS_NULL = 1;
    /** The server knows no video of that vid (the stand-in: no duration was set for it). */
    public static final int VIDEO_NOT_FOUND = 2;

    /** An int that holds one of the reasons above. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayErrorReason {
    }
}
