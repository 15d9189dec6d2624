/*
 * Builds a control overlay in code, which starts hidden. A top bar holds a back button, a tip in
 * the centre shows the seek time, and a bottom bar holds play/pause, the current time, a seek bar
 * and the total time. setMediaPlayer hands in the video view, and updateViews copies its duration,
 * position and playing state into the widgets. While the overlay is shown and not paused, a
 * main-thread runnable repeats updateViews every interval. hide, pause and disable remove that
 * runnable, and resume restarts it only if the overlay is visible. initConfig must supply the
 * parent layout before changeToLandscape or changeToPortrait resize it.
 */
package com.ralsaren.videoplugin.video.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.easefun.polyvsdk.video.PolyvBaseMediaController;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.ralsaren.videoplugin.R;
import com.ralsaren.videoplugin.video.utils.PolyvScreenUtils;

import java.util.Locale;

/**
 * 播放器控制栏：返回、播放/暂停、进度条和时间。视频控件通过 setMediaPlayer 把播放器交给它。
 */
public class PolyvPlayerMediaController extends PolyvBaseMediaController {
    // 显示时每 500 毫秒刷新一次时间和进度
    private static final long UPDATE_INTERVAL = 500L;
    private PolyvVideoView videoView;
    private ViewGroup viewLayout;
    private TextView backView, playView, currentTimeView, totalTimeView, tickTipsView;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar. updateViews then leaves max and progress alone, so
     * the refresh does not snap the thumb back.
     */
    private boolean tracking = false;
    /**
     * Set by pause. show then does a single refresh instead of starting the repeating loop.
     */
    private boolean paused = false;
    /**
     * Once disable sets this, show returns early. Nothing in this class clears it again.
     */
    private boolean disabled = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateViews();
            // The runnable posts itself again each time, so the loop stops only when
            // removeCallbacks is called.
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public PolyvPlayerMediaController(Context context) {
        this(context, null);
    }

    public PolyvPlayerMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout topBar = new LinearLayout(context);
        // ARGB black with alpha 0x99, so the bars are partly see-through over the video.
        topBar.setBackgroundColor(0x99000000);
        backView = newButton(context, "返回", ContextCompat.getColor(context, R.color.gray));
        topBar.addView(backView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        tickTipsView = new TextView(context);
        tickTipsView.setTextColor(Color.WHITE);
        tickTipsView.setBackgroundColor(0x99000000);
        tickTipsView.setVisibility(View.GONE);
        addView(tickTipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x99000000);
        playView = newButton(context, "播放", ContextCompat.getColor(context, R.color.green));
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setMediaPlayer, or after disable clears the view, a tap does nothing.
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                updateViews();
            }
        });
        bottomBar.addView(playView);
        currentTimeView = newTimeView(context);
        bottomBar.addView(currentTimeView);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user show the tip. The setProgress calls from updateViews
                // report fromUser as false.
                if (fromUser) {
                    // 拖动时提示将要跳到的时间
                    tickTipsView.setText(formatTime(progress) + " / " + formatTime(bar.getMax()));
                    tickTipsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                hideTickTips();
                // 只有允许拖动时才跳转
                if (bar.isEnabled() && videoView != null) {
                    // Progress is in milliseconds, because updateViews sets the bar's max to the
                    // duration.
                    videoView.seekTo(bar.getProgress());
                }
                updateViews();
            }
        });
        // Zero width with weight 1 makes the seek bar fill the space left between the two time
        // labels.
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeView = newTimeView(context);
        bottomBar.addView(totalTimeView);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setVisibility(View.GONE);
    }

    private TextView newButton(Context context, String word, int color) {
        TextView button = new TextView(context);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setPadding(24, 12, 24, 12);
        return button;
    }

    private TextView newTimeView(Context context) {
        TextView timeView = new TextView(context);
        timeView.setText(formatTime(0));
        timeView.setTextColor(Color.WHITE);
        timeView.setPadding(12, 0, 12, 0);
        return timeView;
    }

    static String formatTime(int millis) {
        // Negative input counts as 0, and the milliseconds are dropped. For example, 125500
        // becomes 125 s, giving "02:05". Minutes do not wrap at an hour, so 3725000 gives "62:05".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void updateViews() {
        if (videoView == null) {
            return;
        }
        int duration = videoView.getDuration();
        int position = videoView.getCurrentPosition();
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
        // While the user is dragging, only the time labels and the button refresh, and the thumb
        // stays where the finger put it.
        if (!tracking) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        boolean playing = videoView.isPlaying();
        playView.setText(playing ? "暂停" : "播放");
        playView.setBackgroundColor(ContextCompat.getColor(getContext(), playing ? R.color.blue : R.color.green));
    }

    @Override
    public void setMediaPlayer(PolyvVideoView player) {
        videoView = player;
    }

    /**
     * @param parentLayout 播放器所在的布局，横竖屏切换时改变它的高度
     */
    public void initConfig(ViewGroup parentLayout) {
        viewLayout = parentLayout;
    }

    public void setSeekBarEnable(boolean enable) {
        seekBar.setEnabled(enable);
    }

    /**
     * 横屏：播放器布局占满屏幕
     */
    public void changeToLandscape() {
        setParentHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 竖屏：播放器布局按 16:9 计算高度
     */
    public void changeToPortrait() {
        setParentHeight(PolyvScreenUtils.generateHeight16_9(getContext()));
    }

    private void setParentHeight(int height) {
        // initConfig must have run first, otherwise viewLayout is null and this throws.
        ViewGroup.LayoutParams params = viewLayout.getLayoutParams();
        params.height = height;
        viewLayout.setLayoutParams(params);
    }

    /**
     * 视频准备好后刷新时间、进度和播放按钮
     */
    public void preparedView() {
        updateViews();
    }

    public void show() {
        if (disabled) {
            return;
        }
        setVisibility(View.VISIBLE);
        // Removing before posting keeps repeated show calls from stacking several loops, which
        // would refresh more often than the interval.
        handler.removeCallbacks(updateRunnable);
        if (!paused) {
            handler.post(updateRunnable);
        } else {
            updateViews();
        }
    }

    public void hide() {
        handler.removeCallbacks(updateRunnable);
        hideTickTips();
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 页面暂停时停止刷新
     */
    public void pause() {
        paused = true;
        handler.removeCallbacks(updateRunnable);
    }

    public void resume() {
        paused = false;
        // A hidden controller stays idle after resume until show is called.
        if (isShowing()) {
            show();
        }
    }

    /**
     * 页面销毁后不再显示，也不再操作播放器
     */
    public void disable() {
        // hide runs first so the refresh loop is removed. Clearing videoView then turns the click
        // handlers and updateViews into no-ops.
        hide();
        disabled = true;
        videoView = null;
    }

    public void hideTickTips() {
        tickTipsView.setVisibility(View.GONE);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
