/*
 * Returns the screen width in pixels, read from the context's resource display metrics.
 */
package com.ralsaren.multiimagepickerplugin.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * 屏幕宽度，单位 px。
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
