package com.ralsaren.videoplugin.video.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 手势调节亮度时显示当前亮度，手势结束时隐藏
 */
public class TorlevoPlayerLightView extends FrameLayout {
    private final TextView lightText;

    public TorlevoPlayerLightView(Context context) {
        this(context, null);
    }

    public TorlevoPlayerLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lightText = new TextView(context);
        lightText.setTextColor(Color.WHITE);
        lightText.setBackgroundColor(0x99000000);
        lightText.setPadding(24, 12, 24, 12);
        addView(lightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(View.GONE);
    }

    /**
     * @param brightness 亮度 0..100
     * @param end        手势是否结束
     */
    public void setViewLightValue(int brightness, boolean end) {
        lightText.setText("亮度 " + brightness + "%");
        setVisibility(end ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
