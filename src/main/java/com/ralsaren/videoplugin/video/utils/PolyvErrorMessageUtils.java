/*
 * Maps a player error reason to a Chinese message for the user; two reasons get specific text, and
 * any other code falls back to a generic playback failure.
 */
package com.ralsaren.videoplugin.video.utils;

import com.easefun.polyvsdk.video.PolyvPlayErrorReason;

/**
 * 播放错误码对应的提示文字
 */
public class PolyvErrorMessageUtils {

    public static String getPlayErrorMessage(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason) {
        switch (playErrorReason) {
            case PolyvPlayErrorReason.VID_IS_NULL:
                return "视频id为空，请设置视频id";
            case PolyvPlayErrorReason.VIDEO_NOT_FOUND:
                return "视频不存在或已被删除";
            default:
                return "视频播放失败";
        }
    }
}
