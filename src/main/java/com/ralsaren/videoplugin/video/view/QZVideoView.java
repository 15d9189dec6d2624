/*
 * Builds a Flutter platform view that wraps a Polyv video player with a marquee overlay and a
 * buffering spinner, and links it to Dart through a method channel per view. The constructor
 * stacks the player, marquee, spinner and an empty layout in a RelativeLayout. It applies the
 * creation params "vid", "autoPlay" and "danmu", then forwards player events to Dart as channel
 * calls. Dart drives playback through onMethodCall, where the prepared and vid fields, shared with
 * the prepared listener, decide what "start" does. The marquee item is attached only after the
 * first layout pass of the top child, and dispose detaches the handler and frees the player.
 */
package com.ralsaren.videoplugin.video.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.PolyvVideoViewListenerEvent;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * Implements PlatformView so Flutter can embed the container, and MethodCallHandler so it can
 * answer calls on this view's own channel.
 */
public class QZVideoView implements PlatformView, MethodChannel.MethodCallHandler {
    private final PolyvVideoView videoView;
    private final PolyvMarqueeView marqueeView;
    private final PolyvMarqueeItem marqueeItem;
    private final RelativeLayout container;
    private final MethodChannel channel;
    /**
     * Guards the one-time addItem in JustEventView.onLayout; it is never reset, so each instance
     * adds the item once.
     */
    private boolean marqueeAdded = false;
    /**
     * Holds the last vid from the creation params or "setVid"; while it is null, "start" calls
     * start directly.
     */
    private String vid;
    /**
     * Set by the prepared listener and never set back to false in this class.
     */
    private boolean prepared = false;

