/*
 * Volume form of the tip overlay: turns the value into a percent label, e.g. 40 becomes "音量 40%",
 * and leaves showing and hiding to PolyvPlayerTipView.
 */
package com.ralsaren.videoplugin.video.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 手势调节音量时显示当前音量，手势结束时隐藏
 */
public class PolyvPlayerVolumeView extends PolyvPlayerTipView {

    public PolyvPlayerVolumeView(Context context) {
        this(context, null);
    }

    public PolyvPlayerVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param volume 音量 0..100
     * @param end    手势是否结束
     */
    public void setViewVolumeValue(int volume, boolean end) {
        showTip("音量 " + volume + "%", end);
    }
}
