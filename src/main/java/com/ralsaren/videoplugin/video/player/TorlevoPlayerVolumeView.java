package com.ralsaren.videoplugin.video.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 手势调节音量时显示当前音量，手势结束时隐藏
 */
public class TorlevoPlayerVolumeView extends FrameLayout {
    private final TextView volumeText;

    public TorlevoPlayerVolumeView(Context context) {
        this(context, null);
    }

    public TorlevoPlayerVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        volumeText = new TextView(context);
        volumeText.setTextColor(Color.WHITE);
        volumeText.setBackgroundColor(0x99000000);
        volumeText.setPadding(24, 12, 24, 12);
        addView(volumeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(View.GONE);
    }

    /**
     * @param volume 音量 0..100
     * @param end    手势是否结束
     */
    public void setViewVolumeValue(int volume, boolean end) {
        volumeText.setText("音量 " + volume + "%");
        setVisibility(end ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