    /**
     * params must be non-null because containsKey is called on it; "vid" and "danmu" must be
     * strings, and "autoPlay" must be a boolean, or the casts throw.
     */
    public QZVideoView(Activity activity, Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        container = new RelativeLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoView = new PolyvVideoView(context);
        videoView.setIjkLogLevel(7);

        RelativeLayout.LayoutParams bufferParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bufferParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ProgressBar polyvLoadingProgressBar = new ProgressBar(context);
        // The spinner is handed to the player as its buffering indicator, and is added to the
        // container further down.
        videoView.setPlayerBufferingIndicator(polyvLoadingProgressBar);

        RelativeLayout.LayoutParams marqueeViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // These params are reused for JustEventView below, so the marquee and that layout both
        // fill the container.
        marqueeViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        marqueeView = new PolyvMarqueeView(context);

        videoView.setSeekType(1);
        videoView.disableScreenCAP(activity, true);

        // Children are stacked in the order added: player at the bottom, then marquee, then
        // spinner, then the empty JustEventView on top, whose layout pass adds the marquee item.
        container.addView(videoView, videoViewLayoutParams);
        container.addView(marqueeView, marqueeViewParams);
        container.addView(polyvLoadingProgressBar, bufferParams);
        container.addView(new JustEventView(context), marqueeViewParams);

        videoView.setOpenMarquee(true);
        // The text starts as the app label, which is null if getAppName fails; a non-empty "danmu"
        // param replaces it below.
        marqueeItem = new PolyvMarqueeItem()
                .setStyle(1)
                .setDuration(10000)
                .setText(getAppName(context))
                .setSize(16)
                .setColor(Color.parseColor("#00CA94"))
                .setTextAlpha(70)
                .setInterval(1000)
                .setLifeTime(1000)
                .setTweenTime(1000)
                .setHasStroke(true)
                .setBlurStroke(true)
                .setStrokeWidth(3)
                .setStrokeColor(Color.parseColor("#09BD8D"))
                .setReappearTime(3000)
                .setStrokeAlpha(70);

        videoView.setMarqueeView(marqueeView, null);

        // Without a "vid" key no video is set at creation, and "autoPlay" is not read at all.
        if (params.containsKey("vid")) {
            vid = (String) params.get("vid");
            // A missing "autoPlay" key means false; a key that is present but holds null throws on
            // unboxing.
            videoView.setAutoPlay(params.containsKey("autoPlay") && (boolean) params.get("autoPlay"));
            videoView.setVid(vid);
        }

        if (params.containsKey("danmu")) {
            String danmu = (String) params.get("danmu");
            // A null or empty danmu keeps the app-label text.
            if (danmu != null && danmu.length() > 0) {
                marqueeItem.setText(danmu);
            }
        }

        // The view id makes the channel name unique per view; for example, id 3 gives a name
        // ending in "videoView_3". The Dart side must open the same name.
        channel = new MethodChannel(messenger, "com.ralsaren.videoplugin.video.view.QZVideoView/videoView_" + id);
        channel.setMethodCallHandler(this);


        ((PolyvVideoViewListenerEvent) videoView).setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                // The flag is set before Dart is told, so a "start" sent in reply to onPrepared
                // calls start.
                prepared = true;
                channel.invokeMethod("onPrepared", null);
            }
        });

        ((PolyvVideoViewListenerEvent) videoView).setOnCompletionListener(new IPolyvOnCompletionListener2() {
            @Override
            public void onCompletion() {
                channel.invokeMethod("onCompletion", null);
            }
        });

        videoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
            @Override
            public boolean onVideoPlayError(int i) {
                // The error code from the player is sent to Dart as the call argument.
                channel.invokeMethod("onVideoPlayError", i);
                return false;
            }
        });

        ((PolyvVideoViewListenerEvent) videoView).setOnBufferingUpdateListener(new IPolyvOnBufferingUpdateListener2() {
            @Override
            public void onBufferingUpdate(int i) {
                // The buffering value is forwarded unchanged as the argument.
                channel.invokeMethod("onBufferingUpdate", i);
            }
        });

        ((PolyvVideoViewListenerEvent) videoView).setOnSeekCompleteListener(new IPolyvOnSeekCompleteListener2() {
            @Override
            public void onSeekComplete() {
                channel.invokeMethod("onSeekComplete", null);
            }
        });

    }

    /**
     * Looks up the app's label resource through its own package info. Any exception, such as a
     * missing label resource, is printed, and the method returns null.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void dispose() {
        if (videoView != null) {
            // Runs when Flutter disposes the view; the channel lets go of the view and the player is
            // released before it is destroyed.
            channel.setMethodCallHandler(null);
            videoView.release();
            videoView.destroy();
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if (videoView == null) {
            return;
        }

        if ("setVid".equals(methodCall.method)) {
            // Kept in the field, so that "start" before onPrepared reloads this vid.
            vid = (String) methodCall.arguments;
            videoView.setVid(vid);
            result.success(null);
        } else if ("seekTo".equals(methodCall.method)) {
            // The argument is cast to int, so it must arrive as an Integer.
            int time = (int) methodCall.arguments;
            videoView.seekTo(time);
            result.success(null);
        } else if ("pause".equals(methodCall.method)) {
            videoView.pause();
            result.success(null);
        } else if ("start".equals(methodCall.method)) {
            // Before onPrepared fires, "start" reloads the last vid instead of calling start;
            // with no such vid it calls start directly.
            if (!prepared && vid != null) {
                videoView.setVid(vid);
            } else {
                videoView.start();
            }
            result.success(null);
        } else if ("isPlaying".equals(methodCall.method)) {
            // The player's state is sent straight back as the call result, and the next two
            // branches do the same for their values.
            result.success(videoView.isPlaying());
        } else if ("getCurrentPosition".equals(methodCall.method)) {
            result.success(videoView.getCurrentPosition());
        } else if ("getDuration".equals(methodCall.method)) {
            result.success(videoView.getDuration());
        } else if ("setDanmu".equals(methodCall.method)) {
            String danmu = (String) methodCall.arguments;
            // This changes the text on the same item the marquee has held since the first layout.
            // Unlike the creation param, it does no null or empty check.
            marqueeItem.setText(danmu);
            result.success(null);
        }
    }

    /**
     * An inner class, so it can reach marqueeView, marqueeItem and marqueeAdded; it delays addItem
     * until the container has been laid out.
     */
    class JustEventView extends RelativeLayout {
        public JustEventView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Runs on every layout pass; the item is added on the first one only.
            if (!marqueeAdded) {
                marqueeView.addItem(marqueeItem);
                marqueeAdded = true;
            }
        }
    }

}
