// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the video view. It draws no picture; it keeps a player's state. A vid's duration stands for the
// server's answer and is set with setDuration; setVid of a vid with none ends in the play-error
// listener. The position moves with the main looper's clock (SystemClock.uptimeMillis) while
// playing and ends in onCompletion at the duration. Touches on the view fire the gesture listeners
// when setNeedGestureDetector(true).
package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;

import java.util.HashMap;

public class PolyvVideoView extends PolyvVideoViewListenerEvent {
    /** The duration in ms of each vid the server knows. */
    private static final HashMap<String, Integer> durations = new HashMap<>();

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /** The status that the video's information was loaded (60 and above are normal). */
    private static final int STATUS_LOADED = 60;

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_LEFT = 1;
    private static final int GESTURE_RIGHT = 2;
    private static final int GESTURE_HORIZONTAL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;

    private int state = STATE_IDLE;
    private String vid;
    private int duration;
    /** The position at playStartTime while playing, else the position. */
    private int position;
    private long playStartTime;
    private boolean autoPlay = true;
    private boolean startWhenPrepared;
    private int volume = 100;

    private boolean needGestureDetector;
    private View bufferingIndicator;

    private int gesture = GESTURE_NONE;
    private int gestureSteps;
    /** The direction of the gesture's last step: up, or to the right. */
    private boolean lastUpOrRight;

    private final Runnable prepareRunnable = new Runnable() {
        @Override
        public void run() {
            showBuffering(false);
            Integer vidDuration = TextUtils.isEmpty(vid) ? null : durations.get(vid);
            if (vidDuration == null) {
                state = STATE_ERROR;
                if (onVideoPlayErrorListener != null) {
                    onVideoPlayErrorListener.onVideoPlayError(TextUtils.isEmpty(vid)
                            ? PolyvPlayErrorReason.VID_IS_NULL : PolyvPlayErrorReason.VIDEO_NOT_FOUND);
                }
                return;
            }
            duration = vidDuration;
            position = 0;
            state = STATE_PREPARED;
            if (onVideoStatusListener != null) {
                onVideoStatusListener.onStatus(STATUS_LOADED);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            if (state == STATE_PREPARED && onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(100);
            }
            if (state == STATE_PREPARED && startWhenPrepared) {
                start();
            }
        }
    };

    private final Runnable completionRunnable = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    };

