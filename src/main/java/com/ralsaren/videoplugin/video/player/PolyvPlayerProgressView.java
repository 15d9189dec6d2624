/*
 * Overlay that shows the seek target during a drag gesture as a label and a horizontal bar.
 * setViewMaxValue sets the bar's range to the video duration, and resetMaxValue clears it between
 * videos. Each setViewProgressValue call rewrites the label, moves the bar to the same millisecond
 * position, and shows or hides the view by the gesture-end flag.
 */
package com.ralsaren.videoplugin.video.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 手势拖动进度时显示快进/快退的位置，手势结束时隐藏
 */
public class PolyvPlayerProgressView extends LinearLayout {
    private final TextView progressText;
    private final ProgressBar progressBar;

    public PolyvPlayerProgressView(Context context) {
        this(context, null);
    }

    public PolyvPlayerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
        setPadding(24, 12, 24, 12);
        progressText = new TextView(context);
        progressText.setTextColor(Color.WHITE);
        addView(progressText);
        // The horizontal style attribute makes a determinate bar; the default style would draw an
        // indeterminate spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden until a gesture reports a position with end false.
        setVisibility(View.GONE);
    }

    /**
     * 设置进度最大值（视频时长，毫秒）
     */
    public void setViewMaxValue(int maxValue) {
        progressBar.setMax(maxValue);
    }

    /**
     * 切换视频前清空最大值和进度
     */
    public void resetMaxValue() {
        progressBar.setProgress(0);
        progressBar.setMax(0);
    }

    /**
     * @param position 拖动到的位置（毫秒，-1 表示拖到开头）
     * @param duration 视频时长（毫秒）
     * @param end      手势是否结束
     * @param forward  true 快进，false 快退
     */
    public void setViewProgressValue(int position, int duration, boolean end, boolean forward) {
        progressText.setText((forward ? "快进 " : "快退 ") + PolyvPlayerMediaController.formatTime(position)
                + " / " + PolyvPlayerMediaController.formatTime(duration));
        // Progress uses the same millisecond unit as max, e.g. 30000 on a max of 120000 fills a
        // quarter of the bar; ProgressBar clamps values outside 0..max.
        progressBar.setProgress(position);
        setVisibility(end ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
