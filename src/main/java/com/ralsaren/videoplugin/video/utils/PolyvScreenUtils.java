/*
 * Screen queries for sizing the player: a 16:9 height and a landscape check.
 */
package com.ralsaren.videoplugin.video.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕相关工具
 */
public class PolyvScreenUtils {

    /**
     * 竖屏时播放器按 16:9 的高度：屏幕短边的 9/16
     */
    public static int generateHeight16_9(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Using the shorter edge keeps the height the same across rotation, e.g. 1080x1920 gives
        // 1080 * 9 / 16 = 607 after integer division.
        return Math.min(metrics.widthPixels, metrics.heightPixels) * 9 / 16;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
