/*
 * Brightness tip that turns a 0..100 value into a percent label and hands it, with the gesture-end
 * flag, to the inherited showTip.
 */
package com.ralsaren.videoplugin.video.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 手势调节亮度时显示当前亮度，手势结束时隐藏
 */
public class PolyvPlayerLightView extends PolyvPlayerTipView {

    public PolyvPlayerLightView(Context context) {
        this(context, null);
    }

    public PolyvPlayerLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param brightness 亮度 0..100
     * @param end        手势是否结束
     */
    public void setViewLightValue(int brightness, boolean end) {
        showTip("亮度 " + brightness + "%", end);
    }
}
