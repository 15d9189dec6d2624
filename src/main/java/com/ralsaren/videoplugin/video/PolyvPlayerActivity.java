/*
 * Plays one video through the Polyv SDK video view, with a media controller, gestures for
 * brightness, volume and seeking, subtitles, and an error panel with a retry button. Callers build
 * the launch intent with newIntent. onCreate reads those extras, sets the orientation, starts
 * playback through play and registers a network receiver. When the daka flag is set or dots are
 * supplied, onCreate also starts a one-second handler tick. Each tick may show a blocking dialog
 * once at 70% of the duration, and it shows a ClassInFragment when the current second equals a
 * dot's "dot_time". Leaving by back returns the played and total seconds as JSON.
 */
package com.ralsaren.videoplugin.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.srt.PolyvSRTItemVO;
import com.easefun.polyvsdk.video.PolyvPlayErrorReason;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.PolyvVideoViewListenerEvent;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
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
import com.ralsaren.videoplugin.VideoDelegate;
import com.ralsaren.videoplugin.video.hudong.ClassInFragment;
import com.ralsaren.videoplugin.video.player.PolyvPlayerLightView;
import com.ralsaren.videoplugin.video.player.PolyvPlayerMediaController;
import com.ralsaren.videoplugin.video.player.PolyvPlayerProgressView;
import com.ralsaren.videoplugin.video.player.PolyvPlayerVolumeView;
import com.ralsaren.videoplugin.video.receiver.NetWorkStateReceiver;
import com.ralsaren.videoplugin.video.utils.PolyvErrorMessageUtils;
import com.ralsaren.videoplugin.video.utils.PolyvScreenUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放界面
 */
public class PolyvPlayerActivity extends FragmentActivity {

	private static final String TAG = PolyvPlayerActivity.class.getSimpleName();
	/**
	 * The "what" code of the self-rescheduling progress tick; onDestroy removes every queued
	 * message, which ends the loop.
	 */
	private static final int PROGRESS_MESSAGE = 433111;
    private LinearLayout errorLayout;
	private TextView errorContent,errorRetry;
	private RelativeLayout viewLayout = null;
	private PolyvVideoView videoView = null;
	private PolyvPlayerMediaController mediaController = null;
	private TextView srtView = null;
	private PolyvPlayerLightView lightView = null;
	private PolyvPlayerVolumeView volumeView = null;
	private PolyvPlayerProgressView progressView = null;
	private ProgressBar loadingProgress = null;
	private String vid;
	private int bitrate;
	private boolean mustFromLocal;
	/**
	 * Seek target in milliseconds that both swipe listeners accumulate. A value of 0 means no
	 * swipe is in progress, so the next step starts from the current position. A left swipe stores
	 * -1 once it reaches the start, so mid-gesture the value is not mistaken for "no swipe".
	 */
	private int seekPosition = 0;
	/**
	 * Set in onStop from videoView.onActivityStop and read in onResume to decide whether
	 * videoView.onActivityResume is called.
	 */
	private boolean needResume = false;
	private NetWorkStateReceiver networkReceiver;
	/**
	 * Read from the intent with a default of true. It enables the seek bar and gates both
	 * swipe-seek listeners.
	 */
	private boolean canDrag = false;
	/**
	 * While true, the progress tick shows the dialog at 70% of the duration; the tick clears it,
	 * so the dialog appears at most once per activity.
	 */
	private boolean daka ;
	private boolean autoFinish ;
	/**
	 * Maps passed in the intent, each read for an Integer "dot_time" in whole seconds; null or
	 * empty turns off dot checks.
	 */
	ArrayList<HashMap> dots;

	private FrameLayout hudongContainer;
	/**
	 * The fragment currently added to the hudong container; showClassInFragment replaces it for
	 * each new dot.
	 */
	ClassInFragment classInFragment ;
	/** The last whole second that checkDotAt looked at. */
	private int checkedPos = -1;