    private final Runnable seekCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete();
            }
        }
    };

    public PolyvVideoView(Context context) {
        this(context, null);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onGestureClickListener != null) {
                    onGestureClickListener.callback(false, false);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                gestureStep(e1 != null ? e1 : e2, distanceX, distanceY);
                return true;
            }
        });
    }

    /** Stand-in setting: the duration in ms of vid, as the server would give it. */
    public static void setDuration(String vid, int durationMs) {
        durations.put(vid, durationMs);
    }

    public void setVid(String vid) {
        setVid(vid, PolyvBitRate.ziDong.getNum(), false);
    }

    /** Prepares vid: onPrepared (or the play error) comes from the main looper, then playback starts when auto play. */
    public void setVid(String vid, int bitrate, boolean mustFromLocal) {
        release();
        // The stand-in has one rendition of each vid, so bitrate and mustFromLocal change nothing.
        this.vid = vid;
        state = STATE_PREPARING;
        startWhenPrepared = autoPlay;
        showBuffering(true);
        handler.post(prepareRunnable);
    }

    public void start() {
        if (state == STATE_PREPARING) {
            startWhenPrepared = true;
            return;
        }
        if (state != STATE_PREPARED && state != STATE_PAUSED && state != STATE_COMPLETED) {
            return;
        }
        // At the end, playback starts again from the beginning.
        if (position >= duration) {
            position = 0;
        }
        state = STATE_PLAYING;
        playStartTime = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (state == STATE_PREPARING) {
            startWhenPrepared = false;
            return;
        }
        if (state != STATE_PLAYING) {
            return;
        }
        position = getCurrentPosition();
        state = STATE_PAUSED;
        handler.removeCallbacks(completionRunnable);
    }

    /** Moves to ms (kept within 0..duration); onSeekComplete comes from the main looper. A completed video stays completed until start. */
    public void seekTo(int ms) {
        if (!isInPlaybackState()) {
            return;
        }
        position = Math.max(0, Math.min(ms, duration));
        if (state == STATE_PLAYING) {
            playStartTime = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(seekCompleteRunnable);
    }

    /** Stops the video and forgets it. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        duration = 0;
        position = 0;
        startWhenPrepared = false;
        showBuffering(false);
        clearGestureInfo();
    }

    public void destroy() {
        release();
    }

    /** Pauses a playing video; returns whether onActivityResume should play it again. */
    public boolean onActivityStop() {
        if (state == STATE_PREPARING && startWhenPrepared) {
            startWhenPrepared = false;
            return true;
        }
        if (state == STATE_PLAYING) {
            pause();
            return true;
        }
        return false;
    }

    public void onActivityResume() {
        start();
    }

    /** The duration in ms once prepared, else 0. */
    public int getDuration() {
        return isInPlaybackState() ? duration : 0;
    }

    /** The position in ms once prepared, else 0. */
    public int getCurrentPosition() {
        if (!isInPlaybackState()) {
            return 0;
        }
        if (state == STATE_PLAYING) {
            return (int) Math.min(duration, position + (SystemClock.uptimeMillis() - playStartTime));
        }
        return position;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** Prepared, playing, paused or completed. */
    public boolean isInPlaybackState() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    public boolean isCompletedState() {
        return state == STATE_COMPLETED;
    }

    /** Whether playback ended through a failure before the end; the stand-in's playback never breaks off. */
    public boolean isExceptionCompleted() {
        return false;
    }

    /** The window's brightness, 0..100; the system setting while the window keeps the default. */
    public int getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
            return Math.round(system * 100f / 255);
        }
        return Math.round(brightness * 100);
    }

    /** Sets the window's brightness, 0..100. */
    public void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(attributes);
    }

    /** The player's volume, 0..100. */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setMediaController(PolyvBaseMediaController controller) {
        controller.setMediaPlayer(this);
    }

    /** A view shown while the video is being prepared. */
    public void setPlayerBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setMarqueeView(PolyvMarqueeView marqueeView, PolyvMarqueeItem marqueeItem) {
        if (marqueeItem != null) {
            marqueeView.addItem(marqueeItem);
        }
    }

    /** Whether setVid starts playback once prepared (true by default). */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Keeps the window out of screenshots and screen recordings (or lets it in again). */
    public void disableScreenCAP(Activity activity, boolean disable) {
        if (disable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // Settings of parts that the stand-in does not have (decoder log, seek kind, ads, teaser,
    // questions, subtitles, preloading, marquee switch, resuming): they change nothing.
    public void setIjkLogLevel(int level) {
    }

    public void setSeekType(int seekType) {
    }

    public void setOpenAd(boolean open) {
    }

    public void setOpenTeaser(boolean open) {
    }

    public void setOpenQuestion(boolean open) {
    }

    public void setOpenSRT(boolean open) {
    }

    public void setOpenPreload(boolean open, int count) {
    }

    public void setOpenMarquee(boolean open) {
    }

    public void setAutoContinue(boolean autoContinue) {
    }

    public void setNeedGestureDetector(boolean need) {
        needGestureDetector = need;
    }

    /** Forgets a gesture in progress, without its end callback. */
    public void clearGestureInfo() {
        gesture = GESTURE_NONE;
        gestureSteps = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!needGestureDetector) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gesture != GESTURE_NONE) {
            gestureEnd();
        }
        return true;
    }

    /**
     * One step of a swipe: its first step fixes the kind (vertical on the left or right half, or
     * horizontal); each step's sign picks up/down or left/right.
     */
    private void gestureStep(MotionEvent down, float distanceX, float distanceY) {
        if (gesture == GESTURE_NONE) {
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                gesture = down.getX() < getWidth() / 2f ? GESTURE_LEFT : GESTURE_RIGHT;
            } else {
                gesture = GESTURE_HORIZONTAL;
            }
            gestureSteps = 0;
        }
        float distance = gesture == GESTURE_HORIZONTAL ? -distanceX : distanceY;
        if (distance == 0) {
            return;
        }
        boolean isStart = gestureSteps == 0;
        gestureSteps++;
        lastUpOrRight = distance > 0;
        fireGesture(isStart, false);
    }

    private void gestureEnd() {
        if (gestureSteps > 0) {
            fireGesture(false, true);
        }
        clearGestureInfo();
    }

    private void fireGesture(boolean isStart, boolean isEnd) {
        switch (gesture) {
            case GESTURE_LEFT:
                if (lastUpOrRight && onGestureLeftUpListener != null) {
                    onGestureLeftUpListener.callback(isStart, isEnd);
                } else if (!lastUpOrRight && onGestureLeftDownListener != null) {
                    onGestureLeftDownListener.callback(isStart, isEnd);
                }
                break;
            case GESTURE_RIGHT:
                if (lastUpOrRight && onGestureRightUpListener != null) {
                    onGestureRightUpListener.callback(isStart, isEnd);
                } else if (!lastUpOrRight && onGestureRightDownListener != null) {
                    onGestureRightDownListener.callback(isStart, isEnd);
                }
                break;
            case GESTURE_HORIZONTAL:
                if (lastUpOrRight && onGestureSwipeRightListener != null) {
                    onGestureSwipeRightListener.callback(isStart, gestureSteps, isEnd);
                } else if (!lastUpOrRight && onGestureSwipeLeftListener != null) {
                    onGestureSwipeLeftListener.callback(isStart, gestureSteps, isEnd);
                }
                break;
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionRunnable);
        handler.postDelayed(completionRunnable, duration - position);
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
