/*
 * Hosts a Polyv video player inside a fragment. After the view is created, it looks up its child
 * views, configures the video view and attaches listeners, reads the video id and playback options
 * from the arguments, starts loading and registers a connectivity receiver. The listeners turn SDK
 * events into UI changes: errors fill an error panel whose retry button replays the same video,
 * subtitles go to a text view, and edge gestures change brightness, volume or seek position while
 * overlay views show the value. The lifecycle methods pass pause, resume, stop and destroy on to
 * the video view and controller, and the static newIntent overloads build a launch intent for the
 * player activity with defaulted options.
 */
package com.ralsaren.videoplugin.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.srt.PolyvSRTItemVO;
import com.easefun.polyvsdk.video.PolyvPlayErrorReason;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.PolyvVideoViewListenerEvent;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.ralsaren.videoplugin.R;
import com.ralsaren.videoplugin.video.player.PolyvPlayerLightView;
import com.ralsaren.videoplugin.video.player.PolyvPlayerMediaController;
import com.ralsaren.videoplugin.video.player.PolyvPlayerProgressView;
import com.ralsaren.videoplugin.video.player.PolyvPlayerVolumeView;
import com.ralsaren.videoplugin.video.receiver.NetWorkStateReceiver;
import com.ralsaren.videoplugin.video.utils.PolyvErrorMessageUtils;
import com.ralsaren.videoplugin.video.utils.PolyvScreenUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class PolyvPlayerFragment extends Fragment {
    private static final String TAG = PolyvPlayerFragment.class.getSimpleName();
    /**
     * vid, bitrate, startNow and mustFromLocal hold the options of the last accepted play call, so
     * play(String) and the retry button can reuse them.
     */
    private String vid;
    private int bitrate;
    private boolean startNow;
    /**
     * Set in onCreateView; the listeners and the receiver registration use it as their context, so
     * they rely on the view having been created first.
     */
    private Activity activity;
    private boolean mustFromLocal;
    /**
     * Created in registerNetworkReceiver; onDestroyView unregisters it only when it has been set.
     */
    private NetWorkStateReceiver networkReceiver;

    // view
    private RelativeLayout viewLayout = null;
    private PolyvVideoView videoView = null;
    private PolyvPlayerMediaController mediaController = null;
    private TextView srtView = null;
    private PolyvPlayerLightView lightView = null;
    private PolyvPlayerVolumeView volumeView = null;
    private PolyvPlayerProgressView progressView = null;
    private ProgressBar loadingProgress = null;
    private LinearLayout errorLayout;
    private TextView errorContent;
    private TextView errorRetry;


    // 手势相关
    private int seekPosition = 0;
    /**
     * Holds the result of videoView.onActivityStop from onStop; onResume calls onActivityResume
     * only when it is true.
     */
    private boolean needResumeVideo = false;

    /**
     * Must run after bindViews, because every field it touches is looked up there; it only
     * configures the video view and registers listeners, so nothing loads until play is called.
     */
    private void initView() {
        videoView.setOpenAd(true);
        // 显示片头
        videoView.setOpenTeaser(true);
        videoView.setOpenQuestion(true);
        // 字幕功能
        videoView.setOpenSRT(true);
        // 预加载功能
        videoView.setOpenPreload(true, 2);
        videoView.setOpenMarquee(true);
        videoView.setAutoContinue(true);
        videoView.setNeedGestureDetector(true);

        // The controller's back button goes through the activity's back handling, so any
        // onBackPressed override in the host activity applies.
        mediaController.setOnBackClickListener(v -> activity.onBackPressed());

        ((PolyvVideoViewListenerEvent) videoView).setOnPreparedListener(
                new IPolyvOnPreparedListener2() {
                    @Override
                    public void onPrepared() {
                        // Once the video is prepared, the progress overlay gets the video duration
                        // as its maximum, and the swipe seeks below are shown against that
                        // maximum.
                        mediaController.preparedView();
                        progressView.setViewMaxValue(videoView.getDuration());
                    }
                }
        );

        videoView.setOnVideoStatusListener(new IPolyvOnVideoStatusListener() {
            @Override
            public void onStatus(int statusCode) {
                // Status codes below 60 are shown to the user as an error toast; any other code is
                // only logged.
                if (statusCode < 60) {
                    Toast.makeText(activity, "状态错误 " + statusCode, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, String.format("状态正常 %d", statusCode));

                }
            }
        });

        videoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
            @Override
            public boolean onVideoPlayError(@PolyvPlayErrorReason.PlayErrorReason final int playError) {
                // The message combines the text mapped from the reason with its numeric code and
                // goes to the error panel only, not to a toast.
                String errorMessage = PolyvErrorMessageUtils.getPlayErrorMessage(playError) + "(error code " + playError + ")";
                showErrorView(errorMessage);
                return true;
            }
        });

        videoView.setOnErrorListener(new IPolyvOnErrorListener2() {
            @Override
            public boolean onError() {
                // The generic error carries no reason, so a fixed message with code 20001 goes
                // both to the error panel and to a toast.
                String errorMessage = "当前视频无法播放，请尝试切换网络重新播放(error code 20001)";
                showErrorView(errorMessage);
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                return true;
            }
        });


        videoView.setOnAdvertisementEventListener(new IPolyvOnAdvertisementEventListener2() {
            @Override
            public void onShow(PolyvADMatterVO polyvADMatterVO) {
                Log.i(TAG, "开始播放视频广告");
            }

            @Override
            public void onClick(PolyvADMatterVO polyvADMatterVO) {
                // An empty ad address does nothing; a non-empty one is first parsed as a URL, so a
                // malformed address is logged and dropped instead of being handed to an
                // ACTION_VIEW intent.
                if (!TextUtils.isEmpty(polyvADMatterVO.getAddrUrl())) {
                    try {
                        new URL(polyvADMatterVO.getAddrUrl());
                    } catch (MalformedURLException e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(polyvADMatterVO.getAddrUrl()));
                    startActivity(intent);
                }
            }
        });

        videoView.setOnVideoSRTListener(new IPolyvOnVideoSRTListener() {
            @Override
            public void onVideoSRT(@Nullable PolyvSRTItemVO polyvSRTItemVO) {
                // A null item clears the text; the view is made visible in both cases because play
                // hides it when a new video starts.
                if (polyvSRTItemVO == null) {
                    srtView.setText("");
                } else {
                    srtView.setText(polyvSRTItemVO.getSubTitle());
                }
                srtView.setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener() {
            @Override
            public void callback(boolean triggered, boolean left) {
                Log.d(TAG, String.format("LeftUp %b %b brightness %d", triggered, left, videoView.getBrightness(activity)));
                // Each callback raises brightness by 2 and caps it at 100, e.g. 99 becomes 101 and
                // is cut to 100; the light overlay then shows the new value.
                int brightness = videoView.getBrightness(activity);
                brightness += 2;
                if (brightness > 100) {
                    brightness = 100;
                }
                videoView.setBrightness(activity, brightness);
                lightView.setViewLightValue(brightness, left);
            }
        });
        videoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {
            @Override
            public void callback(boolean triggered, boolean left) {
                Log.d(TAG, String.format("LeftDown %b %b brightness %d", triggered, left, videoView.getBrightness(activity)));
                // Lowered by the same step of 2 and floored at 0, e.g. 1 becomes -1 and is raised
                // to 0.
                int brightness = videoView.getBrightness(activity);
                brightness = brightness - 2;
                if (brightness < 0) {
                    brightness = 0;
                }
                videoView.setBrightness(activity, brightness);
                lightView.setViewLightValue(brightness, left);
            }
        });

        videoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {
            @Override
            public void callback(boolean triggered, boolean left) {
                Log.d(TAG, String.format("RightUp %b %b volume %d", triggered, left, videoView.getVolume()));
                // Volume moves in steps of 10, capped at 100: 95 becomes 105 and is set to 100,
                // and the volume overlay shows the result.
                int volume = videoView.getVolume();
                volume += 10;
                if (volume > 100) {
                    volume = 100;
                }
                videoView.setVolume(volume);
                volumeView.setViewVolumeValue(volume, left);
            }
        });

        videoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {
            @Override
            public void callback(boolean triggered, boolean left) {
                Log.d(TAG, String.format("RightDown %b %b volume %d", triggered, left, videoView.getVolume()));
                // Lowered by 10 and floored at 0, e.g. 5 becomes -5 and then 0.
                int volume = videoView.getVolume();
                volume -= 10;
                if (volume < 0) {
                    volume = 0;
                }
                videoView.setVolume(volume);
                volumeView.setViewVolumeValue(volume, left);
            }
        });

        videoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
            @Override
            public void callback(boolean triggered, boolean left) {
                Log.d(TAG, String.format("SwipeLeft %b %b", triggered, left));
                // A seekPosition of 0 marks that no swipe is in progress, so the first callback of
                // a swipe starts from the current playback position. Callbacks with left false
                // move the target back by 1000 each, and the callback with left true applies the
                // seek and resets the marker. Example: at 5000, three moves give 4000, 3000 and
                // 2000, and the final callback seeks to 2000.
                if (seekPosition == 0) {
                    seekPosition = videoView.getCurrentPosition();
                }
                if (left) {
                    if (seekPosition < 0) {
                        seekPosition = 0;
                    }
                    videoView.seekTo(seekPosition);
                    // Seeking back from the completed state also restarts playback.
                    if (videoView.isCompletedState()) {
                        videoView.start();
                    }
                    seekPosition = 0;
                } else {
                    seekPosition -= 1000;
                    // Reaching zero stores -1 rather than 0, so the next callback does not mistake
                    // it for the no-swipe marker and reread the current position; the final
                    // callback turns it back into 0 before seeking.
                    if (seekPosition <= 0) {
                        seekPosition = -1;
                    }
                }
                progressView.setViewProgressValue(seekPosition, videoView.getDuration(), left, false);
            }
        });

        videoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {
            @Override
            public void callback(boolean triggered, boolean left) {
                Log.d(TAG, String.format("SwipeRight %b %b", triggered, left));
                if (seekPosition == 0) {
                    seekPosition = videoView.getCurrentPosition();
                }
                if (left) {
                    // The target is capped at the duration both while moving and when the seek is
                    // applied.
                    if (seekPosition > videoView.getDuration()) {
                        seekPosition = videoView.getDuration();
                    }
                    // Outside the completed state the seek is applied directly. In the completed
                    // state it is applied, and playback restarted, only when the target is not
                    // exactly the duration.
                    if (!videoView.isCompletedState()) {
                        // 播放中的拖动（视频暂停中也会进入此逻辑）
                        videoView.seekTo(seekPosition);
                    } else if (videoView.isCompletedState() && seekPosition != videoView.getDuration()) {
                        // 播放完成后的拖动
                        videoView.seekTo(seekPosition);
                        videoView.start();
                    }
                    seekPosition = 0;
                } else {
                    // Each move adds 1000, capped at the duration: with a duration of 10000 and a
                    // target of 9500, the next move gives 10000.
                    seekPosition = seekPosition + 1000;
                    if (seekPosition > videoView.getDuration()) {
                        seekPosition = videoView.getDuration();
                    }
                }
                progressView.setViewProgressValue(seekPosition, videoView.getDuration(), left, true);
            }
        });

        videoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
            @Override
            public void callback(boolean triggered, boolean left) {
                // Taps toggle the controller only while the video is in a playback state or has
                // ended by an exception; other taps are ignored.
                if (videoView.isInPlaybackState() || (videoView.isExceptionCompleted() && mediaController != null)) {
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
            }
        });

        // Retry hides the panel and replays the stored video with startNow forced to true, keeping
        // the stored bitrate and mustFromLocal.
        errorRetry.setOnClickListener(v -> {
            errorLayout.setVisibility(View.GONE);
            play(vid, bitrate, true, mustFromLocal);
        });
    }

    /**
     * Maps the two play modes to the integer codes 3 and 4 that newIntent stores in the intent
     * extras.
     */
    public enum PlayMode {
        landScape(3), portrait(4);

        PlayMode(int code) {
            this.code = code;
        }

        private final int code;

        public int getCode() {
            return code;
        }

        /**
         * The inverse of getCode; any code other than 3 or 4 yields null, so callers must check
         * the result.
         */
        public static PlayMode getPlayMode(int code) {
            switch (code) {
                case 3:
                    return landScape;
                case 4:
                    return portrait;
                default:
                    return null;
            }
        }
    }


    /**
     * Each overload fills in one more default: bitrate PolyvBitRate.ziDong, then startNow false,
     * then mustFromLocal false.
     */
    public static Intent newIntent(Context context, PlayMode playMode, String value) {
        return newIntent(context, playMode, value, PolyvBitRate.ziDong.getNum());
    }


    public static Intent newIntent(Context context, PlayMode playMode, String value, int bitrate) {
        return newIntent(context, playMode, value, bitrate, false);
    }

    public static Intent newIntent(Context context, PlayMode playMode, String value, int bitrate, boolean startNow) {
        return newIntent(context, playMode, value, bitrate, startNow, false);
    }


    public static Intent newIntent(Context context, PlayMode playMode, String value, int bitrate, boolean startNow, boolean mustFromLocal) {
        // The intent starts the player activity, which reads these extras.
        Intent intent = new Intent(context, PolyvPlayerActivity.class);
        // playMode must be non-null, since its code is read here.
        intent.putExtra("playMode", playMode.getCode());
        intent.putExtra("value", value);
        intent.putExtra("bitrate", bitrate);
        intent.putExtra("startNow", startNow);
        intent.putExtra("isMustFromLocal", mustFromLocal);
        return intent;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity is captured here, before onViewCreated runs, because the listeners and
        // the receiver code use it.
        activity = getActivity();
        return inflater.inflate(R.layout.polyv_activity_player, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the player and the controller before unregistering the receiver; the receiver
        // is only created at the end of onViewCreated, hence the null check.
        videoView.destroy();
        mediaController.disable();
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears pending gesture state and hides the gesture overlays, so they are not left on
        // screen when the fragment comes back.
        resetGestureViews();
        mediaController.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needResumeVideo) {
            videoView.onActivityResume();
        }
        mediaController.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The video view reports whether it needs resuming, and onResume acts on that flag.
        needResumeVideo = videoView.onActivityStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: views are bound before initView uses them, and both happen before
        // play.
        bindViews(view);
        initView();
        PolyvScreenUtils.generateHeight16_9(getActivity());

        // Arguments must be set before the view is created, because getArguments is used without a
        // null check. Missing keys fall back to PolyvBitRate.ziDong, startNow false and
        // mustFromLocal false, and a missing vid makes play return without loading anything.
        Bundle args = getArguments();
        vid = args.getString("vid");
        bitrate = args.getInt("bitrate", PolyvBitRate.ziDong.getNum());
        startNow = args.getBoolean("startNow", false);
        mustFromLocal = args.getBoolean("isMustFromLocal", false);
        play(vid, bitrate, startNow, mustFromLocal);
        registerNetworkReceiver();
    }

    /**
     * Switches to another video while keeping the bitrate, startNow and mustFromLocal from the
     * last accepted call.
     */
    public void play(String vid) {
        play(vid, bitrate, startNow, mustFromLocal);
    }

    public void play(String vid, int bitrate, boolean startNow, boolean mustFromLocal) {
        // An empty or null id is ignored and leaves the current video and the stored options
        // unchanged.
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        // 清空界面
        videoView.release();
        srtView.setVisibility(View.GONE);
        mediaController.hide();
        loadingProgress.setVisibility(View.GONE);
        // The progress maximum is cleared here and set again from the new duration in onPrepared.
        progressView.resetMaxValue();

        // 设置新的视频信息
        this.vid = vid;
        this.bitrate = bitrate;
        this.startNow = startNow;
        this.mustFromLocal = mustFromLocal;
        // Only vid, bitrate and mustFromLocal are passed to the video view; startNow is kept in
        // its field.
        videoView.setVid(vid, bitrate, mustFromLocal);
    }

    /**
     * The panel stays visible until the retry button hides it; play does not hide it.
     */
    public void showErrorView(String error) {
        errorLayout.setVisibility(View.VISIBLE);
        errorContent.setText(error);
    }

    private void resetGestureViews() {
        videoView.clearGestureInfo();
        progressView.hide();
        volumeView.hide();
        lightView.hide();
    }

    /**
     * Listens for connectivity change broadcasts on the activity until onDestroyView unregisters
     * the receiver.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetWorkStateReceiver();
        activity.registerReceiver(networkReceiver, filter);
    }

    private void bindViews(View view) {
        errorLayout = (LinearLayout) view.findViewById(R.id.video_error_layout);
        errorContent = (TextView) view.findViewById(R.id.video_error_content);
        errorRetry = (TextView) view.findViewById(R.id.video_error_retry);
        viewLayout = (RelativeLayout) view.findViewById(R.id.view_layout);
        videoView = (PolyvVideoView) view.findViewById(R.id.polyv_video_view);
        mediaController = (PolyvPlayerMediaController) view.findViewById(R.id.polyv_player_media_controller);
        srtView = (TextView) view.findViewById(R.id.srt);
        lightView = (PolyvPlayerLightView) view.findViewById(R.id.polyv_player_light_view);
        volumeView = (PolyvPlayerVolumeView) view.findViewById(R.id.polyv_player_volume_view);
        progressView = (PolyvPlayerProgressView) view.findViewById(R.id.polyv_player_progress_view);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
        // The controller is configured with the outer layout, then attached to the video view
        // together with the buffering indicator, so the video view can drive both.
        mediaController.initConfig(viewLayout);
        videoView.setMediaController(mediaController);
        videoView.setPlayerBufferingIndicator(loadingProgress);
    }
}