	/**
	 * Created without a Looper argument, so it uses the looper of the thread that builds the
	 * activity, the main thread, and its ticks run on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case PROGRESS_MESSAGE:
					int duration = videoView.getDuration();
					int current = videoView.getCurrentPosition();
					// Both values are in milliseconds, and the checks above 1 skip the period
					// before a duration is known. Example: with a duration of 100000, the first
					// tick where current is at least 70000 shows the dialog.
					if(daka && duration>1 && current>1 && current>=0.7*duration){
						daka = false;
						showDakaDialog();
					}
					// Queues the next tick before the dot check, keeping a roughly one-second loop
					// going until onDestroy removes it.
					scheduleProgressUpdate();
					checkDotAt(current);
					break;
			}
		}
	};

	/**
	 * Each shorter overload fills one default and delegates to the next; this one uses the
	 * automatic bitrate.
	 */
	public static Intent newIntent(Context packageContext, PlayMode playMode, String vid,boolean canDrag,boolean daka,ArrayList<HashMap> dots,boolean autoFinish) {
		return newIntent(packageContext, playMode, vid, PolyvBitRate.ziDong.getNum(),canDrag,daka,dots,autoFinish);
	}

	public static Intent newIntent(Context packageContext, PlayMode playMode, String vid, int bitrate,boolean canDrag,boolean daka,ArrayList<HashMap> dots,boolean autoFinish) {
		// Delegates with fromLocal set to false.
		return newIntent(packageContext, playMode, vid, bitrate, false,canDrag,daka,dots,autoFinish);
	}

	public static Intent newIntent(Context packageContext, PlayMode playMode, String vid, int bitrate, boolean fromLocal,boolean canDrag,boolean daka,ArrayList<HashMap> dots,boolean autoFinish) {
		// Delegates with mustFromLocal set to false.
		return newIntent(packageContext, playMode, vid, bitrate, fromLocal, false,canDrag,daka,dots,autoFinish);
	}
	
