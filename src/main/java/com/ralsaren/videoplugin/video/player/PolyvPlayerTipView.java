/*
 * Centered text overlay for gesture feedback: subclasses format their value and call showTip,
 * which sets the text and keeps the overlay shown while the gesture lasts, hiding it once the end
 * flag is true.
 */
package com.ralsaren.videoplugin.video.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 手势调节时在画面中间显示当前数值的浮层，手势结束时隐藏（亮度、音量共用）
 */
public class PolyvPlayerTipView extends FrameLayout {
    private final TextView tipText;

    public PolyvPlayerTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        tipText.setBackgroundColor(0x99000000);
        tipText.setPadding(24, 12, 24, 12);
        // Only the wrapped, centered text gets the translucent background, so just the label and
        // its padding are shaded, not the whole frame.
        addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(View.GONE);
    }

    /**
     * @param tip 显示的文字
     * @param end 手势是否结束
     */
    protected void showTip(String tip, boolean end) {
        tipText.setText(tip);
        setVisibility(end ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