	/**
	 * The video id is stored under "value" and fromLocal under "startNow"; onCreate reads these
	 * same keys. The dot list goes into a separate Bundle as a Serializable and may be null.
	 */
	public static Intent newIntent(Context packageContext, PlayMode playMode, String vid, int bitrate, boolean fromLocal, boolean mustFromLocal, boolean canDrag,boolean daka,ArrayList<HashMap> dots,boolean autoFinish) {
		Intent intent = new Intent(packageContext, PolyvPlayerActivity.class);
		intent.putExtra("playMode", playMode.getCode());
		intent.putExtra("value", vid);
		intent.putExtra("bitrate", bitrate);
		intent.putExtra("startNow", fromLocal);
		intent.putExtra("isMustFromLocal", mustFromLocal);
		intent.putExtra("canDrag", canDrag);
		intent.putExtra("isDaka", daka);
		intent.putExtra("autoFinish",autoFinish);
		Bundle bundle = new Bundle();
		bundle.putSerializable("listDots",dots);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public void onBackPressed() {
		// Integer division turns milliseconds into whole seconds, e.g. 125400 ms becomes 125.
		int all = videoView.getDuration()/1000;
		int current = videoView.getCurrentPosition()/1000;
		System.out.println("PolyvPlayerActivity duration:" + all + "currentPosition:" +current);
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("playTime",current);
			jsonData.put("totalTime",all);
			// The result looks like {"playTime":125,"totalTime":600}. If building the JSON fails,
			// no result is set, but the activity still finishes.
			setResult(RESULT_OK,new Intent().putExtra("data",jsonData.toString()));
		} catch (JSONException e) {
			System.out.println("json 构建异常 msg:" + e.getLocalizedMessage());
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 在 super.onCreate 方法前将原来保存的 Fragment 移除
		if (savedInstanceState != null) {
			// Dropping the saved fragment state keeps the fragment manager from recreating an old
			// ClassInFragment when the activity is recreated.
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.polyv_activity_player);
		// Views must be looked up before listeners are attached and before the intent values are
		// applied to mediaController.
		initViews();
		initListeners();
		
		PolyvScreenUtils.generateHeight16_9(this);
		// An absent extra defaults to portrait (code 4); any code that getPlayMode does not know
		// falls back to landscape.
		int playMode = getIntent().getIntExtra("playMode", PlayMode.portrait.getCode());
		PlayMode playModeObj = PlayMode.getPlayMode(playMode);
		if(playModeObj == null) {
			playModeObj = PlayMode.landScape;
		}
		vid = getIntent().getStringExtra("value");
		canDrag = getIntent().getBooleanExtra("canDrag",true);
		mediaController.setSeekBarEnable(canDrag);
		bitrate = getIntent().getIntExtra("bitrate", PolyvBitRate.ziDong.getNum());
		boolean fromLocal = getIntent().getBooleanExtra("startNow", false);
		mustFromLocal = getIntent().getBooleanExtra("isMustFromLocal", false);
		daka = getIntent().getBooleanExtra("isDaka",false);
		autoFinish = getIntent().getBooleanExtra("autoFinish",false);
		// This assumes the intent has extras, which newIntent always adds; dots may still be null.
		dots = (ArrayList)getIntent().getExtras().getSerializable("listDots");
		if(null != dots){
			Log.i("VideoPlugin", "listDots:"+dots.toString());
		}

		if(playModeObj == PlayMode.landScape) {
			mediaController.changeToLandscape();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if(playModeObj == PlayMode.portrait) {
			mediaController.changeToPortrait();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		play(vid, bitrate, fromLocal, mustFromLocal);
		registerNetReceiver();
		// The tick loop only runs when there is a dialog to show or a dot to check.
		if(daka || (dots!=null && dots.size()>0)){
			scheduleProgressUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are removed first, so no tick reaches the video view after it is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		videoView.destroy();
		mediaController.disable();
		if(networkReceiver != null){
			// The receiver is registered once in onCreate and unregistered here.
			unregisterReceiver(networkReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Gesture overlays are hidden so they are not left on screen after the activity returns.
		hidePlayerViews();
		mediaController.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needResume){
			videoView.onActivityResume();
		}
		mediaController.resume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// The SDK's return value decides whether onResume restores playback.
		needResume = videoView.onActivityStop();
	}
	
	/**
	 * 视频播放
	 * @param videoIdOrUrl 播放信息
	 * @param bitrate		视频码率
	 * @param startNow		是否立即播放
	 * @param mustFromLocal	是否必须从本地进行播放
	 */
	public void play(String videoIdOrUrl, int bitrate, boolean startNow, boolean mustFromLocal){
		// A null or empty id does nothing and leaves any current playback alone.
		if(TextUtils.isEmpty(videoIdOrUrl)){
			return;
		}
		
		// The current playback is released and the UI reset before setVid loads the new video.
		videoView.release();
		
		srtView.setVisibility(View.GONE);
		mediaController.hide();
		loadingProgress.setVisibility(View.GONE);
		// The maximum is set again from the real duration in onPrepared.
		progressView.resetMaxValue();
		
		videoView.setVid(videoIdOrUrl, bitrate, mustFromLocal);
	}

	public void showErrorView(String msg){
		errorLayout.setVisibility(View.VISIBLE);
		errorContent.setText(msg);
	}

	/**
	 * Pauses playback and shows a dialog that cannot be cancelled. The only way out is tapping the
	 * daka view, which reports "isDaka" through VideoDelegate.channelResult, restarts playback and
	 * dismisses the dialog.
	 */
	private void showDakaDialog() {
		if(videoView!=null){
			videoView.pause();
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View dialogView = View.inflate(this, R.layout.dialog_daka, null);
		View dakaView = dialogView.findViewById(R.id.daka);
		dialog.setView(dialogView);
		dialog.setCancelable(false);
		AlertDialog dialogShow = dialog.show();

		dakaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(VideoDelegate.channelResult!=null) {
					// Exceptions from the result callback are swallowed, so playback still
					// restarts and the dialog still closes.
					try {
						VideoDelegate.channelResult.success("isDaka");
					} catch (Exception e) {
					}
				}

				if(videoView!=null){
					videoView.start();
				}
				dialogShow.dismiss();
			}
		});
	}

	private void initViews() {
		errorLayout = (LinearLayout) findViewById(R.id.video_error_layout);
		errorContent = (TextView)findViewById(R.id.video_error_content);
		errorRetry = (TextView)findViewById(R.id.video_error_retry);
		viewLayout = (RelativeLayout) findViewById(R.id.view_layout);
		videoView = (PolyvVideoView) findViewById(R.id.polyv_video_view);
		mediaController = (PolyvPlayerMediaController) findViewById(R.id.polyv_player_media_controller);
		srtView = (TextView) findViewById(R.id.srt);
		lightView = (PolyvPlayerLightView) findViewById(R.id.polyv_player_light_view);
		volumeView = (PolyvPlayerVolumeView) findViewById(R.id.polyv_player_volume_view);
		progressView = (PolyvPlayerProgressView) findViewById(R.id.polyv_player_progress_view);
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		hudongContainer = (FrameLayout) findViewById(R.id.hudong_container);
		// The controller is configured with the surrounding layout before it is attached to the
		// video view.
		mediaController.initConfig(viewLayout);
		videoView.setMediaController(mediaController);
		videoView.setPlayerBufferingIndicator(loadingProgress);
		
	}

	private void registerNetReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetWorkStateReceiver();
		registerReceiver(networkReceiver, intentFilter);
	}

	private void hidePlayerViews() {
		videoView.clearGestureInfo();
		progressView.hide();
		volumeView.hide();
		lightView.hide();
	}

	private void initListeners() {
		// These SDK switches are set during onCreate, before play calls setVid.
		videoView.setOpenAd(true); 						// 开启广告
        videoView.setOpenTeaser(true);					// 开启片头
		videoView.setOpenQuestion(true);	    		// 开启问答
		videoView.setOpenSRT(true);						// 开启字幕
		videoView.setOpenPreload(true, 2);				// 开启预加载
		videoView.setOpenMarquee(true);					// 开启跑马灯
		videoView.setAutoContinue(true);			    // 开启续播
		videoView.setNeedGestureDetector(true);			// 使用手势控制
		mediaController.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				onBackPressed();
			}
		});
		((PolyvVideoViewListenerEvent)videoView).setOnPreparedListener(new IPolyvOnPreparedListener2() {
			@Override
			public void onPrepared() {
				mediaController.preparedView();
				// The duration is in milliseconds; play reset the maximum earlier.
				progressView.setViewMaxValue(videoView.getDuration());// 设置进度最大值
			}
		});
		((PolyvVideoViewListenerEvent)videoView).setOnCompletionListener(new IPolyvOnCompletionListener2() {
			@Override
			public void onCompletion() {
				// Without autoFinish, the activity stays open on the last frame after completion.
				if(autoFinish){
					setResult(RESULT_OK,new Intent().putExtra("data","autoFinish"));
					finish();
				}
			}
		});
		videoView.setOnVideoStatusListener(new IPolyvOnVideoStatusListener() {
			@Override
			public void onStatus(int status) {
				// A status below 60 is shown to the user as an error toast; any other value is
				// only logged.
				if (status < 60) {
					Toast.makeText(PolyvPlayerActivity.this, "状态错误 " + status, Toast.LENGTH_SHORT).show();
				} else {
					Log.d(TAG, String.format("状态正常 %d", status));
				}
			}
		});
		videoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
			@Override
			public boolean onVideoPlayError(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason) {
				String msg = PolyvErrorMessageUtils.getPlayErrorMessage(playErrorReason) + "(error code "+playErrorReason+")";
				showErrorView(msg);
				return true;
			}
		});
		videoView.setOnErrorListener(new IPolyvOnErrorListener2() {
			@Override
			public boolean onError() {
				showErrorView("当前视频无法播放，请尝试切换网络重新播放(error code 20001)");
				Toast.makeText(PolyvPlayerActivity.this, "当前视频无法播放，请尝试切换网络重新播放(error code 20001)", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		videoView.setOnAdvertisementEventListener(new IPolyvOnAdvertisementEventListener2() {
			@Override
			public void onClick(PolyvADMatterVO polyvADMatterVO) {
				// The ad address is checked with java.net.URL before a browser intent is started.
				// A malformed address is logged and the click is ignored.
				if (!TextUtils.isEmpty(polyvADMatterVO.getAddrUrl())) {
					try {
						// 判断地址有效
						new URL(polyvADMatterVO.getAddrUrl());
					} catch (MalformedURLException e) {
						Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
						return;
					}
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(polyvADMatterVO.getAddrUrl()));
					startActivity(myIntent);
				}
			}
			
			@Override
			public void onShow(PolyvADMatterVO polyvADMatterVO) {
				Log.i(TAG, "开始播放视频广告");
			}
		});
		videoView.setOnVideoSRTListener(new IPolyvOnVideoSRTListener() {
			@Override
			public void onVideoSRT(@Nullable PolyvSRTItemVO polyvSRTItemVO) {
				// A null item clears the text, but the view stays visible.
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
			public void callback(boolean isStart, boolean isEnd) {
				Log.d(TAG, String.format("LeftUp %b %b brightness %d", isStart, isEnd, videoView.getBrightness(PolyvPlayerActivity.this)));
				// Each callback raises brightness by 2, clamped to 100; e.g. 99 becomes 101, then
				// 100.
				int value = videoView.getBrightness(PolyvPlayerActivity.this) + 2;
				value = value > 100 ? 100 : value;
				videoView.setBrightness(PolyvPlayerActivity.this, value);
				lightView.setViewLightValue(value, isEnd);
			}
		});
		videoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {
			@Override
			public void callback(boolean isStart, boolean isEnd) {
				Log.d(TAG, String.format("LeftDown %b %b brightness %d", isStart, isEnd, videoView.getBrightness(PolyvPlayerActivity.this)));
				// Each callback lowers brightness by 2, clamped at 0.
				int value = videoView.getBrightness(PolyvPlayerActivity.this) - 2;
				value = value < 0 ? 0 : value;
				videoView.setBrightness(PolyvPlayerActivity.this, value);
				lightView.setViewLightValue(value, isEnd);
			}
		});
		videoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {
			@Override
			public void callback(boolean isStart, boolean isEnd) {
				Log.d(TAG, String.format("RightUp %b %b volume %d", isStart, isEnd, videoView.getVolume()));
				// Volume moves in steps of 10, clamped to 100; e.g. 95 becomes 100.
				int value = videoView.getVolume() + 10;
				value = value > 100 ? 100 : value;
				videoView.setVolume(value);
				volumeView.setViewVolumeValue(value, isEnd);
			}
		});
		videoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {
			@Override
			public void callback(boolean isStart, boolean isEnd) {
				Log.d(TAG, String.format("RightDown %b %b volume %d", isStart, isEnd, videoView.getVolume()));
				// Volume moves down in steps of 10, clamped at 0.
				int value = videoView.getVolume() - 10;
				value = value < 0 ? 0 : value;
				videoView.setVolume(value);
				volumeView.setViewVolumeValue(value, isEnd);
			}
		});
		videoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
			@Override
			public void callback(boolean isStart, int lastProgress, boolean isEnd) {
				Log.d(TAG, "SwipeLeft times:"+lastProgress+" end:"+isEnd);
				Log.d(TAG, String.format("SwipeLeft %b %b", isStart, isEnd));
				// When dragging is disabled, the gesture does nothing and no progress overlay
				// appears.
				if (!canDrag) return;
				mediaController.hideTickTips();
				int duration = videoView.getDuration();
				// The first callback of a swipe seeds the target from the current playback
				// position.
				if (seekPosition == 0) {
					seekPosition = videoView.getCurrentPosition();
				}
				if (isEnd) {
					if (seekPosition < 0) {
						seekPosition = 0;
					}
					videoView.seekTo(seekPosition);
					// A video that has already completed is started again after seeking back.
					if (videoView.isCompletedState()) {
						videoView.start();
					}
					seekPosition = 0;
				} else {
					// Each step moves back 1% of the duration; for 300000 ms that is 3000 ms.
					// Values at or below 0 become -1, so later steps keep subtracting and the end
					// of the gesture clamps to 0.
					seekPosition -= duration / 100;
					if (seekPosition <= 0) {
						seekPosition = -1;
					}
				}
				progressView.setViewProgressValue(seekPosition, duration, isEnd, false);
			}
		});
		videoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {
			@Override
			public void callback(boolean isStart, int lastProgress, boolean isEnd) {
				Log.d(TAG, "SwipeRight times:"+lastProgress+" end:"+isEnd);
				Log.d(TAG, String.format("SwipeRight %b %b %d", isStart, isEnd, lastProgress));
				if (!canDrag) return;
				mediaController.hideTickTips();
				int duration = videoView.getDuration();
				if (seekPosition == 0) {
					seekPosition = videoView.getCurrentPosition();
				}
				if (isEnd) {
					// The target is clamped to the duration. A completed video whose target is
					// still its end is neither seeked nor restarted.
					if (seekPosition > videoView.getDuration()) {
						seekPosition = videoView.getDuration();
					}
					if (!videoView.isCompletedState()) {
						videoView.seekTo(seekPosition);
					} else if (seekPosition != videoView.getDuration()) {
						videoView.seekTo(seekPosition);
						videoView.start();
					}
					seekPosition = 0;
				} else {
					// Each step moves forward 1% of the duration, clamped to the end.
					seekPosition += duration / 100;
					if (seekPosition > videoView.getDuration()) {
						seekPosition = videoView.getDuration();
					}
				}
				progressView.setViewProgressValue(seekPosition, duration, isEnd, true);
			}
		});
		videoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
			@Override
			public void callback(boolean isDouble, boolean hasCallServer) {
				// The controller is only toggled while the video is in a playback state, or after
				// an exceptional completion.
				if (videoView.isInPlaybackState() || (videoView.isExceptionCompleted() && mediaController != null)) {
					if (mediaController.isShowing()) {
						mediaController.hide();
					} else {
						mediaController.show();
					}
				}
			}
		});
		errorRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				// Retry replays the same id and bitrate from onCreate after hiding the error
				// panel.
				play(vid, bitrate, true, mustFromLocal);
			}
		});
	}

	/**
	 * Closes the current fragment and clears the reference, so later dot checks start from no
	 * fragment.
	 */
	private void closeClassInFragment(){
		if(classInFragment!=null){
			classInFragment.finish();
			classInFragment = null;
		}
	}

	private void scheduleProgressUpdate() {
		// One tick is queued about 1000 ms ahead; handleMessage queues the next one.
		handler.sendEmptyMessageDelayed(PROGRESS_MESSAGE,1000L);
	}

	/**
	 * The codes carry the orientation through the intent as an int; getPlayMode maps 3 and 4 back
	 * and returns null for anything else.
	 */
	public enum PlayMode {
		landScape(3),
		portrait(4);

		private final int code;

		PlayMode(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}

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

	private void checkDotAt(int position){
		// position/1000 is integer division, so the value is already truncated and Math.round
		// leaves it unchanged; e.g. 65999 ms gives 65.
		int pos = Math.round(position/1000);
		Log.i("VideoPlugin", "position="+pos);
		// A second is checked once, so ticks while paused or stopped on a dot's second leave its
		// question as it is.
		if(pos == checkedPos)return;
		checkedPos = pos;
		if(null==dots || dots.size()==0)return;
		for (int i = 0; i < dots.size(); i++) {
			HashMap map = dots.get(i);
			// Each dot must hold an Integer under "dot_time". Casting any other boxed type, or a
			// missing key, throws at this cast.
			int dot_time = (int)map.get("dot_time");
			if(pos == dot_time){
				// Only the first dot matching this second is shown.
				showClassInFragment(map);
				return;
			}
		}
	}

	private void showClassInFragment(HashMap map){
		// An earlier fragment that has not finished is closed before the new one is added.
		if(classInFragment!=null && !classInFragment.isFinish){
			closeClassInFragment();
		}
		classInFragment = new ClassInFragment();
		ClassInFragment.putData(map,classInFragment);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.hudong_container, classInFragment);
		// The fragment is added from a handler tick, possibly after the state has been saved;
		// committing with state loss allowed avoids the exception a normal commit would throw
		// then.
		fragmentTransaction.commitAllowingStateLoss();
	}
}
